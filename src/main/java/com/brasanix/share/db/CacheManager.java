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
  private static CacheManager instance;

  private CacheManager(Context paramContext)
  {
    super(paramContext, "mc_share_cache.db", null, 1);
  }

  public static synchronized CacheManager getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new CacheManager(paramContext.getApplicationContext());
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase paramSQLiteDatabase)
  {
    paramSQLiteDatabase.execSQL("CREATE TABLE cache (kind INTEGER, uid INTEGER, language TEXT, country TEXT, time TEXT, json TEXT, PRIMARY KEY (kind, uid))");
  }

  @Override
  public void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
  {
  }

  public int getCount()
  {
    Cursor localCursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM cache WHERE kind = ?", new String[] { "" + KIND_SITES });
    try
    {
      localCursor.moveToFirst();
      return localCursor.getInt(0);
    }
    finally
    {
      localCursor.close();
    }
  }

  public CacheEntry get(int paramInt)
  {
    return find(KIND_SITES, paramInt);
  }

  public CacheEntry getWeiboList(int paramInt)
  {
    return find(KIND_WEIBO, paramInt);
  }

  public void save(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    put(KIND_SITES, paramInt, paramString1, paramString2, paramString3, paramString4);
  }

  public void saveWeiboList(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    put(KIND_WEIBO, paramInt, paramString1, paramString2, null, paramString3);
  }

  public void saveFriendList(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    put(KIND_FRIENDS, paramInt, paramString1, paramString2, null, paramString3);
  }

  public void delete(int paramInt)
  {
    getWritableDatabase().delete("cache", "kind = ? AND uid = ?", new String[] { "" + KIND_SITES, "" + paramInt });
  }

  private CacheEntry find(int paramInt1, int paramInt2)
  {
    Cursor localCursor = getReadableDatabase().rawQuery("SELECT json FROM cache WHERE kind = ? AND uid = ?", new String[] { "" + paramInt1, "" + paramInt2 });
    try
    {
      return localCursor.moveToFirst() ? new CacheEntry(localCursor.getString(0)) : null;
    }
    finally
    {
      localCursor.close();
    }
  }

  private void put(int paramInt1, int paramInt2, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    ContentValues localContentValues = new ContentValues();
    localContentValues.put("kind", paramInt1);
    localContentValues.put("uid", paramInt2);
    localContentValues.put("language", paramString1);
    localContentValues.put("country", paramString2);
    localContentValues.put("time", paramString3);
    localContentValues.put("json", paramString4);
    getWritableDatabase().replace("cache", null, localContentValues);
  }
}
