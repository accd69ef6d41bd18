/*
 * Applies a loaded site icon to its grid button on the thread that runs it, then refreshes the
 * bind-state indicator. SiteIconCallback posts it through the adapter's Handler. If the bitmap was
 * recycled, it shows the default drawable and starts a thread that reloads the image at 320x480.
 * That thread posts a fresh IconUpdater to the icon view, so the same checks run again on the new
 * bitmap.
 */
package com.brasanix.share.android.activity.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.brasanix.share.android.activity.util.BitmapLoader;
import com.brasanix.share.android.activity.util.ResourceUtil;

final class IconUpdater implements Runnable {

    final SiteIconCallback holder;

    final Bitmap bitmap;

    final String url;

    IconUpdater(SiteIconCallback holder, Bitmap bitmap, String url) {
        this.holder = holder;
        this.bitmap = bitmap;
        this.url = url;
    }

    @Override
    public final void run() {
        if (bitmap != null) {
            // A recycled bitmap cannot be drawn, so the default is shown while it is loaded again
            // from the disk cache or network on a background thread.
            if (bitmap.isRecycled()) {
                holder.iconView.setBackgroundResource(ResourceUtil.getIdentifier(
                        holder.adapter.context, "drawable", "mc_share_to_default"));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BitmapLoader bitmapLoader = BitmapLoader.getInstance(holder.adapter.context);
                        Bitmap b = bitmapLoader.loadBitmap(url, "320x480");
                        holder.iconView.post(new IconUpdater(holder, b, url));
                    }
                }).start();

            } else {
                this.holder.iconView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } else {
            // A null bitmap, which comes from an empty URL or a load that produced nothing, falls
            // back to the default share drawable.
            this.holder.iconView.setBackgroundResource(ResourceUtil.getIdentifier(
                    holder.adapter.context, "drawable", "mc_share_to_default"));
        }
        
        // Runs in every branch after the background is set, because updateIndicator changes the
        // alpha of whatever background drawable is current.
        SiteGridAdapter.updateIndicator(holder.site, this.holder.iconView, holder.indicatorView);
    }
}
