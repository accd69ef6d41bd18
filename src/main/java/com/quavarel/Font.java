/*
 * Renders single characters with one Paint into raw pixel buffers whose sides are rounded up to
 * powers of two. Without effects, a glyph is drawn white into an 8-bit alpha bitmap, one byte per
 * pixel. With effects, it is drawn once per effect, in insertion order with that effect's color
 * and offset, into a 32-bit bitmap, four bytes per pixel.
 */
package com.quavarel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

class Font {
	Vector<Effect> effects = new Vector<Effect>();
	Paint paint = new Paint();
	/**
	 * FontManager's cache key (name plus size), set when it adds the font.
	 */
	int hashcode;
	int height;

	/**
	 * Only a -Bold suffix on the name matters; the face is always monospace. Height is the ceiling
	 * of descent minus ascent.
	 */
	public Font(String TypeName, int Size) {
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.create("monospace",
				(TypeName.endsWith("-Bold") ? Typeface.BOLD : Typeface.NORMAL)));
		paint.setTextSize(Size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		height = (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * Rounds up by smearing the highest set bit into every lower bit and adding one: 20 becomes
	 * 31, then 32. 16 is returned unchanged, and 0 gives 1.
	 */
	public static int Power_of_two(int num) {
		if (num > 0 && (num & (num - 1)) == 0) {
			return num;
		} else {
			num |= (num >> 1);
			num |= (num >> 2);
			num |= (num >> 4);
			num |= (num >> 8);
			num |= (num >> 16);
			num += 1;
			return num;
		}
	}


	/**
	 * size receives the advance width and line height, not the padded bitmap size. The returned
	 * buffer covers the whole padded bitmap.
	 */
	public byte[] GetCharImage(char ch, int[] size) {
		char[] str = { ch };
		int int_adv = (int) Math.ceil(paint.measureText(str, 0, 1));
		size[0] = int_adv;
		size[1] = height;
		byte[] buff;
		Bitmap image;
		int effectCount = effects.size();
		if (effectCount == 0) {
			image = Bitmap.createBitmap(Power_of_two(int_adv),
					Power_of_two(height), Bitmap.Config.ALPHA_8);
		} else {
			image = Bitmap.createBitmap(Power_of_two(int_adv),
					Power_of_two(height), Bitmap.Config.ARGB_8888);
		}
		image.eraseColor(0);
		Canvas pCanvas = new Canvas(image);
		if (effectCount == 0) {
			paint.setColor(Color.WHITE);
			pCanvas.drawText(str, 0, 1, 0, -paint.getFontMetrics().ascent,
					paint);
			buff = new byte[image.getWidth() * image.getHeight()];
		} else {
			for (int i = 0; i < effectCount; i++) {
				Effect e = effects.elementAt(i);
				paint.setColor(e.color);
				pCanvas.drawText(str, 0, 1, e.offsetX, -paint.getFontMetrics().ascent + e.offsetY, paint);
			}
			buff = new byte[image.getWidth() * image.getHeight() * 4];
		}
		ByteBuffer buf = ByteBuffer.wrap(buff);
		buf.order(ByteOrder.nativeOrder());
		image.copyPixelsToBuffer(buf);
		image.recycle();
		return buff;
	}

	public void addEffect(int offsetX, int offsetY, int color) {
		Effect e = new Effect();
		e.offsetX = offsetX;
		e.offsetY = offsetY;
		e.color = color;
		effects.add(e);
	}

}
