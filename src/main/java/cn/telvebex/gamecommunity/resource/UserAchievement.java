/*
 * Plain record linking a user id to an achievement id and its completion date, plus a numeric id.
 * It has no network or database code of its own.
 */
package cn.telvebex.gamecommunity.resource;

public class UserAchievement {

	private long mId;
	private String mUserId;
	private String mAchievementId;
	private String mCompleteDate;

	public UserAchievement() {
	}

	/**
	 * Leaves mId at 0 until setId is called.
	 */
	public UserAchievement(String userId, String achievementId, String completeDate) {
		setUserId(userId);
		setAchievementId(achievementId);
		setCompleteDate(completeDate);
	}

	public long getId() {
		return mId;
	}

	public void setId(long mId) {
		this.mId = mId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getAchievementId() {
		return mAchievementId;
	}

	public void setAchievementId(String mAchievementId) {
		this.mAchievementId = mAchievementId;
	}

	public String getCompleteDate() {
		return mCompleteDate;
	}

	public void setCompleteDate(String mCompleteDate) {
		this.mCompleteDate = mCompleteDate;
	}

}
