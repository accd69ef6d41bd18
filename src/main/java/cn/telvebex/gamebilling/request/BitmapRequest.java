/*
 * Turns a successful download's raw bytes into a Bitmap and passes it to onSuccess(Bitmap), an
 * empty hook that subclasses override.
 */
package cn.telvebex.gamebilling.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapRequest extends DownloadRequest
{

    public void onSuccess(Bitmap bitmap)
    {

    }

    protected void onSuccess(byte[] responseBody)
    {
        // decodeByteArray returns null for bytes it can't decode, so the hook may receive null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
        onSuccess(bitmap);
    }

}
