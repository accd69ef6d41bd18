/*
 * Reads the SIM subscriber id and the device id from TelephonyManager, giving "" in place of null.
 */
package com.brasanix.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class DeviceInfo
{
  public static String getImsi(Context context)
  {
    // The platform refuses this call with a SecurityException unless the app holds the phone-state
    // permission.
    String imsi = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
    return imsi == null ? "" : imsi;
  }

  public static String getImei(Context context)
  {
    String imei = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    return imei == null ? "" : imei;
  }
}
