/*
 * Process-wide holder of the GL view. Touches and fling gestures become native engine calls that
 * queueEvent runs on the GL thread, and OnResume forwards to the view. SetGLSurfaceView must come
 * before onTouchEvent, because the gesture detector is only made there.
 */
package com.quavarel;

import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Holds the game's GL view: runs work on its GL thread and hands touches to the engine.
 */
public class OpenGLManager {
	private static OpenGLManager instance = new OpenGLManager();
	private GLSurfaceView view;
	private GestureDetector gestures;

	public static OpenGLManager GetInstance() {
		return instance;
	}

	public void SetGLSurfaceView(GLSurfaceView view) {
		this.view = view;
		gestures = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Coordinates are copied first because the MotionEvent may be recycled before the
				// GL thread runs the queued call.
				final int x = (int) e2.getX(), y = (int) e2.getY();
				// Speed is the length of the velocity vector, e.g. 300 and 400 px/s give 500.
				final float velocity = (float) Math.hypot(velocityX, velocityY);
				queueEvent(new Runnable() {
					public void run() {
						// 0 is the only gesture type sent.
						GameRender.nativeOnGesture(0, x, y, velocity);
					}
				});
				return true;
			}
		});
	}

	/** Runs r on the GL thread; before the GL view exists, runs it at once. */
	public void queueEvent(Runnable r) {
		if (view != null) {
			view.queueEvent(r);
		} else {
			r.run();
		}
	}

	public void OnResume() {
		if (view != null) {
			view.onResume();
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getActionMasked(), x = (int) event.getX(), y = (int) event.getY();
		queueEvent(new Runnable() {
			public void run() {
				GameRender.nativeOnTouch(action, x, y);
			}
		});
		// Every event also goes to the gesture detector, which calls onFling above when a fling
		// completes.
		gestures.onTouchEvent(event);
		return true;
	}
}
