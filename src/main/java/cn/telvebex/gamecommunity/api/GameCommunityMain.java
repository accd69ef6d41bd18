/*
 * Keeps one shared instance that initializeSDK builds from the app's credentials and the host
 * Activity, and offers static and instance entry points for entering the community, submitting
 * scores and challenge results, unlocking achievements and sending scores by SMS. Server requests
 * go through execRequest, which checks connectivity and login before passing them to the Client or
 * queuing them on the GameCommunityLogin controller. At start-up a background network check
 * reports back through the main-thread Handler built in the constructor, and that handler then
 * sets the NetworkChangeReceiver listening. The shared static mValuesState map drops repeated
 * submissions, and successful uploads delete the locally stored movements and scores through
 * DBHelper.
 */
package cn.telvebex.gamecommunity.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.GameNestingActivity;
import cn.telvebex.gamecommunity.callback.IChallenge;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.network.NetworkChangeReceiver;
import cn.telvebex.gamecommunity.request.BaseRequest;
import cn.telvebex.gamecommunity.request.Client;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.UserAchievement;
import cn.telvebex.gamecommunity.resource.ValueState;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.sms.SmsUtils;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.ScoreRankView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * 新版游戏社区的主要类，包含了初始化参数和管理登陆状态以及后台发起的请求等
 */
public class GameCommunityMain {

    /**
     * Message codes that the start-up thread in initializeSDK sends to the handler built in the
     * constructor; that handler treats any value other than WHAT_NETWORK_ERROR as the network
     * being available.
     */
    public static final int WHAT_NETWORK_OK = 0;
    public static final int WHAT_NETWORK_ERROR = -1;

    /**
     * Set by checkNetwork only when it finds an active connection, so it stays null until the
     * first successful check and keeps its old value when a later check finds no network.
     */
    private static Const.Network mCurrentNetwork;
    private static GameCommunityMain mInstance;
    /**
     * Last accepted ValueState for each purpose key ("key_of_values_state_score",
     * "key_of_values_state_challenge", "key_of_values_state_achievement",
     * "key_of_values_state_score_message"); isAvailableValueState uses it to drop repeated
     * identical submissions. Being static, it survives setInstance, and exit() empties it.
     */
    public static Map<String, ValueState> mValuesState = new HashMap<String, ValueState>();
    /**
     * Each real check in checkNetwork resets this to false and sets it to true only when the
     * active mobile connection reports the extra info "cmwap"; setUseProxy can also change it.
     */
    private static boolean mUseProxy = false;
    private Activity mActivity;
    private Client mClient;
    private IChallenge mChallengeDelegate;
    /**
     * Current challenge pair, read by commitChallengeScore(context, score); a successful challenge
     * submission clears it, and it is replaced when the user confirms a new challenge offered by
     * the server.
     */
    private String mCurrentChallengeCrossId;
    private String mCurrentChallengeId;
    /**
     * The Activity passed to initializeSDK; toasts, dialogs, resource strings and DBHelper all use
     * it.
     */
    private Context mContext;
    /**
     * Cache flag for checkNetwork: once it is true, checkNetwork returns true without asking
     * ConnectivityManager again.
     */
    private boolean mHasCheckedNetwork = false;
    private boolean mIsGetingModules = false;
    private boolean mNeedSavePendingData = true;
    private Handler mMainThreadHandler;
    /**
     * Supplies login state, accepts requests that need a login through enQuequeRequests, holds the
     * SMS timer that exit() cancels and provides the preferences given to the Client.
     */
    private GameCommunityLogin mLoginControllor;
    /**
     * Created and registered by registerReceiver; the constructor's handler turns on its listening
     * after the start-up network check succeeds.
     */
    private NetworkChangeReceiver mNetworkReceiver;
    private GameCommunitySettings mSettings;
    private String mAppVersion;
    private boolean mUseWiFi = false;

    /**
     * 开放接口：进入游戏社区，未登录时先启动登录流程
     * 
     * @param context
     */
    public static void enterGameCommunity(Context context) {
        // The redirect flag is set before the branch, so it is already in place whether the user
        // goes straight to CommunityActivity or through the login flow first; without an instance
        // only a message appears.
        if (getInstance() == null) {
            Util.showMessage(context, ResourcesUtil.getString("gc_sdk_no_instance"));
        } else {
            getInstance().getLoginControllor().setRedirectToMain(true);
            if (getInstance().getLoginControllor().isUserLoggedIn()) {
                context.startActivity(new Intent(context, CommunityActivity.class));
            } else {
                getInstance().getLoginControllor().lanuchLoginFlow();
            }
        }
    }

