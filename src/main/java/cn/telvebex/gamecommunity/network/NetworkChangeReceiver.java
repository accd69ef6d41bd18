/*
 * Reacts to connectivity-change broadcasts only while listening is switched on. When the device is
 * connected, it clears the main object's checked-network flag and asks it to check the network
 * again.
 */
package cn.telvebex.gamecommunity.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.utility.Util;

public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * This is off by default, so every broadcast is ignored until setListening(true) is called.
	 */
	private boolean mListening = false;

	public boolean isListening() {
		return mListening;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			if (mListening) {
				Util.log("Network", "network has changed,waiting for checking...");
				if (Util.isNetworkConnected(context)) {
					// The flag is cleared first so that the checkNetwork call that follows sees
					// the network as not yet checked.
					GameCommunityMain.getInstance().setHasCheckedNetwork(false);
					GameCommunityMain.getInstance().checkNetwork();
				}
			}
		}
	}

	public void setListening(boolean listening) {
		mListening = listening;
	}

}
