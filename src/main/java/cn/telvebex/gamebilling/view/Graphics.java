/*
 * Thin drawing wrapper over an Android Canvas, a Paint and the Bitmap behind them, using anchor
 * flags to place images relative to a point. drawImage with an anchor shifts the coordinates by
 * the image size and also sets text alignment and size on the shared paint, so anchors affect
 * later text drawn with it. setColor, fillRect and drawImage all share that paint, while
 * outlinePaint is a stroke-style copy made once at construction.
 */
package cn.telvebex.gamebilling.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Region;

public class Graphics {
    
    /**
     * 虚线轮廓
     */
    public final static int DOTTED = 1;
    /**
     * 实线轮廓
     */
    public final static int SOLID = 2;
    /**
     * 基线
     */
    public final static int BASELINE = 1;
    /**
     * 底部基准点
     */
    public final static int BOTTOM = 2;
    /**
     * 左边基准点
     */
    public final static int LEFT = 4;
    /**
     * 右边基准点
     */
    public final static int RIGHT = 8;
    /**
     * 顶部基准点
     */
    public final static int TOP = 16;
    /**
     * 垂直方向中心基准点
     */
    public final static int VCENTER = 32;
    /**
     * 水平方向中心基准点
     */
    public final static int HCENTER = 64;
    /**
     * Copy of the paint as it was at construction, with stroke style; later setColor calls change
     * only paint, not this copy.
     */
    Paint outlinePaint;
    private Canvas canvas;
    private Paint paint;
    private Bitmap bitmap;

    /**
     * 创建绘图类
     * 
     * @param bitmap 位图图片实例
     */
    public Graphics(Bitmap bitmap) {
        this(new Canvas(bitmap), bitmap);
    }

    /**
     * setFont must run first, because it creates the paint that outlinePaint is copied from a few
     * lines below. canvas.save() stores the canvas state as it was when this object was built.
     */
    public Graphics(Canvas canvas, Bitmap bitmap) {
        setFont();
        this.canvas = canvas;
        this.bitmap = bitmap;
        canvas.save();
        outlinePaint = new Paint(paint);
        outlinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 在指定的位置绘制图像
     * 
     * @param image 图像
     * @param x 绘制的x坐标
     * @param y 绘制的y坐标
     */
    public void drawImage(Bitmap image, int x, int y) {
        canvas.drawBitmap(image, x, y, paint);
    }

    /**
     * 在指定的位置，用指定的格式绘制图像
     * 
     * @param image 图像
     * @param x 绘制的x坐标
     * @param y 绘制的y坐标
     * @param anchor 绘图参考点
     */
    public void drawImage(Bitmap image, int x, int y, int anchor) {
        // Horizontal centering wins over RIGHT, and vertical centering wins over BOTTOM; LEFT and
        // TOP need no shift. Example: a 100x40 image drawn at (200,100) with HCENTER|VCENTER
        // starts at (150,80), and with RIGHT|BOTTOM it starts at (100,60).
        setAlign(anchor);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= image.getWidth() / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= image.getWidth();
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= image.getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= image.getHeight();
        }
        drawImage(image, x, y);
    }

    /**
     * 在指定的位置，用指定的格式绘制图像
     * 
     * @param image 图像
     * @param x 绘制的x坐标
     * @param y 绘制的y坐标
     * @param anchor 绘图参考点
     */
    public void drawImage(Image image, int x, int y, int anchor) {
        // A missing Image or bitmap is skipped silently. The anchor point, not the shifted
        // top-left corner, is what gets recorded in the Image's x and y.
        if (image == null || image.getBitmap() == null) {
            return;
        }

        setAlign(anchor);
        image.setX(x);
        image.setY(y);
        drawImage(image.getBitmap(), x, y, anchor);
    }

    /**
     * 绘制指定矩形的色彩填充
     * 
     * @param x 绘制矩形的x坐标
     * @param y 绘制矩形的y坐标
     * @param width 矩形的宽度
     * @param height 矩形的高度
     */
    public void fillRect(int x, int y, int width, int height) {
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setAlign(int align) {
        // Only exact flag values change the paint: LEFT, LEFT|TOP, LEFT|BOTTOM, RIGHT, RIGHT|TOP,
        // HCENTER or HCENTER|TOP. Any other value, such as RIGHT|BOTTOM or HCENTER|VCENTER, leaves
        // alignment and size as they were. Each matching case also sets the text size to 22.
        if(Graphics.LEFT == align || (Graphics.LEFT | Graphics.TOP) == align || (Graphics.LEFT | Graphics.BOTTOM) == align) {
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setTextSize(22);
        } else if (Graphics.RIGHT == align || (Graphics.RIGHT | Graphics.TOP) == align) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(22);
        } else if (Graphics.HCENTER == align || (Graphics.HCENTER | Graphics.TOP) == align) {
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(22);
        }
    }

    /**
     * 设置绘制区域的裁剪
     * 
     * @param x 剪辑矩形的x坐标
     * @param y 剪辑矩形的y坐标
     * @param width 剪辑矩形的宽度
     * @param height 剪辑矩形的高度
     */
    public void setClip(int x, int y, int width, int height) {
        canvas.clipRect(x, y, x + width, y + height, Region.Op.REPLACE);
    }

    /**
     * 设置绘制颜色，始终不透明
     * 
     * @param rgbcolor 红-绿-蓝颜色值
     */
    public void setColor(int rgbcolor) {
        // The top byte is forced to 0xFF, so any alpha in rgbcolor is overwritten; for example,
        // 0x00FF00 becomes 0xFF00FF00, opaque green.
        paint.setColor(0xFF000000 | rgbcolor);
    }

    /**
     * 重置为新的画笔
     */
    public void setFont() {
        // Replacing the paint discards the earlier color, alignment and text size; outlinePaint is
        // not rebuilt.
        paint = new Paint();
    }

}
