/*
 * Reads every APN row from the telephony carriers provider once, at construction, into parallel
 * arrays sorted by type, and serves them by index. Element i of each array comes from the same
 * row, so one index reaches the matching id, title, APN, type and proxy values. The nested
 * Carriers holds the column names and content URI, also used by ConnectByAp to look up a type by
 * _id.
 */
package cn.telvebex.sdk.oms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class QueryApList {
	
	/**
	 * Column names of the carriers table; loadApListInfo projects six of them.
	 */
	protected static final class Carriers {
        public static final String CURRENT = "current";
         // APN type for data traffic on the Mobile Station
        public static final String TYPE = "type";
        // The APN string to be used for a connection; e.g.: web.myisp.jp, ims, bip1 etc
        public static final String APN = "apn";

        // If this APN is going to be shown to the user or not
        public static final String VISIBLE = "visible";
        public static final String NAME = "name";
        public static final String USER = "user";
        public static final String SERVER = "server";
        public static final String PASSWORD = "password";

        public static final String PROXY = "proxy";
        public static final String PORT = "port";

        // mobile country code
        public static final String MCC = "mcc";
        // mobile network code
        public static final String MNC = "mnc";
        // mobile country code + mobile network code
        public static final String NUMERIC = "numeric";

        public static final String MMSC = "mmsc";
        public static final String MMSPORT = "mmsport";
        public static final String MMSPROXY = "mmsproxy";

        public static final String PRELOADED = "preloaded";

        public static final String _ID = "_id";

        // Default sort order for this database
        public static final String DEFAULT_SORT_ORDER = "name ASC";

        public static final  Uri CONTENT_URI = Uri.parse("content://telephony/carriers");
    }

	protected Context mContext = null;
	/**
	 * Each list is null until a query returns a cursor, and then all six share the cursor's row
	 * count.
	 */
	protected int[] mListApId = null;
	protected String[] mListTitle = null;
	protected String[] mListApn = null;
	protected String[] mListType = null;
	protected String[] mListProxy = null;
	protected int[] mListProxyPort = null;

	public QueryApList(Context context) {
		mContext = context;

		loadApListInfo();
	}

	/**
	 * Returns -1 when nothing was loaded or i is at or past the end, which connect(int, long)
	 * treats as no APN.
	 */
	public int getApId(int i) {
		int result = -1;
		if (mListApId == null || i >= mListApId.length) {
			// do nothing
		} else {
			result = mListApId[i];
		}
		return result;
	}

	/**
	 * Returns the internal array itself, so changes by the caller show in later indexed reads;
	 * null if nothing loaded.
	 */
	public int[] getApId() {
		return mListApId;
	}

	public String getApProxy(int i) {
		String result = null;
		if (mListProxy == null || i >= mListProxy.length) {
			// do nothing
		} else {
			result = mListProxy[i];
		}
		return result;
	}

	public int getApProxyPort(int i) {
		int result = -1;
		if (mListProxyPort == null || i >= mListProxyPort.length) {
			// do nothing
		} else {
			result = mListProxyPort[i];
		}
		return result;
	}

	/**
	 * Counted from the title array, which has the same length as the others; 0 when the query
	 * returned no cursor.
	 */
	public int getApSize() {
		int result = 0;
		if (mListTitle == null) {
			// do nothing
		} else {
			result = mListTitle.length;
		}
		return result;
	}

	public String getApTitle(int i) {
		String result = null;
		if (mListTitle == null || i >= mListTitle.length) {
			// do nothing
		} else {
			result = mListTitle[i];
		}
		return result;
	}

	public String[] getApTitle() {
		return mListTitle;
	}

	public String getApType(int i) {
		String result = null;
		if (mListType == null || i >= mListType.length) {
			// do nothing
		} else {
			result = mListType[i];
		}
		return result;
	}

	public String[] getApType() {
		return mListType;
	}

	public String getApValue(int i) {
		String result = null;
		if (mListApn == null || i >= mListApn.length) {
			// do nothing
		} else {
			result = mListApn[i];
		}
		return result;
	}

	public String[] getApValue() {
		return mListApn;
	}

	/**
	 * Sizes the arrays from getCount before reading, then fills them in cursor order, which the
	 * sort argument makes ascending by type. If the provider returns null the arrays stay null and
	 * every getter reports an empty list.
	 */
	protected void loadApListInfo() {
		Cursor cursor = mContext.getContentResolver().query(
				Carriers.CONTENT_URI,
				new String[] { Carriers._ID, Carriers.NAME, Carriers.APN,
						Carriers.TYPE, Carriers.PROXY, Carriers.PORT }, // projection
				null, //selection
				null, //selectionArgs
				Carriers.TYPE);
		if (cursor != null) {
			int count = cursor.getCount();
			mListApId = new int[count];
			mListTitle = new String[count];
			mListApn = new String[count];
			mListType = new String[count];
			mListProxy = new String[count];
			mListProxyPort = new int[count];

			// i advances with each row, so it stays below count as long as the cursor yields
			// getCount rows.
			int i = 0;
			try {
				while (cursor.moveToNext()) {
					mListApId[i] = cursor.getInt(0);
					mListTitle[i] = cursor.getString(1);
					mListApn[i] = cursor.getString(2);
					mListType[i] = cursor.getString(3);
					mListProxy[i] = cursor.getString(4);
					mListProxyPort[i] = cursor.getInt(5);
					// Logs title, APN and type of each row under the tag TEST.
					Log.d("TEST", new StringBuilder(String.valueOf(mListTitle[i]))
							.append("; ").append(mListApn[i]).append("; ")
							.append(mListType[i]).toString());
					++i;
				}
			} finally {
				// Closed in finally so an exception while reading does not leave the cursor open.
				cursor.close();
			}
		}
	}
}
