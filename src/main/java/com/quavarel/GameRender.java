/*
 * A single shared renderer that relays GL callbacks to native code. onSurfaceCreated initializes
 * the native side with the display size. onSurfaceChanged records the surface size and GL handle
 * and queues a native resize only the first time. Each frame calls setView and queues nativeRender
 * through OpenGLManager. Size and GL handle are static so SavePixels can read the framebuffer
 * back.
 */
package com.quavarel;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRender implements GLSurfaceView.Renderer, com.quavarel.GLSurfaceView21.Renderer {
	static GL10 openGL;
	static boolean firstSurfaceChange = true ;
	static int width, height ;
	private static GameRender instance = new GameRender();

	public static GameRender GetInstance(){
		return instance;
	}

	public static native void nativeInit(int width, int height);

	public static native void OnAccelerometer(float x, float y, float z);

	public static native void nativeResize(int width, int height);

	public static native void nativeRender();

	public static native void nativeOnPause();

	public static native void nativeOnResume();

	public static native void nativeDone();

	public static native void SetPath(String externalDir, String filesDir,
			String apkPath, String cacheDir, String packageName);

	public static native void nativeOnTouch(int action, int x, int y);

	public static native void nativeOnGesture(int event, int x, int y,
			float velocity);

	public static native void nativeExit();

	public static native void nativeInputChanaged(String value);

	/**
	 * Reads the framebuffer, swaps the bytes at bits 16-23 and 0-7, and flips rows, because GL's
	 * origin is bottom-left. For p = 0xFF112233 the stored pixel is 0xFF332211. It needs the GL
	 * context current and openGL set by onSurfaceChanged.
	 */
	public static Bitmap SavePixels() {
		int[] rgba = new int[width * height];
		int[] argb = new int[width * height];
		IntBuffer buffer = IntBuffer.wrap(rgba);
		buffer.position(0);
		openGL.glReadPixels(0, 0, width, height, GL10.GL_RGBA,
				GL10.GL_UNSIGNED_BYTE, buffer);

		for (int i = 0, k = 0; i < height; i++, k = 0) {
			while (k < width) {
				int p = rgba[width * i + k];
				int r = (p & 0x00ff0000) >> 16;
				int g = p & 0x0000ff00;
				int b = (p & 0x000000ff) << 16;
				int a = p & 0xff000000;
				int pixel = a | r | g | b;
				argb[(height - i - 1) * width + k] = pixel;
				k++;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		return bitmap;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		com.quavarel.Stoneage.GameActivity.mContext.setView();
		OpenGLManager.GetInstance().queueEvent(new Runnable() {
			public void run() {
				nativeRender();
			}
		});
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		DisplayMetrics dm = new DisplayMetrics();

		GameActivity.app.getWindowManager().getDefaultDisplay().getMetrics(dm);
		nativeInit(dm.widthPixels, dm.heightPixels);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, final int w, final int h) {
		width = w;
		height = h;
		openGL = gl;

		// Later size changes update width and height but never reach nativeResize.
		if (firstSurfaceChange) {
			firstSurfaceChange = false;
			OpenGLManager.GetInstance().queueEvent(new Runnable() {
				public void run() {
					nativeResize(w, h);
				}
			});
		}
	}

	public void onSurfaceLost() {

	}

}
