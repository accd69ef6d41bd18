/*
 * Fills the screen with a single Continue button. Pressing it, or any other finish, clears the
 * game's pause flag before the screen closes.
 */
package com.quavarel;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The pause screen shown when the player comes back to the game; its button returns to the game.
 */
public class PauseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button resume = new Button(this);
		resume.setText("Continue");
		resume.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		setContentView(resume);
	}

	@Override
	public void finish() {
		// The game paused when this screen opened; clear it so the game does not pause again.
		GameActivity.app.isPause = false;
		super.finish();
	}
}
