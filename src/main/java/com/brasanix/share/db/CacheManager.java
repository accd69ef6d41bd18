/*
 * Keeps the share lists in one SQLite table, cache, whose rows are keyed by kind and uid, so each
 * save replaces the earlier row of the same kind and user. The public methods are thin wrappers
 * that fix the kind and pass on to find and put. Only KIND_SITES rows are counted and deleted. One
 * instance, built on the application context, is shared by the whole process.
 */
package com.brasanix.share.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brasanix.share.model.CacheEntry;

/**
 * Local cache of the share server's lists, one row per kind and user: the site list with its bind
 * states (KIND_SITES), the user's own site states (KIND_WEIBO) and the friend list (KIND_FRIENDS).
 */
public final class CacheManager extends SQLiteOpenHelper
{
  private static final int KIND_SITES = 0;
  private static final int KIND_WEIBO = 1;
  private static final int KIND_FRIENDS = 2;
  /**
   * getInstance is synchronized, so two threads cannot create two helpers.
   */
  private static CacheManager instance;

  private CacheManager(Context context)
  {
    super(context, "mc_share_cache.db", null, 1);
  }

  public static synchronized CacheManager getInstance(Context context)
  {
    if (instance == null)
      instance = new CacheManager(context.getApplicationContext());
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    // The composite primary key is what lets replace() in put overwrite a row instead of adding a
    // second one.
    db.execSQL("CREATE TABLE cache (kind INTEGER, uid INTEGER, language TEXT, country TEXT, time TEXT, json TEXT, PRIMARY KEY (kind, uid))");
  }

  /**
   * Empty; with the version fixed at 1 the platform has no reason to call it.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
  }

  /**
   * Counts only site-list rows, that is, how many users have a cached site list.
   */
  public int getCount()
  {
    Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM cache WHERE kind = ?", new String[] { "" + KIND_SITES });
    try
    {
      // COUNT(*) always yields one row, so moveToFirst needs no check.
      cursor.moveToFirst();
      return cursor.getInt(0);
    }
    finally
    {
      cursor.close();
    }
  }

  public CacheEntry get(int uid)
  {
    return find(KIND_SITES, uid);
  }

  public CacheEntry getWeiboList(int uid)
  {
    return find(KIND_WEIBO, uid);
  }

  public void save(int uid, String language, String country, String time, String json)
  {
    put(KIND_SITES, uid, language, country, time, json);
  }

  public void saveWeiboList(int uid, String language, String country, String json)
  {
    // The bind-state list and the friend list are stored with a null time.
    put(KIND_WEIBO, uid, language, country, null, json);
  }

  public void saveFriendList(int uid, String language, String country, String json)
  {
    put(KIND_FRIENDS, uid, language, country, null, json);
  }

  public void delete(int uid)
  {
    // Removes only the site-list row; the same user's bind-state and friend rows stay.
    getWritableDatabase().delete("cache", "kind = ? AND uid = ?", new String[] { "" + KIND_SITES, "" + uid });
  }

  private CacheEntry find(int kind, int uid)
  {
    Cursor cursor = getReadableDatabase().rawQuery("SELECT json FROM cache WHERE kind = ? AND uid = ?", new String[] { "" + kind, "" + uid });
    try
    {
      // No row gives null, not an entry with empty JSON.
      return cursor.moveToFirst() ? new CacheEntry(cursor.getString(0)) : null;
    }
    finally
    {
      cursor.close();
    }
  }

  private void put(int kind, int uid, String language, String country, String time, String json)
  {
    ContentValues values = new ContentValues();
    values.put("kind", kind);
    values.put("uid", uid);
    values.put("language", language);
    values.put("country", country);
    values.put("time", time);
    values.put("json", json);
    // replace is insert-or-replace on the primary key, so a later save for the same kind and uid
    // overwrites all six columns, storing nulls where nulls are passed.
    getWritableDatabase().replace("cache", null, values);
  }
}
