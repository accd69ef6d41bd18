/*
 * Tests the push-polling service that the game activity starts. Each test runs the game, builds
 * the service from the intent it started, and waits until the local push server records one more
 * request. It then checks the notifications, the intent a notification opens, or the request's
 * parameters. Each test gets a fresh server on a free port, reached through the push.url property,
 * and MyService's static credentials are blanked so that values from an earlier test cannot appear
 * in the request.
 */
package service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quavarel.Stoneage.GameActivity;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import service.stub.PushServer;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

	PushServer server;
	NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		server = new PushServer(0);
		System.setProperty("push.url", server.url());
		MyService.userId = MyService.password = MyService.chanId = "";
		nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts the game, then runs the service it started until its first poll reached the server, off the main thread. */
	void startGameAndPoll() throws Exception {
		Robolectric.setupActivity(GameActivity.class);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());
		int n = server.requests.size();
		Robolectric.buildService(MyService.class, started).create();
		for (int i = 0; i < 200 && server.requests.size() == n; i++) {
			Thread.sleep(10);
		}
		assertEquals(n + 1, server.requests.size());
	}

	/**
	 * get(0) throws if nothing was posted within about 2 seconds.
	 */
	Notification awaitNotification() throws InterruptedException {
		for (int i = 0; i < 200 && shadowOf(nm).size() == 0; i++) {
			Thread.sleep(10);
		}
		return shadowOf(nm).getAllNotifications().get(0);
	}

	@Test
	public void pushShowsNotificationWithItsTitle() throws Exception {
		startGameAndPoll();
		// The first poll finds nothing queued, so no notification is shown; the push queued
		// afterwards is delivered by the second poll.
		assertEquals(0, shadowOf(nm).size());
		server.push("Stoneage", "Your crops", "are ripe");
		startGameAndPoll();
		Notification n = awaitNotification();
		assertEquals("[Stoneage]Your crops are ripe", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void tapOpensGameAndHandsPushToEngine() throws Exception {
		File log = File.createTempFile("engine", ".log");
		// The engine writes its calls to the file named by engine.log. The test counts the lines
		// that carry the pushed JSON.
		System.setProperty("engine.log", log.getPath());
		String json = server.push("Stoneage", "Raid", "tonight");
		startGameAndPoll();
		awaitNotification().contentIntent.send();
		Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), tap.getComponent().getClassName());
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, tap).setup();
		assertEquals(1, count(log, "readPropelling " + json + "\n"));
		// Delivering the tap intent again to the running activity hands the push to the engine a
		// second time.
		c.newIntent(tap);
		assertEquals(2, count(log, "readPropelling " + json + "\n"));
	}

	static int count(File log, String line) throws Exception {
		// The -1 limit keeps trailing empty pieces, so the count is right even when the line ends
		// the file; for example, two matches give three pieces, so the count is 2.
		return new String(Files.readAllBytes(log.toPath()), "UTF-8").split(Pattern.quote(line), -1).length - 1;
	}

	@Test
	public void requestCarriesPlayerAndChannel() throws Exception {
		// The file follows the layout the service reads: two floats, two booleans, then two UTF
		// strings that become user_id and user_passwd in the request.
		File setting = new File(RuntimeEnvironment.getApplication().getFilesDir(), "setting");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(setting))) {
			out.writeFloat(1f);
			out.writeFloat(1f);
			out.writeBoolean(true);
			out.writeBoolean(true);
			out.writeUTF("alice");
			out.writeUTF("secret");
		}
		startGameAndPoll();
		assertTrue(server.requests.get(0), server.requests.get(0).startsWith("POST ") && server.requests.get(0).contains("chan_id=default&")
				&& server.requests.get(0).endsWith("&user_id=alice&user_passwd=secret"));
	}
}
