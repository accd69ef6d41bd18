/*
 * Sends every request through send, which opens an HttpURLConnection with fixed timeouts, writes
 * an optional body and returns the answer bytes only for status 200. doPost builds a UTF-8 form
 * body from a map, uploadFile posts a file's raw bytes and downloadBytes sends no body. The two
 * text methods turn a null answer or any exception into "", while downloadBytes returns null.
 */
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
  public static String doPost(String url, Map params, String appKey, Context context)
  {
    try
    {
      StringBuilder form = new StringBuilder();
      Iterator iterator = params.entrySet().iterator();
      while (iterator.hasNext())
      {
        Map.Entry entry = (Map.Entry)iterator.next();
        if (form.length() > 0)
          form.append('&');
        // Keys and values are both URL-encoded, and values pass through String.valueOf, so a null
        // value goes out as "null". For example, a=1 and b="x y" give a=1&b=x+y, in map order.
        form.append(URLEncoder.encode((String)entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
      }
      byte[] response = send(url, "application/x-www-form-urlencoded; charset=UTF-8", form.toString().getBytes("UTF-8"), appKey);
      return response == null ? "" : new String(response, "UTF-8");
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public static String uploadFile(String url, String filePath, Context context)
  {
    try
    {
      // The whole file is read into memory before sending; readAll closes the stream.
      InputStream in = new FileInputStream(filePath);
      byte[] response = send(url, "application/octet-stream", readAll(in), null);
      return response == null ? "" : new String(response, "UTF-8");
    }
    catch (Exception e)
    {
      return "";
    }
  }

  public static byte[] downloadBytes(String url, Context context)
  {
    // With no body the request goes out as a GET; any failure gives null.
    return send(url, null, null, null);
  }

  private static byte[] send(String url, String contentType, byte[] body, String appKey)
  {
    HttpURLConnection conn = null;
    try
    {
      conn = (HttpURLConnection)new URL(url).openConnection();
      // Allows 15 s to connect and 30 s to read; a timeout lands in the catch and yields null.
      conn.setConnectTimeout(15000);
      conn.setReadTimeout(30000);
      if (appKey != null)
        conn.setRequestProperty("appKey", appKey);
      if (body != null)
      {
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", contentType);
        OutputStream out = conn.getOutputStream();
        out.write(body);
        out.close();
      }
      // Any status other than 200, other 2xx codes included, gives null.
      if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
        return null;
      return readAll(conn.getInputStream());
    }
    catch (Exception e)
    {
      return null;
    }
    finally
    {
      // disconnect runs on success and failure alike.
      if (conn != null)
        conn.disconnect();
    }
  }

  private static byte[] readAll(InputStream in)
    throws java.io.IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int count;
    while ((count = in.read(buffer)) > 0)
      out.write(buffer, 0, count);
    in.close();
    return out.toByteArray();
  }
}
