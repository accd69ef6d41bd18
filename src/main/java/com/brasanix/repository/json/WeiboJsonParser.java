/*
 * Converts between JSON and lists of WeiboUser. parseWeiboList and parseFriendList read server
 * replies and fill absolute URLs from base prefixes in each reply. toJson writes a compact cache
 * format with the keys id, name, icon, bindUrl and state. parseAccountList reads that same format
 * back. parsePhotoUrl and isSuccess reduce a reply to a URL or a flag. The parse methods swallow
 * JSON errors and return whatever entries were collected before the failure.
 */
package com.brasanix.repository.json;

import java.util.ArrayList;
import java.util.List;

import com.brasanix.share.model.WeiboUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboJsonParser extends JsonResponseParser
{
  public static String toJson(List sites)
  {
    JSONArray array = new JSONArray();
    try
    {
      for (int i = 0; i < sites.size(); i++)
      {
        WeiboUser site = (WeiboUser)sites.get(i);
        // Only positive ids are written. Placeholder entries without a real id are skipped.
        if (site.getId() > 0)
        {
          JSONObject item = new JSONObject();
          item.put("id", site.getId());
          item.put("name", site.getName());
          item.put("icon", site.getIcon());
          item.put("bindUrl", site.getBindUrl());
          item.put("state", site.getState());
          array.put(item);
        }
      }
    }
    catch (Exception e)
    {
      // Any exception, such as a null list or an element that is not a WeiboUser, gives null
      // rather than a partial array.
      return null;
    }
    return array.toString();
  }

  /**
   * The cache format does not store the user id, so the caller's userId is set on every entry.
   */
  public static List parseAccountList(int userId, String json)
  {
    ArrayList sites = new ArrayList();
    try
    {
      JSONArray array = new JSONArray(json);
      for (int i = 0; i < array.length(); i++)
      {
        JSONObject item = array.getJSONObject(i);
        WeiboUser site = new WeiboUser();
        site.setId(item.optInt("id"));
        site.setIcon(item.optString("icon"));
        site.setName(item.optString("name"));
        site.setBindUrl(item.optString("bindUrl"));
        site.setState(item.optInt("state"));
        site.setUserId(userId);
        sites.add(site);
      }
    }
    catch (Exception e)
    {
    }
    return sites;
  }

  public static List parseWeiboList(String json, int userId)
  {
    ArrayList sites = new ArrayList();
    try
    {
      JSONObject response = new JSONObject(json);
      // Both prefixes default to "" when missing. For example, baseUrl "img/" plus picPath "a.png"
      // gives the icon "img/a.png".
      String baseUrl = response.optString("baseUrl");
      String domainUrl = response.optString("domainUrl");
      JSONArray array = response.optJSONArray("list");
      // A missing "list" yields an empty result rather than an error.
      if (array != null)
        for (int i = 0; i < array.length(); i++)
        {
          WeiboUser site = new WeiboUser();
          // A non-object element throws, which ends the loop and keeps the entries built so far.
          JSONObject item = array.getJSONObject(i);
          int id = item.optInt("id");
          String name = item.optString("name");
          String picPath = item.optString("picPath");
          boolean bound = item.optBoolean("bind");
          String bindUrl = item.optString("bindUrl");
          site.setId(id);
          site.setUserId(userId);
          site.setName(name);
          site.setIcon(baseUrl + picPath);
          // State 1 marks a bound account, 3 an unbound one
          if (bound)
            site.setState(1);
          else
            site.setState(3);
          site.setBindUrl(domainUrl + bindUrl);
          sites.add(site);
        }
    }
    catch (JSONException e)
    {
    }
    return sites;
  }

  public static List parseFriendList(String json)
  {
    ArrayList friends = new ArrayList();
    try
    {
      JSONObject response = new JSONObject(json);
      int userId = response.optInt("userId");
      String baseUrl = response.optString("baseUrl");
      String smsUrl = response.optString("smsUrl");
      JSONArray array = response.optJSONArray("list");
      if (array != null)
        if (array.length() == 0)
        {
          WeiboUser placeholder = new WeiboUser();
          placeholder.setUserId(userId);
          friends.add(placeholder);
        }
        else
        {
          for (int j = 0; j < array.length(); j++)
          {
            WeiboUser friend = new WeiboUser();
            JSONObject item = array.getJSONObject(j);
            // The friend's id is read from the "mark" field, not from "id".
            int id = item.optInt("mark");
            String name = item.optString("name");
            String icon = item.optString("icon");
            friend.setId(id);
            friend.setUserId(userId);
            friend.setName(name);
            friend.setIcon(baseUrl + icon);
            friend.setSmsUrl(smsUrl);
            // Every friend is given state 1.
            friend.setState(1);
            friends.add(friend);
          }
        }
    }
    catch (JSONException e)
    {
    }
    return friends;
  }

  public static String parsePhotoUrl(String json)
  {
    try
    {
      JSONObject response = new JSONObject(json);
      // Any nonzero rs counts as success here, including negative values, whereas isSuccess
      // requires exactly 1.
      if (response.optInt("rs") != 0)
      {
        // For example, image_baseUrl "img/" and photoPath "p.jpg" give "img/p.jpg". A missing
        // field contributes "".
        return response.optString("image_baseUrl") + response.optString("photoPath");
      }
    }
    catch (JSONException e)
    {
    }
    return null;
  }

  public static boolean isSuccess(String json)
  {
    try
    {
      // Only rs 1 is true. A missing rs reads as 0, and invalid JSON also returns false.
      if (new JSONObject(json).optInt("rs") == 1)
        return true;
      return false;
    }
    catch (JSONException e)
    {
    }
    return false;
  }
}
