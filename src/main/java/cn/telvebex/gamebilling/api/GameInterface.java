/*
 * Holds one static GameInterface, built by initializeApp from the launching Activity, and
 * getInstance returns it, so callers get null until initializeApp has run.
 */
package cn.telvebex.gamebilling.api;

import android.app.Activity;

import cn.telvebex.sdk.util.GameBase;
import cn.telvebex.sdk.util.ResourcesUtil;

/**
 * 计费SDK的入口，单例；游戏启动时由initializeApp创建
 */
public class GameInterface extends GameBase {

	private static GameInterface sInstance;
	/** 游戏的第一个Activity */
	private Activity mFirstActivity;

	/**
	 * 退出游戏确认的回调
	 */
	public interface GameExitCallback {
		/** 用户确认退出 */
		void onConfirmExit();

		/** 用户取消退出 */
		void onCancelExit();
	}

	private GameInterface(Activity activity) {
		super(activity);
	}

	/**
	 * 在游戏启动的Activity中调用，创建SDK实例
	 */
	public static void initializeApp(Activity activity) {
		// Each call replaces the previous instance, and ResourcesUtil.init always runs before
		// initialize.
		sInstance = new GameInterface(activity);
		ResourcesUtil.init(activity);
		sInstance.initialize(activity);
	}

	public static GameInterface getInstance() {
		return sInstance;
	}

	public void setFirstActivity(Activity activity) {
		mFirstActivity = activity;
	}
}
