/*
 * Extends GLSurfaceView so the renderer also learns when its surface goes away. setRenderer keeps
 * its own reference, and surfaceDestroyed calls onSurfaceLost after the base class has handled the
 * loss.
 */
package com.quavarel;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * GLSurfaceView whose renderer is also told when its surface is lost.
 */
public class GLSurfaceView21 extends GLSurfaceView {

	public interface Renderer extends GLSurfaceView.Renderer {
		void onSurfaceLost();
	}

	private Renderer renderer;

	public GLSurfaceView21(Context context) {
		super(context);
	}

	public GLSurfaceView21(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This overloads rather than overrides the base setRenderer, and only this overload stores the
	 * renderer. A renderer set through a base-typed reference never gets onSurfaceLost.
	 */
	public void setRenderer(Renderer renderer) {
		this.renderer = renderer;
		super.setRenderer(renderer);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		if (renderer != null) {
			renderer.onSurfaceLost();
		}
	}
}
