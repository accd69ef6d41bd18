/*
 * Posts the site-list request as a form carrying the IMSI, IMEI, platType "1", app key, language
 * and country to domainUrl plus share/weibo/siteList.do, and returns the answer text.
 */
package com.brasanix.share.net;

import android.content.Context;

import com.brasanix.util.DeviceInfo;

import java.util.HashMap;

/**
 * Builds and sends the share server's site list request; the device is the user.
 */
public final class RequestBuilder
{
  public static String getWeiboList(String appKey, String domainUrl, String language, String country, Context context)
  {
    HashMap params = new HashMap();
    params.put("imsi", DeviceInfo.getImsi(context));
    params.put("imei", DeviceInfo.getImei(context));
    params.put("platType", "1");
    params.put("appKey", appKey);
    params.put("language", language);
    params.put("country", country);
    // domainUrl is joined with no separator, so it must end with a slash.
    return HttpClient.doPost(domainUrl + "share/weibo/siteList.do", params, appKey, context);
  }
}
