/*
 * Downloads an image's bytes through HttpClient using the stored Context and decodes them into a
 * Bitmap, returning null when no bytes arrive.
 */
package com.brasanix.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasanix.share.net.HttpClient;
import com.brasanix.share.service.BitmapSource;

public final class BitmapLoader implements BitmapSource
{
  private Context context;

  public BitmapLoader(Context context)
  {
    this.context = context;
  }

  @Override
  public final Bitmap loadBitmap(String url)
  {
    Bitmap bitmap = null;
    byte[] bytes = HttpClient.downloadBytes(url, this.context);
    if (bytes != null)
    {
      BitmapFactory.Options options = new BitmapFactory.Options();
      // A sample size of 1 decodes at full resolution, with no downscaling.
      options.inSampleSize = 1;
      bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
    // Null when the download gave nothing or BitmapFactory could not decode the bytes.
    return bitmap;
  }
}
