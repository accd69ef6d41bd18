/*
 * Takes the analytics session calls and does nothing with them: onResume and onPause have empty
 * bodies, whereas the real analytics library tracks the start and end of each session.
 */
package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK the game reports its sessions to. The service is not part of this
 * project and is not rebuilt: this stand-in takes the calls and sends nothing.
 */
public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
