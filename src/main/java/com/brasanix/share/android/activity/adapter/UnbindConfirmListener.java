/*
 * Dialog click listener that starts an UnbindThread, so the unbind request made through
 * WeiboRepository runs off the thread that handled the click.
 */
package com.brasanix.share.android.activity.adapter;

import android.content.DialogInterface;

final class UnbindConfirmListener implements DialogInterface.OnClickListener {
    final LongClickListener owner;

    UnbindConfirmListener(LongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        new UnbindThread(this).start();
    }
}
