/*
 * Performs the same setup as GameGLSurfaceView on top of GLSurfaceView21. It registers with
 * OpenGLManager, renders through the GameRender instance and forwards touches. Unlike
 * GameGLSurfaceView, its onPause also calls the superclass.
 */
package com.quavarel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GameGLSurfaceView21 extends GLSurfaceView21 {

	public GameGLSurfaceView21(Context context) {
		super(context);
		initView(context);
	}

	public GameGLSurfaceView21(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void initView(Context context) {
		OpenGLManager.GetInstance().SetGLSurfaceView(this);
		this.setFocusableInTouchMode(true);
		this.setFocusable(true);
		setRenderer(GameRender.GetInstance());
	}
    
	  @Override
	    protected void onLayout(boolean changed, int left, int top, int right,
	            int bottom) {
	        // always lay out from the top-left corner
	        changed = false;
	        // changed is forced to false as well, so the superclass always sees an unchanged
	        // layout at origin 0,0 with the original right and bottom.
	        left = 0;
	        top = 0;
	        super.onLayout(changed, left, top, right, bottom);
	    }

	@Override
	public void onPause() {
		super.onPause();
		GameRender.nativeOnPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GameRender.nativeOnResume();
		this.invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return OpenGLManager.GetInstance().onTouchEvent(event);
	}


}
