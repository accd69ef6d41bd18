/*
 * Orders name-value pairs by name and then by value, using String.compareTo.
 */
package cn.telvebex.gamecommunity.request;

import java.util.Comparator;

import org.apache.http.NameValuePair;

class NVPComparator implements Comparator<NameValuePair> {

  @Override
  public int compare(NameValuePair object1, NameValuePair object2) {
    final int keySort = object1.getName().compareTo(object2.getName());
    // The comparison is lexical, so ("a","10") sorts before ("a","2").
    return keySort == 0 ? object1.getValue().compareTo(object2.getValue()) : keySort;
  }
}
