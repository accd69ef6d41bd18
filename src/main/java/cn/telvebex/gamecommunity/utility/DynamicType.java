/*
 * Integer codes for the kinds of feed entry and for which feed page is shown, plus a helper that
 * turns a code into a filter key.
 */
package cn.telvebex.gamecommunity.utility;

public class DynamicType
{

    public static final String KEY = "DynamicType"; // 约定的Key
    
    public static final int SCORE = 1;
    public static final int ACHIEVEMENT = 2;
    public static final int CHALLENGE = 3;
    public static final int ARENA = 4;
    public static final int PLAYING = 5;
    public static final int SHARE = 6;
    public static final int FRIEND = 7;
    public static final int MEDAL = 8; // 勋章
    
    public static final int T_PLAYER = 1; // 我的玩家页面动态
    public static final int T_FRIEND = 2; // 好朋友动态
    public static final int T_MY = 3; // 我的动态

    /**
     * Accepts any int, for example 3 gives "Movement3".
     */
    public static String getFilterType(int type)
    {
        return "Movement" + type;
    }
}
