/*
 * Integer codes for game list categories, from the user's own games to nested content lists, with
 * a helper that builds a filter key for each category.
 */
package cn.telvebex.gamecommunity.utility;

public class GameType
{

    public final static int MY = 0; // 我的游戏
    public final static int FRIEND_SHARED = 1; // 好友推荐
    public final static int T_FRIEND_PLAYING = 2; // 玩家正在玩
    public final static int T_PLAYER_LOVEST = 3; // 玩家最爱
    public final static int T_BRAND= 4; //品牌游戏
    public final static int T_NEWEST= 5; //最新游戏
    public final static int T_GUESS_YOU_LOVE= 6; //您可能喜欢的游戏
	public final static int T_TYPICAL= 7; //精品推荐
	public final static int T_CONTENT_NESTED= 8; //内容带游戏二级列表
	
    /**
     * Accepts any int, for example T_NEWEST gives "Game5".
     */
    public static String getFilterKey(int type)
    {
        return "Game" + type;
    }
}
