package com.brasanix.share.service;

import com.brasanix.share.model.CacheEntry;

import java.util.List;

public interface WeiboDataSource
{
  int getCachedCount();

  CacheEntry getCachedWeibo(int paramInt);

  String uploadImage(int paramInt, String paramString1, String paramString2, String paramString3);

  String shareWeibo(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6);

  List fetchWeiboList(int paramInt, String paramString1, String paramString2);

  List fetchAccountList(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4);

  boolean updateMark(int paramInt1, int paramInt2, String paramString1, String paramString2);

  boolean refreshWeiboCache(int paramInt, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean);

  void clearCachedWeibo(int paramInt);
}
