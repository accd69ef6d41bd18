/*
 * Describes a paged list response whose one list attribute holds Game resources, so a generic
 * reader can create an instance and fill it by key. getResourceClass pairs a factory with accessor
 * objects. Those accessors cast the generic Resource back to this class and read or write
 * gameList. The public getter and setter use that same field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * <p>
 * 用户发表的内容列表路径对象模型
 *
 */
public class ContentNestedResponse extends ListResponse {

    /**
     * Null until it is set by setGameList or by the "contentsNestings" attribute.
     */
    private List<Game> gameList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(ContentNestedResponse.class, "contentsNestingListResponse") {
            @Override
            public Resource factory() {
                return new ContentNestedResponse();
            }
        };
        rc.getAttributes().put("contentsNestings", new ArrayAttribute(Game.class) {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((ContentNestedResponse) resource).gameList;
            }


            @Override
            public void set(Resource resource, List<?> list) {
                ((ContentNestedResponse) resource).gameList = (List<Game>) list;
            }

        });
        return rc;
    }

    public List<Game> getGameList() {
        return gameList;
    }

    public void setGameList(List<Game> gameList) {
        this.gameList = gameList;
    }

}
