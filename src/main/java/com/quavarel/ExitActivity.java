/*
 * Shows a full-screen exit view with no title bar and handles its two callbacks. Confirming waits
 * about one second on a background thread, then finishes the activity and ends the process.
 * Cancelling clears the Stoneage game activity's pause flag and starts that activity again. Any
 * key press also clears the flag before default key handling.
 */
package com.quavarel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.GameExitView;

public class ExitActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		GameExitView gameExitView = new GameExitView(this, new GameInterface.GameExitCallback() {
			
			@Override
			public void onConfirmExit() {
				
				new Thread(){
					@Override
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// finish() is called from the worker thread, just before System.exit(0)
						// terminates the whole process.
						ExitActivity.this.finish();
						System.exit(0);
					}
				}.start();
				
			}
			
			@Override
			public void onCancelExit() {
				//返回游戏界面 
				com.quavarel.Stoneage.GameActivity.app.isPause = false;
				Intent intent = new Intent();
				intent.setClass(ExitActivity.this, com.quavarel.Stoneage.GameActivity.class);
				startActivity(intent);
				ExitActivity.this.finish();
			}
		});
		setContentView(gameExitView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		com.quavarel.Stoneage.GameActivity.app.isPause = false;
		return super.onKeyDown(keyCode, event);
	}

}
