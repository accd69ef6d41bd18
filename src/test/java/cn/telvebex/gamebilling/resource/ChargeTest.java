/*
 * Tests Charge.charge against a local BillingServer. While unpaid, the server's status reaches the
 * callback's onFailure, or a toast when there is no callback. Once paid, onSuccess runs on the
 * main looper's thread and the request carries the charge arguments. Charge answers
 * asynchronously, so await sleeps and idles the main looper until the callback or toast has
 * landed. Each test gets its own server, which is stopped afterwards.
 */
package cn.telvebex.gamebilling.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.telvebex.gamebilling.api.GameInterface;
import cn.telvebex.gamebilling.stub.BillingServer;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest {

    private BillingServer server;

    @Before
    public void start() throws Exception {
        server = new BillingServer(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The limit is 250 × 20 ms, about 5 s. On timeout await returns silently and the asserts
        // after it report the failure.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Idling runs the tasks posted to the main looper. Without it, replies posted to the
            // main thread would never run.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chargeReachesServerAndAnswersOnMainThread() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameInterface.initializeApp(game);
        final Thread[] calledOn = new Thread[1];
        final String[] refused = new String[1];
        Charge.ChargeCallback callback = new Charge.ChargeCallback() {
            public void onSuccess() {
                calledOn[0] = Thread.currentThread();
            }

            public void onFailure(String msg) {
                refused[0] = msg;
            }
        };
        // The stand-in answers unpaid: onFailure with its status, or that status as the toast.
        Charge.charge(server.buyUrl(), "pi0", "", null, callback);
        Charge.charge(server.buyUrl(), "pi0", "", null, null);
        await(() -> refused[0] != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("unpaid", refused[0]);
        assertEquals("unpaid", ShadowToast.getTextOfLatestToast());
        server.setPaid(true);
        Charge.charge(server.buyUrl(), "pi1", "13800000000", "1234", callback);
        await(() -> calledOn[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), calledOn[0]);
        // Index 2 is the third recorded charge, because the two unpaid charges above are 0 and 1.
        Map<String, String> args = server.charges.get(2);
        assertEquals("pi1", args.get("Pi"));
        assertEquals("13800000000", args.get("uAccount"));
        assertEquals("1234", args.get("VERICODE"));

        // Without a callback the success toast shows; empty arguments are left out.
        Charge.charge(server.buyUrl(), "pi2", "", null, null);
        // The wait compares against the success text because "unpaid" from the earlier toast is
        // still the latest toast until the new one shows.
        await(() -> game.getString(com.quavarel.Stoneage.R.string.gc_billing_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(game.getString(com.quavarel.Stoneage.R.string.gc_billing_ok), ShadowToast.getTextOfLatestToast());
        // Index 3 is the pi2 charge, whose empty account string was not sent.
        assertFalse(server.charges.get(3).containsKey("uAccount"));
    }
}
