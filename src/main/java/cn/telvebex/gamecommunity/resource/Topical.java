/*
 * Topical holds one community post and issues the server calls that release, list and delete
 * posts. Each public static entry point packs its arguments into a RequestArgs, wraps the caller's
 * callback in a private NetRequest subclass, and launches it. That subclass is fixed to one path
 * and HTTP method and requires login. On success it casts the parsed result to the expected
 * response type and forwards its fields; any exception on that path becomes a localized failure
 * message. getResourceClass builds a table of accessors, keyed by server field name, that read and
 * write the instance fields.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.GameTopicalListResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * Mutable holder whose getters and setters neither validate nor copy, so getProfileBlob returns
 * the stored array itself.
 */
public class Topical extends Resource {

	private String mTopicalId;
	private String mUserId;
	private String mName;
	private String mContent;
	private String mGameId;
	private String mTitle;
	private int mResponseNum;
	private int mViewNum;
	private int mTotalNum;

	private String mCreateDate;
	private String mLastDate;

	private String mProfileUrl;
	/**
	 * mProfileBlob and isFetchingIcon have no entry in getResourceClass, so only their own setters
	 * change them.
	 */
	private byte[] mProfileBlob;

	private boolean isFetchingIcon = false;

	/**
	 * Receives the server's message for a released post; failures arrive through the BaseCallback
	 * onFailure instead.
	 */
	public abstract static class ReleaseTopicalCallback extends BaseCallback {
		public abstract void onSuccess(String message);
	}

	/**
	 * Posts content as a new topic with POST to topical/release_topical. topical_title is always
	 * sent as "1", so content is the only text the caller supplies. product_id is added only when
	 * non-empty, so null and "" both leave it out. With a null callback the result is not reported
	 * to the caller, and failures fall through to NetRequest's own onFailure.
	 */
	public static void ReleaseTopicals(String product_id, String content, ReleaseTopicalCallback callback) {
		RequestArgs args = new RequestArgs();
		args.put("topical_title", "1");
		args.put("content", content);
		if (!TextUtils.isEmpty(product_id)) {
			args.put("product_id", product_id);
		}
		ReleaseTopicalCallback temp = callback;
		NetRequest request = new MyNetRequest(args, temp);
		request.launch();
	}

	/**
	 * pageCount, currentPage and totalRows are passed straight from GameTopicalListResponse, with
	 * no recomputation.
	 */
	public abstract static class GetTopicalCallback extends BaseCallback {
		public abstract void onSuccess(List<Topical> topicals, int pageCount, int currentPage, long totalRows);
	}

	/**
	 * Lists topics from topical/user_topical_list, encoding the boolean as "1" or "0". For
	 * example, (true, 2, 20) sends friend_flag=1, pageNo=2 and pageSize=20. Neither page value is
	 * range-checked here.
	 */
	public static void getUserTopicals(boolean friend_flag, int pageNo, int pageSize, GetTopicalCallback callback) {
		RequestArgs args = new RequestArgs();
		args.put("friend_flag", friend_flag ? "1" : "0");
		args.put("pageNo", String.valueOf(pageNo));
		args.put("pageSize", String.valueOf(pageSize));
		GetTopicalCallback temp = callback;
		NetRequest request = new MyGetTopicalListNetRequest(args, "topical/user_topical_list", temp);
		request.launch();
	}

	/**
	 * Uses the same list request as getUserTopicals but against topical/game_topical_list, with
	 * product_id sent only when non-empty.
	 */
	public static void getAllTopicals(String product_id, int pageNo, int pageSize, GetTopicalCallback callback) {
		RequestArgs args = new RequestArgs();
		if (!TextUtils.isEmpty(product_id)) {
			args.put("product_id", product_id);
		}
		args.put("pageNo", String.valueOf(pageNo));
		args.put("pageSize", String.valueOf(pageSize));
		GetTopicalCallback temp = callback;
		NetRequest request = new MyGetTopicalListNetRequest(args, "topical/game_topical_list", temp);
		request.launch();
	}

