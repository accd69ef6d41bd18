package com.quavarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import cn.telvebex.gamebilling.activity.GameExitFinalActivityTest;
import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.view.GameExitView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExitActivityTest {

	@Test
	public void backOpensExitViewStayReturnsWithoutPauseExitEndsApp() throws Exception {
		ActivityController<com.quavarel.Stoneage.GameActivity> c = Robolectric.buildActivity(com.quavarel.Stoneage.GameActivity.class).setup();
		com.quavarel.Stoneage.GameActivity game = c.get();
		assertSame(game, GameInterface.getInstance().getContext());
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent exit = shadowOf(game).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());
		c.pause().stop();

		ExitActivity stay = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		assertTrue(((ViewGroup) stay.findViewById(android.R.id.content)).getChildAt(0) instanceof GameExitView);
		GameExitFinalActivityTest.tap(stay, 1);
		assertTrue(stay.isFinishing());
		assertEquals(com.quavarel.Stoneage.GameActivity.class.getName(), shadowOf(stay).getNextStartedActivity().getComponent().getClassName());
		c.restart().start().resume();
		Thread.sleep(1500);
		assertNull(shadowOf(game).getNextStartedActivity());

		ExitActivity leave = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		final int[] status = { -1 };
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) {
			}

			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit " + s);
			}
		});
		try {
			GameExitFinalActivityTest.tap(leave, 0);
			for (int i = 0; i < 100 && status[0] == -1; i++) Thread.sleep(20);
		} finally {
			System.setSecurityManager(old);
		}
		assertEquals(0, status[0]);
		assertTrue(leave.isFinishing());
	}
}
