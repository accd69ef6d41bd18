/*
 * File-system helpers. They pick external storage when it is mounted and otherwise the app's
 * internal files directory. They write a Bitmap as a compressed image file, creating parent
 * directories as needed, and test whether paths exist as files or directories.
 */
package com.brasanix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public final class FileUtil
{
  public static final String SEPARATOR = File.separator;

  public static String getStorageDir(Context context)
  {
    String state = Environment.getExternalStorageState();
    boolean external;
    // Only the fully mounted state counts. Read-only media falls back to internal storage.
    if (Environment.MEDIA_MOUNTED.equals(state))
    {
      external = true;
    }
    else
    {
      external = false;
    }
    String dir;
    if (external)
      dir = Environment.getExternalStorageDirectory().toString();
    else
      dir = context.getFilesDir().getAbsolutePath();
    return dir;
  }

  public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String fileName, String dir, int quality)
  {
    boolean saved = false;
    if (bitmap != null)
    {
      File file = new File(dir + SEPARATOR + fileName);
      // mkdirs' result is not checked. If it fails, opening the stream throws and the method
      // returns false.
      if (!file.getParentFile().exists())
        file.getParentFile().mkdirs();
      try
      {
        OutputStream out = new FileOutputStream(file);
        // Quality is passed to Bitmap.compress, which takes 0 to 100 and ignores it for lossless
        // PNG.
        bitmap.compress(format, quality, out);
        out.flush();
        out.close();
        // This is reached only after the stream closes without error. Any exception leaves the
        // result false.
        saved = true;
      }
      catch (Exception e)
      {
      }
    }
    return saved;
  }

  public static boolean isFile(String path)
  {
    File file = new File(path);
    return (file.exists()) && (file.isFile());
  }

  public static boolean isDirectory(String path)
  {
    File file = new File(path);
    return (file.exists()) && (file.isDirectory());
  }

  public static boolean createDirectory(String path)
  {
    // File.mkdirs also returns false when the directory already exists, so false does not by
    // itself mean failure.
    return new File(path).mkdirs();
  }
}
