package com.brasanix.repository.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser
{
  public static String parseMessage(String paramString)
  {
    // Returned unchanged when the response is not valid JSON.
    String str = "Connection fail, pls try again.";
    try
    {
      JSONObject localJSONObject = new JSONObject(paramString);
      // A missing or non-numeric "rs" reads as 0 and falls through to the server's "reason" text.
      int i = localJSONObject.optInt("rs");
      // Known result codes map to fixed keys instead of the server's text.
      if (i == 1)
        str = "rs_succ";
      else if (i == 10000)
        str = "emailExist";
      else if (i == 10001)
        str = "nickNameExist";
      else if (i == 10002)
        str = "prohibitPublish";
      else if (i == 10003)
        str = "msgBlock";
      else if (i == 10004)
        str = "blockItself";
      else if (i == 10005)
        str = "nonBindSite";
      else if (i == 10010)
        str = "blockNonUser";
      else
        str = localJSONObject.optString("reason");
    }
    catch (JSONException localJSONException)
    {
    }
    return str;
  }
}
