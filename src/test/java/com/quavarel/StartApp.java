package com.quavarel;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric from the manifest's launcher activity and prints what its first
 * screen shows. Not part of the test suite: run it with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Port 0 lets the system pick a free port. One message is queued, and the service is
		// pointed at this server through push.url before anything starts.
		service.stub.PushServer push = new service.stub.PushServer(0);
		push.push("Stoneage", "A push from the stand-in", "server");
		System.setProperty("push.url", push.url());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The launcher activity is resolved through the package manager, not named in code; get(0)
		// throws if none is declared.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity a = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		System.out.println("Started " + a.getClass().getName() + ", its first screen:");
		print(a.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		// The service the activity asked to start is built from that same intent, and only
		// created.
		Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(service.MyService.class, started).create();
		android.app.NotificationManager nm = (android.app.NotificationManager) a.getSystemService(Activity.NOTIFICATION_SERVICE);
		// Waits at most 100 rounds of 20 ms, about 2 seconds, for a notification, then prints
		// whatever has been posted, possibly nothing.
		for (int i = 0; i < 100 && org.robolectric.Shadows.shadowOf(nm).size() == 0; i++) {
			Thread.sleep(20);
		}
		for (android.app.Notification n : org.robolectric.Shadows.shadowOf(nm).getAllNotifications()) {
			System.out.println("Notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
		}
		push.stop();
	}

	/**
	 * Invisible views are skipped along with their children. An id name is printed only for
	 * positive ids, and each level is indented two more spaces.
	 */
	static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
		}
	}
}
