/*
 * Thin wrapper over the private SharedPreferences file "gamecommunity", giving string reads
 * through Reader and batched string writes through Editor.
 */
package cn.telvebex.gamecommunity.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences, kept in one SharedPreferences file. An editor's changes are written
 * together on commit.
 */
public class SyncedStore {

	private final SharedPreferences mPrefs;

	public SyncedStore(Context context) {
		mPrefs = context.getSharedPreferences("gamecommunity", Context.MODE_PRIVATE);
	}

	public Reader read() {
		return new Reader();
	}

	public Editor edit() {
		return new Editor();
	}

	public class Reader {
		public String getString(String key, String defValue) {
			return mPrefs.getString(key, defValue);
		}

		/** Ends the read; the values read stay valid. */
		public void complete() {
		}
	}

	public class Editor {
		/**
		 * Each Editor takes its own SharedPreferences.Editor when created, so each batch commits
		 * only its own changes.
		 */
		private final SharedPreferences.Editor mEditor = mPrefs.edit();

		public void putString(String key, String value) {
			mEditor.putString(key, value);
		}

		public void remove(String key) {
			mEditor.remove(key);
		}

		public void commit() {
			// commit writes synchronously on the calling thread; its boolean result is not passed
			// on.
			mEditor.commit();
		}
	}
}
