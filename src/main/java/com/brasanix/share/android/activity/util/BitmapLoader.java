/*
 * Loads images by URL, keeping a file cache in the app storage directory under SHARE_DIR. The
 * URL's xgsize placeholder is swapped for the requested size. The file named by the URL's last
 * path segment is decoded if it exists; otherwise the repository loader fetches the image and
 * saves it there. If the directory cannot be created, the image is fetched without caching.
 */
package com.brasanix.share.android.activity.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasanix.util.FileUtil;

import java.io.File;

/**
 * 图片加载类，提供对本地和远程图片的加载
 */
public final class BitmapLoader {

    public static final String SHARE_DIR = File.separator + "brasanix" + File.separator
            + "share" + File.separator;

    private static BitmapLoader instance;

    private Context context;

    private BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * 获得BitmapLoader实例
     */
    public static BitmapLoader getInstance(Context context) {
        // Lazy singleton: the context from the first call is kept, and contexts passed on later
        // calls are ignored.
        if (BitmapLoader.instance == null) {
            BitmapLoader.instance = new BitmapLoader(context);
        }
        return BitmapLoader.instance;
    }

    /**
     * 加载位图
     */
    public final Bitmap loadBitmap(String url, String size) {
        Bitmap bitmap = null;

        if (url == null || size == null || url.equals("")) {
            return bitmap;
        }

        // For example, with size 320x480 a URL ending icon_xgsize.png becomes icon_320x480.png, so
        // each size gets its own cache file.
        if (url.indexOf("xgsize") >= 0) {
            url = url.replace("xgsize", size);
        }

        String appDir = FileUtil.getStorageDir(context);
        String imgDir = appDir + SHARE_DIR;

        if (!FileUtil.isDirectory(imgDir)) {
            if (!FileUtil.createDirectory(imgDir)) {
                return (new com.brasanix.repository.BitmapLoader(context)).loadBitmap(url);
            }
        }

        // Two URLs ending in the same file name share one cache file.
        String fileName = url.substring(url.lastIndexOf("/") + 1);

        if (FileUtil.isFile(imgDir + fileName)) {
            bitmap = BitmapFactory.decodeFile(imgDir + fileName);
        } else {
            bitmap = (new com.brasanix.repository.BitmapLoader(context)).loadBitmap(url);

            if (bitmap != null) {
                // Only png and jpg choose a format by extension; any other extension, or none at
                // all, is saved as PNG at quality 100.
                String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                Bitmap.CompressFormat compressFormat;
                if (ext.equalsIgnoreCase("png")) {
                    compressFormat = Bitmap.CompressFormat.PNG;
                } else if (ext.equalsIgnoreCase("jpg")) {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                } else {
                    compressFormat = Bitmap.CompressFormat.PNG;
                }

                // save bitmap to cache
                FileUtil.saveBitmap(bitmap, compressFormat, SHARE_DIR + fileName, appDir, 100);
            }
        }

        return bitmap;
    }
}
