/*
 * Models a community user and holds the static network calls that load, search and manage users
 * and friends. Each request method fills a RequestArgs and then launches an anonymous NetRequest.
 * The request's method, path and login flag pick the endpoint, and its onSuccess casts the parsed
 * response and hands a list, message or User to one of the typed callbacks declared at the end of
 * the class. getResourceClass maps response keys onto the private fields, which is how parsed
 * users get their values. The avatar helpers look for picture bytes on the user, then in the
 * DBHelper cache, and download through Util only when neither has them, writing the result back to
 * the database.
 */
package cn.telvebex.gamecommunity.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.BooleanAttribute;
import cn.telvebex.gamecommunity.attribute.DateAttribute;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.ApplyListResponse;
import cn.telvebex.gamecommunity.response.GameUserResponse;
import cn.telvebex.gamecommunity.response.MasterListResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.response.UserListResponse;
import cn.telvebex.gamecommunity.response.UserResponse;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.Date;
import java.util.List;

/**
 * 用户Bean <br>
 */
public class User extends Resource {
	private String mUserId;
	private String mName;
	private String mSex;
	private String mUserBrand;
	private String mAccount;
	private String mTel;
	private String mUserTitle;
	
	/**
	 * Filled from the "playGame" key in getResourceClass, not from a key named after the field.
	 */
	private String mStateDescription;

	
	private boolean mRememberPassword;
	private boolean mOnline;// false表示离线
	/**
	 * Public, and getResourceClass does not map it, so it only holds whatever UI code sets on this
	 * instance.
	 */
	public boolean isChecked;

	private String mProvince;
	private String mCity;
	private Date mDateline;
	private String mPassword;
	private boolean mIsMyFriend;// false表示非好友
	private boolean mIsApplyToMe;// false表示未申请
	private String mProfilePictureUrl;
	/**
	 * Holds the rounded avatar as bytes. getUserIcon sets it after a download, and getUserProfiles
	 * clears it again once the bytes are in the database.
	 */
	private byte[] mProfileBlob;//头像
	private int mMedalNum;// 好友勋章数
	//总成就游戏数
	public int totalGameFeintNum;
	//总成就
	public int totalGameFeint;
	public int highestScore;
	public String completeDate;

	private boolean mIsJoinOpenGame;// false表示未加入

	private String mLevel;
	private int mCurrentExp;
	private int mLevelExp;

	/**
	 * Filled from the "point" key and kept as a string, not a number.
	 */
	private String mMasterPoint;
	
	public User() {
	}

	public User(String userId) {
		this.mUserId = userId;
	}

	public User(String userId, String profilePictureUrl) {
		this.mUserId = userId;
		this.mProfilePictureUrl = profilePictureUrl;
	}
	
	public static void getGameUsers(boolean friendFlag, String productId, int pageNo, int pageSize,UserListCallback callback)
	{
		// Passing null as the name means the "name" argument is left out of the query.
		getGameUsers(friendFlag, productId, null, pageNo, pageSize, callback);
	}

