package com.brasanix.share.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * HTTP calls of the share module. Text answers are "" when a call fails, so the JSON parsers
 * read them as a failure.
 */
public final class HttpClient
{
  public static String doPost(String paramString1, Map paramMap, String paramString2, Context paramContext)
  {
    try
    {
      StringBuilder localStringBuilder = new StringBuilder();
      Iterator localIterator = paramMap.entrySet().iterator();
      while (localIterator.hasNext())
      {
        Map.Entry localEntry = (Map.Entry)localIterator.next();
        if (localStringBuilder.length() > 0)
          localStringBuilder.append('&');
        localStringBuilder.append(URLEncoder.encode((String)localEntry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(localEntry.getValue()), "UTF-8"));
      }
      byte[] arrayOfByte = send(paramString1, "application/x-www-form-urlencoded; charset=UTF-8", localStringBuilder.toString().getBytes("UTF-8"), paramString2);
      return arrayOfByte == null ? "" : new String(arrayOfByte, "UTF-8");
    }
    catch (Exception localException)
    {
      return "";
    }
  }

  public static String uploadFile(String paramString1, String paramString2, Context paramContext)
  {
    try
    {
      InputStream localInputStream = new FileInputStream(paramString2);
      byte[] arrayOfByte = send(paramString1, "application/octet-stream", readAll(localInputStream), null);
      return arrayOfByte == null ? "" : new String(arrayOfByte, "UTF-8");
    }
    catch (Exception localException)
    {
      return "";
    }
  }

  public static byte[] downloadBytes(String paramString, Context paramContext)
  {
    return send(paramString, null, null, null);
  }

  private static byte[] send(String paramString1, String paramString2, byte[] paramArrayOfByte, String paramString3)
  {
    HttpURLConnection localHttpURLConnection = null;
    try
    {
      localHttpURLConnection = (HttpURLConnection)new URL(paramString1).openConnection();
      localHttpURLConnection.setConnectTimeout(15000);
      localHttpURLConnection.setReadTimeout(30000);
      if (paramString3 != null)
        localHttpURLConnection.setRequestProperty("appKey", paramString3);
      if (paramArrayOfByte != null)
      {
        localHttpURLConnection.setDoOutput(true);
        localHttpURLConnection.setRequestProperty("Content-Type", paramString2);
        OutputStream localOutputStream = localHttpURLConnection.getOutputStream();
        localOutputStream.write(paramArrayOfByte);
        localOutputStream.close();
      }
      if (localHttpURLConnection.getResponseCode() != 200)
        return null;
      return readAll(localHttpURLConnection.getInputStream());
    }
    catch (Exception localException)
    {
      return null;
    }
    finally
    {
      if (localHttpURLConnection != null)
        localHttpURLConnection.disconnect();
    }
  }

  private static byte[] readAll(InputStream paramInputStream)
    throws java.io.IOException
  {
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    byte[] arrayOfByte = new byte[4096];
    int i;
    while ((i = paramInputStream.read(arrayOfByte)) > 0)
      localByteArrayOutputStream.write(arrayOfByte, 0, i);
    paramInputStream.close();
    return localByteArrayOutputStream.toByteArray();
  }
}