	public abstract static class DeleteCallback extends BaseCallback {
		public abstract void onSuccess(String message);
	}

	/**
	 * Sends topical_id as given, with no empty check, as a GET to topical/delete_topical.
	 */
	public static void DeleteTopicals(String topical_id, DeleteCallback callback) {
		RequestArgs args = new RequestArgs();
		args.put("topical_id", topical_id);
		DeleteCallback temp = callback;
		NetRequest request = new MyDeleteNetRequest(args, temp);
		request.launch();
	}

	/**
	 * Builds a new ResourceClass on every call, named "topical", whose factory returns a blank
	 * Topical for the attribute setters to fill. Keys are server field names and differ from the
	 * field names: "uid" maps to mUserId and "profilePictureUrl" to mProfileUrl. mGameId has no
	 * entry here.
	 */
	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(Topical.class, "topical") {
			@Override
			public Resource factory() {
				return new Topical();
			}
		};
		rc.getAttributes().put("topicalId", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Topical) r).getTopicalId();
			}

			@Override
			public void set(Resource r, String value) {
				((Topical) r).setTopicalId(value);
			}
		});
		rc.getAttributes().put("uid", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Topical) r).getUserId();
			}

			@Override
			public void set(Resource r, String value) {
				((Topical) r).setUserId(value);
			}
		});
		rc.getAttributes().put("title", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Topical) r).getTitle();
			}

			@Override
			public void set(Resource r, String value) {
				((Topical) r).setTitle(value);
			}
		});
		rc.getAttributes().put("content", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Topical) r).getContent();
			}

			@Override
			public void set(Resource r, String value) {
				((Topical) r).setContent(value);
			}
		});
		// The three counters use IntegerAttribute, so they are read and written as int rather than
		// String.
		rc.getAttributes().put("responseNum", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((Topical) r).getResponseNum();
			}

			@Override
			public void set(Resource r, int value) {
				((Topical) r).setResponseNum(value);
			}
		});
		rc.getAttributes().put("viewNum", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((Topical) r).getViewNum();
			}

			@Override
			public void set(Resource r, int value) {
				((Topical) r).setViewNum(value);
			}
		});
		rc.getAttributes().put("totalNum", new IntegerAttribute() {
			@Override
			public int get(Resource r) {
				return ((Topical) r).getTotalNum();
			}

			@Override
			public void set(Resource r, int value) {
				((Topical) r).setTotalNum(value);
			}
		});
		rc.getAttributes().put("lastDate", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Topical) r).getLastDate();
			}

			@Override
			public void set(Resource r, String value) {
				((Topical) r).setLastDate(value);
			}
		});
		rc.getAttributes().put("name", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Topical) r).getName();
			}

			@Override
			public void set(Resource r, String value) {
				((Topical) r).setName(value);
			}
		});
		rc.getAttributes().put("profilePictureUrl", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Topical) r).getProfileUrl();
			}

			@Override
			public void set(Resource r, String value) {
				((Topical) r).setProfileUrl(value);
			}
		});
		rc.getAttributes().put("createDate", new StringAttribute() {
			@Override
			public String get(Resource r) {
				return ((Topical) r).getCreateDate();
			}

			@Override
			public void set(Resource r, String value) {
				((Topical) r).setCreateDate(value);
			}
		});
		return rc;
	}

	/**
	 * Release request: POST to topical/release_topical, requiring login, reporting only the
	 * response message.
	 */
	private static class MyNetRequest extends NetRequest {

		private ReleaseTopicalCallback callback;

		public MyNetRequest(RequestArgs args, ReleaseTopicalCallback callback) {
			super(args);
			this.callback = callback;
		}

		@Override
		public boolean wantsLogin() {
			return true;
		}

		@Override
		public String method() {
			return "POST";
		}

		@Override
		public String path() {
			return getRelatedPath("topical/release_topical");
		}

		/**
		 * The try also covers the caller's onSuccess, so an exception thrown there leads to
		 * onFailure after onSuccess has started.
		 */
		@Override
		public void onSuccess(Object result) {
			if (callback != null) {
				try {
					Response response = (Response) result;
					callback.onSuccess(response.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}
		}

		/**
		 * Sends failures to the caller when a callback exists and otherwise to NetRequest's
		 * default handling. onSuccess relies on this to report a bad response.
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
	 * Shared by both list calls; only relatedPath differs between them.
	 */
	private static class MyGetTopicalListNetRequest extends NetRequest {

		private GetTopicalCallback callback;
		// relative path of the list endpoint to query
		private String relatedPath;

		public MyGetTopicalListNetRequest(RequestArgs requestArgs, String relatedPath, GetTopicalCallback callback) {
			super(requestArgs);
			this.relatedPath = relatedPath;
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
			return getRelatedPath(relatedPath);
		}

		/**
		 * A result that is not a GameTopicalListResponse fails the cast and is reported as an
		 * unexpected response format.
		 */
		@Override
		public void onSuccess(Object result) {
			if (callback != null) {
				try {
					GameTopicalListResponse response = (GameTopicalListResponse) result;
					List<Topical> responses = response.getTopicalList();
					callback.onSuccess(responses, response.getPageCount(), response.getCurrentPage(), response.getTotalRows());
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

	/**
	 * Delete request: GET to topical/delete_topical; success forwards only the response message.
	 */
	private static class MyDeleteNetRequest extends NetRequest {

		private DeleteCallback callback;

		public MyDeleteNetRequest(RequestArgs requestArgs, DeleteCallback callback) {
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
			return getRelatedPath("topical/delete_topical");
		}

		/**
		 * Same cast-and-forward pattern as MyNetRequest; a wrong result type turns into onFailure.
		 */
		@Override
		public void onSuccess(Object result) {
			if (callback != null) {
				try {
					Response response = (Response) result;
					callback.onSuccess(response.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}
		}

		/**
		 * Falls back to super.onFailure when no callback was given.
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

	public String getTopicalId() {
		return mTopicalId;
	}

	public void setTopicalId(String mTopicalId) {
		this.mTopicalId = mTopicalId;
	}

	public String getUserId() {
		return mUserId;
	}

	public void setUserId(String mUserId) {
		this.mUserId = mUserId;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public String getLastDate() {
		return mLastDate;
	}

	public void setLastDate(String mLastDate) {
		this.mLastDate = mLastDate;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public String getGameId() {
		return mGameId;
	}

	public void setGameId(String mGameId) {
		this.mGameId = mGameId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getResponseNum() {
		return mResponseNum;
	}

	public void setResponseNum(int mResponseNum) {
		this.mResponseNum = mResponseNum;
	}

	public int getViewNum() {
		return mViewNum;
	}

	public void setViewNum(int mViewNum) {
		this.mViewNum = mViewNum;
	}

	public int getTotalNum() {
		return mTotalNum;
	}

	public void setTotalNum(int mTotalNum) {
		this.mTotalNum = mTotalNum;
	}

	public String getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(String mCreateDate) {
		this.mCreateDate = mCreateDate;
	}

	public String getProfileUrl() {
		return mProfileUrl;
	}

	public void setProfileUrl(String mProfileUrl) {
		this.mProfileUrl = mProfileUrl;
	}

	public byte[] getProfileBlob() {
		return mProfileBlob;
	}

	public void setProfileBlob(byte[] mProfileBlob) {
		this.mProfileBlob = mProfileBlob;
	}

	/**
	 * Tracks whether an icon fetch is in progress for this instance; it starts false.
	 */
	public boolean isFetchingIcon() {
		return isFetchingIcon;
	}

	public void setIsFetchingIcon(boolean fetchingIcon) {
		isFetchingIcon = fetchingIcon;
	}

}
