/*
 * Wraps a Bitmap decoded from the app's assets, scales it once at creation by
 * OpeningAnimation.sRatio, and records the x and y where Graphics last anchored it. The static
 * createImage methods strip a leading "/" from the asset name, open the asset and decode it. The
 * one-argument path form relies on the static context field.
 */
package cn.telvebex.gamebilling.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Image {
    
    public static Context context = null;// 使用createImage(String)前必须设置，否则不能获取到图片
    private Bitmap mBitmap;
    private int mX;
    private int mY;

    protected Image(Bitmap bitmap) {
        create(bitmap);
    }

    /**
     * Scaled sizes are truncated to int: with sRatio 1.5, a 101x40 source becomes 151x60. The
     * source bitmap is not recycled here.
     */
    private void create(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // scale the picture.
        mBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * OpeningAnimation.sRatio),
                (int) (height * OpeningAnimation.sRatio), true);
    }

    /**
     * 从assets文件夹读取图片
     * @param context 需要从context获取图片
     * @param imageName 名称，如果是以“/”开头，就需要去除，不然找不到
     * @return 图片，无法解码时为null
     * @throws IOException
     */
    public static Image createImage(Context context, String imageName) throws IOException {
        // For example, "/img/a.png" becomes "img/a.png", because asset names are opened relative
        // to the assets folder.
        if(imageName.startsWith("/")) {
            imageName = imageName.substring(1,imageName.length());
        }
        InputStream is = context.getAssets().open(imageName);
        return createImage(is);
    }

    public static Image createImage(Context context, String imageName, float density) throws IOException {
        if(imageName.startsWith("/")) {
            imageName = imageName.substring(1,imageName.length());
        }
        InputStream is = context.getAssets().open(imageName);
        return createImage(is);
    }

    /**
     * A stream that BitmapFactory cannot decode yields null rather than an exception.
     */
    public static Image createImage(InputStream is) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        if (bitmap != null) {
            return new Image(bitmap);
        }
        return null;
    }

    public static Image createImage(String path) throws IOException {
        if(path.startsWith("/")) {
            path = path.substring(1,path.length());
        }
        InputStream is = context.getAssets().open(path);
        return createImage(is);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * getWidth and getHeight report the scaled size, and both throw a NullPointerException once
     * recycle has cleared mBitmap.
     */
    public int getHeight() {
        return mBitmap.getHeight();
    }

    public Bitmap getScaledBitmap() {
        int w = this.getWidth();
        int h = this.getHeight();

        Bitmap bp = Bitmap.createScaledBitmap(mBitmap, w * 1, h * 1, true);
        return bp;
    }

    public int getWidth() {
        return mBitmap.getWidth();
    }

    public int getX() {
        return mX;
    }

    public int getY() {
        return mY;
    }

    /**
     * After recycle, getBitmap returns null, so Graphics.drawImage(Image, ...) skips this image.
     */
    public void recycle() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mBitmap = null;
    }

    public void setX(int x) {
        mX = x;
    }

    public void setY(int y) {
        mY = y;
    }

}