	/**
	 * 查询游戏用户列表
	 * 
	 * @param friendFlag
	 * @param productId
	 * @param name 用户名
	 * @param pageNo
	 * @param pageSize
	 * @param cb
	 */
	public static void getGameUsers(boolean friendFlag, String productId, String name,int pageNo, int pageSize, final UserListCallback cb) {
		// Empty or null productId and name are skipped, so the server gets only the filters that
		// were given. friend_flag is always sent as "1" or "0".
		RequestArgs args = new RequestArgs();
		if (!TextUtils.isEmpty(productId)) {
			args.put("product_id", productId);
		}
		if (!TextUtils.isEmpty(name)) {
			args.put("name", name);
		}
		args.put("friend_flag", friendFlag ? "1" : "0");
		args.put("pageNo", String.valueOf(pageNo));
		args.put("pageSize", String.valueOf(pageSize));
		new NetRequest(args) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				// The endpoint comes from getRelatedPath with a key, not a literal path like most
				// of the other requests here.
				return getRelatedPath("game_user_list");
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (cb == null) {
					return;
				}
				// A response of another type, or a failing getter, falls into the catch. The catch
				// sends a localized format error through this request's own onFailure, so cb is
				// told of it once.
				try {
					GameUserResponse resp = (GameUserResponse) obj;
					List<User> list = resp.getUserList();
					cb.onSuccess(list, resp.getPageCount(), resp.getCurrentPage());
				} catch (Exception e) {
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}

			@Override
			public void onFailure(String error) {
				// The base handling runs first, and then the callback is told as well. Several
				// later requests instead call either the callback or the base handler, never both.
				super.onFailure(error);
				if (cb != null) {
					cb.onFailure(error);
				}
			}
		}.launch();
	}

	/**
	 * 成就达人，超级明星
	 * 
	 * @param url
	 * @param callback
	 */
	public static void getMasters(String url, final UserListCallback callback) {
		// Built without RequestArgs. The caller's url is used as the whole path, so any query it
		// needs must already be in it.
		new NetRequest() {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return url;
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (callback == null) {
					return;
				}
				try {
					MasterListResponse resp = (MasterListResponse) obj;
					List<User> list = resp.getUserList();
					callback.onSuccess(list, resp.getPageCount(), resp.getCurrentPage());
				} catch (Exception e) {
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				if (callback != null) {
					callback.onFailure(error);
				}
			}

		}.launch();
	}

	/**
	 * Builds a probe User with only the phone set. findUser then sends only that filter (plus
	 * paging) to the friend-search endpoint.
	 */
	public static void findByPhone(String tel, int pageNo, int pageSize, UserListCallback callback) {
		User user = new User();
		user.setTel(tel);
		findFriend(user, pageNo, pageSize, callback);
	}

	/**
	 * Same as findByPhone, but only the name filter is set.
	 */
	public static void findByName(String name, int pageNo, int pageSize, UserListCallback callback) {
		User user = new User();
		user.setName(name);
		findFriend(user, pageNo, pageSize, callback);
	}

	public static void getFriends(String userId, int pageNo, int pageSize, final UserListCallback cb) {
		RequestArgs args = new RequestArgs();
		// When userId is empty no "uid" is sent, and the server decides whose friend list to
		// return.
		if (!TextUtils.isEmpty(userId)) {
			args.put("uid", userId);
		}
		args.put("pageNo", String.valueOf(pageNo));
		args.put("pageSize", String.valueOf(pageSize));
		new NetRequest(args) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return "/op/friend_requests/friend_list";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (cb == null) {
					return;
				}
				try {
					UserListResponse resp = (UserListResponse) obj;
					List<User> list = resp.getUserList();
					cb.onSuccess(list, resp.getPageCount(), resp.getCurrentPage());
				} catch (Exception e) {
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				if (cb != null) {
					cb.onFailure(error);
				}
			}
		}.launch();
	}
	
	/**
	 * 查找用户
	 * @param output
	 * @param pageNo
	 * @param pageSize
	 * @param cb
	 */
	public static void findUser(User output, int pageNo, int pageSize, final UserListCallback cb) {
		// Searches all users through the friend_query endpoint. findFriend uses search_friend
		// instead.
		findUser(false, output, pageNo, pageSize, cb);
	}
	
	/**
	 * 查找好友
	 * @param output
	 * @param pageNo
	 * @param pageSize
	 * @param cb
	 */
	public static void findFriend(User output, int pageNo, int pageSize, final UserListCallback cb){
		findUser(true, output, pageNo, pageSize, cb);
	}

	/**
	 * 查找用户
	 * @param friend
	 * @param output
	 * @param pageNo
	 * @param pageSize
	 * @param cb
	 */
	public static void findUser(boolean friend,User output, int pageNo, int pageSize, final UserListCallback cb) {
		RequestArgs args = new RequestArgs();
		// output must not be null, since its getters are called directly. Each empty field is left
		// out. getProvince and getCity return "" rather than null, so an unset province or city is
		// skipped the same way.
		if (!TextUtils.isEmpty(output.getName())) {
			args.put("name", output.getName());
		}
		if (!TextUtils.isEmpty(output.getSex())) {
			args.put("sex", output.getSex());
		}
		if (!TextUtils.isEmpty(output.getTel())) {
			args.put("tel", output.getTel());
		}
		if (!TextUtils.isEmpty(output.getProvince())) {
			args.put("province", output.getProvince());
		}
		if (!TextUtils.isEmpty(output.getCity())) {
			args.put("city", output.getCity());
		}
		args.put("pageNo", String.valueOf(pageNo));
		args.put("pageSize", String.valueOf(pageSize));
		new NetRequest(args) {

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public String path() {
				// The flag only changes the path. Arguments, POST method and response handling are
				// the same for both searches.
				return friend ? "/op/friend_requests/search_friend" : "/op/friend_requests/friend_query";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (cb == null) {
					return;
				}
				// There is no try/catch around this cast, unlike the other list requests here.
				UserListResponse resp = (UserListResponse) obj;
				List<User> list = resp.getUserList();
				cb.onSuccess(list, resp.getPageCount(), resp.getCurrentPage());
			}

			@Override
			public void onFailure(String error) {
				super.onFailure(error);
				if (cb != null) {
					cb.onFailure(error);
				}
			}
		}.launch();
	}

	/**
	 * The friend's id is sent as "friendId". The same key is used by the accept and ignore
	 * requests.
	 */
	public static void deleteFriend(String userId, final DeleteFriendCallback callback) {
		RequestArgs args = new RequestArgs();
		args.put("friendId", userId);
		new NetRequest(args) {

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public String path() {
				return "/op/friend_requests/friend_delete";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				// The response body is not read. Success is reported with no data, and the base
				// handler runs only when there is no callback.
				if (callback != null) {
					callback.onSuccess();
				} else {
					super.onSuccess(obj);
				}
			}

			@Override
			public void onFailure(String error) {
				// Here the base failure handling runs only when no callback is given, so a
				// callback takes over error reporting completely.
				if (callback != null) {
					callback.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}
		}.launch();
	}

	/**
	 * Takes no user id, so it lists the pending applications for whoever is logged in.
	 */
	public static void getFriendApplyList(int pageNo, int pageSize, final UserListCallback callback) {
		RequestArgs args = new RequestArgs();
		args.put("pageNo", String.valueOf(pageNo));
		args.put("pageSize", String.valueOf(pageSize));
		new NetRequest(args) {

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public String path() {
				return "/op/friend_requests/friend_applyList";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				// With a null callback the response is dropped. A parse error still goes to
				// onFailure, which falls back to the base handler.
				if (callback != null) {
					try {
						ApplyListResponse resp = (ApplyListResponse) obj;
						List<User> list = resp.getUserList();
						callback.onSuccess(list, resp.getPageCount(), resp.getCurrentPage());
					} catch (Exception e) {
						e.printStackTrace();
						onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
					}
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback != null) {
					callback.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}
		}.launch();
	}

	public static void acceptFriendApply(String userId, final AcceptFriendApplyCallback callback) {
		RequestArgs args = new RequestArgs();
		args.put("friendId", userId);
		new NetRequest(args) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return "/op/friend_requests/friend_accept";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					// Only the server message is passed on. The caller gets no User or list back.
					Response resp = (Response) obj;
					callback.onSuccess(resp.getMessage());
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback != null) {
					callback.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}
		}.launch();
	}

	public static void ignoreFriendApply(String userId, final IgnoreFriendApplyCallback callback) {
		RequestArgs args = new RequestArgs();
		args.put("friendId", userId);
		new NetRequest(args) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return "/op/friend_requests/friend_ignore";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					// Same as acceptFriendApply, but against the ignore endpoint.
					callback.onSuccess(((Response) obj).getMessage());
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback != null) {
					callback.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}
		}.launch();
	}

	/**
	 * Sources are tried in order: the bytes already on the user, then the cached row from
	 * DBHelper, then a download. A null user does nothing, but headicon must not be null once a
	 * user is given.
	 */
	public static void getUserIcon(final Context context, final User user, final ImageView headicon) {
		if(user != null){
			if(user.getProfileBlob() != null){
				headicon.setImageBitmap(Util.getBitmapFromBytes(user.getProfileBlob()));
			}else{
				User userInCache = DBHelper.getHelper(context).getUserById(user.getUserId());
				if(userInCache==null||userInCache.getProfileBlob() == null){
					// The default picture is set as the background first. The download's onFailure
					// is empty, so on failure this default is what stays visible.
					headicon.setBackgroundResource(Const.IMG_USER);
					Util.getBitmap(user.getProfilePictureUrl(), new IHttpRsp() {
						
						public void onSuccess(Object obj) {
							// The downloaded bitmap is rounded, stored on the user as bytes and
							// written to the cache through updateUserIcon, so the next call finds
							// it in the database.
							Bitmap temp = Util.getRoundedCornerBitmap(context,(Bitmap)obj);
							user.setProfileBlob(Util.getBytesFromBitmapRes(temp));
							DBHelper.getHelper(context).updateUserIcon(user);
							headicon.setImageBitmap(temp);
						}
						
						public void onFailure(String error) {
							
						}
					});
				}else{
					headicon.setImageBitmap(Util.getBitmapFromBytes(userInCache.getProfileBlob()));
				}
			}
		}
	}
	
	/**
	 * The adapter's noProfileUsers collection acts as an in-flight guard. The id is added before
	 * the download starts, so repeated calls for the same user start only one download. Nothing
	 * here removes the id again.
	 */
	public static void getUserProfiles(final Context context,final BaseListAdapter adapter,final User user,boolean isNewUser) {
		if (!adapter.getNoProfileUsers().contains(user.getUserId())) {
			adapter.getNoProfileUsers().add(user.getUserId());
			Util.getBitmap(user.getProfilePictureUrl(), new IHttpRsp() {
				
				public void onSuccess(Object obj) {
					Bitmap temp = Util.getRoundedCornerBitmap(context, (Bitmap)obj);
					user.setProfileBlob(Util.getBytesFromBitmapRes(temp));
					// isNewUser chooses between inserting a new row and updating an existing one.
					// The bytes are set on the user first so that the write includes them.
					if(isNewUser){
						DBHelper.getHelper(context).insertUser(user);
					}else{
						DBHelper.getHelper(context).updateUser(user);
					}
					// Once the bytes are stored the blob is cleared and the bitmap recycled, so
					// the in-memory user does not keep the image. The adapter then reloads icons
					// through refreshIcons.
					user.setProfileBlob(null);
					if (temp != null && !temp.isRecycled()) {
						temp.recycle();
					}
					adapter.refreshIcons(user);
					adapter.notifyDataSetChanged();
				}
				
				public void onFailure(String error) {
					
				}
			});
		}
	}
	
	/**
	 * An empty uid sends no "uid" argument. The result is reported through one of the two
	 * LoadCallback overloads.
	 */
	public static void getUserInfo(String uid,final LoadCallback cb){
		RequestArgs args = new RequestArgs();
		if (!TextUtils.isEmpty(uid)) {
			args.put("uid", uid);
		}
		new NetRequest(args) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return getRelatedPath("user_info");
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (cb != null){
					// A UserResponse delivers the parsed User. Any other response is cast to
					// Response, and its message goes to the String overload.
					if(obj instanceof UserResponse){
						cb.onSuccess(((UserResponse)obj).getUser());
					}else{
						cb.onSuccess(((Response)obj).getMessage());
					}
				}
			}

			@Override
			public void onFailure(String error) {
				if (cb != null) {
					cb.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}
		}.launch();
	}
	
	/**
	 * achieveId is sent as "sys_achievement_id". The server message is returned, not the new
	 * title.
	 */
	public static void setTitle(String achieveId,final SetTitleCallback callback) {
		RequestArgs args = new RequestArgs();
		args.put("sys_achievement_id", achieveId);
		new NetRequest(args) {

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public String path() {
				return "/op/user/set_user_title";
			}

			@Override
			public boolean wantsLogin() {
				return true;
			}

			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					Response resp = (Response) obj;
					callback.onSuccess(resp.getMessage());
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback != null) {
					callback.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}
		}.launch();
	}

	/**
	 * Builds the key-to-field map used for parsing users. factory gives the empty User that the
	 * setters then fill. Sex, tel, the picture bytes, the apply and join flags and isChecked have
	 * no entry, so this mapping never fills them.
	 */
	public static ResourceClass getResourceClass() {
		ResourceClass resourceClass = new ResourceClass(User.class,
				"user") {

			public Resource factory() {
				return new User();
			}
		};

		resourceClass.getAttributes().put("uid", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mUserId;
			}

			public void set(Resource resource, String value) {
				((User) resource).mUserId = value;
			}
		});

		resourceClass.getAttributes().put("ub", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mUserBrand;
			}

			public void set(Resource resource, String value) {
				((User) resource).mUserBrand = value;
			}
		});
		
		resourceClass.getAttributes().put("name", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mName;
			}

			public void set(Resource resource, String value) {
				((User) resource).mName = value;
			}
		});
		resourceClass.getAttributes().put("account", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mAccount;
			}

			public void set(Resource resource, String value) {
				((User) resource).mAccount = value;
			}
		});
		resourceClass.getAttributes().put("password", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mPassword;
			}

			public void set(Resource resource, String value) {
				((User) resource).mPassword = value;
			}
		});
		resourceClass.getAttributes().put("profilePictureUrl", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mProfilePictureUrl;
			}

			public void set(Resource resource, String value) {
				((User) resource).mProfilePictureUrl = value;
			}
		});
		// "gameFeint" feeds totalGameFeint, and "achievementNum" below feeds totalGameFeintNum, so
		// the wire keys and field names differ.
		resourceClass.getAttributes().put("gameFeint", new IntegerAttribute() {
			public int get(Resource resource) {
				return ((User) resource).totalGameFeint;
			}

			public void set(Resource resource, int value) {
				((User) resource).totalGameFeint = value;
			}
		});
		resourceClass.getAttributes().put("achievementNum", new IntegerAttribute() {
			public int get(Resource resource) {
				return ((User) resource).totalGameFeintNum;
			}

			public void set(Resource resource, int value) {
				((User) resource).totalGameFeintNum = value;
			}
		});
		resourceClass.getAttributes().put("medalNum", new IntegerAttribute() {
			public int get(Resource resource) {
				return ((User) resource).mMedalNum;
			}
			
			public void set(Resource resource, int value) {
				((User) resource).mMedalNum = value;
			}
		});
		resourceClass.getAttributes().put("highestScore", new IntegerAttribute() {
			public int get(Resource resource) {
				return ((User) resource).highestScore;
			}

			public void set(Resource resource, int value) {
				((User) resource).highestScore = value;
			}
		});
		resourceClass.getAttributes().put("online", new BooleanAttribute() {
			public boolean get(Resource resource) {
				return ((User) resource).mOnline;
			}

			public void set(Resource resource, boolean value) {
				((User) resource).mOnline = value;
			}
		});
		resourceClass.getAttributes().put("rememberPassword", new BooleanAttribute() {
			public boolean get(Resource resource) {
				return ((User) resource).mRememberPassword;
			}

			public void set(Resource resource, boolean value) {
				((User) resource).mRememberPassword = value;
			}
		});
		resourceClass.getAttributes().put("dateline", new DateAttribute() {
			public Date get(Resource resource) {
				return ((User) resource).mDateline;
			}

			public void set(Resource resource, Date value) {
				((User) resource).mDateline = value;
			}
		});
		resourceClass.getAttributes().put("province", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mProvince;
			}
			
			public void set(Resource resource, String value) {
				((User) resource).mProvince = value;
			}
		});
		resourceClass.getAttributes().put("city", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mCity;
			}

			public void set(Resource resource, String value) {
				((User) resource).mCity = value;
			}
		});
		resourceClass.getAttributes().put("completeDate", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).completeDate;
			}

			public void set(Resource resource, String value) {
				((User) resource).completeDate = value;
			}
		});
		resourceClass.getAttributes().put("userTitle", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mUserTitle;
			}

			public void set(Resource resource, String value) {
				((User) resource).mUserTitle = value;
			}
		});
		// The "playGame" key is stored as the state description.
		resourceClass.getAttributes().put("playGame", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mStateDescription;
			}
			
			public void set(Resource resource, String value) {
				((User) resource).mStateDescription = value;
			}
		});
		
		resourceClass.getAttributes().put("level", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mLevel;
			}
			
			public void set(Resource resource, String value) {
				((User) resource).mLevel = value;
			}
		});

		resourceClass.getAttributes().put("currentExp", new IntegerAttribute() {
			public int get(Resource resource) {
				return ((User) resource).mCurrentExp;
			}
			
			public void set(Resource resource, int value) {
				((User) resource).mCurrentExp = value;
			}
		});
		resourceClass.getAttributes().put("levelExp", new IntegerAttribute() {
			public int get(Resource resource) {
				return ((User) resource).mLevelExp;
			}
			
			public void set(Resource resource, int value) {
				((User) resource).mLevelExp = value;
			}
		});
		// "friendFlag" sets mIsMyFriend, which isMyFriend reads.
		resourceClass.getAttributes().put("friendFlag", new BooleanAttribute() {
			public boolean get(Resource resource) {
				return ((User) resource).mIsMyFriend;
			}
			
			public void set(Resource resource, boolean value) {
				((User) resource).mIsMyFriend = value;
			}
		});
		// "point" fills mMasterPoint, which getMasterPoint reads.
		resourceClass.getAttributes().put("point", new StringAttribute() {
			public String get(Resource resource) {
				return ((User) resource).mMasterPoint;
			}
			
			public void set(Resource resource, String value) {
				((User) resource).mMasterPoint = value;
			}
		});
		return resourceClass;
	}

	/**
	 * Overwrites the four achievement summary fields with the values from one UserGame. Nothing
	 * else on the user changes.
	 */
	public void copyData(UserGame userGame) {
		totalGameFeint = userGame.getGameFeint();
		totalGameFeintNum = userGame.getGameAchievementNum();
		highestScore = userGame.getHighestScore();
		completeDate = userGame.getAchievementCompleteDate();
	}
	
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if(o instanceof User) {
			User user = (User)o;
			// Both the parent's equality and an equal user id are needed. TextUtils.equals treats
			// two null ids as equal.
			if(super.equals(o) && TextUtils.equals(user.getUserId(), mUserId)) {
				result = true;
			}
		}
		return result;
	}

	public String getAccount() {
		return mAccount;
	}

	public String getCity() {
		// Returns "" instead of null or empty, so getRegion and findUser can compare it and test
		// it without null checks.
		return TextUtils.isEmpty(mCity) ? "" : mCity;
	}

	public int getCurrentExp() {
		return mCurrentExp;
	}

	public Date getDateline() {
		return mDateline;
	}

	public String getLevel() {
		return mLevel;
	}

	public int getLevelExp() {
		return mLevelExp;
	}
	
	public String getMasterPoint() {
		return mMasterPoint;
	}

	public int getMedalNum() {
		return mMedalNum;
	}

	public String getName() {
		return mName;
	}

	public String getPassword() {
		return mPassword;
	}

	public byte[] getProfileBlob() {
		return mProfileBlob;
	}

	public String getProfilePictureUrl() {
		return mProfilePictureUrl;
	}

	public String getProvince() {
		return TextUtils.isEmpty(mProvince) ? "" : mProvince;
	}

	/**
	 * When province and city are the same only one is shown. For example "Beijing"/"Beijing" gives
	 * "Beijing", while "Guangdong"/"Guangzhou" gives "GuangdongGuangzhou". If both are unset the
	 * result is "".
	 */
	public String getRegion() {
		String province = getProvince();
		String city = getCity();
		return province.equals(city) ? province : province + city;
	}

	public String getSex() {
		return mSex;
	}

	public String getStateDescription() {
		return mStateDescription;
	}

	public String getTel() {
		return mTel;
	}

	public String getUserBrand() {
		return mUserBrand;
	}

	public String getUserId() {
		return mUserId;
	}

	public String getUserTitle() {
		return mUserTitle;
	}

	public boolean isApplyToMe() {
		return mIsApplyToMe;
	}

	public boolean isJoinOpenGame() {
		return mIsJoinOpenGame;
	}

	public boolean isMyFriend() {
		return mIsMyFriend;
	}

	public boolean isOnline() {
		return mOnline;
	}

	public boolean isRememberPassword() {
		return mRememberPassword;
	}

	public void setAccount(String val) {
		mAccount = val;
	}

	public void setCity(String val) {
		mCity = val;
	}

	public void setCurrentExp(int val) {
		mCurrentExp = val;
	}

	public void setDateline(Date val) {
		mDateline = val;
	}

	public void setIsApplyToMe(boolean val) {
		mIsApplyToMe = val;
	}

	public void setIsJoinOpenGame(boolean val) {
		mIsJoinOpenGame = val;
	}

	public void setIsMyFriend(boolean val) {
		mIsMyFriend = val;
	}

	public void setLevel(String val) {
		mLevel = val;
	}

	public void setLevelExp(int val) {
		mLevelExp = val;
	}


	public void setMasterPoint(String val) {
		mMasterPoint = val;
	}

	public void setMedalNum(int val) {
		mMedalNum = val;
	}
	
	public void setName(String val) {
		mName = val;
	}

	public void setOnline(boolean val) {
		mOnline = val;
	}

	public void setPassword(String val) {
		mPassword = val;
	}

	public void setProfileBlob(byte[] val) {
		mProfileBlob = val;
	}

	public void setProfilePictureUrl(String val) {
		mProfilePictureUrl = val;
	}

	public void setProvince(String val) {
		mProvince = val;
	}

	public void setRememberPassword(boolean val) {
		mRememberPassword = val;
	}

	public void setSex(String val) {
		mSex = val;
	}

	public void setStateDescription(String val) {
		mStateDescription = val;
	}

	public void setTel(String val) {
		mTel = val;
	}

	public void setUserBrand(String val) {
		mUserBrand = val;
	}

	public void setUserId(String val) {
		mUserId = val;
	}

	public void setUserTitle(String val) {
		mUserTitle = val;
	}

	/**
	 * The count passed to onSuccess is the response's page count, not the number of items.
	 * currentPage is the page the server returned.
	 */
	public static abstract class UserListCallback extends BaseCallback {

		public abstract void onSuccess(List<User> list, int count, int currentPage);
	}

	public static abstract class DeleteFriendCallback extends BaseCallback {

		public abstract void onSuccess();
	}

	public static abstract class AcceptFriendApplyCallback extends BaseCallback {

		public abstract void onSuccess(String msg);
	}

	public static abstract class IgnoreFriendApplyCallback extends BaseCallback {

		public abstract void onSuccess(String msg);
	}
	/**
	 * The request calls exactly one of the two onSuccess overloads, depending on the type of the
	 * response.
	 */
	public static abstract class LoadCallback extends BaseCallback {
		public abstract void onSuccess(String msg);
		public abstract void onSuccess(User game);
	}
	public static abstract class SetTitleCallback extends BaseCallback {

		public abstract void onSuccess(String msg);
	}
}
