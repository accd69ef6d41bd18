/*
 * Receives a loaded icon bitmap, which may arrive on a loader thread, and hands it to IconUpdater
 * through the adapter's Handler. That makes the view changes run on the Handler's thread.
 * IconUpdater reads the fields kept here.
 */
package com.brasanix.share.android.activity.adapter;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.brasanix.share.model.WeiboUser;
import com.brasanix.share.android.activity.util.BitmapLoadListener;

final class SiteIconCallback implements BitmapLoadListener {

    final SiteGridAdapter adapter;

    final ImageView iconView;

    final WeiboUser site;

    final ImageView indicatorView;

    SiteIconCallback(SiteGridAdapter adapter, ImageView iconView,
            WeiboUser site,
            ImageView indicatorView) {
        this.adapter = adapter;
        this.iconView = iconView;
        this.site = site;
        this.indicatorView = indicatorView;
    }

    @Override
    public final void onBitmapLoaded(Bitmap bitmap, String url) {
        adapter.handler.post(new IconUpdater(this, bitmap, url));
    }
}
