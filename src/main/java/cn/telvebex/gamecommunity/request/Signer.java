/*
 * Holds the app key and secret. sign concatenates path, method, time and the form-encoded sorted
 * arguments with "+", computes an HMAC keyed with the UTF-8 secret, and returns the MAC in Base64;
 * getKey exposes the key.
 */
package cn.telvebex.gamecommunity.request;

import android.util.Base64;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.protocol.HTTP;

/**
 * Signs a request with the app secret: HMAC-SHA1 over path, method, time and the sorted
 * arguments, in Base64.
 */
public class Signer {

  private final String mKey;
  private final String mSecret;

  public Signer(String key, String secret) {
    mKey = key;
    mSecret = secret;
  }

  public String getKey() {
    return mKey;
  }

  public String sign(String path, String method, long secondsSinceEpoch, RequestArgs args) {
    // Sorts a copy, so the request's own argument order is left untouched; NVPComparator decides
    // the order.
    List<NameValuePair> sorted = new ArrayList<NameValuePair>(args.getArgs());
    Collections.sort(sorted, new NVPComparator());
    // Example: path /users, method GET, time 100 and, after sorting, a=1 and b=2 give
    // "/users+GET+100+a=1&b=2".
    String base = path + "+" + method + "+" + secondsSinceEpoch + "+"
        + URLEncodedUtils.format(sorted, HTTP.UTF_8);
    try {
      Mac mac = Mac.getInstance("HmacSHA1");
      mac.init(new SecretKeySpec(mSecret.getBytes(HTTP.UTF_8), "HmacSHA1"));
      // NO_WRAP keeps the Base64 text on one line with no trailing newline.
      return Base64.encodeToString(mac.doFinal(base.getBytes(HTTP.UTF_8)), Base64.NO_WRAP);
    } catch (Exception e) {
      // Any failure while computing the MAC yields null instead of an exception.
      return null;
    }
  }
}
