/*
 * Turns the numeric "rs" code of a JSON server reply into a message key. Codes it does not
 * recognize fall back to the server's "reason" text. WeiboJsonParser inherits this method.
 */
package com.brasanix.repository.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseParser
{
  public static String parseMessage(String json)
  {
    // This text is kept only when the reply cannot be parsed as JSON.
    String message = "Connection fail, pls try again.";
    try
    {
      JSONObject response = new JSONObject(json);
      // A missing or non-numeric rs reads as 0 and falls to the reason branch. If "reason" is also
      // absent, the message becomes an empty string.
      int resultCode = response.optInt("rs");
      if (resultCode == 1)
        message = "rs_succ";
      else if (resultCode == 10000)
        message = "emailExist";
      else if (resultCode == 10001)
        message = "nickNameExist";
      else if (resultCode == 10002)
        message = "prohibitPublish";
      else if (resultCode == 10003)
        message = "msgBlock";
      else if (resultCode == 10004)
        message = "blockItself";
      else if (resultCode == 10005)
        message = "nonBindSite";
      else if (resultCode == 10010)
        message = "blockNonUser";
      else
        message = response.optString("reason");
    }
    catch (JSONException e)
    {
    }
    return message;
  }
}
