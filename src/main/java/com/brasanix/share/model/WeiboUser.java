package com.brasanix.share.model;

/**
 * A share site (or friend) of the share server. State: 1 bound and selected, 2 bound and not
 * selected, 3 not bound.
 */
public class WeiboUser
{
  private int id;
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

  public void setId(int paramInt)
  {
    this.id = paramInt;
  }

  public int getUserId()
  {
    return this.userId;
  }

  public void setUserId(int paramInt)
  {
    this.userId = paramInt;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String paramString)
  {
    this.name = paramString;
  }

  public String getIcon()
  {
    return this.icon;
  }

  public void setIcon(String paramString)
  {
    this.icon = paramString;
  }

  public String getIconUrl()
  {
    return this.icon;
  }

  public String getBindUrl()
  {
    return this.bindUrl;
  }

  public void setBindUrl(String paramString)
  {
    this.bindUrl = paramString;
  }

  public void setSmsUrl(String paramString)
  {
    this.smsUrl = paramString;
  }

  public int getState()
  {
    return this.state;
  }

  public void setState(int paramInt)
  {
    this.state = paramInt;
  }

  public int getBindState()
  {
    return this.state;
  }

  public void setBindState(int paramInt)
  {
    this.state = paramInt;
  }
}
