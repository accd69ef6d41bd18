/*
 * Contract for the share module's data: reads of the local cache, plus server calls that upload a
 * picture, share, fetch sites and friends, mark a site, and refresh or clear a user's cache. The
 * share screen makes calls of the same names on WeiboRepository.
 */
package com.brasanix.share.service;

import com.brasanix.share.model.CacheEntry;

import java.util.List;

public interface WeiboDataSource
{
  int getCachedCount();

  CacheEntry getCachedWeibo(int userId);

  String uploadImage(int userId, String imagePath, String appKey, String domainUrl);

  String shareWeibo(int userId, String content, String picPath, String siteIds, String shareUrl, String appKey, String domainUrl);

  List fetchWeiboList(int userId, String appKey, String domainUrl);

  List fetchAccountList(int userId, String appKey, String domainUrl, String language, String country);

  boolean updateMark(int userId, int siteId, String appKey, String domainUrl);

  boolean refreshWeiboCache(int userId, String appKey, String domainUrl, String language, String country, String time, boolean forceRefresh);

  void clearCachedWeibo(int userId);
}
