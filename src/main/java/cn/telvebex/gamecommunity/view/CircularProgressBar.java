/*
 * Draws a ring-shaped progress arc: init creates the paint and the arc's bounds, and onDraw sweeps
 * clockwise from the top in proportion to progress over max. init must be called before the first
 * draw where max is positive and not below progress, because the paint and rectangle are only
 * created there.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class CircularProgressBar extends View {

	private Paint mPaint;
	private RectF mCircle;
	private Context mContext;
	private int mPaintStroke = 5;
	private int mMax = 0;
	private int mProgress = 0;
	private float mStart;
	private float mSweep;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public CircularProgressBar(Context context) {
		super(context);
		mContext = context;
	}

	public int getMax() {
		return mMax;
	}
	
	public int getProgress() {
		return mProgress;
	}

	public void init(int width, int height) {
		mPaint = new Paint();
		mPaintStroke = mContext.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("gc_user_level_paint_stroke"));
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mPaintStroke);
		mPaint.setColor(Color.rgb(0xff, 0x90, 0x00));
		int top = mContext.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("gc_user_level_top"));
		// The bounding box is inset by the same amount on every side of the given width and
		// height.
		mCircle = new RectF(top, top, width - top, height - top);
		// In Canvas angles, which run clockwise from the right, 270 degrees is the top of the
		// circle.
		mStart = 270f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn while max is zero or negative or progress exceeds it, which also avoids
		// dividing by zero.
		if (mMax < mProgress || mMax <= 0) {
			return;
		}
		// Example: progress 25 of max 100 gives a 90 degree sweep, a quarter ring from the top
		// round to the right side.
		mSweep = (float) mProgress / (float) mMax * 360f;
		canvas.drawArc(mCircle, mStart, mSweep, false, mPaint);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}
	
}
