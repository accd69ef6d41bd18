/*
 * Static helpers over TelephonyManager and SubscriptionManager. isDualMode and getSubscriberId
 * take their context from GameCommunityMain's instance, and the others use the caller's. The
 * subscriber-id queries return null when the platform throws SecurityException.
 */
package cn.telvebex.gamecommunity.sms;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import cn.telvebex.gamecommunity.api.GameCommunityMain;

/**
 * SIM and subscriber queries, for one or two SIM slots. Each returns null when the platform
 * refuses or has no answer.
 */
public class TelephonyMgr {

    private static TelephonyManager manager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static boolean isDualMode() {
        // A phone count above 1 means the device has more than one SIM slot.
        return manager(GameCommunityMain.getInstance().getContext()).getPhoneCount() > 1;
    }

    public static boolean isSimcardOK(Context context) {
        // Only SIM_STATE_READY counts; absent, locked or unknown states all give false.
        return manager(context).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    public static String getIMSI(Context context) {
        try {
            return manager(context).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** The subscriber id of the SIM in slot simIndex (0 or 1). */
    public static String getSubscriberId(int simIndex) {
        Context context = GameCommunityMain.getInstance().getContext();
        try {
            // Finds the active subscription in that slot and asks a TelephonyManager bound to its
            // id. An empty slot gives null.
            SubscriptionInfo info = ((SubscriptionManager) context
                    .getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE))
                    .getActiveSubscriptionInfoForSimSlotIndex(simIndex);
            return info == null ? null
                    : manager(context).createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }
}
