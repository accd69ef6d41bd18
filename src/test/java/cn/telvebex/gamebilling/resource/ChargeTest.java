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
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void chargeReachesServerAndAnswersOnMainThread() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameInterface.initializeApp(game);
        final Thread[] calledOn = new Thread[1];
        Charge.charge(server.buyUrl(), "pi1", "13800000000", "1234", new Charge.ChargeCallback() {
            public void onSuccess() {
                calledOn[0] = Thread.currentThread();
            }

            public void onFailure(String msg) {
            }
        });
        await(() -> calledOn[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), calledOn[0]);
        Map<String, String> args = server.charges.get(0);
        assertEquals("pi1", args.get("Pi"));
        assertEquals("13800000000", args.get("uAccount"));
        assertEquals("1234", args.get("VERICODE"));

        // Without a callback the success toast shows; empty arguments are left out.
        Charge.charge(server.buyUrl(), "pi2", "", null, null);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(game.getString(com.quavarel.Stoneage.R.string.gc_billing_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(server.charges.get(1).containsKey("uAccount"));
    }
}
