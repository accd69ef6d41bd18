/*
 * Keeps a static map from URI to a SoftReference to a bitmap and loads icons for listeners. load
 * answers at once, on the caller's thread, for an empty URI (with a null bitmap) or for a live
 * cached bitmap. Otherwise it runs a BitmapLoadThread on the shared cached pool, and the listener
 * is called later on a pool thread.
 */
package com.brasanix.share.android.activity.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BitmapCache {

    private static HashMap cache;

    public static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * 加载位图, 如果已经在缓存中，则从缓存读取，
     * 否则弹出一个线程来进行发进行位图的加载
     */
    public static void load(String uri, Context context, BitmapLoadListener listener) {

        Bitmap bitmap = null;

        if (uri == null || "".equals(uri)) {
            listener.onBitmapLoaded(null, uri);
            return;
        }

        if (cache == null) cache = new HashMap();

        if (cache.containsKey(uri)) {
            // The soft reference may have been cleared under memory pressure, or the bitmap
            // recycled by recycleBitmaps; either case falls through to a reload.
            bitmap = ((SoftReference<Bitmap>) cache.get(uri)).get();
            if (bitmap != null && !bitmap.isRecycled()) {
                listener.onBitmapLoaded(bitmap, uri);
                return;
            }
        }

        Thread thread = new BitmapLoadThread(context, uri, "320x480", listener);
        // The Thread is passed to execute as a plain Runnable, so a pool thread calls its run
        // method and the thread object itself is never started.
        executor.execute(thread);

        if (cache == null) cache = new HashMap();

        if (bitmap != null) {
            cache.put(uri, new SoftReference<Bitmap>(bitmap));
        }
    }

    /**
     * 回收图片
     * 
     * @param uriList 要回收的图片URI列表
     */
    public static void recycleBitmaps(List uriList) {
        Iterator iterator = uriList.iterator();
        while (iterator.hasNext()) {
            String uri = (String) iterator.next();
            SoftReference reference = (SoftReference) cache.get(uri);
            if (reference == null) continue;
            Bitmap bitmap = (Bitmap) reference.get();
            if (bitmap == null) continue;

            if (!bitmap.isRecycled()) bitmap.recycle();
            cache.remove(uri);
        }
    }
}
