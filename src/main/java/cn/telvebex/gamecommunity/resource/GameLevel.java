/*
 * GameLevel is a Resource holding a level title and a leaderboard id, filled through two string
 * attributes registered under the fixed "levels" URI. getGameLevels sends an authenticated GET for
 * a product's levels, casts the result to GameLevelResponse and passes the parsed list to a
 * GameLevelCallback.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.GameLevelResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class GameLevel extends Resource
{
    private String mTitle;
    private String mLeaderboardId;
    
    /**
     * 获取游戏等级列表
     * 
     * @param productId
     * @param cb
     */
    public static void getGameLevels(String productId, final GameLevelCallback cb)
    {
        RequestArgs args = new RequestArgs();
        // An empty or null productId leaves out product_id instead of sending a blank value.
        if (!TextUtils.isEmpty(productId))
        {
            args.put("product_id", productId);
        }
        NetRequest gameListRequest = new NetRequest(args)
        {
            
            @Override
            public boolean wantsLogin()
            {
                return true;
            }
            
            @Override
            public String method()
            {
                return "GET";
            }
            
            @Override
            public String path()
            {
                return getRelatedPath("leaderboards/game_levels");
            }
            
            @Override
            public void onFailure(String errMsg)
            {
                // The default handler always runs first, and the callback is told as well. In
                // Game's requests, the default handler runs only when there is no callback.
                super.onFailure(errMsg);
                if (cb != null)
                {
                    cb.onFailure(errMsg);
                }
            }
            
            @Override
            public void onSuccess(Object obj)
            {
                if (cb != null)
                {
                    try
                    {
                        GameLevelResponse response = (GameLevelResponse)obj;
                        List<GameLevel> gameLevels = response.getGameLevels();
                        cb.onSuccess(gameLevels);
                    }
                    catch (Exception e)
                    {
                        // Goes through this request's onFailure, so a bad response reaches both
                        // the default handler and cb.onFailure, with no stack trace printed.
                        onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    }
                }
            }
        };
        gameListRequest.launch();
    }
    
    public static ResourceClass getResourceClass()
    {
        // The URI is fixed as "levels", while Game.getResourceClass takes its URI from the caller.
        ResourceClass resourceClass = new ResourceClass(GameLevel.class, "levels")
        {
            
            @Override
            public Resource factory()
            {
                return new GameLevel();
            }
        };
        
        resourceClass.getAttributes().put("title", new StringAttribute()
        {
            @Override
            public String get(Resource resource)
            {
                return ((GameLevel)resource).mTitle;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((GameLevel)resource).mTitle = value;
            }
        });
        
        resourceClass.getAttributes().put("leaderboardId", new StringAttribute()
        {
            @Override
            public String get(Resource resource)
            {
                return ((GameLevel)resource).mLeaderboardId;
            }
            
            @Override
            public void set(Resource resource, String value)
            {
                ((GameLevel)resource).mLeaderboardId = value;
            }
        });
        return resourceClass;
    }
    
    public String getLeaderboardId()
    {
        return mLeaderboardId;
    }
    
    /**
     * 获取关卡名称
     * 
     * @return
     */
    public String getTitle()
    {
        return mTitle;
    }
    
    public void setLeaderboardId(String leaderboardId)
    {
        mLeaderboardId = leaderboardId;
    }
    
    /**
     * 设置关卡名称
     * 
     * @param title
     */
    public void setTitle(String title)
    {
        mTitle = title;
    }
    
    /**
     * 游戏等级的回调接口
     * 
     */
    public abstract static class GameLevelCallback extends BaseCallback
    {
        /**
         * Receives the list that GameLevelResponse parsed from the response.
         */
        public abstract void onSuccess(List<GameLevel> gameLevels);
    }
    
}
