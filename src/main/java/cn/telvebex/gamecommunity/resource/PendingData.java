/*
 * Plain in-memory record of an id plus game, user, leaderboard, challenge, game cross and
 * achievement ids and a value, each with a paired getter and setter. Unlike the other classes
 * beside it, it does not extend Resource and registers no attribute mapping.
 */
package cn.telvebex.gamecommunity.resource;

public class PendingData
{

    private long id;
    /**
     * String fields start as "" rather than null, and mValue starts as "0". The setters assign
     * without checks, so null can still replace these defaults.
     */
    private String mGameId = "";
    private String mUserId = "";
    private String mLeaderboardId = "";
    private String mChallengeId = "";
    private String mGameCrossId = "";
    private String mAchievementId = "";
    private String mValue = "0";

    public String getAchievementId()
    {
        return mAchievementId;
    }

    public String getChallengeId()
    {
        return mChallengeId;
    }

    public String getGameCrossId()
    {
        return mGameCrossId;
    }

    public String getGameId()
    {
        return mGameId;
    }

    public long getId()
    {
        return id;
    }

    public String getLeaderboardId()
    {
        return mLeaderboardId;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public String getValue()
    {
        return mValue;
    }

    public void setAchievementId(String achievementId)
    {
        mAchievementId = achievementId;
    }

    public void setChallengeId(String challengeId)
    {
        mChallengeId = challengeId;
    }

    public void setGameCrossId(String gameCrossId)
    {
        mGameCrossId = gameCrossId;
    }

    public void setGameId(String gameId)
    {
        mGameId = gameId;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setLeaderboardId(String leaderboardId)
    {
        mLeaderboardId = leaderboardId;
    }

    public void setUserId(String userId)
    {
        mUserId = userId;
    }

    public void setValue(String value)
    {
        mValue = value;
    }

}
