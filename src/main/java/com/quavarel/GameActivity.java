/*
 * An activity that exposes static entry points through the app instance set in its constructor:
 * asset lookup, URL opening, a wait overlay and save-file reading. onPause sets isPause. The next
 * onResume, unless a share was started, clears the flag and launches PauseActivity after about one
 * second. The wait overlay is changed on the UI thread through the static rootLayout, and
 * waitHandler can schedule its removal.
 */
package com.quavarel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.quavarel.Stoneage.R;
import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import service.MyService;

public class GameActivity extends Activity {
	public static GameActivity app;
	public boolean isFirstResume=false;
	public static boolean isShare=false;

	public GameActivity(){
		app = this;
		Http.init();
	}

	/**
	 * Writes the asset's start offset and length within the file that holds it into info[0] and
	 * info[1], both truncated to int. On an IOException, info is left untouched.
	 */
	public static void GetResourceInfo(String name, int[] info)	{
		try {
			AssetFileDescriptor aFd = GameActivity.app.getApplicationContext().getAssets().openFd(name);
			info[0] =  (int) aFd.getStartOffset();
			info[1] = (int) aFd.getLength();
		} catch (IOException e) {
		}
	}

	public static void OpenURL(String url){
		try {
			Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse(url)); 
			GameActivity.app.startActivity(intent) ;
		} catch (Exception e) {
		}
	}

	public static void SetupNotify(int id) {
		app.doSetupNotify(id);
	};

	/**
	 * isShare is set before the share begins, so the onResume that follows skips the pause screen
	 * once.
	 */
	public static void Share(String title, String descrpt) {
		isShare  = true;
		app.onShare(title, descrpt);
	}


	public static void closeWait(){
		app.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try{
					rootLayout.removeView(waitOverlay);
				}catch (Exception e){
					
				}
			}
		});
		
	}

	/**
	 * This already runs on the UI thread, so runOnUiThread executes closeWait's removal
	 * immediately. The overlay is therefore detached before it is added again.
	 */
	public static void showWait(){
		app.runOnUiThread(new Runnable() {
			
			public void run() {
				closeWait();
				rootLayout.addView(waitOverlay);
			}
		});
		
	}

	public void doSetupNotify(int id) {
	}


	/**
	 * Returns an empty string when the activity has no meta-data bundle. Returns null when the
	 * bundle lacks the key.
	 */
	public String getMetaData(String key) {
		String v = "";
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
			if (info != null) {
				Bundle bundle = info.metaData;
				if (bundle != null)
					v = bundle.getString(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return v;
	}

	public DataInputStream getSaveFile(String name) {
		DataInputStream	inputStream = null;		
		try {
			String path = getFilesDir().getAbsolutePath() + "/" + name;
			FileInputStream in = new FileInputStream(path);
			byte bytes[];
			// available() stands in for the file size; one read() may fill less than length bytes.
			// Returns null if the file is empty or missing.
			int length = in.available();
			if (length > 0) 	{
				bytes = new byte[length];
				in.read(bytes);
				ByteArrayInputStream bInput = new ByteArrayInputStream(bytes);
				inputStream = new DataInputStream(bInput);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return inputStream;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getStringExtra("jsonData") != null) {
			MyService.readPropelling(intent.getStringExtra("jsonData"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		SoundManager.OnPause();
		MobclickAgent.onPause(app);
		isPause  = true;
	}

	boolean isPause;
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}


	@Override
	protected void onResume() {
		super.onResume();
		SoundManager.OnResume();
		MobclickAgent.onResume(app);
		OpenGLManager.GetInstance().OnResume();
		// The pause screen is shown only after a pause that did not come from Share. isShare is
		// cleared afterwards either way.
		if (isPause&&!isShare) {
			isPause = false;
			new Thread() {
				
				@Override
				public void run() {
					try {
						sleep(1000);
					} catch (Exception e) {
					}
					Intent intent = new Intent();
					intent.setClass(GameActivity.app, PauseActivity.class);
					GameActivity.this.startActivity(intent);
				}
			}.start();
		}
		isShare = false;
	}


	public void onShare(String title, String descrpt) {
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	protected static ProgressBar waitSpinner;
	protected static FrameLayout rootLayout;
	protected static RelativeLayout waitOverlay;
	public void setView(){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				View img = com.quavarel.Stoneage.GameActivity.mContext.findViewById(R.id.imageLogo);   
				if(img!=null && img.getVisibility()!=View.GONE){
					img.setVisibility(View.GONE);  	    		
				}
			}
		});
	}
	
	
	/**
	 * Message 1 schedules closeWait on the shared timer 30 seconds later; other codes are ignored.
	 */
	public Handler waitHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				closeWaitTimer.schedule(new CloseWaitTask(), 30000);
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * One static Timer is shared by all instances. Its tasks run on the timer's thread, and
	 * closeWait moves the overlay change onto the UI thread.
	 */
	static Timer closeWaitTimer = new Timer();
	
	private class CloseWaitTask extends TimerTask{

		@Override
		public void run() {
			closeWait();
		}
		
	}
}
