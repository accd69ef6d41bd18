/*
 * Loads one bitmap through the shared BitmapLoader at the given size and passes it, possibly null,
 * to the callback on this same thread. It passes the URL as originally given, before any size
 * substitution. Callbacks therefore have to move UI work to another thread themselves.
 */
package com.brasanix.share.android.activity.util;

import android.content.Context;
import android.graphics.Bitmap;

final class BitmapLoadThread extends Thread {

    final Context context;

    final String url;

    final String size;

    final BitmapLoadListener callback;

    BitmapLoadThread(Context context, String url, String size, BitmapLoadListener callback) {
        this.context = context;
        this.url = url;
        this.size = size;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Bitmap b = BitmapLoader.getInstance(context).loadBitmap(url, size);
        callback.onBitmapLoaded(b, this.url);
    }
}
