/*
 * Holds a leaderboard query (game, leaderboard, leaderboard type and a time span meant to match
 * the TOTAL, DAY, WEEK or MONTH constants) and builds a filter key from it.
 */
package cn.telvebex.gamecommunity.utility;

public class ScoreType
{

    public String gameId;
    public String leaderboardId;
    public int leaderboardType;
    public int dataSpan;

    public final static int TOTAL = 0; // 总得分
    public final static int DAY = 1; // 单日
    public final static int WEEK = 2; // 周
    public final static int MONTH = 3; // 月

    public ScoreType()
    {

    }

    public ScoreType(String gameId, String leaderboardId, int leaderboardType, int dataSpan)
    {
        this.gameId = gameId;
        this.leaderboardId = leaderboardId;
        this.leaderboardType = leaderboardType;
        this.dataSpan = dataSpan;
    }

    /**
     * Joins gameId, leaderboardType, leaderboardId and dataSpan in that order, so ("g1","lb",2,1)
     * gives "Scoreg1_2_lb_1"; a null type throws.
     */
    public static String getFilterType(ScoreType type)
    {
        return "Score" + type.gameId + "_" + type.leaderboardType + "_" + type.leaderboardId + "_" + type.dataSpan;
    }
}
