/*
 * Sends one text message whose sent and delivery broadcasts are unique to that send, so each
 * SmsSendCallback hears only its own message.
 */
package cn.telvebex.gamecommunity.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

/**
 * Sends text messages through the platform's SmsManager.
 */
public class SmsUtils {

    private static final String ACTION_SENT = "cn.telvebex.gamecommunity.SMS_SENT.";
    private static final String ACTION_DELIVERED = "cn.telvebex.gamecommunity.SMS_DELIVERED.";
    private static int sCount;

    /**
     * Sends body to the number "to"; callback hears the result, or onTimeout after timeout ms
     * (0: no timeout).
     */
    public static void sendMessage(Context context, String to, String body, SmsSendCallback callback, long timeout) {
        // The counter gives each send its own action suffix and PendingIntent request code. For
        // example, the third send uses actions ending in ".3" and request code 3.
        int n = ++sCount;
        String sent = ACTION_SENT + n;
        String delivered = ACTION_DELIVERED + n;
        IntentFilter filter = new IntentFilter(sent);
        filter.addAction(delivered);
        // The receiver is registered before the message goes out, so no result broadcast can
        // arrive unheard.
        callback.getContext().registerReceiver(callback, filter);
        callback.start(to, body, sent, timeout);
        // FLAG_ONE_SHOT lets each PendingIntent fire once; FLAG_IMMUTABLE stops other senders from
        // filling in its intent.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        // setPackage limits the broadcast to this app's own package.
        PendingIntent sentIntent = PendingIntent.getBroadcast(context, n,
                new Intent(sent).setPackage(context.getPackageName()), flags);
        PendingIntent deliveredIntent = PendingIntent.getBroadcast(context, n,
                new Intent(delivered).setPackage(context.getPackageName()), flags);
        SmsManager.getDefault().sendTextMessage(to, null, body, sentIntent, deliveredIntent);
    }
}
