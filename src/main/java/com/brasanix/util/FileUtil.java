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

  public static String getStorageDir(Context paramContext)
  {
    String str = Environment.getExternalStorageState();
    int i;
    // Only a read-write mount uses external storage; a read-only one falls back to internal files.
    if ("mounted".equals(str))
    {
      i = 1;
    }
    else
    {
      "mounted_ro".equals(str);
      i = 0;
    }
    if (i != 0)
      str = Environment.getExternalStorageDirectory().toString();
    else
      str = paramContext.getFilesDir().getAbsolutePath();
    return str;
  }

  public static boolean saveBitmap(Bitmap paramBitmap, Bitmap.CompressFormat paramCompressFormat, String paramString1, String paramString2, int paramInt)
  {
    boolean bool1 = false;
    if (paramBitmap != null)
    {
      // The file name is appended to the directory with the platform separator, and missing parent
      // directories are created first.
      File localFile = new File(paramString2 + SEPARATOR + paramString1);
      if (!localFile.getParentFile().exists())
        localFile.getParentFile().mkdirs();
      try
      {
        OutputStream localOutputStream = new FileOutputStream(localFile);
        // The quality argument is passed to compress, which ignores it for lossless formats.
        paramBitmap.compress(paramCompressFormat, paramInt, localOutputStream);
        localOutputStream.flush();
        localOutputStream.close();
        // Success is reported only if writing, flushing and closing all completed; a failed write
        // leaves the stream unclosed.
        bool1 = true;
      }
      catch (Exception localException)
      {
      }
    }
    return bool1;
  }

  public static boolean isFile(String paramString)
  {
    File localFile = new File(paramString);
    return (localFile.exists()) && (localFile.isFile());
  }

  public static boolean isDirectory(String paramString)
  {
    File localFile = new File(paramString);
    return (localFile.exists()) && (localFile.isDirectory());
  }

  public static boolean createDirectory(String paramString)
  {
    // Returns false when the directory already exists, not only on failure.
    return new File(paramString).mkdirs();
  }
}
