/*
 * Callback that receives a loaded bitmap, possibly null, together with the URL it was requested
 * for.
 */
package com.brasanix.share.android.activity.util;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
    void onBitmapLoaded(Bitmap b, String url);
}
