package com.brasanix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceInfo
{
  public static String getImsi(Context paramContext)
  {
    String str = ((TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    return str == null ? "" : str;
  }

  public static String getImei(Context paramContext)
  {
    String str = ((TelephonyManager)paramContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    return str == null ? "" : str;
  }
}
