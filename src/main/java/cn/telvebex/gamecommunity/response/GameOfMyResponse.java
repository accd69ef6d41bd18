/*
 * Paged list response whose "games" attribute holds UserGame resources rather than Game.
 * getResourceClass returns a descriptor whose factory creates an empty instance. Its array
 * accessors cast the Resource to GameOfMyResponse and share mGameList with the public getter and
 * setter.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;
import cn.telvebex.gamecommunity.resource.UserGame;

import java.util.List;

public class GameOfMyResponse extends ListResponse {

    private List<UserGame> mGameList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(GameOfMyResponse.class, "userGameListResponse") {

            @Override
            public Resource factory() {
                return new GameOfMyResponse();
            }
        };

        // GameOfFriendSharedResponse uses the same key, but its element class is Game and its
        // descriptor name differs.
        rc.getAttributes().put("games", new ArrayAttribute(UserGame.class) {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((GameOfMyResponse) resource).mGameList;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((GameOfMyResponse) resource).mGameList = (List<UserGame>) list;
            }
        });

        return rc;
    }

    public List<UserGame> getGameList() {
        return mGameList;
    }

    public void setGameList(List<UserGame> mGameList) {
        this.mGameList = mGameList;
    }

}
