/*
 * Holds one static MediaPlayer: Play creates and starts it, while OnPause and OnResume pause and
 * restart it and do nothing if there is no player.
 */
package com.quavarel;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the game's sound (raw opening_sound) and pauses it while the game is in the background.
 */
public class SoundManager {
	private static MediaPlayer player;

	public static void Play(Context context, int resId) {
		// create returns null on failure; then nothing plays, and the pause and resume calls do
		// nothing.
		player = MediaPlayer.create(context, resId);
		if (player != null) {
			player.start();
		}
	}

	public static void OnPause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public static void OnResume() {
		if (player != null && !player.isPlaying()) {
			player.start();
		}
	}
}
