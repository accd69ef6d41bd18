/*
 * Dialog click listener whose click handler does nothing, so choosing this button takes no action
 * beyond what the dialog itself does.
 */
package com.brasanix.share.android.activity.adapter;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final LongClickListener owner;

    CancelDialogListener(LongClickListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) { }
}
