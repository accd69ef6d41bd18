package com.brasanix.repository;

import android.content.Context;

import com.brasanix.share.db.CacheManager;
import com.brasanix.share.model.CacheEntry;
import com.brasanix.share.model.WeiboUser;
import com.brasanix.share.net.HttpClient;
import com.brasanix.share.net.RequestBuilder;
import com.brasanix.share.service.WeiboDataSource;
import com.brasanix.repository.json.JsonResponseParser;
import com.brasanix.repository.json.WeiboJsonParser;
import com.brasanix.util.DeviceInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class WeiboRepository
  implements WeiboDataSource
{
  private Context context;

  public WeiboRepository(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public final int getCachedCount()
  {
    return CacheManager.getInstance(this.context).getCount();
  }

  @Override
  public final CacheEntry getCachedWeibo(int paramInt)
  {
    return CacheManager.getInstance(this.context).get(paramInt);
  }

  @Override
  public final String uploadImage(int paramInt, String paramString1, String paramString2, String paramString3)
  {
    // The base URL is expected to end with a slash, since the path is appended directly.
    String str = paramString3 + "sdk/action/upload.do?userId=" + paramInt + "&packageName=" + this.context.getPackageName() + "&appKey=" + paramString2 + "&gzip=false";
    return WeiboJsonParser.parsePhotoUrl(HttpClient.uploadFile(str, paramString1, this.context));
  }

  @Override
  public final String shareWeibo(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6)
  {
    String str = paramString6 + "share/weibo/shareTo.do";
    HashMap localHashMap = new HashMap();
    localHashMap.put("imsi", DeviceInfo.getImsi(this.context));
    localHashMap.put("imei", DeviceInfo.getImei(this.context));
    localHashMap.put("appKey", paramString5);
    localHashMap.put("content", paramString1);
    localHashMap.put("picPath", paramString2);
    localHashMap.put("userId", "" + paramInt);
    localHashMap.put("ids", paramString3);
    // A missing share URL is sent as an empty string.
    localHashMap.put("shareUrl", paramString4 == null ? "" : paramString4);
    return JsonResponseParser.parseMessage(HttpClient.doPost(str, localHashMap, paramString5, this.context));
  }

  @Override
  public final List fetchWeiboList(int paramInt, String paramString1, String paramString2)
  {
    String str1 = paramString2 + "share/weibo/weiboList.do";
    HashMap localHashMap = new HashMap();
    localHashMap.put("imsi", DeviceInfo.getImsi(this.context));
    localHashMap.put("imei", DeviceInfo.getImei(this.context));
    localHashMap.put("platType", "1");
    localHashMap.put("isJson", "true");
    localHashMap.put("userId", "" + paramInt);
    localHashMap.put("needUrl", "false");
    localHashMap.put("appKey", paramString1);
    List localList = WeiboJsonParser.parseFriendList(HttpClient.doPost(str1, localHashMap, paramString1, this.context));
    // When the server returns any entries, the cache key becomes the user id it reported,
    // replacing the one passed in.
    if (localList.size() > 0)
      paramInt = ((WeiboUser)localList.get(0)).getUserId();
    String str = WeiboJsonParser.toJson(localList);
    // Only a positive user id with serializable data is cached; the fetched list is returned
    // either way.
    if ((str != null) && (paramInt > 0))
      CacheManager.getInstance(this.context).saveFriendList(paramInt, Locale.getDefault().getLanguage(), this.context.getResources().getConfiguration().locale.getCountry(), str);
    return localList;
  }

  @Override
  public final List fetchAccountList(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4)
  {
    // The parsed accounts carry the given id as their user id, and the same id keys the cache.
    List localList = WeiboJsonParser.parseWeiboList(RequestBuilder.getWeiboList(paramString1, paramString2, paramString3, paramString4, this.context), paramInt);
    String str = WeiboJsonParser.toJson(localList);
    if ((str != null) && (paramInt > 0))
      CacheManager.getInstance(this.context).saveWeiboList(paramInt, paramString3, paramString4, str);
    return localList;
  }

  @Override
  public final boolean updateMark(int paramInt1, int paramInt2, String paramString1, String paramString2)
  {
    String str = paramString2 + "share/wb/ub.do";
    HashMap localHashMap = new HashMap();
    localHashMap.put("userId", "" + paramInt1);
    localHashMap.put("mark", "" + paramInt2);
    return WeiboJsonParser.isSuccess(HttpClient.doPost(str, localHashMap, paramString1, this.context));
  }

  @Override
  public final boolean refreshWeiboCache(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean)
  {
    CacheManager localCacheManager = CacheManager.getInstance(this.context);
    CacheEntry localCacheEntry = localCacheManager.get(paramInt);
    // If neither branch assigns a list, an empty JSON array is saved.
    String str1 = "[]";
    // Reuse the cached list unless a refresh is forced or nothing is cached yet
    if ((paramBoolean) || (localCacheEntry == null))
    {
      List localList = WeiboJsonParser.parseWeiboList(RequestBuilder.getWeiboList(paramString1, paramString2, paramString3, paramString4, this.context), paramInt);
      str1 = WeiboJsonParser.toJson(localList);
    }
    else if (localCacheEntry != null)
      str1 = localCacheEntry.getJson();
    // Writes the entry even when the list was reused from cache, so other fields are refreshed;
    // the method always reports true.
    localCacheManager.save(paramInt, paramString3, paramString4, paramString5, str1);
    return true;
  }

  @Override
  public final void clearCachedWeibo(int paramInt)
  {
    // Non-positive ids are ignored and nothing is deleted.
    if (paramInt > 0)
      CacheManager.getInstance(this.context).delete(paramInt);
  }
}
