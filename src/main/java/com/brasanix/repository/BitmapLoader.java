package com.brasanix.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasanix.share.net.HttpClient;
import com.brasanix.share.service.BitmapSource;

public final class BitmapLoader implements BitmapSource
{
  private Context context;

  public BitmapLoader(Context paramContext)
  {
    this.context = paramContext;
  }

  @Override
  public final Bitmap loadBitmap(String paramString)
  {
    Bitmap localBitmap = null;
    // A null download skips decoding, so the caller gets null rather than an exception.
    byte[] arrayOfByte = HttpClient.downloadBytes(paramString, this.context);
    if (arrayOfByte != null)
    {
      BitmapFactory.Options localOptions = new BitmapFactory.Options();
      // A sample size of 1 decodes at full resolution with no downscaling.
      localOptions.inSampleSize = 1;
      localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length, localOptions);
    }
    return localBitmap;
  }
}
