/*
 * Paged list response carrying GameLevel resources under the "gameLevels" key. getResourceClass
 * builds the descriptor: its factory yields an empty instance. The array attribute's get and set
 * cast the Resource argument to GameLevelResponse and use mGameLevels, the same field the public
 * accessors expose.
 */
package cn.telvebex.gamecommunity.response;

import cn.telvebex.gamecommunity.attribute.ArrayAttribute;
import cn.telvebex.gamecommunity.resource.GameLevel;
import cn.telvebex.gamecommunity.resource.Resource;
import cn.telvebex.gamecommunity.resource.ResourceClass;

import java.util.List;

/**
 * <p>
 * 游戏级别列表返回模型
 */
public class GameLevelResponse extends ListResponse {

    private List<GameLevel> mGameLevels;

    public static ResourceClass getResourceClass() {
        ResourceClass rc = new ResourceClass(GameLevelResponse.class, "gameLevelsListResponse") {
            @Override
            public Resource factory() {
                return new GameLevelResponse();
            }
        };

        // Passing any other Resource type to these accessors fails the cast with a
        // ClassCastException; set stores the list reference it is given.
        rc.getAttributes().put("gameLevels", new ArrayAttribute(GameLevel.class) {
            @SuppressWarnings({ "unchecked", "rawtypes" })
            @Override
            public List<? extends Resource> get(Resource resource) {
                return ((GameLevelResponse) resource).mGameLevels;
            }

            @Override
            public void set(Resource resource, List<?> list) {
                ((GameLevelResponse) resource).mGameLevels = (List<GameLevel>) list;
            }
        });
        return rc;
    }

    public List<GameLevel> getGameLevels() {
        return mGameLevels;
    }

    public void setGameLevels(List<GameLevel> mGameLevels) {
        this.mGameLevels = mGameLevels;
    }

}
