package com.brasanix.share.net;

import android.content.Context;

import com.brasanix.util.DeviceInfo;

import java.util.HashMap;

/**
 * Builds and sends the share server's site list request; the device is the user.
 */
public final class RequestBuilder
{
  public static String getWeiboList(String paramString1, String paramString2, String paramString3, String paramString4, Context paramContext)
  {
    HashMap localHashMap = new HashMap();
    localHashMap.put("imsi", DeviceInfo.getImsi(paramContext));
    localHashMap.put("imei", DeviceInfo.getImei(paramContext));
    localHashMap.put("platType", "1");
    localHashMap.put("appKey", paramString1);
    localHashMap.put("language", paramString3);
    localHashMap.put("country", paramString4);
    return HttpClient.doPost(paramString2 + "share/weibo/siteList.do", localHashMap, paramString1, paramContext);
  }
}