    /**
     * 开放接口：退出游戏社区，释放相关资源
     */
    public static void exit() {
        // Teardown runs in this order: close activities, unregister the network receiver, log out,
        // forget the stored states, then cancel the SMS timer. An exception stops the remaining
        // steps and is only printed. mInstance stays set, so getInstance() still returns this
        // object afterwards.
        try {
            if (getInstance() != null) {
                BaseActivity.exit();
                getInstance().unRegisterReceiver();
                getInstance().getLoginControllor().logout(null);
                mValuesState.clear();
                if (getInstance().getLoginControllor().mSmsTimer != null) {
                    getInstance().getLoginControllor().mSmsTimer.cancel();
                    getInstance().getLoginControllor().mSmsTimer = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns network setting
     * 
     * @return the mCurrentNetwork
     */
    public static Const.Network getCurrentNetwork() {
        return mCurrentNetwork;
    }

    /**
     * Null until initializeSDK or setInstance runs; exit() does not reset it.
     */
    public static GameCommunityMain getInstance() {
        return mInstance;
    }

    /**
     * 开放接口：根据资源ID获取字符串
     * 
     * @param resId
     * @return
     */
    public static String getRString(int resId) {
        // Resolves against the context given to initializeSDK, so initializeSDK must run first.
        return getInstance().getContext().getResources().getString(resId);
    }

    public static void initializeSDK(final Activity activity, String id, String key, String secret, String name, String packageName) {

        // Every lookup by resource name in this class, including those in the handler built by the
        // constructor, goes through ResourcesUtil, so it is initialized before the instance
        // exists.
        ResourcesUtil.init(activity);

        GameCommunitySettings settings = new GameCommunitySettings(id, key, secret, name, packageName);
        // The constructor already assigns mInstance, so this assignment stores the same object
        // again.
        mInstance = new GameCommunityMain(settings, activity);
        // setAppActivity must come before registerReceiver, which registers the receiver on
        // mActivity.
        getInstance().setAppActivity(activity);
        getInstance().registerReceiver();
        // Makes the check below ask the system rather than report a cached result.
        getInstance().setHasCheckedNetwork(false);

        // The check runs off the calling thread and only sends its result as a message, so the
        // toast or confirmation dialog it leads to appears on the handler's thread.
        new Thread() {

            public void run() {
                boolean hasNetwork = getInstance().checkNetwork();

                if (hasNetwork) {
                    GameCommunityMain.getInstance().getMainThreadHandler().sendEmptyMessage(GameCommunityMain.WHAT_NETWORK_OK);
                } else {
                    GameCommunityMain.getInstance().getMainThreadHandler().sendEmptyMessage(GameCommunityMain.WHAT_NETWORK_ERROR);
                }
            }
        }.start();
    }

    /**
     * 判断指定key下的ValueState是否与已记录的不同，首次出现或不同时记录并返回true
     * 
     * @param key
     * @param state
     * @return
     */
    public static boolean isAvailableValueState(String key, ValueState state) {
        // A null state is never compared or recorded and always returns true, so callers treat it
        // as new.
        boolean isAvaiable = true;
        if (state != null) {
            // Each state that goes through replaces the one recorded, and the next state is
            // compared against it. For example, "100" is stored and returns true; "100" again
            // returns false; "120" returns true and is stored, so "120" again returns false.
            if (mValuesState.containsKey(key)) {
                isAvaiable = !state.equals(mValuesState.get(key));
            }
            if (isAvaiable) {
                mValuesState.put(key, state);
            }
        }
        return isAvaiable;
    }

    /**
     * Returns use proxy
     * 
     * @return the mUseProxy
     */
    public static boolean isUseProxy() {
        return mUseProxy;
    }

    public static void makeRequest(BaseRequest request) {
        // Without an instance the request still gets an answer: a ServerException describing the
        // missing initialization is serialized by generate() and passed to onResponse with status
        // 0, so the caller's response handling runs instead of the request being dropped.
        GameCommunityMain sdk = getInstance();
        if (sdk == null) {
            ServerException SE = new ServerException();
            SE.setExceptionClass("No game");
            SE.setMessage("OpenGame has not been initialized.");
            request.onResponse(0, SE.generate().getBytes());
        } else {
            sdk.execRequest(request);
        }
    }

    /**
     * Sets network
     * 
     * @param currentNetwork the mCurrentNetwork to set
     */
    public static void setCurrentNetwork(Const.Network currentNetwork) {
        mCurrentNetwork = currentNetwork;
    }

    /**
     * Replaces the shared instance but leaves static state such as mValuesState, mUseProxy and
     * mCurrentNetwork unchanged.
     */
    public static void setInstance(GameCommunityMain sdk) {
        mInstance = sdk;
    }

    /**
     * 开放接口：Sets use proxy
     * 
     * @param useWAP the cmwap to set
     */
    public static void setUseProxy(boolean useWAP) {
        // The next checkNetwork that actually asks the system overwrites this value.
        mUseProxy = useWAP;
    }

    /**
     * 显示游戏推荐列表
     * 
     * @param ctx
     */
    public static void viewRecommendGames(Context ctx) {

        // Checks run in order: no instance, airplane mode, no connection, then several networks at
        // once. When Util.isMultiNetworks reports true, nothing opens and no message is shown
        // here.
        if (getInstance() == null) {
            Util.showMessage(ctx, ResourcesUtil.getString("gc_sdk_no_instance"));

        } else if (Util.isAirplaneModeOn(ctx)) { // 飞行模式
            Util.showMessage(ctx, ResourcesUtil.getString("gc_network_is_airplane_mode"));

        } else if (!Util.isNetworkConnected(ctx)) { // 如果当前网络不可用，则提示网络异常
            Util.showMessage(ctx, ResourcesUtil.getString("gc_error_network"));

        } else if (!Util.isMultiNetworks(ctx)) {
            ctx.startActivity(new Intent(ctx, GameNestingActivity.class));
        }
    }

    private GameCommunityMain(GameCommunitySettings settings, final Context ctx) {
        // Assigned first so that getInstance() already returns this object for anything the rest
        // of the constructor calls.
        mInstance = this;
        mContext = ctx;
        mSettings = settings;
        setLoginControllor(new GameCommunityLogin(ctx));
        // A Handler created without a Looper binds to the looper of the constructing thread, which
        // is the thread that called initializeSDK; messages from the start-up thread and posts
        // from runOnUiThread and displayErrorDialog run there.
        setMainThreadHandler(new Handler() {
            public void handleMessage(Message msg) {
                // On error only a toast appears and the receiver is not set listening. Otherwise
                // the receiver, registered in initializeSDK before the checking thread started,
                // begins listening, and a user who is not logged in gets the network confirmation.
                if (msg.what == WHAT_NETWORK_ERROR) { // 无网络状态
                    Util.showMessage(ctx, ResourcesUtil.getString("gc_error_network"));
                    
                } else {
                	//有网络状态时开始监听网络变化，如果用户没有登录，显示确认框
                    getNetworkReceiver().setListening(true);
                    if (!getLoginControllor().isUserLoggedIn()) {
                        getLoginControllor().showNetworkConfirm();
                    }
                }
            }
        });

        // Settings are verified before the Client is built from their key and secret.
        mSettings.verify();

        mClient = new Client(mSettings.getKey(), mSettings.getSecret(), getLoginControllor().getPrefs());
    }

    /**
     * Fallback callback that shows both the success and the failure message as a toast on the
     * given context.
     */
    private void commitChallengeScore(final Context context, final String challengeId, final String challengeCrossId, final long score) {
        commitChallengeScore(context, challengeId, challengeCrossId, score,
                new Challenge.SubmitScoreCallback() {

                    @Override
                    public void onFailure(String msg) {
                        Util.showMessage(context, msg);
                    }

                    @Override
                    public void onSuccess(String msg) {
                        Util.showMessage(context, msg);
                    }
                });
    }

    private void commitChallengeScore(final Context context, String challengeId, String challengeCrossId, long score, final Challenge.SubmitScoreCallback callback) {
        // Nothing happens, and no callback runs, when the challenge ID is empty or when a
        // logged-in user repeats the app, user, challenge and score of the last accepted challenge
        // submission. Logged-out submissions skip that check because the || short-circuits, so the
        // current user is not read. Example: a logged-in user submits 500 to challenge c1 twice,
        // and the second call is dropped; 600 would go through and become the new recorded state.
        if ((!TextUtils.isEmpty(challengeId))
                && (!getLoginControllor().isUserLoggedIn() || isAvailableValueState("key_of_values_state_challenge", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), challengeId, String.valueOf(score))))) {
            Challenge.submitScore(challengeId, challengeCrossId, score, new Challenge.SubmitScoreChallengeCallback() {

                @Override
                public void onFailure(String error) {
                    if (callback != null) {
                        callback.onFailure(error);
                    } else {
                        Util.showMessage(context, error);
                    }
                }

                @Override
                public void onSuccess(String msg, final Challenge challenge) {
                    // On any success the current challenge is cleared and recorded movements are
                    // deleted before either result path runs.
                    GameCommunityMain.getInstance().setCurrentChallengeId(null);
                    GameCommunityMain.getInstance().setCurrentChallengeCrossId(null);
                    DBHelper.getHelper(mContext).deleteMovements();
                    // With no new challenge the caller's callback gets the message, and a null
                    // callback shows nothing. When the server returns a new challenge, the
                    // caller's onSuccess is not called; a confirm dialog offers the challenge
                    // instead, and only a click makes it the current challenge for the next
                    // commitChallengeScore(context, score).
                    if (challenge == null) {
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                    } else {
                        // 服务端返回了新的挑战，确认后将其设为当前挑战
                        Util.showConfirmDialog(context, msg, new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                GameCommunityMain.getInstance().setCurrentChallengeId(challenge.getChallengeId());
                                GameCommunityMain.getInstance().setCurrentChallengeCrossId(challenge.getChallengeCrossId());
                            }
                        }, null, null);
                    }
                }
            });
        }
    }

