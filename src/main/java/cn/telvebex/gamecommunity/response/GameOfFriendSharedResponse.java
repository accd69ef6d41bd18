/*
 * Paged list response holding Game resources under the "games" key, with the descriptor name
 * "friendGameSharingResponse". The factory supplies a blank instance, and the array attribute
 * reads and writes mGameList through a cast of the incoming Resource. Code using the attribute
 * table and code using getGameList or setGameList therefore see one field.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * <p>
 * 好友分享的游戏列表返回模型
 */
public class GameOfFriendSharedResponse extends ListResponse {

    /**
     * Stays null when no list was set; getGameList returns it as it is, with no empty-list
     * default.
     */
    private List<Game> mGameList;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(GameOfFriendSharedResponse.class, "friendGameSharingResponse") {

            @Override
            public Resource factory() {
                return new GameOfFriendSharedResponse();
            }
        };

        rc.getAttributes().put("games", new ArrayAttribute(Game.class) {

            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((GameOfFriendSharedResponse) resource).mGameList;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((GameOfFriendSharedResponse) resource).mGameList = (List<Game>) list;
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
