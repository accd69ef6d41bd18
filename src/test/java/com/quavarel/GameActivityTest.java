package com.quavarel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.quavarel.Stoneage.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	static File engineLog() throws Exception {
		File log = File.createTempFile("engine", ".log");
		System.setProperty("engine.log", log.getPath());
		return log;
	}

	static String waitFor(File log, String text) throws Exception {
		for (int i = 0; i < 100; i++) {
			String s = new String(Files.readAllBytes(log.toPath()), "UTF-8");
			if (s.contains(text)) return s;
			Thread.sleep(50);
		}
		return new String(Files.readAllBytes(log.toPath()), "UTF-8");
	}

	@Test
	public void launcherShowsGameWithLogoAndWaitOverlay() throws Exception {
		File log = engineLog();
		com.quavarel.Stoneage.GameActivity a = Robolectric.setupActivity(com.quavarel.Stoneage.GameActivity.class);
		assertEquals(View.VISIBLE, a.findViewById(R.id.imageLogo).getVisibility());
		assertNotNull(a.findViewById(R.id.glView));
		assertTrue(waitFor(log, "SetPath").contains("SetPath " + a.getFilesDir().getAbsolutePath()));
		FrameLayout rootLayout = (FrameLayout) a.findViewById(R.id.layout);
		int before = rootLayout.getChildCount();
		GameActivity.showWait();
		ShadowLooper.idleMainLooper();
		assertEquals(before + 1, rootLayout.getChildCount());
		GameActivity.closeWait();
		ShadowLooper.idleMainLooper();
		assertEquals(before, rootLayout.getChildCount());
		a.setView();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, a.findViewById(R.id.imageLogo).getVisibility());
	}

	@Test
	public void comingBackOpensPauseScreenButNotAfterShare() throws Exception {
		ActivityController<com.quavarel.Stoneage.GameActivity> c = Robolectric.buildActivity(com.quavarel.Stoneage.GameActivity.class).setup();
		com.quavarel.Stoneage.GameActivity a = c.get();
		c.pause().stop().restart().start().resume();
		Thread.sleep(1500);
		Intent pause = shadowOf(a).getNextStartedActivity();
		assertEquals(PauseActivity.class.getName(), pause.getComponent().getClassName());
		PauseActivity p = Robolectric.buildActivity(PauseActivity.class, pause).setup().get();
		((android.view.ViewGroup) p.findViewById(android.R.id.content)).getChildAt(0).performClick();
		assertTrue(p.isFinishing());
		GameActivity.Share("title", "text");
		c.pause().resume();
		Thread.sleep(1500);
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null;) {
			assertNotEquals(PauseActivity.class.getName(), i.getComponent().getClassName());
		}
	}

	@Test
	public void httpRequestsReachTheEngine() throws Exception {
		File log = engineLog();
		Robolectric.setupActivity(com.quavarel.Stoneage.GameActivity.class);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] in = ex.getRequestBody().readAllBytes();
			byte[] out = (ex.getRequestMethod() + ":" + new String(in, "UTF-8")).getBytes("UTF-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream o = ex.getResponseBody()) { o.write(out); }
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			Http.SendDataByUrl(7, url, null, 0, true);
			assertTrue(waitFor(log, "HttpEvent 7 1").contains("HttpEvent 7 0 \nHttpEvent 7 1 GET:"));
			Http.SendDataByUrl(8, url, "hello".getBytes("UTF-8"), 0, false);
			assertTrue(waitFor(log, "HttpEvent 8 1").contains("HttpEvent 8 0 \nHttpEvent 8 1 POST:hello"));
		} finally {
			server.stop(0);
		}
		Http.SendDataByUrl(9, url, null, 0, true);
		assertTrue(waitFor(log, "HttpEvent 9 2").contains("HttpEvent 9 2"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fontsAreCachedAndEffectsChangeTheGlyph() {
		int f = FontManager.GetFont("serif", 20);
		assertEquals(f, FontManager.GetFont("serif", 20));
		assertNotEquals(f, FontManager.GetFont("serif", 21));
		int[] size = new int[2];
		byte[] plain = FontManager.GetCharImage(f, 'A', size);
		assertTrue(size[0] > 0 && size[1] > 0);
		assertEquals(Font.Power_of_two(size[0]) * Font.Power_of_two(size[1]), plain.length);
		FontManager.AddEffect(f, 1, 1, 0xFFFF0000);
		byte[] red = FontManager.GetCharImage(f, 'A', size);
		assertEquals(plain.length * 4, red.length);
		assertFalse(Arrays.equals(new byte[red.length], red));
		FontManager.ClearEffect(f);
		assertArrayEquals(plain, FontManager.GetCharImage(f, 'A', size));
	}

	@Test
	public void openUrlAndMissingAsset() {
		com.quavarel.Stoneage.GameActivity a = Robolectric.setupActivity(com.quavarel.Stoneage.GameActivity.class);
		GameActivity.OpenURL("http://127.0.0.1/page");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/page", view.getDataString());
		int[] info = { 5, 6 };
		GameActivity.GetResourceInfo("missing.bin", info);
		assertArrayEquals(new int[] { 5, 6 }, info);
	}
}
