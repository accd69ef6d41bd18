package com.brasanix.repository.json;

import java.util.ArrayList;
import java.util.List;

import com.brasanix.share.model.WeiboUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboJsonParser extends JsonResponseParser
{
  public static String toJson(List paramList)
  {
    JSONArray localJSONArray = new JSONArray();
    try
    {
      // Users with a non-positive id are left out of the output.
      for (int i = 0; i < paramList.size(); i++)
      {
        WeiboUser localWeiboUser = (WeiboUser)paramList.get(i);
        if (localWeiboUser.getId() > 0)
        {
          JSONObject localJSONObject = new JSONObject();
          localJSONObject.put("id", localWeiboUser.getId());
          localJSONObject.put("name", localWeiboUser.getName());
          localJSONObject.put("icon", localWeiboUser.getIcon());
          localJSONObject.put("bindUrl", localWeiboUser.getBindUrl());
          localJSONObject.put("state", localWeiboUser.getState());
          localJSONArray.put(localJSONObject);
        }
      }
    }
    catch (Exception localException)
    {
      // Any failure while building, including a wrong element type, yields null, which callers
      // treat as nothing to cache.
      return null;
    }
    return localJSONArray.toString();
  }

  /**
   * Reads the flat array written by toJson and stamps every entry with the given user id.
   */
  public static List parseAccountList(int paramInt, String paramString)
  {
    ArrayList localArrayList = new ArrayList();
    try
    {
      JSONArray localJSONArray = new JSONArray(paramString);
      for (int i = 0; i < localJSONArray.length(); i++)
      {
        JSONObject localJSONObject = localJSONArray.getJSONObject(i);
        WeiboUser localWeiboUser = new WeiboUser();
        localWeiboUser.setId(localJSONObject.optInt("id"));
        localWeiboUser.setIcon(localJSONObject.optString("icon"));
        localWeiboUser.setName(localJSONObject.optString("name"));
        localWeiboUser.setBindUrl(localJSONObject.optString("bindUrl"));
        localWeiboUser.setState(localJSONObject.optInt("state"));
        localWeiboUser.setUserId(paramInt);
        localArrayList.add(localWeiboUser);
      }
    }
    catch (Exception localException)
    {
    }
    return localArrayList;
  }

  public static List parseWeiboList(String paramString, int paramInt)
  {
    ArrayList localArrayList = new ArrayList();
    try
    {
      JSONObject localJSONObject1 = new JSONObject(paramString);
      String str1 = localJSONObject1.optString("baseUrl");
      String str2 = localJSONObject1.optString("domainUrl");
      JSONArray localJSONArray = localJSONObject1.optJSONArray("list");
      // Without a "list" array the result is empty.
      if (localJSONArray != null)
        for (int i = 0; i < localJSONArray.length(); i++)
        {
          WeiboUser localWeiboUser = new WeiboUser();
          JSONObject localJSONObject2 = localJSONArray.getJSONObject(i);
          int j = localJSONObject2.optInt("id");
          String str3 = localJSONObject2.optString("name");
          String str4 = localJSONObject2.optString("picPath");
          boolean bool = localJSONObject2.optBoolean("bind");
          String str5 = localJSONObject2.optString("bindUrl");
          localWeiboUser.setId(j);
          localWeiboUser.setUserId(paramInt);
          localWeiboUser.setName(str3);
          // Icon and bind URLs are relative paths joined to the response's base URLs.
          localWeiboUser.setIcon(str1 + str4);
          // State 1 marks a bound account, 3 an unbound one
          if (bool)
            localWeiboUser.setState(1);
          else
            localWeiboUser.setState(3);
          localWeiboUser.setBindUrl(str2 + str5);
          localArrayList.add(localWeiboUser);
        }
    }
    catch (JSONException localJSONException)
    {
    }
    return localArrayList;
  }

  public static List parseFriendList(String paramString)
  {
    ArrayList localArrayList = new ArrayList();
    try
    {
      JSONObject localJSONObject1 = new JSONObject(paramString);
      int i = localJSONObject1.optInt("userId");
      String str1 = localJSONObject1.optString("baseUrl");
      String str2 = localJSONObject1.optString("smsUrl");
      JSONArray localJSONArray = localJSONObject1.optJSONArray("list");
      if (localJSONArray != null)
        if (localJSONArray.length() == 0)
        {
          WeiboUser localWeiboUser2 = new WeiboUser();
          localWeiboUser2.setUserId(i);
          localArrayList.add(localWeiboUser2);
        }
        else
        {
          for (int j = 0; j < localJSONArray.length(); j++)
          {
            WeiboUser localWeiboUser1 = new WeiboUser();
            JSONObject localJSONObject2 = localJSONArray.getJSONObject(j);
            // Each friend's id comes from "mark".
            int k = localJSONObject2.optInt("mark");
            String str3 = localJSONObject2.optString("name");
            String str4 = localJSONObject2.optString("icon");
            localWeiboUser1.setId(k);
            localWeiboUser1.setUserId(i);
            localWeiboUser1.setName(str3);
            localWeiboUser1.setIcon(str1 + str4);
            localWeiboUser1.setSmsUrl(str2);
            localWeiboUser1.setState(1);
            localArrayList.add(localWeiboUser1);
          }
        }
    }
    catch (JSONException localJSONException)
    {
    }
    return localArrayList;
  }

  public static String parsePhotoUrl(String paramString)
  {
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString);
      // Any non-zero "rs" counts as success here, unlike isSuccess, which requires exactly 1.
      if (localJSONObject.optInt("rs") != 0)
      {
        String str = localJSONObject.optString("image_baseUrl") + localJSONObject.optString("photoPath");
        return str;
      }
    }
    catch (JSONException localJSONException)
    {
    }
    return null;
  }

  public static boolean isSuccess(String paramString)
  {
    try
    {
      if (new JSONObject(paramString).optInt("rs") == 1)
        return true;
      return false;
    }
    catch (JSONException localJSONException)
    {
    }
    return false;
  }
}