    /**
     * 在后台发送请求
     * 
     * @param req
     */
    private final void execRequest(BaseRequest req) {
        // Checks are ordered: no connection, airplane mode, and Wi-Fi plus mobile both active each
        // fail the request through onResponseError without contacting the server. Only after that
        // is login considered. A request that needs login while logged out is queued on the login
        // controller before login() starts, and a logged-in or login-free request goes straight to
        // the Client.
        if (!Util.isNetworkConnected(mContext)) {
            // The offline error joins two string resources with a single space.
            req.onResponseError(new StringBuilder(String.valueOf(getContext().getString(ResourcesUtil.getString("gc_offline_notification")))).append(" ")
                    .append(getContext().getString(ResourcesUtil.getString("gc_offline_notification_line2"))).toString());
        } else if (Util.isAirplaneModeOn(mContext)) { // 飞行模式
            req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_network_is_airplane_mode")));
        } else if (Util.isAvailableMultiNetworks(mContext)) { // 同时开启Wi-Fi和2/3G
            req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_network_multi_networks_toast")));
        } else if (!req.wantsLogin()) { // 不需要登录
            mClient.makeRequest(req);
        } else if (!getLoginControllor().isUserLoggedIn()) {// 用户未登陆,则需要登陆
            getLoginControllor().enQuequeRequests(req);// enqueue the request
            getLoginControllor().login();
        } else {// 用户已登陆
            mClient.makeRequest(req);
        }
    }

