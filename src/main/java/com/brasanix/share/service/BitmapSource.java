/*
 * Contract for turning an image url into a Bitmap.
 */
package com.brasanix.share.service;

import android.graphics.Bitmap;

public interface BitmapSource
{
  Bitmap loadBitmap(String url);
}
