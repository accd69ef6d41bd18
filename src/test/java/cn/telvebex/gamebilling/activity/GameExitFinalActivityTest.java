/*
 * Drives GameExitFinalActivity under Robolectric through its three ways out: the back key, the
 * left button and the right button. Each case builds a new activity, so a finished one never
 * carries over into the next. The static more-games flag is set once, and the back press runs
 * first because the test expects it to turn that question off for the two activities built after
 * it. The tap helper sends a DOWN/UP pair at a computed point on the content root's first child.
 */
package cn.telvebex.gamebilling.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.telvebex.gamebilling.view.GameExitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameExitFinalActivityTest {

    /** Taps the exit view's left (0: yes) or right (1: no) button, 100x40 each, 10 off the centre. */
    public static void tap(Activity activity, int which) {
        // The exit view must stay the content frame's first child; wrapping it in another view
        // would send taps to the wrong target.
        View v = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // For a 480x320 view, yes taps (180, 190) and no taps (300, 190): 240 ∓ 60 across, 160 +
        // 30 down.
        float x = v.getWidth() / 2f + (which == 0 ? -60 : 60), y = v.getHeight() / 2f + 30;
        // DOWN then UP at the same point, with time 0 for both, reads as a single click.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void backTurnsMoreGamesOffConfirmOpensGameOpenCancelCloses() {
        GameExitView.setMoreGameAsk(true);
        Activity back = Robolectric.buildActivity(GameExitFinalActivity.class).setup().get();
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());

        // With the more-games question off, the first view asks to exit: yes confirms at once.
        Activity confirm = Robolectric.buildActivity(GameExitFinalActivity.class).setup().get();
        tap(confirm, 0);
        // getNextStartedActivity removes the intent it returns, so it is read once and kept.
        Intent open = shadowOf(confirm).getNextStartedActivity();
        assertEquals(GameOpenActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("userCancelBilling", false));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The GameOpenActivity built from the forwarded intent finishes during setup.
        assertTrue(Robolectric.buildActivity(GameOpenActivity.class, open).setup().get().isFinishing());

        Activity cancel = Robolectric.buildActivity(GameExitFinalActivity.class).setup().get();
        tap(cancel, 1);
        assertTrue(cancel.isFinishing());
        assertNull(shadowOf(cancel).getNextStartedActivity());
    }
}
