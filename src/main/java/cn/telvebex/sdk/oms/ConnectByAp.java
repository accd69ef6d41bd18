/*
 * Brings up a mobile data connection for a given APN type and binds sockets to its interface.
 * connect asks ConnectivityManager to start the feature, then blocks on a semaphore that the
 * nested ServiceHandler releases when a connectivity event for the same type arrives. The handler
 * also writes the interface name into mNetInterface, which connect reads after the wait. An apId
 * is first resolved to its type through the carriers table described in QueryApList. disconnect
 * clears the socket binding and stops the listener, after which connect returns false.
 */
package cn.telvebex.sdk.oms;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.Socket;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ConnectByAp {

	private static final String TAG = ConnectByAp.class.getSimpleName();

	/**
	 * null means no usable interface yet; an empty string means the default internet route, where
	 * sockets are left unbound.
	 */
	public String mNetInterface; // 网络接口名
	public ConnectivityManager mConnMgr; // 网络连接管理器

	private Context mContext;
	private ServiceHandler mServiceHandler;
	private String apType = null;
	/**
	 * Starts with no permits; notifyState adds one and waitState takes one, so each matching event
	 * lets one wait return.
	 */
	private Semaphore semaphore = new Semaphore(0);

	public ConnectByAp(Context context) {
		mContext = context;
		mConnMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The handler runs on the looper of the constructing thread; since connect blocks while
		// waiting, it has to be called from a different thread for the handler to deliver the
		// notification.
		mServiceHandler = new ServiceHandler(Looper.myLooper(), mContext);
	}

	/**
	 * Splits timeout into up to 99 waits of timeout/100 ms, e.g. 5000 gives 50 ms slices, about
	 * 4950 ms in all; 50 gives a slice of 0, raised to 1. With timeout at or below zero tryCount
	 * never grows, so it waits in 300 ms slices until notified.
	 */
	private void waitNotification(long timeout) {
		long slice = 300;
		int tryCount = 1;
		if (timeout > 0) {
			slice = timeout / 100;
			if (timeout <= 100) {
				slice = 1;
			}
		}

		while (tryCount < 100) {
			if (waitState(slice)) {
				break;
			}

			if (timeout > 0) {
				tryCount = tryCount + 1;
			}
		}
	}

	public boolean connect(int apId, long timeout) { // apId from APN database
													// (Telephony.Carriers.
													// _ID)
		if (apId == -1) {
			return false;
		}

		// Looks up the type column of the row whose _id matches, e.g. apId 7 gives the selection
		// _id="7"; only the first row is read, and no row leaves apType null so the overload
		// returns false.
		Cursor cursor = mContext.getContentResolver().query(
				QueryApList.Carriers.CONTENT_URI, new String[] { "type" },
				String.format("%s=\"%s\"", QueryApList.Carriers._ID, apId),
				null, null);
		String apType = null;
		if (cursor != null) {
			try {
				if (cursor.moveToNext()) {
					apType = cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return connect(apType, timeout);
	}

	public boolean connect(String apType, long timeout) {
		if (apType == null) {
			return false;
		} else {
			if (mServiceHandler == null) {
				return false;
			} else {
				// Stored so handleMessage can tell which events belong to this request.
				this.apType = apType;
			}
		}

		int tryCount = 0;
		// Reset so a result from an earlier call cannot count as success.
		mNetInterface = null;
		retry:
		while (TextUtils.isEmpty(mNetInterface) && tryCount < 3) { // retry 3
																	// times
			int tmpValue;
			Log.d(TAG, new StringBuilder("Using network feature, apType:")
					.append(apType).toString());

			// Drops permits left from earlier events so the wait below only returns for one that
			// arrives after this request.
			semaphore.drainPermits();
			tmpValue = mConnMgr.startUsingNetworkFeature(
					ConnectivityManager.TYPE_MOBILE, apType);
			switch (tmpValue) {
			case 1: // request started
				Log.d(TAG, "wait for notify from ServiceHandler...");
				waitNotification(timeout);
				Log.d(TAG,
						new StringBuilder(
								"wait for notify from ServiceHandler...returned, mNetInterface:")
								.append(mNetInterface).toString());
				break;

			case 0: // feature already active
				Log.d(TAG,
						new StringBuilder("FEATURE_ALREADY_ACTIVE, apType:")
								.append(apType).toString());
				// For internet the default route is already up, so the empty marker is set and the
				// loop ends without binding.
				if (TextUtils.equals("internet", apType)) {
					mNetInterface = "";
					break retry;
				} else {
					// Otherwise the interface of a connected network with the same type is taken;
					// if none is connected, mNetInterface stays null and the attempt counts as
					// failed.
					NetworkInfo[] allNetworkInfo = mConnMgr
							.getAllNetworkInfo();
					NetworkInfo info;
					for (int i = 0; i < allNetworkInfo.length; ++i) {
						info = allNetworkInfo[i];
						if (TextUtils.equals(apType, info.getApType())
								&& info.isConnected()) {
							mNetInterface = allNetworkInfo[i]
									.getInterfaceName();
							break;
						}
					}
				}
				break;

			default:
				break;
			}

			// null counts one failed attempt, up to three; a non-empty name binds sockets and ends
			// the loop through its condition.
			if (mNetInterface == null) {
				tryCount = tryCount + 1;
			} else if (mNetInterface.length() <= 0) {
				Socket.setInterface(null);
				break;
			} else {
				Socket.setInterface(mNetInterface);
			}
		}
		Log.d(TAG,
				new StringBuilder("Using network feature, interface:").append(
						mNetInterface).toString());
		if (mNetInterface == null) {
			return false;
		} else {
			return true;
		}
	}

	public void disconnect() {
		Socket.setInterface(null);
		mServiceHandler.disconnect();
		// Later connect calls return false until a new instance is made.
		mServiceHandler = null;
	}

	public void notifyState() {
		semaphore.release();
	}

	/**
	 * A timeout at or below zero blocks until a permit comes; an interrupt yields false.
	 */
	public boolean waitState(long timeout) {
		boolean result = true;
		try {
			if (timeout > 0) {
				result = semaphore.tryAcquire(timeout, TimeUnit.MILLISECONDS);
			} else {
				semaphore.acquire();
			}
		} catch (InterruptedException e) {
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	public class ServiceHandler extends Handler {

		private static final int EVENT_DATA_STATE_CHANGED = 1;
		private NetworkConnectivityListener mConnectivityListener;

		public ServiceHandler(Looper looper, Context context) {
			super(looper);
			mConnectivityListener = new NetworkConnectivityListener(context);
			mConnectivityListener.setServiceHandler(this,
					EVENT_DATA_STATE_CHANGED);
			mConnectivityListener.startListening();
		}

		public void disconnect() {
			mConnectivityListener.stopListening();
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_DATA_STATE_CHANGED:
				NetworkInfo info = null;
				// The interface is set before notifyState below, so connect sees it once its wait
				// returns.
				if (mConnectivityListener != null
						&& (info = mConnectivityListener.getNetworkInfo()) != null) {
					String apType = info.getApType();
					NetworkInfo.State state = info.getState();

					if (state == NetworkInfo.State.CONNECTED) {
						// Internet over a mobile network yields the empty marker; over any other
						// network type it yields null, which connect treats as a failed attempt.
						if (TextUtils.equals("internet", apType)) {
							if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
								mNetInterface = "";
							} else {
								mNetInterface = null;
							}
						} else {
							mNetInterface = info.getInterfaceName();
						}
					} else if (state == NetworkInfo.State.DISCONNECTED) {
						NetworkInfo.DetailedState detailedState = info
								.getDetailedState();
						String reason = info.getReason();

						if (detailedState == NetworkInfo.DetailedState.FAILED) {
							Log.d(TAG, "!!!FAILED to connect.");
						} else if (TextUtils.equals(reason, "deactivedByNetwork")) {
							Log.d(TAG, "!!!Connection was broken by network.");
						} else if (TextUtils.equals(reason, "roamingOn")) {
							Log.d(TAG, "!!!Connection was broken for roaming.");
						} else {
							Log.d(TAG, new StringBuilder(
									"Network status changed, apType: ")
									.append(info.getApType())
									.append(", detailState: ")
									.append(detailedState).append(", reason: ")
									.append(reason).toString());
						}
					}
				}

				// Any event for the requested type releases the waiter, including disconnects,
				// which leave mNetInterface unchanged so connect may retry.
				if (info != null) {
					String apType = info.getApType();
					if (TextUtils.equals(apType, ConnectByAp.this.apType)) {
						notifyState();
					}
				}
				break;

			default:
				break;
			}
		} // handleMessage(Message)
	} // ServiceHandler
}
