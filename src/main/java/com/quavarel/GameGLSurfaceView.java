/*
 * A GLSurfaceView that registers itself with OpenGLManager, renders through the shared GameRender
 * instance and forwards every touch to OpenGLManager.
 */
package com.quavarel;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GameGLSurfaceView extends GLSurfaceView {

	public GameGLSurfaceView(Context context) {
		super(context);
		initView(context);
	}

	public GameGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void initView(Context context) {
		OpenGLManager.GetInstance().SetGLSurfaceView(this);
		this.setFocusableInTouchMode(true);
		this.setFocusable(true);
		setRenderer(GameRender.GetInstance());
	}

	/**
	 * Only the native pause hook runs here; the superclass onPause is not called.
	 */
	@Override
	public void onPause() {
		GameRender.nativeOnPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GameRender.nativeOnResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return OpenGLManager.GetInstance().onTouchEvent(event);
	}

}
