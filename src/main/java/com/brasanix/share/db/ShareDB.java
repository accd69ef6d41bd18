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

  public ShareDB(Context paramContext, int paramInt)
  {
    this.context = paramContext;
    this.uid = paramInt;
  }

  public int getUid()
  {
    return this.uid;
  }

  /** All sites, a bound one keeping the state the user last gave it. */
  public List getSites()
  {
    List localList = read(CacheManager.getInstance(this.context).get(this.uid));
    List localBound = read(CacheManager.getInstance(this.context).getWeiboList(this.uid));
    for (int i = 0; i < localList.size(); i++)
    {
      WeiboUser localWeiboUser = (WeiboUser)localList.get(i);
      WeiboUser localStored = find(localBound, localWeiboUser.getId());
      if ((localWeiboUser.getBindState() == 1) && (localStored != null) && (localStored.getBindState() == 2))
        localWeiboUser.setBindState(2);
    }
    return localList;
  }

  public void updatBindSites(WeiboUser paramWeiboUser)
  {
    CacheEntry localCacheEntry = CacheManager.getInstance(this.context).getWeiboList(this.uid);
    CacheManager.getInstance(this.context).saveWeiboList(this.uid, null, null, replace(read(localCacheEntry), paramWeiboUser));
  }

  public void updatAllSites(WeiboUser paramWeiboUser)
  {
    CacheEntry localCacheEntry = CacheManager.getInstance(this.context).get(this.uid);
    CacheManager.getInstance(this.context).save(this.uid, null, null, null, replace(read(localCacheEntry), paramWeiboUser));
  }

  private List read(CacheEntry paramCacheEntry)
  {
    return paramCacheEntry == null ? new ArrayList() : WeiboJsonParser.parseAccountList(this.uid, paramCacheEntry.getJson());
  }

  private static WeiboUser find(List paramList, int paramInt)
  {
    for (int i = 0; i < paramList.size(); i++)
      if (((WeiboUser)paramList.get(i)).getId() == paramInt)
        return (WeiboUser)paramList.get(i);
    return null;
  }

  private static String replace(List paramList, WeiboUser paramWeiboUser)
  {
    paramList.remove(find(paramList, paramWeiboUser.getId()));
    paramList.add(paramWeiboUser);
    return WeiboJsonParser.toJson(paramList);
  }
}
