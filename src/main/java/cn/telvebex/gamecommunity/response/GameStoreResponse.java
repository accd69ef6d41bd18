/*
 * Paged list response for Game resources, keyed "gameList" in the descriptor named
 * "gameStoreResponse". The factory gives an empty instance for the reader to fill. The array
 * attribute's get and set cast the Resource to GameStoreResponse and share mGameList with
 * getGameList and setGameList.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * <p>
 * 游戏商城页返回模型
 *
 */
public class GameStoreResponse extends ListResponse {

    private List<Game> mGameList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(GameStoreResponse.class, "gameStoreResponse") {

            @Override
            public Resource factory() {
                return new GameStoreResponse();
            }
        };

        // set assigns the received list unchanged, so later changes to that list object show
        // through getGameList.
        rc.getAttributes().put("gameList", new ArrayAttribute(Game.class) {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((GameStoreResponse) resource).mGameList;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((GameStoreResponse) resource).mGameList = (List<Game>) list;
            }

        });
        return rc;
    }

    public List<Game> getGameList() {
        return mGameList;
    }

    public void setGameList(List<Game> mGameList) {
        this.mGameList = mGameList;
    }

}
