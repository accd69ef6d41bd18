/*
 * Walks the game's side of the community SDK from start to finish and prints what happened instead
 * of asserting. It launches from GameActivity, logs in, commits a score, opens an achievement and
 * exits, then lists every request the shared CommunityServer logged. Each network step is followed
 * by settle, so its asynchronous work and main-thread replies finish before the next step reads
 * the latest toast.
 */
package cn.telvebex.gamecommunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.telvebex.gamecommunity.api.GameCommunity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.stub.CommunityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's example: the game's part of the game-community SDK, done from the running app
 * against the community stand-in. Not part of the test suite: `mvn -q test -Dtest=CommunityExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityExample {

    static void settle() throws InterruptedException {
        // settle always waits a fixed 100 × 10 ms, about 1 s, instead of waiting for a condition.
        // A reply slower than that leaves the previous toast in the printout.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws Exception {
        CommunityServer server = CommunityServer.shared();
        // The account must exist on the server before the login below uses it.
        server.addUser("player", "secret", "Player One");
        // The game starts: its launcher creates the SDK from the manifest's meta-data.
        Activity game = Robolectric.setupActivity(com.quavarel.Stoneage.GameActivity.class);
        GameCommunity.launchGameCommunity(game);
        // If the launch starts nothing, getNextStartedActivity returns null and this line throws.
        System.out.println("Opened: " + shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        // What the login screen does with the account typed in.
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan("player", "secret", null, true, new IHttpRsp() {
            public void onSuccess(Object user) {
                System.out.println("Logged in");
            }

            public void onFailure(String msg) {
                System.out.println("Login refused: " + msg);
            }
        });
        settle();
        GameCommunity.commitScore("0", 1200);
        settle();
        // If this step shows no toast, the latest toast is still the one from an earlier step.
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        GameCommunity.openAchievement("first_win");
        settle();
        System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        GameCommunity.exit();
        settle();
        System.out.println("The stand-in received:");
        // The shared server's log also holds requests from other classes run in the same JVM.
        for (String r : server.requests) {
            System.out.println("  " + r);
        }
    }
}
