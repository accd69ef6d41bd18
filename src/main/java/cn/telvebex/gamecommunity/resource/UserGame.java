/*
 * UserGame holds one user's standing in one game: feint points, achievement count, highest score,
 * rank and dates. A nested Game carries the game's id, name and image URL. getResourceClass
 * exposes these through accessors keyed by server field name. getGameLeaderboard and getUserGames
 * launch login-required GET requests whose private NetRequest subclasses cast the parsed response
 * and pass its UserGame list to the caller. saveUserGames goes the other way: it turns a page of
 * User objects into stored user and UserGame rows, then records the page position under a key from
 * getUserGameKey.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.GameOfMyResponse;
import cn.telvebex.gamecommunity.response.GameScoreLeaderbaordsResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class UserGame extends Resource {

	private String mUserId;
	private String mGameId;
	// 本游戏所获成就的平台飞点
	private int mGameFeint;
	// 本游戏的所获的成就数量
	private int mGameAchievementNum;
	// 本游戏的最高分成绩
	private int mHighestScore;
	// 最新成就时间
	private String mAchievementCompleteDate;
	// 最高分成绩时间
	private String mHighestScoreDate;
	// 最后上网时间
	private String mLastOnlineDate;

	/**
	 * Filled through the "rank" attribute; saveUserGames does not set it, so stored rows keep 0.
	 */
	private int mRank;

	/**
	 * Both constructors create gameInfo because the attribute accessors dereference it without a
	 * null check.
	 */
	public UserGame() {
		gameInfo = new Game();
	}

	public UserGame(String userId, String gameId) {
		setUserId(userId);
		setGameId(gameId);
		gameInfo = new Game();
	}

	/**
	 * Builds a new ResourceClass named "userGame" whose factory returns a UserGame that already
	 * has gameInfo.
	 */
	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(UserGame.class, "userGame") {
			@Override
			public Resource factory() {
				return new UserGame();
			}
		};
		rc.getAttributes().put("uid", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((UserGame) r).getUserId();
			}

			@Override
			public void set(Resource r, String value) {
				((UserGame) r).setUserId(value);
			}
		});
		// Writing productId stores the id in both mGameId and gameInfo, keeping the two equal; the
		// getter reads mGameId only.
		rc.getAttributes().put("productId", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((UserGame) r).getGameId();
			}

			@Override
			public void set(Resource r, String value) {
				((UserGame) r).setGameId(value);
				((UserGame) r).gameInfo.setGameId(value);
			}
		});
		rc.getAttributes().put("productName", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((UserGame) r).gameInfo.getGameId();
			}

			@Override
			public void set(Resource r, String value) {
				((UserGame) r).gameInfo.setGameName(value);
			}
		});
		// Reads and writes the image URL on the nested gameInfo, not on UserGame itself.
		rc.getAttributes().put("gameImgUrl", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((UserGame) r).gameInfo.getGameImgUrl();
			}

			@Override
			public void set(Resource r, String value) {
				((UserGame) r).gameInfo.setGameImgUrl(value);
			}
		});
		rc.getAttributes().put("gameFeint", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((UserGame) r).getGameFeint();
			}

			@Override
			public void set(Resource r, int value) {
				((UserGame) r).setGameFeint(value);
			}
		});
		rc.getAttributes().put("achievementNum", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((UserGame) r).getGameAchievementNum();
			}

			@Override
			public void set(Resource r, int value) {
				((UserGame) r).setGameAchievementNum(value);
			}
		});
		rc.getAttributes().put("highestScore", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((UserGame) r).getHighestScore();
			}

			@Override
			public void set(Resource r, int value) {
				((UserGame) r).setHighestScore(value);
			}
		});
		rc.getAttributes().put("rank", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((UserGame) r).getRank();
			}

			@Override
			public void set(Resource r, int value) {
				((UserGame) r).setRank(value);
			}
		});

		rc.getAttributes().put("achievementDate", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((UserGame) r).getAchievementCompleteDate();
			}

			@Override
			public void set(Resource r, String value) {
				((UserGame) r).setAchievementCompleteDate(value);
			}
		});
		rc.getAttributes().put("scoreDate", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((UserGame) r).getHighestScoreDate();
			}

			@Override
			public void set(Resource r, String value) {
				((UserGame) r).setHighestScoreDate(value);
			}
		});
		// "lastDate" here maps to the last online date.
		rc.getAttributes().put("lastDate", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((UserGame) r).getLastOnlineDate();
			}

			@Override
			public void set(Resource r, String value) {
				((UserGame) r).setLastOnlineDate(value);
			}
		});
		return rc;
	}

	/**
	 * Nothing in this class writes userName or userProfileBlob.
	 */
	public String userName;
	public byte[] userProfileBlob;
	/**
	 * Must stay non-null: several attribute accessors call gameInfo methods directly.
	 */
	public Game gameInfo;

	/**
	 * Builds the list-status key from both parts, so friend and global pages of one game stay
	 * separate. For example, gameId "g1" gives "UserGame_g1_1" with friendFlag 1 and
	 * "UserGame_g1_0" with 0.
	 */
	public static String getUserGameKey(String gameId, int friendFlag) {
		return "UserGame_" + gameId + "_" + friendFlag;
	}

	/**
	 * Unlike the topic list callback, this one gets no total row count.
	 */
	public abstract static class GetUserGameLeaderboardCallback extends BaseCallback {
		public abstract void onSuccess(List<UserGame> userGame, int pageCount, int currentPage);
	}

	/**
	 * GET to score_achievement_leaderboard with product_id only when non-empty. pageNo and
	 * pageSize are sent as decimal strings without range checks.
	 */
	public static void getGameLeaderboard(String product_id, int pageNo, int pageSize, GetUserGameLeaderboardCallback callback) {
		RequestArgs args = new RequestArgs();
		if (!TextUtils.isEmpty(product_id)) {
			args.put("product_id", product_id);
		}
		args.put("pageNo", String.valueOf(pageNo));
		args.put("pageSize", String.valueOf(pageSize));
		NetRequest request = new MyGetUserGameLeaderboardNetRequest(args, callback);
		request.launch();
	}

	/**
	 * The callback may be null; then success is ignored and failures go to NetRequest's default
	 * handling.
	 */
	private static class MyGetUserGameLeaderboardNetRequest extends NetRequest {

		private GetUserGameLeaderboardCallback callback;

		public MyGetUserGameLeaderboardNetRequest(RequestArgs requestArgs, GetUserGameLeaderboardCallback callback) {
			super(requestArgs);
			this.callback = callback;
		}

		@Override
		public boolean wantsLogin() {
			return true;
		}

		@Override
		public String method() {
			return "GET";
		}

		@Override
		public String path() {
			return getRelatedPath("score_achievement_leaderboard");
		}

		/**
		 * The try also wraps the caller's onSuccess, so an exception thrown inside it is reported
		 * again as an unexpected response format.
		 */
		@Override
		public void onSuccess(Object result) {
			if (callback != null) {
				try {
					GameScoreLeaderbaordsResponse response = (GameScoreLeaderbaordsResponse) result;
					List<UserGame> userGames = response.getUserGames();
					callback.onSuccess(userGames, response.getPageCount(), response.getCurrentPage());
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}
		}

		@Override
		public void onFailure(String message) {
			if (callback != null) {
				callback.onFailure(message);
			} else {
				super.onFailure(message);
			}
		}

	}

	public abstract static class UserGameListCallback extends BaseCallback {
		public abstract void onSuccess(List<UserGame> userGame);
	}

	/**
	 * GET to user_game_list; uid is added only when non-empty, so null and "" both omit it.
	 */
	public static void getUserGames(String uid, UserGameListCallback callback) {
		RequestArgs args = new RequestArgs();
		if (!TextUtils.isEmpty(uid)) {
			args.put("uid", uid);
		}
		NetRequest request = new MyUserGameListNetRequest(args, callback);
		request.launch();
	}

	private static class MyUserGameListNetRequest extends NetRequest {

		private UserGameListCallback callback;

		public MyUserGameListNetRequest(RequestArgs requestArgs, UserGameListCallback callback) {
			super(requestArgs);
			this.callback = callback;
		}

		@Override
		public boolean wantsLogin() {
			return true;
		}

		@Override
		public String method() {
			return "GET";
		}

		@Override
		public String path() {
			return getRelatedPath("user_game_list");
		}

		/**
		 * Expects a GameOfMyResponse and passes its game list on unchanged.
		 */
		@Override
		public void onSuccess(Object result) {
			if (callback != null) {
				try {
					GameOfMyResponse response = (GameOfMyResponse) result;
					List<UserGame> responses = response.getGameList();
					callback.onSuccess(responses);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}
		}

		/**
		 * Routes to the caller's onFailure when present, otherwise to NetRequest's handling.
		 */
		@Override
		public void onFailure(String message) {
			if (callback != null) {
				callback.onFailure(message);
			} else {
				super.onFailure(message);
			}
		}
	}

	/**
	 * For each User, builds a UserGame with this gameId and copies the user's totals: feint
	 * points, feint count, highest score and completion date. Rank, score date and last-online
	 * date stay at their defaults. The passed User objects are modified when friendFlag is
	 * positive. A null userList throws at the loop. An empty list still saves the list status.
	 */
	public static void saveUserGames(Context context, String gameId, List<User> userList, int friendFlag, int pageCount, int currentPage) {
		for (User user : userList) {
			UserGame ug = new UserGame();
			ug.setUserId(user.getUserId());
			ug.setGameId(gameId);
			ug.setGameFeint(user.totalGameFeint);
			ug.setGameAchievementNum(user.totalGameFeintNum);
			ug.setHighestScore(user.highestScore);
			ug.setAchievementCompleteDate(user.completeDate);
			// Any positive friendFlag marks every user on this page as a friend. A global page
			// (0 or a negative value) leaves each user's friend flag as it is.
			if (friendFlag > 0) {
				user.setIsMyFriend(true);
			}
			// The user is saved after its friend flag may have been set, so the stored row
			// reflects that flag.
			DBHelper.getHelper(context).saveUser(user);
			DBHelper.getHelper(context).saveUserGame(ug);
		}
		// Records pageCount and currentPage once per call, after every row of the page is saved.
		DBHelper.getHelper(context).saveListStatus(UserGame.getUserGameKey(gameId, friendFlag), pageCount, currentPage);
	}

	public int getHighestScore() {
		return mHighestScore;
	}

	public void setHighestScore(int mHighestScore) {
		this.mHighestScore = mHighestScore;
	}

	public int getRank() {
		return mRank;
	}

	public void setRank(int mRank) {
		this.mRank = mRank;
	}

	public int getGameFeint() {
		return mGameFeint;
	}

	public void setGameFeint(int mGameFeint) {
		this.mGameFeint = mGameFeint;
	}

	public int getGameAchievementNum() {
		return mGameAchievementNum;
	}

	public void setGameAchievementNum(int mGameAchievementNum) {
		this.mGameAchievementNum = mGameAchievementNum;
	}

	public String getAchievementCompleteDate() {
		return mAchievementCompleteDate;
	}

	public void setAchievementCompleteDate(String mAchievementCompleteDate) {
		this.mAchievementCompleteDate = mAchievementCompleteDate;
	}

	public String getHighestScoreDate() {
		return mHighestScoreDate;
	}

	public void setHighestScoreDate(String mHighestScoreDate) {
		this.mHighestScoreDate = mHighestScoreDate;
	}

	public String getLastOnlineDate() {
		return mLastOnlineDate;
	}

	public void setLastOnlineDate(String mLastOnlineDate) {
		this.mLastOnlineDate = mLastOnlineDate;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getGameId() {
		return mGameId;
	}

	public void setGameId(String mGameId) {
		this.mGameId = mGameId;
	}

}
