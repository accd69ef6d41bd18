/*
 * Holds one cached row's JSON text as read from, or written to, the cache table.
 */
package com.brasanix.share.model;

/**
 * One cached site list of a user, as CacheManager stores it.
 */
public class CacheEntry
{
  private String json;

  public CacheEntry(String json)
  {
    this.json = json;
  }

  public String getJson()
  {
    return this.json;
  }
}
