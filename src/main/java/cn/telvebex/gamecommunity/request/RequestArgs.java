/*
 * Ordered name/value pairs for one request; put replaces a value in place, so a name keeps its
 * first position.
 */
package cn.telvebex.gamecommunity.request;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * The named arguments of one request, in the order they were put.
 */
public class RequestArgs {

  private final List<NameValuePair> mArgs = new ArrayList<NameValuePair>();

  /**
   * A second value under the same name replaces the first.
   */
  public void put(String name, String value) {
    // Linear scan by exact name. Example: put a=1, b=2, then a=3 leaves the list as a=3, b=2.
    for (int i = 0; i < mArgs.size(); i++) {
      if (mArgs.get(i).getName().equals(name)) {
        mArgs.set(i, new BasicNameValuePair(name, value));
        return;
      }
    }
    mArgs.add(new BasicNameValuePair(name, value));
  }

  public String getValue(String name) {
    for (NameValuePair pair : mArgs) {
      if (pair.getName().equals(name)) {
        return pair.getValue();
      }
    }
    return null;
  }

  /**
   * Returns the live list, so changes made by callers change these arguments.
   */
  public List<NameValuePair> getArgs() {
    return mArgs;
  }

  /**
   * The arguments as a URL query, or null when there are none.
   */
  public String getArgString() {
    // Values are form-encoded in UTF-8. No arguments give null rather than an empty string.
    return mArgs.isEmpty() ? null : URLEncodedUtils.format(mArgs, HTTP.UTF_8);
  }
}
