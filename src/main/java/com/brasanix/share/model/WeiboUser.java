/*
 * Plain holder for one site or friend as parsed from the server's JSON. The state and bind state
 * are the same field under two pairs of accessors, and getIconUrl returns the same value as
 * getIcon.
 */
package com.brasanix.share.model;

/**
 * A share site (or friend) of the share server. State: 1 bound and selected, 2 bound and not
 * selected, 3 not bound.
 */
public class WeiboUser
{
  private int id;
  /**
   * The share screen reads this from the first friend entry and uses it as the uid for all later
   * calls.
   */
  private int userId;
  private String name;
  private String icon;
  private String bindUrl;
  private String smsUrl;
  private int state;

  public int getId()
  {
    return this.id;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public int getUserId()
  {
    return this.userId;
  }

  public void setUserId(int userId)
  {
    this.userId = userId;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getIcon()
  {
    return this.icon;
  }

  public void setIcon(String icon)
  {
    this.icon = icon;
  }

  public String getIconUrl()
  {
    return this.icon;
  }

  public String getBindUrl()
  {
    return this.bindUrl;
  }

  public void setBindUrl(String bindUrl)
  {
    this.bindUrl = bindUrl;
  }

  public void setSmsUrl(String smsUrl)
  {
    this.smsUrl = smsUrl;
  }

  public int getState()
  {
    return this.state;
  }

  public void setState(int state)
  {
    this.state = state;
  }

  public int getBindState()
  {
    return this.state;
  }

  public void setBindState(int state)
  {
    this.state = state;
  }
}
