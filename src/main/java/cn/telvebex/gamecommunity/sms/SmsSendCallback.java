/*
 * Broadcast receiver for the sent and delivery results of one message, with an optional timer on
 * the main looper. SmsUtils registers it, then start records the address, content and sent action
 * and arms the timer. mHeard makes the sent result and the timeout exclusive. finish cancels the
 * timer and unregisters; it runs on timeout, on a failed send and on any delivery report.
 */
package cn.telvebex.gamecommunity.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Hears the result of one message sent by SmsUtils.sendMessage: sent or not, a failed delivery
 * report, or no result within the timeout. Each outcome is reported once.
 */
public abstract class SmsSendCallback extends BroadcastReceiver {

    private final Context mContext;
    private String mAddress;
    private String mContent;
    private String mSentAction;
    /**
     * Set by whichever comes first, the sent result or the timeout; later ones are ignored.
     */
    private boolean mHeard;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTimeout = new Runnable() {
        public void run() {
            finish();
            if (!mHeard) {
                mHeard = true;
                onTimeout();
            }
        }
    };

    public SmsSendCallback(Context context) {
        mContext = context;
    }

    Context getContext() {
        return mContext;
    }

    void start(String address, String content, String sentAction, long timeout) {
        mAddress = address;
        mContent = content;
        mSentAction = sentAction;
        // A timeout of 0 or less arms no timer, so only broadcasts end the listening.
        if (timeout > 0) {
            mHandler.postDelayed(mTimeout, timeout);
        }
    }

    private void finish() {
        mHandler.removeCallbacks(mTimeout);
        try {
            // Unregistering twice throws IllegalArgumentException, which is ignored so that finish
            // may run more than once.
            mContext.unregisterReceiver(this);
        } catch (IllegalArgumentException alreadyUnregistered) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean ok = getResultCode() == Activity.RESULT_OK;
        if (mSentAction.equals(intent.getAction())) {
            if (mHeard) {
                return;
            }
            mHeard = true;
            // A successful send keeps the receiver registered so that the delivery report can
            // still arrive.
            if (ok) {
                onSendSuccess(mAddress, mContent);
            } else {
                finish();
                onSendFailure(mAddress, mContent);
            }
        } else {
            // Any other action is the delivery report. It always ends the listening, and only a
            // result other than RESULT_OK calls onDeliverFailure.
            finish();
            if (!ok) {
                onDeliverFailure(mAddress, mContent);
            }
        }
    }

    public abstract void onSendSuccess(String address, String content);

    public abstract void onSendFailure(String address, String content);

    public void onDeliverFailure(String address, String content) {
    }

    public abstract void onTimeout();
}
