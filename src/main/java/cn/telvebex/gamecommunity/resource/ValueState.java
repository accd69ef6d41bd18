/*
 * Keeps one value stored for a game, user and key, stamped with the time it was set. The
 * constructor stamps the current time, and copyTo overwrites every field of another instance.
 * equals compares two states and syncs the other one when only their timestamps are far apart.
 */
package cn.telvebex.gamecommunity.resource;

import java.util.Date;

/**
 * 记录某用户在某游戏中某个键对应的值及其更新时间
 */
public class ValueState
{

    private String gameId;
    private String userId;
    private String key;
    private String value;
    private Date updateTime;

    public ValueState(String gameId, String userId, String key, String value)
    {
        setGameId(gameId);
        setUserId(userId);
        setKey(key);
        setValue(value);
        setUpdateTime(new Date());
    }

    public void copyTo(ValueState another)
    {
        another.setGameId(getGameId());
        another.setUserId(getUserId());
        another.setKey(getKey());
        another.setValue(getValue());
        another.setUpdateTime(getUpdateTime());
    }

    /**
     * 游戏、用户、键和值都相同，且更新时间相差不到10秒时，算做相等。
     * 若前四项相同而更新时间相差较大，会把本对象的内容复制到another中。
     *
     * @param another
     *            另一个要进行比较的ValueState
     * @return 是否相等
     */
    public boolean equals(ValueState another)
    {
        // All four string fields must be non-null on this object, or the matching equals call
        // throws NullPointerException. Null fields on another simply compare unequal.
        if (another == null) return false;
        if (!getGameId().equals(another.getGameId())) return false;
        if (!getUserId().equals(another.getUserId())) return false;
        if (!getKey().equals(another.getKey())) return false;
        if (!getValue().equals(another.getValue())) return false;

        long timeDiff = Math.abs(updateTime.getTime() - another.getUpdateTime().getTime());
        // With stamps 9,500 ms apart the result is true. With stamps exactly 10,000 ms apart it is
        // false, and copyTo then also gives another this object's timestamp.
        boolean result = timeDiff < 10 * 1000;
        if (!result) copyTo(another);
        return result;
    }

    public String getGameId()
    {
        return gameId;
    }

    public String getKey()
    {
        return key;
    }

    public Date getUpdateTime()
    {
        return updateTime;
    }

    public String getUserId()
    {
        return userId;
    }

    public String getValue()
    {
        return value;
    }

    public void setGameId(String gameId)
    {
        this.gameId = gameId;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public void setUpdateTime(Date updateTime)
    {
        this.updateTime = updateTime;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

}