    private void registerReceiver() {
        // Registers on mActivity, so setAppActivity must run first, and unRegisterReceiver later
        // unregisters through the same field.
        IntentFilter intFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkReceiver = new NetworkChangeReceiver();
        mActivity.registerReceiver(mNetworkReceiver, intFilter);

    }

    private void unRegisterReceiver() {
        // The null check and reset make a second exit() skip unregistering.
        if (mNetworkReceiver != null) {
            mActivity.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    /**
     * 检查网络环境 首先判断手机是否是Wi-Fi环境
     * 判断手机是否是2/3g，如果是再判断网络代理
     * 
     * @return true：有网络 false：无网络
     */
    public synchronized boolean checkNetwork() {
        // Synchronized on this instance, so the start-up thread and other callers cannot
        // interleave the cache-flag read with the static updates. Wi-Fi is checked first. If it is
        // inactive, the mobile connection is used, with CMNET as the default, switching to CMWAP
        // with the proxy on when its extra info is "cmwap". Example: Wi-Fi off and mobile active
        // with "cmwap" give mUseProxy true, network CMWAP, the cache flag true and a true result.
        // With both off the flag stays false and the next call asks again.
        boolean isNetNormal = false;
        if (mContext != null) {
            if (!hasCheckedNetwork()) {
                Const.Network currentNetWork = Const.Network.CMNET;
                mUseProxy = false;
                ConnectivityManager manager = (ConnectivityManager) getInstance().mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Util.activeNetwork(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState())) {// 获取WIFI网络信息
                    // 判断当前网络是否可用 即 wifi 模式
                    Util.log("Network", "Network.APType=Wi-Fi");
                    currentNetWork = Const.Network.WIFI;
                    setCurrentNetwork(currentNetWork);
                    setHasCheckedNetwork(true);
                    isNetNormal = true;
                } else { // 判断手机是否是2/3g，如果是再判断网络代理
                    NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    NetworkInfo.State mobile = networkInfo == null ? null : networkInfo.getState();
                    Util.log("Network", "Network.APType=" + (networkInfo == null ? null : networkInfo.getExtraInfo()));
                    if (mobile != null && Util.activeNetwork(mobile)) { // 当前网络是否可用
                        if ("cmwap".equals(networkInfo.getExtraInfo())) {
                            mUseProxy = true;
                            currentNetWork = Const.Network.CMWAP;
                        }
                        setCurrentNetwork(currentNetWork);
                        setHasCheckedNetwork(true);
                        isNetNormal = true;
                    } else {
                        setHasCheckedNetwork(false);
                    }
                }
            } else {
                // A cached positive result returns without asking the system, so a lost connection
                // does not make this return false until setHasCheckedNetwork(false) is called.
                isNetNormal = true;
            }
        }

        return isNetNormal;
    }

    /**
     * 开放接口：上传竞技模式单机分数
     * 
     * @param context
     * @param score
     */
    public void commitChallengeScore(Context context, long score) {
        // Uses the challenge IDs set through the setters or by a confirmed new challenge; with no
        // current challenge ID, the private overload submits nothing.
        commitChallengeScore(context, getInstance().getCurrentChallengeId(),
                getInstance().getCurrentChallengeCrossId(), score);
    }

    /**
     *开放接口： 上传竞技模式单机分数
     * 
     * @param context
     * @param score
     * @param callback
     */
    public void commitChallengeScore(Context context, long score, Challenge.SubmitScoreCallback callback) {
        commitChallengeScore(context, getInstance().getCurrentChallengeId(),
                getInstance().getCurrentChallengeCrossId(), score, callback);
    }

    /**
     * 开放接口：Commits score
     * 
     * @param score
     */
    public void commitScore(long score) {
        // Delegates with score ID "0" to the listener overload, so the same duplicate rule
        // applies; this callback turns the outcome into toasts.
        commitScore("0", score, new Score.SubmitToCallback() {

            @Override
            public void onFailure(String error) {
                // The failure text puts the localized failure message and the server error on
                // separate lines, joined by a CR LF line break.
                Util.showMessage(
                        mContext,
                        new StringBuilder(mContext.getString(ResourcesUtil.getString("gc_commit_score_failed"))).append("\r\n")
                                .append(error).toString());
            }

            @Override
            public void onSuccess(String result) {
                // 删除上传成功的动作
                DBHelper.getHelper(mContext).deleteMovements();

                // 删除上传成功的分数
                DBHelper.getHelper(mContext).deleteScores();

                Util.showMessage(mContext, ResourcesUtil.getString("gc_commit_score_ok"));
            }
        });
    }

    /**
     * 开放接口：Commits score
     * 
     * @param score
     * @param scoreCallback
     */
    public void commitScore(long score, Score.SubmitToCallback scoreCallback) {
        commitScore("0", score, scoreCallback);
    }

    /**
     * 开放接口：Commits score
     * 
     * @param scoreID
     * @param score
     */
    public void commitScore(String scoreID, long score) {
        // A logged-in user's submission is dropped silently when app, user, score ID and score
        // match the last accepted entry under "key_of_values_state_score". commitScoreWithRank
        // shares this key, so submitting 900 with rank and then 900 without rank for the same ID
        // sends only the first.
        if (!getLoginControllor().isUserLoggedIn()
                || isAvailableValueState("key_of_values_state_score", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), scoreID, String.valueOf(score)))) {
            Score.submit(scoreID,
                    score,
                    new Score.SubmitToCallback() {

                        @Override
                        public void onFailure(String error) {

                            // failed to comit.
                            Util.showMessage(
                                    mContext,
                                    new StringBuilder(mContext.getString(ResourcesUtil.getString("gc_commit_score_failed"))).append("\r\n")
                                            .append(error).toString());
                        }

                        @Override
                        public void onSuccess(String result) {

                            // DELETE successful actions
                            DBHelper.getHelper(mContext).deleteMovements();

                            // delete scores that has committed
                            DBHelper.getHelper(mContext).deleteScores();

                            Util.showMessage(mContext, ResourcesUtil.getString("gc_commit_score_ok"));

                        }
                    });
        }
    }

    /**
     * 开放接口：Commits score
     * 
     * @param scoreID
     * @param score
     * @param listener
     */
    public void commitScore(String scoreID, long score, final Score.SubmitToCallback listener) {
        // Same rule as the overload above, but outcomes reach only the listener: a null listener
        // hears nothing, and a dropped duplicate calls neither method.
        if (!getLoginControllor().isUserLoggedIn()
                || isAvailableValueState("key_of_values_state_score", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), scoreID, String.valueOf(score)))) {
            Score.submit(scoreID,
                    score,
                    new Score.SubmitToCallback() {

                        @Override
                        public void onFailure(String error) {
                            if (listener != null)
                                listener.onFailure(error);
                        }

                        @Override
                        public void onSuccess(String result) {

                            // DELETE successful actions
                            DBHelper.getHelper(mContext).deleteMovements();

                            // delete scores that has committed
                            DBHelper.getHelper(mContext).deleteScores();

                            // The listener hears of success only after the local movements and
                            // scores are deleted, so a listener that reads DBHelper finds them
                            // gone.
                            if (listener != null)
                                listener.onSuccess(result);
                        }
                    });
        }
    }

    /**
     * 开放接口：Commits score with rank
     * 
     * @param score
     * @param listener
     */
    public void commitScoreWithRank(long score, Score.SubmitScoreCallback listener) {
        // Uses score ID "0", so it shares the duplicate state of every other "0" submission for
        // this user.
        commitScoreWithRank("0", score, listener);
    }

    /**
     * 开放接口：Commits score with rank
     * 
     * @param context
     * @param score
     */
    public void commitScoreWithRank(final Context context, long score) {
        // Goes through the listener overload with ID "0". On success the rank list and the
        // submitted score appear in a ScoreRankView dialog built on the given context, while
        // failures toast on mContext.
        commitScoreWithRank("0",
                score,
                new Score.SubmitScoreCallback() {

                    @Override
                    public void onFailure(String error) {

                        // failed to comit.
                        Util.showMessage(
                                mContext,
                                new StringBuilder(mContext.getString(ResourcesUtil.getString("gc_commit_score_failed"))).append("\r\n")
                                        .append(error).toString());
                    }

                    @Override
                    public void onSuccess(String result, List<Score> rankScores, Score score) {

                        // DELETE successful actions
                        DBHelper.getHelper(mContext).deleteMovements();

                        // delete scores that has committed
                        DBHelper.getHelper(mContext).deleteScores();

                        final ScoreRankView scoreRankView = ScoreRankView.getInstance(context);
                        scoreRankView.initView(context, rankScores, score);
                        scoreRankView.showAsDialog();
                    }
                });
    }

    /**
     * 开放接口：Commits score with rank
     * 
     * @param context
     * @param scoreID
     * @param score
     */
    public void commitScoreWithRank(final Context context, String scoreID, long score) {
        // Same key and rule as commitScore, so an identical score already accepted by either
        // method is not submitted again and no dialog or toast appears.
        if (!getLoginControllor().isUserLoggedIn()
                || isAvailableValueState("key_of_values_state_score", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), scoreID, String.valueOf(score)))) {
            Score.submit(scoreID,
                    score,
                    new Score.SubmitScoreCallback() {

                        @Override
                        public void onFailure(String error) {

                            // failed to comit.
                            Util.showMessage(
                                    mContext,
                                    new StringBuilder(mContext.getString(ResourcesUtil.getString("gc_commit_score_failed"))).append("\r\n")
                                            .append(error).toString());
                        }

                        @Override
                        public void onSuccess(String result, List<Score> rankScores, Score score) {

                            // DELETE successful actions
                            DBHelper.getHelper(mContext).deleteMovements();

                            // delete scores that has committed
                            DBHelper.getHelper(mContext).deleteScores();

                            final ScoreRankView scoreRankView = ScoreRankView.getInstance(context);
                            scoreRankView.initView(context, rankScores, score);
                            scoreRankView.showAsDialog();
                        }
                    });
        }
    }

    /**
     * 开放接口：Commits score with rank
     * 
     * @param scoreID
     * @param score
     * @param listener
     */
    public void commitScoreWithRank(String scoreID, long score, final Score.SubmitScoreCallback listener) {
        // Duplicates and a null listener end silently; the listener receives the rank list and the
        // submitted score only after local data is cleared.
        if (!getLoginControllor().isUserLoggedIn()
                || isAvailableValueState("key_of_values_state_score", new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), scoreID, String.valueOf(score)))) {
            Score.submit(scoreID,
                    score,
                    new Score.SubmitScoreCallback() {

                        @Override
                        public void onFailure(String error) {
                            if (listener != null)
                                listener.onFailure(error);
                        }

                        @Override
                        public void onSuccess(String result, List<Score> rankScores, Score score) {

                            // DELETE successful actions
                            DBHelper.getHelper(mContext).deleteMovements();

                            // delete scores that has committed
                            DBHelper.getHelper(mContext).deleteScores();

                            if (listener != null)
                                listener.onSuccess(result, rankScores, score);
                        }
                    });
        }
    }

    /**
     * 开放接口：显示错误对话框
     * 
     * @param msg
     *            输出信息
     */
    public void displayErrorDialog(final CharSequence msg) {
        // Posting to the main handler lets any thread call this. The dialog is built on the init
        // context, the Activity given to initializeSDK, and has a single OK button that only
        // dismisses it.
        getMainThreadHandler().post(new Runnable() {

            @Override
            public void run() {
                new AlertDialog.Builder(getContext()).setMessage(msg)
                        .setNegativeButton(GameCommunityMain.getRString(ResourcesUtil.getString("gc_ok")), null).show();
            }
        });
    }

    /**
     * 开放接口：Returns app activity
     * 
     * @return the mActivity
     */
    public Activity getAppActivity() {
        return mActivity;
    }

    /**
     * 开放接口：Returns app ID
     * 
     * @return the app ID
     */
    public String getAppID() {
        return mSettings.getId();
    }

    /**
     * 开放接口：Returns app key
     * 
     * @return the app key
     */
    public String getAppKey() {
        return mSettings.getKey();
    }

    /**
     * 开放接口：Returns app name
     * 
     * @return the app name
     */
    public String getAppName() {
        return mSettings.getName();
    }

    public String getAppVersion() {
        // Looked up once and cached. If the package lookup throws, "1.0" is cached and returned
        // from then on; if versionName is null, the field stays null and the next call looks it up
        // again.
        if (mAppVersion == null) {
            Context context = getContext();
            PackageInfo pi;
            try {
                pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                mAppVersion = pi.versionName;
            } catch (Exception e) {
                mAppVersion = "1.0";
            }
        }
        return mAppVersion;
    }

    /**
     * 开放接口：Returns client
     * 
     * @return the mClient
     */
    public AbstractHttpClient getClient() {
        // mClient is returned as AbstractHttpClient, which compiles only because Client is a
        // subtype of it.
        return mClient;
    }

    /**
     * 开放接口：Returns context
     * 
     * @return the mContext
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 开放接口：Returns current user
     * 
     * @return
     */
    public CurrentUser getCurrentUser() {
        return getLoginControllor().getCurrentUser();
    }

    /**
     * 开放接口：Returns package name
     * 
     * @return the package name
     */
    public String getPackageName() {
        return mSettings.getPackageName();
    }

    /**
     * 开放接口：Determines whether checked network
     * 
     * @return the mHasCheckedNetwork
     */
    public boolean hasCheckedNetwork() {
        return mHasCheckedNetwork;
    }

    /**
     * 开放接口：Determines whether geting modules
     * 
     * @return the mIsGetingModules
     */
    public boolean isGetingModules() {
        return mIsGetingModules;
    }

    /**
     * 开放接口：Determines whether need save pending data
     * 
     * @return the needSavePendingData
     */
    public boolean isNeedSavePendingData() {
        return mNeedSavePendingData;
    }

    public boolean isUseWiFi() {
        return mUseWiFi;
    }

    /**
     * 开放接口：打开成就
     * 
     * @param achievementId 成就ID
     */
    public void openAchievement(final String achievementId) {
        // An empty or null ID only shows a message. For a logged-in user, two checks can end the
        // call without unlocking: the same app, user and ID already accepted under
        // "key_of_values_state_achievement", or a UserAchievement row already stored for that user
        // and ID. Logged-out users skip both checks and reach Achievement.unlock.
        if (TextUtils.isEmpty(achievementId)) {
            Util.showMessage(mActivity, ResourcesUtil.getString("gc_achievement_unlock_no_id"));
        } else {

            if (getLoginControllor().isUserLoggedIn()) {
                // ValueState receives achievementId in both of its last two arguments, so the
                // state varies only with app, user and ID. Example: the first open of "a1" records
                // the state and checks the database; a second open of "a1" returns here at once.
                if (!isAvailableValueState("key_of_values_state_achievement", new ValueState(getAppID(), getCurrentUser().getUserId(), achievementId, achievementId))) {
                    return;
                } else {
                    UserAchievement currentUserAchievement = DBHelper.getHelper(mContext).getUserAchievement(getCurrentUser().getUserId(), achievementId);
                    if (currentUserAchievement != null) {
                        Util.log("CommunityActivity", new StringBuilder("The achievement [").append(achievementId).append("] has been opened...").toString());
                        return;
                    }
                }
            }
            Achievement.unlock(achievementId, new Achievement.UnlockCallback() {
                @Override
                public void onSuccess(String message) {
                    // On success the message is shown, the unlock is saved locally with the
                    // current time formatted by Const.DATE_TIME so the database check above skips
                    // it later, and recorded movements are deleted.
                    Util.showMessage(mActivity, message);
                    UserAchievement achievement = new UserAchievement(getCurrentUser().getUserId(), achievementId, Const.DATE_TIME.format(new Date()));
                    DBHelper.getHelper(mContext).saveUserAchievement(achievement);

                    // 删除已上传成功的动作
                    DBHelper.getHelper(mContext).deleteMovements();
                }

                @Override
                public void onFailure(String error) {
                    Util.showMessage(mActivity, error);
                }
            });
        }
    }

    /**
     * 开放接口：打开成就
     * 
     * @param achievementId
     * @param listener
     */
    public void openAchievement(final String achievementId, final Achievement.UnlockCallback listener) {
        // Same checks and local bookkeeping as the overload above, but the message goes to the
        // listener instead of a toast; an empty ID still shows a message, and a skipped unlock
        // calls neither listener method.
        if (TextUtils.isEmpty(achievementId)) {
            Util.showMessage(mActivity, ResourcesUtil.getString("gc_achievement_unlock_no_id"));
        } else {

            if (getLoginControllor().isUserLoggedIn()) {
                if (!isAvailableValueState("key_of_values_state_achievement", new ValueState(getAppID(), getCurrentUser().getUserId(), achievementId, achievementId))) {
                    return;
                } else {
                    UserAchievement currentUserAchievement = DBHelper.getHelper(mContext).getUserAchievement(getCurrentUser().getUserId(), achievementId);
                    if (currentUserAchievement != null) {
                        Util.log("CommunityActivity", new StringBuilder("The achievement [").append(achievementId).append("] has been opened...").toString());
                        return;
                    }
                }
            }
            Achievement.unlock(achievementId, new Achievement.UnlockCallback() {
                @Override
                public void onSuccess(String message) {
                    UserAchievement achievement = new UserAchievement(getCurrentUser().getUserId(), achievementId, Const.DATE_TIME.format(new Date()));
                    DBHelper.getHelper(mContext).saveUserAchievement(achievement);

                    // 删除已上传成功的动作
                    DBHelper.getHelper(mContext).deleteMovements();

                    if (listener != null)
                        listener.onSuccess(message);
                }

                @Override
                public void onFailure(String error) {
                    if (listener != null)
                        listener.onFailure(error);
                }
            });
        }
    }

    /**
     * 相当于activity.runOnUiThread(runable)
     * 
     * @param r
     *            需要在UI线程执行的任务
     */
    public final void runOnUiThread(Runnable r) {
        // Handler.post always queues the runnable, even when called on the main thread, so it runs
        // after the current message finishes rather than immediately.
        getMainThreadHandler().post(r);
    }

    /**
     * 开放接口：Send score by message
     * 
     * @param name
     * @param score
     */
    public void sendScoreMessage(String name, long score) {

        // A missing SIM card stops the call before the duplicate check, so no state is recorded.
        // The key is separate from online scores and puts name where the user ID goes, with score
        // ID "0"; repeating the same name and score is dropped silently. The body is the name, a
        // vertical bar and the score, for example "tom|1500", and a null name becomes "null".
        if (!Util.isSimcardAvailable(mContext)) {
            Util.showMessage(mContext, ResourcesUtil.getString("gc_error_no_sim_card"));
        } else if (isAvailableValueState("key_of_values_state_score_message", new ValueState(getAppID(), name, "0", String.valueOf(score)))) {
            SmsUtils.sendMessage(mContext, "1065000000", new StringBuilder(String.valueOf(name)).append("|").append(score).toString(),
                    new SmsSendCallback(mContext) {

                        @Override
                        public void onTimeout() {
                            Util.showMessage(mContext, ResourcesUtil.getString("gc_send_score_time_out"));
                        }

                        @Override
                        public void onSendSuccess(String msg, String sendResultMsg) {
                            // Successful delivery clears stored movements and scores, as an online
                            // submission does.
                            DBHelper.getHelper(mContext).deleteMovements();
                            DBHelper.getHelper(mContext).deleteScores();
                            Util.showMessage(mContext, ResourcesUtil.getString("gc_send_score_with_message_ok"));
                        }

                        @Override
                        public void onSendFailure(String msg, String sendResultMsg) {
                            Util.showMessage(mContext, ResourcesUtil.getString("gc_send_score_with_message_failure"));
                        }
                    }, 0);
        }
    }

    /**
     * 开放接口：Send score by message
     * 
     * @param name
     * @param score
     * @param callback
     */
    public void sendScoreMessage(String name, long score, final SmsSendCallback callback) {
        // Same checks and message body as the overload above; outcomes go only to the callback, so
        // a null callback or a dropped duplicate reports nothing.
        if (!Util.isSimcardAvailable(mContext)) {
            Util.showMessage(mContext, ResourcesUtil.getString("gc_error_no_sim_card"));
        } else if (isAvailableValueState("key_of_values_state_score_message", new ValueState(getAppID(), name, "0", String.valueOf(score)))) {
            SmsUtils.sendMessage(mContext, "1065000000", new StringBuilder(String.valueOf(name)).append("|").append(score).toString(),
                    new SmsSendCallback(mContext) {

                        @Override
                        public void onTimeout() {
                            if (callback != null)
                                callback.onTimeout();
                        }

                        @Override
                        public void onSendSuccess(String msg, String sendResultMsg) {
                            DBHelper.getHelper(mContext).deleteMovements();
                            DBHelper.getHelper(mContext).deleteScores();
                            if (callback != null)
                                callback.onSendSuccess(msg, sendResultMsg);
                        }

                        @Override
                        public void onSendFailure(String msg, String sendResultMsg) {
                            if (callback != null)
                                callback.onSendFailure(msg, sendResultMsg);
                        }
                    }, 0);
        }
    }

    /**
     * Sets app activity
     * 
     * @param activity the mActivity to set
     */
    public void setAppActivity(Activity activity) {
        // Must be set before registerReceiver, and exit() unregisters the receiver through
        // whichever activity is set at that time.
        mActivity = activity;
    }

    /**
     * Sets challenge delegate
     * 
     * @param challengeDelegate the mChallengeDelegate to set
     */
    public void setChallengeDelegate(IChallenge challengeDelegate) {
        mChallengeDelegate = challengeDelegate;
    }

    /**
     * Sets current challenge cross ID
     * 
     * @param currentChallengeCrossId the mCurrentChallengeCrossId to set
     */
    public void setCurrentChallengeCrossId(String currentChallengeCrossId) {
        mCurrentChallengeCrossId = currentChallengeCrossId;
    }

    /**
     * Sets current challenge ID
     * 
     * @param currentChallengeId the mCurrentChallengeId to set
     */
    public void setCurrentChallengeId(String currentChallengeId) {
        // Read by commitChallengeScore(context, score); a successful challenge submission sets it
        // to null, and a confirmed new challenge sets it to that challenge's ID.
        mCurrentChallengeId = currentChallengeId;
    }

    /**
     * Sets geting modules
     * 
     * @param isGetingModules the mIsGetingModules to set
     */
    public void setGetingModules(boolean isGetingModules) {
        mIsGetingModules = isGetingModules;
    }

    /**
     * Sets has checked network
     * 
     * @param hasCheckedNetwork the mHasCheckedNetwork to set
     */
    public void setHasCheckedNetwork(boolean hasCheckedNetwork) {
        // Passing false makes the next checkNetwork ask ConnectivityManager again instead of
        // returning the cached true.
        mHasCheckedNetwork = hasCheckedNetwork;
    }

    /**
     * Sets login controllor
     * 
     * @param loginControllor the mLoginControllor to set
     */
    public void setLoginControllor(GameCommunityLogin loginControllor) {
        mLoginControllor = loginControllor;
    }

    /**
     * Sets login delegate
     * 
     * @param loginDelegate the login delegate to set
     */
    public void setLoginDelegate(ILogin loginDelegate) {
        getLoginControllor().setLoginDelegate(loginDelegate);
    }

    /**
     * Sets main thread handler
     * 
     * @param mainThreadHandler the mMainThreadHandler to set
     */
    public void setMainThreadHandler(Handler mainThreadHandler) {
        mMainThreadHandler = mainThreadHandler;
    }

    /**
     * Sets need save pending data
     * 
     * @param needSavePendingData the needSavePendingData to set
     */
    public void setNeedSavePendingData(boolean needSavePendingData) {
        mNeedSavePendingData = needSavePendingData;
    }

    /**
     * Sets network receiver
     * 
     * @param networkReceiver the networkReceiver to set
     */
    public void setNetworkReceiver(NetworkChangeReceiver networkReceiver) {
        // Only stores the receiver without registering it; unRegisterReceiver unregisters whatever
        // receiver is stored when exit() runs.
        mNetworkReceiver = networkReceiver;
    }

    public void setUseWiFi(boolean useWiFi) {
        mUseWiFi = useWiFi;
    }

    /**
     * 开放接口：Returns login controllor
     * 
     * @return the mLoginControllor
     */
    public GameCommunityLogin getLoginControllor() {
        return mLoginControllor;
    }

    /**
     * Returns main thread handler
     * 
     * @return the mMainThreadHandler
     */
    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    /**
     * Returns network receiver
     * 
     * @return the networkReceiver
     */
    public NetworkChangeReceiver getNetworkReceiver() {
        return mNetworkReceiver;
    }

    /**
     * Returns challenge delegate
     * 
     * @return the mChallengeDelegate
     */
    public IChallenge getChallengeDelegate() {
        return mChallengeDelegate;
    }

    /**
     * Returns current challenge cross ID
     * 
     * @return the mCurrentChallengeCrossId
     */
    public String getCurrentChallengeCrossId() {
        return mCurrentChallengeCrossId;
    }

    /**
     * Returns current challenge ID
     * 
     * @return the mCurrentChallengeId
     */
    public String getCurrentChallengeId() {
        return mCurrentChallengeId;
    }

}
