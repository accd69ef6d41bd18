/*
 * Reads and writes a user's two cached site lists through the CacheManager singleton, parsing and
 * rebuilding their JSON with WeiboJsonParser. getSites overlays the user's own states onto the
 * full list. The two update methods each replace one site in one list and write the whole list
 * back.
 */
package com.brasanix.share.db;

import android.content.Context;

import com.brasanix.repository.json.WeiboJsonParser;
import com.brasanix.share.model.CacheEntry;
import com.brasanix.share.model.WeiboUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The share screen's store of a user's sites: all sites as the server last listed them, and the
 * bound sites with the state the user gave them (selected or not).
 */
public final class ShareDB
{
  private Context context;
  private int uid;

  public ShareDB(Context context, int uid)
  {
    this.context = context;
    this.uid = uid;
  }

  public int getUid()
  {
    return this.uid;
  }

  /** All sites, a bound one keeping the state the user last gave it. */
  public List getSites()
  {
    // A missing row reads as an empty list, so with nothing cached getSites returns an empty list.
    List sites = read(CacheManager.getInstance(this.context).get(this.uid));
    List boundSites = read(CacheManager.getInstance(this.context).getWeiboList(this.uid));
    for (int i = 0; i < sites.size(); i++)
    {
      WeiboUser site = (WeiboUser)sites.get(i);
      WeiboUser stored = find(boundSites, site.getId());
      // A site is only turned from 1 to 2 when the server lists it as 1 and the stored copy says
      // 2. For example, server 1 with stored 2 gives 2, while server 3 stays 3 whatever is stored.
      if ((site.getBindState() == 1) && (stored != null) && (stored.getBindState() == 2))
        site.setBindState(2);
    }
    return sites;
  }

  public void updatBindSites(WeiboUser site)
  {
    CacheEntry entry = CacheManager.getInstance(this.context).getWeiboList(this.uid);
    // The row is rewritten with language and country set to null.
    CacheManager.getInstance(this.context).saveWeiboList(this.uid, null, null, replace(read(entry), site));
  }

  public void updatAllSites(WeiboUser site)
  {
    CacheEntry entry = CacheManager.getInstance(this.context).get(this.uid);
    CacheManager.getInstance(this.context).save(this.uid, null, null, null, replace(read(entry), site));
  }

  private List read(CacheEntry entry)
  {
    return entry == null ? new ArrayList() : WeiboJsonParser.parseAccountList(this.uid, entry.getJson());
  }

  private static WeiboUser find(List sites, int siteId)
  {
    for (int i = 0; i < sites.size(); i++)
      if (((WeiboUser)sites.get(i)).getId() == siteId)
        return (WeiboUser)sites.get(i);
    return null;
  }

  private static String replace(List sites, WeiboUser site)
  {
    // When the site is absent, find gives null and remove(null) changes nothing, so the site is
    // simply appended; a replaced site moves to the end.
    sites.remove(find(sites, site.getId()));
    sites.add(site);
    return WeiboJsonParser.toJson(sites);
  }
}
