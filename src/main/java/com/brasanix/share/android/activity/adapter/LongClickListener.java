/*
 * Handles a long press on one grid cell. For a site in state 1 or 2 it opens a confirm dialog
 * whose buttons get UnbindConfirmListener and CancelDialogListener. Both are handed this listener,
 * so they can reach the adapter, the site, the activity and the cell's two image views.
 */
package com.brasanix.share.android.activity.adapter;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;

import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.share.android.activity.util.ResourceUtil;
import com.brasanix.share.model.WeiboUser;

/**
 * A long press on a bound site asks whether to unbind it.
 */
final class LongClickListener implements View.OnLongClickListener {
    final SiteGridAdapter adapter;

    final WeiboUser site;

    final MCShareAppActivity activity;

    final ImageView iconView;

    final ImageView indicatorView;

    LongClickListener(SiteGridAdapter adapter, WeiboUser site, MCShareAppActivity activity, ImageView iconView, ImageView indicatorView) {
        this.adapter = adapter;
        this.site = site;
        this.activity = activity;
        this.iconView = iconView;
        this.indicatorView = indicatorView;
    }

    @Override
    public final boolean onLongClick(View v) {
        // State 3 or any other value returns false, so the press is not consumed and no dialog
        // opens.
        if (site.getBindState() != 1 && site.getBindState() != 2) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(ResourceUtil.getIdentifier(activity, "string", "mc_share_unbind"))
                .setMessage(ResourceUtil.getIdentifier(activity, "string", "mc_share_unbind_tips"))
                .setPositiveButton(ResourceUtil.getIdentifier(activity, "string", "mc_share_confirm"), new UnbindConfirmListener(this))
                .setNegativeButton(ResourceUtil.getIdentifier(activity, "string", "mc_share_cancel"), new CancelDialogListener(this))
                .show();
        // Returning true consumes the press, so no click follows it.
        return true;
    }
}
