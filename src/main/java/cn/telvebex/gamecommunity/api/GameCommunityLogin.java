/*
 * Runs user login for a game community client: it picks a login route from network state and saved
 * data, tracks the logged-in user, and keeps user and token data in an encrypted preference store.
 * lanuchLoginFlow and login choose between loginByCmwap (a GET to "auto_reg"), loginByCmnet (a
 * saved token, else an SMS followed by timed token polling, else the LoginActivity screen) and
 * loginByWlan (account and password). Every successful route ends with userLoggedIn,
 * saveConfigInfos and postQuequedRequests, so requests queued while logged out are replayed only
 * after the user and config are stored. mIsLoging is the shared busy flag: entry points return
 * early while it is set, and success and failure paths clear it. Const.sSimId, Const.sLoginToken
 * and Const.sRandomId carry the encrypted SIM id, the token and the random code between the SMS
 * step, the polling and the token login.
 */
package cn.telvebex.gamecommunity.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LoginActivity;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.BaseRequest;
import cn.telvebex.gamecommunity.request.Client;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.request.RequestDelegate;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Achievement.ListCallback;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.UserAchievement;
import cn.telvebex.gamecommunity.resource.UserToken;
import cn.telvebex.gamecommunity.response.LoginResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.sms.SmsUtils;
import cn.telvebex.gamecommunity.sms.TelephonyMgr;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.gamecommunity.utility.SyncedStore.Editor;
import cn.telvebex.gamecommunity.utility.SyncedStore.Reader;
import cn.telvebex.gamecommunity.utility.Util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameCommunityLogin {
	
	/**
	 * Values stored under GC_SP_NEED_NETWORK_ALERT when the dialog checkbox is ticked: "Y" makes
	 * showNetworkConfirm skip the dialog and log in, "N" makes it skip the dialog and do nothing.
	 */
	private static final String AUTO_LOGIN_YES = "Y";
	private static final String AUTO_LOGIN_NO = "N";

	//监测token标志
	private static final int TOKEN_FETCH_DELAY = 8 * 1000;
	/**
	 * The poll timer first fires 8 s after the SMS is sent and then every 8 s; it stops once a
	 * token arrives or three fetches have failed, so the wait is about 24 s.
	 */
	private static final int TOKEN_FETCH_COUNT = 3;
	
	/**
	 * Timeout in ms handed to SmsUtils.sendMessage; a timeout is routed to the same path as a send
	 * failure.
	 */
	private static final int SMS_TIME_OUT = 20 * 1000;
		
	/**
	 * Busy flag: set when a login request starts, cleared by the success and failure callbacks and
	 * by loginFromActivity.
	 */
	private boolean mIsLoging;
	private ProgressDialog mDialog;
	private CurrentUser mCurrentUser;
	/**
	 * Null until the first enqueue and set back to null after each replay.
	 */
	private List<BaseRequest> mQueuedRequests;
	private SyncedStore mPrefs;
	/**
	 * When true, the progress dialog is shown and success opens CommunityActivity;
	 * showNetworkConfirm and login set it false for a silent login.
	 */
	private boolean mIsRedirectToMain = true;
	/**
	 * Lets loginFromActivity start LoginActivity only once; this class sets it true, and only
	 * setInLoginActivity turns it back off.
	 */
	private boolean mInLoginActivity = false;
		
	/**
	 * Failed token fetches since the last SMS; reset when an SMS is sent and when a fetch
	 * succeeds.
	 */
	private int mFetchUserTokenTimes = 0;
	/**
	 * Replaced by a new timer on each successful SMS send.
	 */
	public Timer mSmsTimer;	
	
	private ILogin mLoginDelegate;
	
	private Context mContext;
	
	/**
	 * The progress dialog is built once here and reused by every login route; it is cancelable, so
	 * the user can dismiss it while a request is still running.
	 */
	public GameCommunityLogin(Context context){
		mContext = context;
		mDialog = new ProgressDialog(mContext);	    
        mDialog.setMessage(mContext.getString(ResourcesUtil.getString("gc_logining")));
        mDialog.setCancelable(true);        
	}
	
	public List<BaseRequest> getQueuedRequests() {
		return mQueuedRequests;
	}

	public void setQueuedRequests(List<BaseRequest> queuedRequests) {
		mQueuedRequests = queuedRequests;
	}
	
	public boolean isInLoginActivity() {
		return mInLoginActivity;
	}

	public void setInLoginActivity(boolean mInLoginActivity) {
		this.mInLoginActivity = mInLoginActivity;
	}
	
	public ILogin getLoginDelegate() {
		return mLoginDelegate;
	}

	public void setLoginDelegate(ILogin loginDelegate) {
		mLoginDelegate = loginDelegate;
	}	
	
	/**
	 * Deduplicates pending requests before queuing. A request carrying "score" replaces a queued
	 * score request with a lower value and is dropped otherwise: with "120" queued, "150" replaces
	 * it, while "100" or "120" is discarded. "challenge_score" follows the same rule, a second
	 * request for an already queued "achievementId" is dropped, and any other request is appended.
	 */
	public void enQuequeRequests(BaseRequest request){
		if(getQueuedRequests() == null)
			setQueuedRequests(new ArrayList<BaseRequest>());
		try{
			String score = request.getArgs().getValue("score");
			String challenge_score = request.getArgs().getValue("challenge_score");
			String achievementId = request.getArgs().getValue("achievementId");
			if(!TextUtils.isEmpty(score)){
				boolean isExist = false;
				for(final BaseRequest req: getQueuedRequests()){
					String s = req.getArgs().getValue("score");
					if(!TextUtils.isEmpty(s)){
						isExist = true;
						if(Long.parseLong(score)>Long.parseLong(s)){
							// The loop returns right after changing the list, so the for-each
							// never goes on over a modified list.
							getQueuedRequests().remove(req);
							getQueuedRequests().add(request);
							return;
						}
					}
				}
				// Reached only when no queued request had a score, or none had a lower one; in the
				// latter case the new request is dropped.
				if(isExist==false)
					getQueuedRequests().add(request);
			}else if(!TextUtils.isEmpty(challenge_score)){
				boolean isExist = false;
				for(final BaseRequest req: getQueuedRequests()){
					String s = req.getArgs().getValue("challenge_score");
					if(!TextUtils.isEmpty(s)){
						isExist = true;
						if(Long.parseLong(challenge_score)>Long.parseLong(s)){
							getQueuedRequests().remove(req);
							getQueuedRequests().add(request);
							return;
						}
					}
				}
				if(isExist==false)
					getQueuedRequests().add(request);
			}else if(!TextUtils.isEmpty(achievementId)){
				boolean isExist = false;
				for(final BaseRequest req: getQueuedRequests()){
					String s = req.getArgs().getValue("achievementId");
					if(!TextUtils.isEmpty(s) && achievementId.equals(s))
						isExist = true;
				}
				if(isExist==false)
					getQueuedRequests().add(request);
			}else{
				getQueuedRequests().add(request);
			}
		}catch(Exception e){
			getQueuedRequests().add(request);
			e.printStackTrace();
		}
	}
	
	/**
	 * Each queued request is posted to the main thread as its own Runnable that captures the
	 * request. The list is cleared and nulled right away, so requests enqueued later start a new
	 * list and are not replayed twice.
	 */
	private void postQuequedRequests() {
		
		if (getQueuedRequests() == null || getQueuedRequests().isEmpty())
			return;
		
		for (final BaseRequest req : getQueuedRequests()) {
			Runnable run = new Runnable(){
				public void run(){
					((Client)GameCommunityMain.getInstance().getClient()).makeRequest(req);
				}
			};
			GameCommunityMain.getInstance().getMainThreadHandler().post(run);
		}
		
		getQueuedRequests().clear();
		setQueuedRequests(null);
	}
	
	/**
	 * A saved "Y" or "N" answer skips the dialog. Without a saved answer, or if reading it fails,
	 * the dialog is shown.
	 */
	public void showNetworkConfirm() {
		try {
			Reader in = getPrefs().read();
			String tag = in.getString("GC_SP_NEED_NETWORK_ALERT", "");
			in.complete();
			if (AUTO_LOGIN_YES.equals(tag)) {
				setRedirectToMain(false);
				lanuchLoginFlow();
				return;
			} else if (AUTO_LOGIN_NO.equals(tag)) {
				return;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The alert text comes from the name of a category found through the "AlertInfoType"
		// category's id; if either lookup fails, the layout's own text stays.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(ResourcesUtil.getLayout("gc_dialog_network_alert"), null);
		
		TextView alertContentView = (TextView) layout.findViewById(ResourcesUtil.getId("gcTvAlertContent"));
		Category category = DBHelper.getHelper(mContext).getCategory("AlertInfoType");
		if (category != null) {
			category = DBHelper.getHelper(mContext).getCategory("0", category.getCategoryId());
			if (category != null && !TextUtils.isEmpty(category.getName())) {
				alertContentView.setText(category.getName());
			}
		}
		final CheckBox ckbSaveAlert = (CheckBox) layout.findViewById(ResourcesUtil.getId("gcCkbSaveAlert"));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(ResourcesUtil.getString("gc_dialog_information")).setView(layout)
				.setPositiveButton(ResourcesUtil.getString("gc_dialog_sure"), new DialogInterface.OnClickListener() {
					// "Y" is stored only when the checkbox is ticked; commit runs either way, and
					// the login then starts silently.
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							Editor out = getPrefs().edit();
							if (ckbSaveAlert.isChecked()) {
								out.putString("GC_SP_NEED_NETWORK_ALERT", "Y");
							}
							out.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
						setRedirectToMain(false);
						lanuchLoginFlow();
					}
				}).setNegativeButton(ResourcesUtil.getString("gc_dialog_clear"), new DialogInterface.OnClickListener() {
					// Declining stores "N" only when ticked and starts no login.
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							Editor out = getPrefs().edit();
							if (ckbSaveAlert.isChecked()) {
								out.putString("GC_SP_NEED_NETWORK_ALERT", "N");
							}
							out.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * Depends only on mCurrentUser, which userLoggedIn sets and userLoggedOut and onLoginFailure
	 * clear.
	 */
	public boolean isUserLoggedIn() {
		return getCurrentUser() != null;
	}

	public CurrentUser getCurrentUser() {
		return mCurrentUser;
	}

	public void setCurrentUser(CurrentUser user) {
		this.mCurrentUser = user;
	}
	
	/**
	 * Runs on a new thread. On success it replaces the cached type-0 achievements of the current
	 * user: old rows are deleted, each achievement is saved with type 0, and unlocked ones also
	 * get a UserAchievement row with their unlock date. A null or empty list leaves the cache
	 * untouched.
	 */
	public void getMyAchievements() {
		new Thread() {
			public void run() {
				Achievement.getUserAchievements(getCurrentUser().getUserId(), new ListCallback() {
					@Override
					public void onFailure(String message) {
						Util.log("CommunityActivity", message);
					}

					@Override
					public void onSuccess(List<Achievement> achievList) {
						if (achievList == null || achievList.isEmpty())
							return;

						DBHelper.getHelper(mContext).deleteUserAchievements(getCurrentUser().getUserId(), 0);

						for (Achievement achiev : achievList) {
							achiev.setType(0);
							DBHelper.getHelper(mContext).saveAchievement(achiev);
							if (achiev.isUnlocked()) {
								UserAchievement userAchiev = new UserAchievement(getCurrentUser().getUserId(), achiev.getAchievementId(), achiev.getUnlockDate());
								DBHelper.getHelper(mContext).insertUserAchievement(userAchiev);
							}
						}
					}

				});
			}
		}.start();
	}
	
	public boolean isLoging() {
		return mIsLoging;
	}

	public void setIsLoging(boolean tag) {
		this.mIsLoging = tag;
	}

	/**
	 * Created lazily and reused for every read and edit in this class.
	 */
	public SyncedStore getPrefs() {
		if (mPrefs == null) {
			mPrefs = new SyncedStore(mContext);
		}
		return mPrefs;
	}
	
	/**
	 * simIndex 0 or 1 reads that slot's subscriber id; any other value reads the default IMSI. The
	 * token is usable when "<IMSI>_TOKEN" and "<IMSI>_IMSI" are both saved and the current
	 * encrypted IMSI equals the saved one; the token is then decrypted into Const.sLoginToken.
	 * Const.sSimId is updated whenever an encrypted id is available, even if no token is usable,
	 * which sendMsgBindToken depends on.
	 */
	private boolean isExistAvailableToken(int simIndex) {
		Util.log("CommunityActivity", "Validate token[" + simIndex + "] saved in local file...");
		String IMSI = null;
		if (simIndex == 0 || simIndex == 1) {
			IMSI = TelephonyMgr.getSubscriberId(simIndex);
		} else {
			IMSI = TelephonyMgr.getIMSI(mContext);
		}
		String savedTokenKey = IMSI + "_TOKEN";
		String savedSIMKey = IMSI + "_IMSI";

		boolean isAvailable = false;
		String savedToken;
		String savedSIMID;
		Reader in = getPrefs().read();
		try {
			savedToken = in.getString(savedTokenKey, null);
			savedSIMID = in.getString(savedSIMKey, null);
			String simID = getEncryptedIMSI(simIndex);
			if (!TextUtils.isEmpty(simID)) {
				Const.sSimId = simID;
			}
			if (!TextUtils.isEmpty(savedToken) && !TextUtils.isEmpty(savedSIMID) && !TextUtils.isEmpty(simID)) {
				if (simID.equals(savedSIMID)) {
					isAvailable = true;
					Const.sLoginToken = DESUtils.decryptToString(DESUtils.hexStringToBytes(savedToken));
				} else {
					isAvailable = false;
				}
			} else {
				isAvailable = false;
			}
		} finally {
			// The reader is completed in finally, so a decryption error still releases it.
			in.complete();
		}
		return isAvailable;
	}
	
	/**
	 * In dual mode, when slot 0 fails, the slot 1 check also overwrites Const.sSimId, so a later
	 * SMS uses the second card's id. Single mode passes -1, which reads the default IMSI.
	 */
	private boolean isExistAvailableToken() {
		boolean isAvailable = false;

		if (TelephonyMgr.isDualMode()) {
			// the second card is only checked when the first has no usable token
			isAvailable = isExistAvailableToken(0) || isExistAvailableToken(1);
		} else {
			isAvailable = isExistAvailableToken(-1);
		}
		return isAvailable;
	}
	
	/**
	 * The IMSI in the token arrives encrypted: it is decrypted only to build the keys and saved as
	 * is, so isExistAvailableToken can compare it with getEncryptedIMSI. Nothing is saved when the
	 * token or IMSI is empty, and errors are only printed.
	 */
	private void saveUserToken(UserToken userToken) {
		if (userToken == null  || TextUtils.isEmpty(userToken.getToken()) || TextUtils.isEmpty(userToken.getIMSI()))
			return;

		try {
			Editor editor = getPrefs().edit();
			String cryptString = DESUtils.encryptToString(userToken.getToken().getBytes("UTF-8"));
			String IMSI = userToken.getIMSI();
			String _IMSI = DESUtils.decryptToString(DESUtils.hexStringToBytes(IMSI));
			String saveTokenKey = _IMSI + "_TOKEN";
			String saveSIMKey = _IMSI + "_IMSI";
			editor.putString(saveTokenKey, cryptString);
			editor.putString(saveSIMKey, IMSI);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the keys from Const.sSimId and removes the token pair. commit sits in finally, so
	 * if decryption throws, an empty edit is still committed and the exception reaches the caller.
	 * Returns at once when no SIM id is known.
	 */
	private void clearPrefsToken() {
		if (Const.sSimId == null)
			return;
		Editor out = getPrefs().edit();
		try {
			String _IMSI = DESUtils.decryptToString(DESUtils.hexStringToBytes(Const.sSimId));
			String savedTokenKey = _IMSI + "_TOKEN";
			String savedSIMKey = _IMSI + "_IMSI";
			out.remove(savedTokenKey);
			out.remove(savedSIMKey);
		} finally {
			out.commit();
		}
	}	
	
	/**
	 * The stored last-user id is read before saveUser overwrites it; if a different user now logs
	 * in, the local database and saved user are wiped first. A first login with no stored id wipes
	 * nothing. The profile blob is reused from a cached row, or the user is inserted and its row
	 * id kept. Achievements sync and the delegate is notified only when the user has an id.
	 */
	public void userLoggedIn(final User user) {
		Editor out = getPrefs().edit();
		String localUserId = loadLastloggedUserId();
		if (user != null && !TextUtils.isEmpty(user.getUserId()) && !TextUtils.isEmpty(localUserId)) {
			if (!localUserId.equals(user.getUserId())) {
				DBHelper.getHelper(mContext).deleteData(mContext);
				clearPrefs(false);
			}
		}
		CurrentUser currentUser = new CurrentUser();
		mCurrentUser = currentUser;
		mCurrentUser.shallowCopyAncestorType(user);

		try {
			saveUser(out, user);
		} finally {
			out.commit();
		}

		if (!TextUtils.isEmpty(mCurrentUser.getUserId())) {
			User localUser = DBHelper.getHelper(mContext).getUserById(mCurrentUser.getUserId());
			if (localUser != null && localUser.getProfileBlob() != null) {
				mCurrentUser.setProfileBlob(localUser.getProfileBlob());
			} else {
				long userTblId = DBHelper.getHelper(mContext).saveUser(user);
				mCurrentUser.setId(userTblId);
			}

			getMyAchievements();

			if (getLoginDelegate() != null) {
				getLoginDelegate().userLoggedIn(mCurrentUser);
			}
		}
	}
	
	/**
	 * The saved user is kept when the password was remembered, so login() can sign in again later;
	 * the delegate gets the old user after the state is cleared.
	 */
	private void userLoggedOut() {
		if (mCurrentUser != null) {
			User user = mCurrentUser;
			clearPrefs(user.isRememberPassword());
			mCurrentUser = null;
			if (getLoginDelegate() != null) {
				getLoginDelegate().userLoggedOut(user);
			}
		}
	}	
	
	
	/**
	 * Returns null when the IMSI is empty or encryption fails; callers treat that as no SIM id.
	 */
	private String getEncryptedIMSI(int simIndex) {
		String IMSI = null;
		Util.log("CommunityActivity", "Get current sim[" + simIndex + "] id...");

		if (simIndex == 0 || simIndex == 1) {
			IMSI = TelephonyMgr.getSubscriberId(simIndex);
		} else {
			IMSI = TelephonyMgr.getIMSI(mContext);
		}
		if (!TextUtils.isEmpty(IMSI)) {
			try {
				return DESUtils.encryptToString(IMSI.getBytes("UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Each character is a SecureRandom digit from 0 to 9, so length 6 gives a string such as
	 * "043917"; leading zeros are kept because the result is a string.
	 */
	protected String getRandomNum(int length) {
		Random random = new SecureRandom();
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int rand = random.nextInt(10);
			strBuf.append(String.valueOf(rand));
		}
		return strBuf.toString();
	}
	
	/**
	 * The stored version is a marker category with key "CategoryVersion", id "-1", parent "0" and
	 * the version number as its name. Data is rewritten only when there is no marker or its value
	 * is lower: stored "3" with response 5 replaces the modules, deletes all categories, then
	 * inserts marker "5" and the new categories under one lock; stored "5" with response 5 changes
	 * nothing. A non-numeric name throws to the caller.
	 */
	private void saveConfigInfos(int categoryVersion, List<Category> categories, List<Module> modules) {
		Category categoryVersionCategory = DBHelper.getHelper(mContext).getCategory("CategoryVersion");
		if (categoryVersionCategory == null || Integer.valueOf(categoryVersionCategory.getName()) < categoryVersion) {
			saveSystemModules(modules);
			DBHelper.getHelper(mContext).deleteCategories();
	
			Category last = new Category();
			last.setCategoryId("-1");
			last.setParentId("0");
			last.setName(String.valueOf(categoryVersion));
			last.setKey("CategoryVersion");
			DBHelper.getHelper(mContext).lockDatabase();
			DBHelper.getHelper(mContext).insertCategory(last);
			
			for (Category category : categories) {
				DBHelper.getHelper(mContext).insertCategory(category);
			}
			DBHelper.getHelper(mContext).unlockDatabase();
		}
	}
	
	/**
	 * Old modules are deleted before the lock is taken; each inserted module gets its new row id
	 * written back.
	 */
	private void saveSystemModules(List<Module> modules) {
		DBHelper.getHelper(mContext).deleteModules();
		DBHelper.getHelper(mContext).lockDatabase();
		for (Module module : modules) {
			long modId = DBHelper.getHelper(mContext).insertModule(module);
			module.setId(modId);
		}
		DBHelper.getHelper(mContext).unlockDatabase();
	}
	
	/**
	 * Stores the serialized user and its id DES-encrypted; the id key is written only for a
	 * non-empty id, and errors are only printed, so nothing may be written.
	 */
	private void saveUser(Editor out, User user) {

		try {
			String cryptUser = DESUtils.encryptToString(user.generate().getBytes("UTF-8"));
			String cryptUserId = DESUtils.encryptToString(user.getUserId().getBytes("UTF-8"));
			out.putString("last_logged_in_user", cryptUser);
			if (!TextUtils.isEmpty(user.getUserId())) {
				out.putString("last_logged_user_id", cryptUserId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Returns null when no id was saved; userLoggedIn then skips the user-change wipe.
	 */
	private String loadLastloggedUserId(){
		String localUserId = null;
		Reader in = getPrefs().read();
		try {
			String cryptUserId = in.getString("last_logged_user_id", null);
			if (cryptUserId != null) {
				localUserId = DESUtils.decryptToString(DESUtils.hexStringToBytes(cryptUserId));
			}
		} finally {
			in.complete();
		}
		return localUserId;
	}
	
	/**
	 * The user string stays null when nothing is saved; Util.userFromString turns the string back
	 * into a User.
	 */
	private User getLastLoggedUser() {
		String userString = null;
		Reader in = getPrefs().read();
		try {
			String cryptUser = in.getString("last_logged_in_user", null);
			if (cryptUser != null) {
				userString = DESUtils.decryptToString(DESUtils.hexStringToBytes(cryptUser));
			}
		} finally {
			in.complete();
		}
		return Util.userFromString(userString);
	}	
	
	private void clearUser(Editor out) {
		out.remove("last_logged_in_user");
	}
	
	/**
	 * Always removes "last_logged_in_user_name" and drops the saved user unless remembered;
	 * "last_logged_user_id" is never removed here, so userLoggedIn can still spot a change of
	 * user.
	 */
	private void clearPrefs(boolean isRemember) {
		Editor out = getPrefs().edit();
		try {
			out.remove("last_logged_in_user_name");
			if (!isRemember) {
				clearUser(out);
			}
		} finally {
			out.commit();
		}
	}
	
	
	public boolean isRedirectToMain() {
		return mIsRedirectToMain;
	}

	public void setRedirectToMain(boolean isRedirectToMain) {
		this.mIsRedirectToMain = isRedirectToMain;
	}
	
	/**
	 * While a login is running it only brings the dialog back. Success dismisses the dialog, opens
	 * CommunityActivity when redirecting and shows a welcome toast; failure shows the message and
	 * resets state through onLoginFailure.
	 */
	public void loginByCmwap() {
		if (mIsLoging) {
			if (isRedirectToMain() && !mDialog.isShowing()) {
				mDialog.show();
			}
			return;
		}
		if (isRedirectToMain()) {
			mDialog.show();
		}
		loginByCmwap(new IHttpRsp() {
			@Override
			public void onSuccess(Object result) {
				mIsLoging = false;
				if (mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (isRedirectToMain()) {
					mContext.startActivity(new Intent(mContext, CommunityActivity.class));
				}
				if (result instanceof User) {
					String msg = String.format(GameCommunityMain.getRString(ResourcesUtil.getString("gc_login_success")), ((User) result).getName());
					Util.showMessage(mContext, msg);
				}
			}

			@Override
			public void onFailure(String message) {
				Util.showMessage(mContext, message);
				onLoginFailure();
			}

		});
	}
	
	/**
	 * A GET to "auto_reg" with no credentials. When the returned user has the same id as the saved
	 * user, the saved account, password and remember flag are copied over, so they survive this
	 * login. A processing error is turned into this request's own failure.
	 */
	private void loginByCmwap(final IHttpRsp delegate) {
		mIsLoging = true;
		RequestArgs args = new RequestArgs();
		args.put("combination", "1");
		NetRequest request = new NetRequest(args) {

			@Override
			public String method() {
				return "GET";
			}

			@Override
			public void onSuccess(Object result) {
				mIsLoging = false;
				try {
					LoginResponse loginResponse = (LoginResponse) result;
					User localUser = getLastLoggedUser();
					final User user = loginResponse.getUser();
					if (localUser != null && user != null && localUser.getUserId().equals(user.getUserId())) {
						user.setAccount(localUser.getAccount());
						user.setPassword(localUser.getPassword());
						user.setRememberPassword(localUser.isRememberPassword());
					}
					userLoggedIn(user);
					saveConfigInfos(loginResponse.getCategoryVersion(), loginResponse.getCategories(), loginResponse.getModules());
					postQuequedRequests();
					delegate.onSuccess(user);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}

			@Override
			public void onFailure(String message) {
				mIsLoging = false;
				if (delegate != null)
					delegate.onFailure(message);
			}

			@Override
			public String path() {
				return getRelatedPath("auto_reg");
			}
		};
		request.launch();
	}
	
	/**
	 * The busy flag is set before the checks so repeated calls return early. The order is: saved
	 * token, else an SMS when the SIM is usable, else the login screen. sendMsgBindToken uses the
	 * Const.sSimId that isExistAvailableToken just set.
	 */
	public void loginByCmnet(){
		if (this.mIsLoging) {
			if (isRedirectToMain() && !mDialog.isShowing()) {
				mDialog.show();
			}
			return;
		}
		if (isRedirectToMain()) {
			mDialog.show();
		}

		mIsLoging = true;

		if (isExistAvailableToken()) {
			loginByToken();
		} else {
			if (TelephonyMgr.isSimcardOK(mContext)) {
				sendMsgBindToken();
			} else {
				loginFromActivity();
			}
		}
	}
	
	/**
	 * Sends the SIM id and token held in Const; the welcome toast and redirect happen here, and a
	 * failure falls back to the login screen.
	 */
	private void loginByToken() {
		loginByToken(Const.sSimId, Const.sLoginToken, new IHttpRsp() {
			@Override
			public void onSuccess(Object result) {
				if (isRedirectToMain()) {
					mContext.startActivity(new Intent(mContext, CommunityActivity.class));
				}
				if (result instanceof User) {
					String msg = String.format(GameCommunityMain.getRString(ResourcesUtil.getString("gc_login_success")), ((User) result).getName());
					Util.showMessage(mContext, msg);
				}
			}

			@Override
			public void onFailure(String message) {
				Util.showMessage(mContext, message);
				loginFromActivity();
			}
		});
	}

	/**
	 * Status 0 logs in. Status 1004 means the token was rejected: the saved pair is removed and
	 * the Const values are nulled, so the next loginByCmnet takes the SMS path. clearPrefsToken
	 * must run before sSimId is nulled because it builds its keys from it; onLoginFailure then
	 * finds no id and returns early. Any other status reports the server message.
	 */
	private void loginByToken(String simId, String token, final IHttpRsp delegate) {
		mIsLoging = true;
		RequestArgs param = new RequestArgs();

		if (!TextUtils.isEmpty(simId)) {
			param.put("imsi", simId);
		}
		if (!TextUtils.isEmpty(token)) {
			param.put("token", token);
		}
		param.put("combination", "1");

		NetRequest request = new NetRequest(param) {

			@Override
			public String method() {
				return "POST";
			}

			@Override
			public void onSuccess(Object result) {
				try{
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
					Response res = (Response) result;
					switch (res.getStatus()) {
					case 0:
						mIsLoging = false;
						LoginResponse loginResponse = (LoginResponse) result;
						User user = loginResponse.getUser();
						userLoggedIn(user);
						saveConfigInfos(loginResponse.getCategoryVersion(), loginResponse.getCategories(), loginResponse.getModules());
						postQuequedRequests();
						delegate.onSuccess(user);
						break;
					case 1004:
						clearPrefsToken();
						Const.sSimId = null;
						Const.sLoginToken = null;
						onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_login_with_token_fail")));
						break;
					default:
						onFailure(res.getMessage());
						break;
					}
				}catch(Exception e){
					e.printStackTrace();
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}

			@Override
			public void onFailure(String message) {
				onLoginFailure();
				if (delegate != null)
					delegate.onFailure(message);
			}

			@Override
			public String path() {
				return getRelatedPath("token_login");
			}
		};
		request.launch();
	}
	
	/**
	 * Credentials are sent only when both are non-null. On success the account, password and
	 * remember flag are set on the user before userLoggedIn stores it, and login() later reads the
	 * account and password back from the stored user. The dialog is neither shown nor dismissed
	 * here on success.
	 */
	public void loginByWlan(final String account, final String password,final String mcc, final boolean rememberPassword, final IHttpRsp delegate) {
		RequestArgs args = new RequestArgs();
		args.put("combination", "1");
		if (account != null && password != null) {
			args.put("user_name", account);
			String _password = password;
			args.put("user_pwd", _password);
		}
		mIsLoging = true;
		new NetRequest(args) {

			@Override
			public String method() {
				// POST, so the password goes in the form body and not in the URL
				return "POST";
			}

			@Override
			public void onSuccess(Object result) {
				mIsLoging = false;
				try {
					LoginResponse loginResponse = (LoginResponse) result;
					final User user = loginResponse.getUser();
					user.setAccount(account);
					user.setPassword(password);
					user.setRememberPassword(rememberPassword);
					userLoggedIn(user);
					saveConfigInfos(loginResponse.getCategoryVersion(), loginResponse.getCategories(), loginResponse.getModules());
					postQuequedRequests();
					delegate.onSuccess(user);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
				}
			}

			@Override
			public void onFailure(String message) {
				onLoginFailure();
				if (delegate != null)
					delegate.onFailure(message);
			}

			@Override
			public String path() {
				return getRelatedPath("login");
			}
		}.launch();
	}
	
	/**
	 * Used by login() for a silent relogin: it only shows a toast and never opens
	 * CommunityActivity.
	 */
	private void loginByWlan(final String account, final String password,final String mcc, final boolean rememberPassword) {
		loginByWlan(account, password, mcc, rememberPassword, new IHttpRsp() {
			@Override
			public void onSuccess(Object result) {
				if (result instanceof User) {
					String msg = String.format(GameCommunityMain.getRString(ResourcesUtil.getString("gc_login_success")), ((User) result).getName());
					Util.showMessage(mContext, msg);
				}
			}

			@Override
			public void onFailure(String message) {
				Util.showMessage(mContext, message);
			}
		});
	}
	
	/**
	 * Runs on the main thread and does nothing while logging in or already logged in. With a proxy
	 * it uses loginByCmwap; otherwise stored account and password are used directly, and without
	 * them the saved user is dropped and the full flow runs.
	 */
	public void login(){
		Runnable run = new Runnable(){
			public void run(){
				if (!mIsLoging && !isUserLoggedIn()){
					setRedirectToMain(false);
					if(GameCommunityMain.isUseProxy()){
						loginByCmwap();
					}else{
						User lastLoggedUser = getLastLoggedUser();
						if(lastLoggedUser != null && !TextUtils.isEmpty(lastLoggedUser.getAccount()) && !TextUtils.isEmpty(lastLoggedUser.getPassword())){
							loginByWlan(lastLoggedUser.getAccount(),lastLoggedUser.getPassword(),null,lastLoggedUser.isRememberPassword());
						}else{
							clearPrefs(false);
							lanuchLoginFlow();
						}
					}
				}
			}
		};
		GameCommunityMain.getInstance().getMainThreadHandler().post(run);
	}
	
	/**
	 * Airplane mode, no connection and several active networks are checked in that order; each
	 * only shows a toast and stops, so no login starts. The redirect flag is left as it is.
	 */
	public void lanuchLoginFlow(){
		if(Util.isAirplaneModeOn(mContext)){
			Util.showMessage(mContext, ResourcesUtil.getString("gc_network_is_airplane_mode"));
		}else if(!Util.isNetworkConnected(mContext)){
			Util.showMessage(mContext, ResourcesUtil.getString("gc_error_network"));
		}else if(Util.isMultiNetworks(mContext)){
			Util.showMessage(mContext, ResourcesUtil.getString("gc_network_multi_networks_toast"));
		}else if(GameCommunityMain.isUseProxy()){
			loginByCmwap();
		}else{
			loginByCmnet();
		}
	}
	
	/**
	 * The "logon" request is fired without waiting for it, and local state is cleared at once.
	 */
	public void logout(final RequestDelegate delegate){
		GameCommunityMain.makeRequest(new NetRequest(){
			public String method() {
				return "GET";
			}
			public String path() {
				return getRelatedPath("logon");
			}
		});
		userLoggedOut();
	}
	
	/**
	 * True only when both values are non-empty and contain no space, CR or LF; tabs pass. "bob
	 * smith" fails on the account, and only the first failing check shows its message.
	 */
	public static boolean verifyLoginInfo(Context context,String account,String password){
		boolean flag = false;
		if(TextUtils.isEmpty(account) || TextUtils.isEmpty(password)){
			Util.showMessage(context, ResourcesUtil.getString("gc_login_account_or_password_null"));
		}else if(account.indexOf(' ')>-1 || account.indexOf('\r')>-1 || account.indexOf('\n')>-1){
			Util.showMessage(context, ResourcesUtil.getString("gc_login_need_avail_account"));
		}else if(password.indexOf(' ')>-1 || password.indexOf('\r')>-1 || password.indexOf('\n')>-1){
			Util.showMessage(context, ResourcesUtil.getString("gc_login_need_avail_password"));
		}else{
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Without a SIM id it goes straight to the login screen. Otherwise it clears the token, resets
	 * the fetch counter and makes a new 6-digit code, and the SMS body is "#cmnetToken#" followed
	 * by the SIM id and the code, each closed by "#". fetchLoginToken later sends the same id and
	 * code.
	 */
	private void sendMsgBindToken() {
		if (TextUtils.isEmpty(Const.sSimId)) {
			loginFromActivity();
			onLoginFailure();
		} else {
			mFetchUserTokenTimes = 0;
			Const.sLoginToken = null;
			Const.sRandomId = getRandomNum(6);

			final String msg = "#cmnetToken#" + Const.sSimId + "#" + Const.sRandomId + "#";
			Util.log("CommunityActivity", "Start send message.");
			SmsUtils.sendMessage(mContext, "1065889915", msg, new SmsSendCallback(mContext) {
				@Override
				public void onSendSuccess(String destinationAddress, String scAddress) {
					onSendSmsSuccess();
				}

				@Override
				public void onSendFailure(String destinationAddress, String scAddress) {
					Util.log("CommunityActivity", "Send sms to [" + destinationAddress + "] failed.");
					loginFromActivity();
					onLoginFailure();
				}

				@Override
				public void onDeliverFailure(String destinationAddress, String scAddress) {
					// Delivery failure and timeout both reuse onSendFailure, so every SMS failure
					// ends on the login screen.
					Util.log("CommunityActivity", "Send sms is deliver failure");
					onSendFailure("1065889915", msg);
				}

				@Override
				public void onTimeout() {
					Util.log("CommunityActivity", "Send sms is timeout...");
					onSendFailure("1065889915", msg);
				}
			}, SMS_TIME_OUT);
		}
	}
	
	/**
	 * java.util.Timer runs the task on its own background thread. Each tick fetches again while no
	 * token is known and fewer than TOKEN_FETCH_COUNT fetches have failed; otherwise the timer
	 * cancels itself.
	 */
	private void onSendSmsSuccess() {
		Util.log("CommunityActivity", "Send sms successfully.");
		mSmsTimer = new Timer();
		mSmsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(Const.sLoginToken) && mFetchUserTokenTimes < TOKEN_FETCH_COUNT) {
					fetchLoginToken(Const.sSimId, Const.sRandomId);
				} else {
					mSmsTimer.cancel();
				}
			}
		}, TOKEN_FETCH_DELAY, TOKEN_FETCH_DELAY);
	}
	
	/**
	 * Shared reset for failed logins: it hides the dialog, clears the busy flag and current user,
	 * and forgets the saved token of Const.sSimId.
	 */
	private void onLoginFailure() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mIsLoging = false;
		setCurrentUser(null);
		clearPrefsToken();
	}
	
	/**
	 * A success stores the token in Const and in the preferences, then logs in with it;
	 * loginByToken sets the busy flag again. Each failure counts: after three failures the login
	 * screen opens, and the timer, seeing the count at 3, cancels.
	 */
	private void fetchLoginToken(String simId, String randomId) {
		UserToken.getLoginToken(simId, randomId, new UserToken.TokenCallback() {
			@Override
			public void onSuccess(UserToken userToken) {
				mFetchUserTokenTimes = 0;
				mIsLoging = false;
				Const.sLoginToken = userToken.getToken();
				saveUserToken(userToken);
				loginByToken();
			}

			@Override
			public void onFailure(String message) {
				mFetchUserTokenTimes = mFetchUserTokenTimes + 1;
				if (mFetchUserTokenTimes == TOKEN_FETCH_COUNT) {
					loginFromActivity();
					onLoginFailure();
				}
			}
		});
	}
	
	/**
	 * Shows LoginActivity at most once while the flag is set. The flags are reset before starting
	 * it so the screen can begin a new login.
	 */
	private void loginFromActivity() {
		if (!isInLoginActivity()) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			// 重新设置标志
			setIsLoging(false);
			setInLoginActivity(true);
			Intent intent = new Intent(mContext, LoginActivity.class);
			// A start from a Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
	
	
}
