/*
 * Starts the game. The static block loads the native library before any engine call. onCreate sets
 * up the billing and community SDKs, passes the paths and the package name to GameRender, picks
 * the layout, builds a wait overlay, starts the opening sound and the background service, and
 * hands any jsonData extra to MyService. onShare opens the share screen, and Back opens the exit
 * screen.
 */
package com.quavarel.Stoneage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamecommunity.api.GameCommunity;

import com.brasanix.share.android.activity.MCShareAppActivity;
import com.quavarel.ExitActivity;
import com.quavarel.GameRender;
import com.quavarel.SoundManager;

import service.MyService;

/**
 * The launcher: loads the engine, hands it its paths and shows the game's GL view.
 */
public class GameActivity extends com.quavarel.GameActivity {
	public static GameActivity mContext;

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static reference so other classes can reach the running activity.
		mContext = this;
		GameInterface.initializeApp(this);
		// The game-community SDK: the app's id, key and secret are the launcher's meta-data; the
		// SDK shows the game's name and finds the game by its package.
		GameCommunity.initializeSDK(this, getMetaData("gc_app_id"), getMetaData("gc_app_key"),
				getMetaData("gc_app_secret"), getString(R.string.app_name), getPackageName());
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Hands the engine the external storage, files, apk, cache and package paths before
		// setContentView creates the GL view.
		GameRender.SetPath(Environment.getExternalStorageDirectory().getAbsolutePath(),
				getFilesDir().getAbsolutePath(), getApplicationInfo().sourceDir,
				getCacheDir().getAbsolutePath(), getPackageName());
		// GLSurfaceView21 serves the platforms older than Froyo (API 8).
		setContentView(Build.VERSION.SDK_INT < 8 ? R.layout.main21 : R.layout.main);
		rootLayout = (FrameLayout) findViewById(R.id.layout);
		// rootLayout, waitOverlay and waitSpinner are fields of the base class; the overlay
		// centres the spinner.
		waitOverlay = new RelativeLayout(this);
		waitOverlay.setGravity(Gravity.CENTER);
		waitSpinner = new ProgressBar(this);
		waitOverlay.addView(waitSpinner);
		SoundManager.Play(this, R.raw.opening_sound);
		startService(new Intent(this, MyService.class));
		// A launch carrying jsonData passes it to MyService.readPropelling once the service start
		// has been requested.
		if (getIntent().getStringExtra("jsonData") != null) {
			MyService.readPropelling(getIntent().getStringExtra("jsonData"));
		}
	}

	/** Opens the share screen with what the game hands in. */
	@Override
	public void onShare(String title, String descrpt) {
		// No image extra is sent, so the share screen hides its picture box.
		startActivity(new Intent(this, MCShareAppActivity.class)
				.putExtra(MCShareAppActivity.EXTRA_TITLE, title)
				.putExtra(MCShareAppActivity.EXTRA_CONTENT, descrpt));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks whether to leave the game.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(this, ExitActivity.class));
			// Returning true consumes Back, so the default handling does not finish the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
