/*
 * Decodes a downloaded body into a Bitmap and passes it to onSuccess(Bitmap), which does nothing
 * unless it is overridden.
 */
package cn.telvebex.gamecommunity.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapRequest extends DownloadRequest {

  public void onSuccess(Bitmap icon) {
  }

  protected void onSuccess(byte[] binaryData) {
    // BitmapFactory returns null for bytes it cannot decode, and that null is passed on as it is.
    Bitmap icon = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
    onSuccess(icon);
  }
}
