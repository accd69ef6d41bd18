/*
 * Paged list response carrying Topical resources under the "topicalList" key. getResourceClass
 * registers one array attribute whose accessors cast the generic Resource to this class and use
 * topicalList, the same field getTopicalList returns. A Resource of another class fails the cast.
 * The factory creates the empty instance that set fills.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.Topical;

import java.util.List;

public class GameTopicalListResponse extends ListResponse {

    /**
     * Null until filled; no empty-list default is applied on read.
     */
    private List<Topical> topicalList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(GameTopicalListResponse.class, "gameTopicalListResponse") {

            @Override
            public Resource factory() {
                return new GameTopicalListResponse();
            }
        };
        rc.getAttributes().put("topicalList", new ArrayAttribute(Topical.class) {

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((GameTopicalListResponse) resource).topicalList;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((GameTopicalListResponse) resource).topicalList = (List<Topical>)list;
            }
        });

        return rc;
    }

    public List<Topical> getTopicalList() {
        return topicalList;
    }

    public void setTopicalList(List<Topical> topicalList) {
        this.topicalList = topicalList;
    }

}
