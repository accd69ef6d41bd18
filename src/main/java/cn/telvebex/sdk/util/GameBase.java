/*
 * Holds the context, activity, main-thread handler and network receiver for one SDK instance, plus
 * static network flags shared by all instances. Both constructors set the static O-Phone flag from
 * whether either properties file exists. checkNetwork looks at Wi-Fi first, then at the mobile
 * connection. It sets the static network type, proxy and Wi-Fi flags, and caches success so later
 * calls return true at once. initialize binds a new activity, passes it to GameInterface and
 * clears that cache.
 */
package cn.telvebex.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamecommunity.network.NetworkChangeReceiver;

import java.io.File;

public class GameBase {
	protected Context mContext;
	/** Activity作为context传入时保存该实例 */
	protected Activity mActivity;
	/** 判断是否为O-Phone手机，默认为false */
	private static boolean sIsOPhone = false;
	/** 是否要通过代理模式访问网络 */
	protected static boolean mUseProxy = false;
	/** 当前网络类型，默认未知 */
	protected static Const.Network mCurrentNetwork;
	/** WiFi是否可用 */
	protected static boolean mUseWiFi = false;
	/**
	 * Per-instance cache. Once true, checkNetwork skips every check and reports a network until
	 * the flag is set back to false.
	 */
	protected boolean mHasCheckedNetwork = false;
	/** 主线程handler */
	protected Handler mMainThreadHandler;
	/** 监听网络变化 */
	protected NetworkChangeReceiver mNetworkReceiver;

	public GameBase(Activity context) {
		mContext = context;
		mActivity = context;
		// The O-Phone flag is static, so the most recently built instance decides it for all
		// callers.
		setIsOPhone(new File("/opl/etc/properties.xml").exists() || new File("/opl/etc/product_properties.xml").exists());
	}

	/**
	 * Leaves mActivity null until setAppActivity or initialize supplies one.
	 */
	public GameBase(Context context) {
		mContext = context;
		setIsOPhone(new File("/opl/etc/properties.xml").exists() || new File("/opl/etc/product_properties.xml").exists());
	}

	public static Const.Network getCurrentNetwork() {
		return mCurrentNetwork;
	}

	public static boolean isOPhone() {
		return sIsOPhone;
	}

	public static boolean isUseProxy() {
		return mUseProxy;
	}

	public static boolean isUseWiFi() {
		return mUseWiFi;
	}

	public static void setCurrentNetwork(Const.Network network) {
		mCurrentNetwork = network;
	}

	public static void setIsOPhone(boolean isOPhone) {
		GameBase.sIsOPhone = isOPhone;
	}

	public static void setUseProxy(boolean useProxy) {
		mUseProxy = useProxy;
	}

	public static void setUseWiFi(boolean useWifi) {
		mUseWiFi = useWifi;
	}

	/**
	 * 检测网络类型，返回当前是否有网络可用<br>
	 * 注意在getContext()不为空的情况下才能调用该方法，否则一直返回false
	 */
	public synchronized boolean checkNetwork() {
		// Without a context there is no ConnectivityManager to ask.
		if (mContext == null) {
			return false;
		}
		/* 如果已经确定过网络信息，则直接认为有网络可用 */
		if (hasCheckedNetwork()) {
			return true;
		}
		// Resets the shared type to NONE and the proxy to off first, so a failed check does not
		// leave the previous values.
		setCurrentNetwork(Const.Network.NONE);
		Const.Network n = Const.Network.NONE;
		GameBase.setUseProxy(false);
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi wins: when it is active, the mobile connection is never examined.
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		/* 首先检查是否是使用WiFi */
		if (Util.activeNetwork(info.getState())) {
			n = Const.Network.WIFI;
			GameBase.setUseWiFi(true);
			Util.log("Network", "Network.APType=Wi-Fi");
			setCurrentNetwork(n);
			setHasCheckedNetwork(true);
			return true;
		}
		/* 如果不是使用WiFi，则检查是否使用的是cmwap */
		info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo gives null when the device has no mobile network type, which counts as no
		// network.
		if (info == null) {
			return false;
		}
		NetworkInfo.State state = info.getState();
		Util.log("Network", "Network.APType=" + info.getExtraInfo());
		if (Util.activeNetwork(state)) {
			// Only an extra-info value of exactly "cmwap" turns the proxy on. Any other value on
			// an active mobile link counts as CMNET.
			if ("cmwap".equals(info.getExtraInfo())) {
				GameBase.setUseProxy(true);
				n = Const.Network.CMWAP;
			} else {
				GameBase.setUseProxy(false);
				n = Const.Network.CMNET;
			}
			setCurrentNetwork(n);
			setHasCheckedNetwork(true);
			return true;
		}
		// Failure is not cached, so the next call checks again.
		setHasCheckedNetwork(false);
		return false;
	}

	/**
	 * 获取程序绑定的{@link Activity}对象
	 */
	public Activity getAppActivity() {
		return mActivity;
	}

	/**
	 * 获取程序的{@link Context}对象
	 */
	public Context getContext() {
		return mContext;
	}

	public Handler getMainThreadHandler() {
		return mMainThreadHandler;
	}

	public NetworkChangeReceiver getNetworkReceiver() {
		return mNetworkReceiver;
	}

	/**
	 * 当前是否已经完成了网络类型的监测
	 */
	public boolean hasCheckedNetwork() {
		return this.mHasCheckedNetwork;
	}

	/**
	 * Binds the activity as both activity and context before handing it to GameInterface. Clearing
	 * the cache last makes the next checkNetwork look at connectivity again for this context.
	 */
	public void initialize(Activity activity) {
		setAppActivity(activity);
		// SDK计费控制
		setAppContext(activity);
		GameInterface.getInstance().setFirstActivity(activity);
		setHasCheckedNetwork(false);
	}

	/**
	 * 设置程序绑定的{@link Activity}对象
	 */
	public void setAppActivity(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 设置程序的{@link Context}对象
	 */
	public void setAppContext(Context context) {
		this.mContext = context;
	}

	public void setHasCheckedNetwork(boolean hasCheckedNetwork) {
		this.mHasCheckedNetwork = hasCheckedNetwork;
	}

	public void setMainThreadHandler(Handler mainThreadHandler) {
		this.mMainThreadHandler = mainThreadHandler;
	}

	public void setNetworkReceiver(NetworkChangeReceiver receiver) {
		this.mNetworkReceiver = receiver;
	}
}
