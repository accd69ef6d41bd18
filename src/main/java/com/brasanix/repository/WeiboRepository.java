/*
 * Implements WeiboDataSource by building request URLs from a caller-supplied domain URL, sending
 * them through HttpClient or RequestBuilder, and reducing the replies with WeiboJsonParser or
 * JsonResponseParser. Share and friend-list requests also carry the device's IMSI and IMEI from
 * DeviceInfo. Site lists fetched from the server are serialized back to JSON and stored in the
 * CacheManager singleton, keyed by user id, together with a language and country. Every cache read
 * and write goes through CacheManager.getInstance with the stored Context.
 */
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

  public WeiboRepository(Context context)
  {
    this.context = context;
  }

  @Override
  public final int getCachedCount()
  {
    return CacheManager.getInstance(this.context).getCount();
  }

  @Override
  public final CacheEntry getCachedWeibo(int userId)
  {
    return CacheManager.getInstance(this.context).get(userId);
  }

  @Override
  public final String uploadImage(int userId, String imagePath, String appKey, String domainUrl)
  {
    // The domain URL is concatenated directly, so it must end with a slash. The reply is reduced
    // to a full photo URL, or to null when the server reports rs 0 or the reply is not JSON.
    String url = domainUrl + "sdk/action/upload.do?userId=" + userId + "&packageName=" + this.context.getPackageName() + "&appKey=" + appKey + "&gzip=false";
    return WeiboJsonParser.parsePhotoUrl(HttpClient.uploadFile(url, imagePath, this.context));
  }

  @Override
  public final String shareWeibo(int userId, String content, String picPath, String siteIds, String shareUrl, String appKey, String domainUrl)
  {
    String url = domainUrl + "share/weibo/shareTo.do";
    HashMap params = new HashMap();
    params.put("imsi", DeviceInfo.getImsi(this.context));
    params.put("imei", DeviceInfo.getImei(this.context));
    params.put("appKey", appKey);
    params.put("content", content);
    params.put("picPath", picPath);
    params.put("userId", "" + userId);
    params.put("ids", siteIds);
    // A null shareUrl is sent as an empty string. The other values go into the map unchanged.
    params.put("shareUrl", shareUrl == null ? "" : shareUrl);
    // Returns "rs_succ" on success, a message key or the server's reason otherwise, or the
    // connection-failure text when the reply is not JSON.
    return JsonResponseParser.parseMessage(HttpClient.doPost(url, params, appKey, this.context));
  }

  @Override
  public final List fetchWeiboList(int userId, String appKey, String domainUrl)
  {
    String url = domainUrl + "share/weibo/weiboList.do";
    HashMap params = new HashMap();
    params.put("imsi", DeviceInfo.getImsi(this.context));
    params.put("imei", DeviceInfo.getImei(this.context));
    params.put("platType", "1");
    params.put("isJson", "true");
    params.put("userId", "" + userId);
    params.put("needUrl", "false");
    params.put("appKey", appKey);
    List friends = WeiboJsonParser.parseFriendList(HttpClient.doPost(url, params, appKey, this.context));
    // The first parsed entry's user id replaces the argument. An empty server list still yields
    // one placeholder that carries the reply's userId, so the id is learned even without friends.
    if (friends.size() > 0)
      userId = ((WeiboUser)friends.get(0)).getUserId();
    // toJson drops entries whose id is not positive. A lone placeholder therefore serializes as
    // "[]".
    String json = WeiboJsonParser.toJson(friends);
    // The list is cached only for a positive effective user id. The language comes from the
    // default Locale, and the country from the resources' configuration locale.
    if ((json != null) && (userId > 0))
      CacheManager.getInstance(this.context).saveFriendList(userId, Locale.getDefault().getLanguage(), this.context.getResources().getConfiguration().locale.getCountry(), json);
    return friends;
  }

  @Override
  public final List fetchAccountList(int userId, String appKey, String domainUrl, String language, String country)
  {
    // An unparseable reply gives an empty list, which is still cached as "[]" when userId is
    // positive.
    List sites = WeiboJsonParser.parseWeiboList(RequestBuilder.getWeiboList(appKey, domainUrl, language, country, this.context), userId);
    String json = WeiboJsonParser.toJson(sites);
    if ((json != null) && (userId > 0))
      CacheManager.getInstance(this.context).saveWeiboList(userId, language, country, json);
    return sites;
  }

  @Override
  public final boolean updateMark(int userId, int siteId, String appKey, String domainUrl)
  {
    String url = domainUrl + "share/wb/ub.do";
    HashMap params = new HashMap();
    params.put("userId", "" + userId);
    params.put("mark", "" + siteId);
    // The site id is sent as "mark". The result is true only when the reply's rs is exactly 1.
    return WeiboJsonParser.isSuccess(HttpClient.doPost(url, params, appKey, this.context));
  }

  @Override
  public final boolean refreshWeiboCache(int userId, String appKey, String domainUrl, String language, String country, String time, boolean forceRefresh)
  {
    CacheManager cache = CacheManager.getInstance(this.context);
    CacheEntry cached = cache.get(userId);
    String json = "[]";
    // Reuse the cached list unless a refresh is forced or nothing is cached yet
    if ((forceRefresh) || (cached == null))
    {
      List sites = WeiboJsonParser.parseWeiboList(RequestBuilder.getWeiboList(appKey, domainUrl, language, country, this.context), userId);
      json = WeiboJsonParser.toJson(sites);
    }
    else if (cached != null)
      json = cached.getJson();
    // The entry is saved with the given time whether the list came from the server or the cache.
    // An unforced call therefore only re-stamps the existing entry.
    cache.save(userId, language, country, time, json);
    return true;
  }

  @Override
  public final void clearCachedWeibo(int userId)
  {
    // Non-positive ids are ignored, so nothing is deleted for them.
    if (userId > 0)
      CacheManager.getInstance(this.context).delete(userId);
  }
}
