/*
 * Draws its image clipped to a rounded rectangle that covers the whole view.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

public class RoundImageView extends ImageView{
	
	public RoundImageView(Context context){
		super(context);
	}
	
	public RoundImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public RoundImageView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	@Override
	public void onDraw(Canvas canvas){
		Path clipPath = new Path();
		
		int w = this.getWidth();
		int h = this.getHeight();
		
		//根据设备dpi确定圆角
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)this.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The corner radius is 10 dp in pixels: density 1.5 gives 15 px, and 2.75 gives 27.5,
		// rounded to 28. The context must be an Activity, or the cast fails.
		int px2 = Math.round(10 * metrics.density);
		
		clipPath.addRoundRect(new RectF(0, 0, w, h), px2, px2, Path.Direction.CCW);
		// The clip is set before super.onDraw, so the image is drawn only inside the rounded path.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}
}
