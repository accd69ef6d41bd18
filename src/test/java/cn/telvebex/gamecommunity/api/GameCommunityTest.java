/*
 * Exercises the SDK's public GameCommunity calls and the login controller against the shared
 * community server. The calls covered are login, score and challenge submission, achievement
 * unlock, score by SMS, raw request error handling and exit. Every callback, and the login
 * delegate set in setUp, appends a short string to heard. Each test asserts on that list's
 * contents and order, alongside the requests, scores and challenge scores the server recorded.
 * logIn waits for a successful login and then clears heard, so later assertions see only the step
 * under test.
 */
package cn.telvebex.gamecommunity.api;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.LoginActivity;
import cn.telvebex.gamecommunity.activity.SystemHelpActivity;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.stub.CommunityServer;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameCommunityTest {

    /**
     * Static so that it is reachable from static helpers; setUp sets it to the shared instance
     * before every test.
     */
    static CommunityServer server;
    Activity activity;
    /**
     * Records every callback in arrival order; tests compare its toString to expected lists.
     */
    final List<String> heard = new ArrayList<String>();

    /**
     * Up to 1500 rounds of 10 ms, about 15 seconds, idling the main looper each round. It is
     * public and static so other test classes can use the longer wait.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.shared();
        server.addUser("tom", "pw", "Tom");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunity.initializeSDK(activity, "g1", "key", "secret", "Stoneage", "1.0");
        // The delegate records logins and logouts by display name. Its "in" entry lands before the
        // callback's "ok", as the login test expects.
        GameCommunity.setLoginDelegate(new ILogin() {
            public void userLoggedIn(User user) {
                heard.add("in " + user.getName());
            }

            public void userLoggedOut(User user) {
                heard.add("out " + user.getName());
            }
        });
    }

    @After
    public void tearDown() {
        GameCommunityMain.mValuesState.clear();
        DBHelper.getHelper(activity).close();
    }

    /**
     * Login-style callback: "ok" on success, "failed " plus the message on failure.
     */
    IHttpRsp recorder() {
        return new IHttpRsp() {
            public void onSuccess(Object result) {
                heard.add("ok");
            }

            public void onFailure(String msg) {
                heard.add("failed " + msg);
            }
        };
    }

    /**
     * Score callback: the success message is stored as given, such as "Score saved".
     */
    Score.SubmitToCallback scoreRecorder() {
        return new Score.SubmitToCallback() {
            public void onSuccess(String msg) {
                heard.add(msg);
            }

            public void onFailure(String msg) {
                heard.add("failed " + msg);
            }
        };
    }

    void logIn() throws Exception {
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan("tom", "pw", null, true, recorder());
        await(() -> heard.contains("ok"));
        // Clearing heard drops the delegate's "in" entry and the "ok", so tests start from an
        // empty list.
        heard.clear();
    }

    @Test
    public void gameStartCreatesSdkFromManifest() {
        // Starting the game activity alone sets an app ID other than the "g1" passed in setUp.
        Robolectric.setupActivity(com.quavarel.Stoneage.GameActivity.class);
        assertEquals("stoneage", GameCommunityMain.getInstance().getAppID());
    }

    @Test
    public void deviceWithoutMobileRadioAndWifiOffHasNoNetwork() {
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // No mobile network info at all stands for a device without a mobile radio, and Wi-Fi is
        // reported disconnected.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // The checked flag is reset so that checkNetwork inspects the connectivity state set
        // above.
        GameCommunityMain.getInstance().setHasCheckedNetwork(false);
        assertFalse(GameCommunityMain.getInstance().checkNetwork());
    }

    @Test
    public void launchWithoutUserRunsLoginFlowAndLoginByWlanLogsIn() throws Exception {
        GameCommunity.launchGameCommunity(activity);
        Intent start = shadowOf(activity).getNextStartedActivity();
        Robolectric.buildActivity(LoginActivity.class, start).setup();
        // Exit is called while the login screen is open. The next launch must still start the same
        // login component.
        GameCommunity.exit(); // with the login screen open: the next launch opens it again
        GameCommunity.launchGameCommunity(activity);
        assertEquals(start.getComponent(), shadowOf(activity).getNextStartedActivity().getComponent());

        GameCommunityLogin login = GameCommunityMain.getInstance().getLoginControllor();
        login.loginByWlan("tom", "wrong", null, true, recorder());
        await(() -> !heard.isEmpty());
        // The failure text is the server's message for a bad password, and the user stays logged
        // out.
        assertEquals("failed Wrong account or password", heard.get(0));
        assertFalse(login.isUserLoggedIn());

        heard.clear();
        login.loginByWlan("tom", "pw", null, true, recorder());
        await(() -> heard.contains("ok"));
        // The delegate's entry comes before the callback's, in that order.
        assertEquals("[in Tom, ok]", heard.toString());
        assertEquals("Tom", login.getCurrentUser().getName());
        // The login must go out as a POST to the login path, with the password among the query
        // parameters.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("POST ") && r.contains("/login?") && r.contains("user_pwd=pw")));
        // A successful login stores the last user under this key in the "gamecommunity"
        // preferences.
        assertNotNull(activity.getSharedPreferences("gamecommunity", Context.MODE_PRIVATE)
                .getString("last_logged_in_user", null));
    }

    @Test
    public void commitScoreReachesServerAndWithRankShowsBoard() throws Exception {
        logIn();
        GameCommunity.commitScore("7", 150, scoreRecorder());
        await(() -> !heard.isEmpty());
        assertEquals("[Score saved]", heard.toString());
        // The server records each score as "display name:value".
        assertTrue(server.scores("7").contains("Tom:150"));

        GameCommunity.commitScoreWithRank(activity, "7", 170);
        int rankId = ResourcesUtil.getId("gcTvScoreRank");
        // The rank dialog is filled only after the server answers, so the test waits until the
        // rank view exists inside it.
        await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(rankId) != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView rank = (TextView) dialog.findViewById(rankId);
        assertTrue(rank.getText().toString().contains("170"));
        ListView board = (ListView) dialog.findViewById(ResourcesUtil.getId("gcLvScore"));
        // The board must hold at least one row, with 170 shown in the rank text.
        assertTrue(board.getAdapter().getCount() > 0);
    }

    @Test
    public void repeatOfTheLastScoreIsDroppedAfterAChangedOne() throws Exception {
        logIn();
        Score.SubmitToCallback cb = scoreRecorder();
        GameCommunity.commitScore("8", 100, cb);
        await(() -> heard.size() == 1);
        GameCommunity.commitScore("8", 120, cb);
        await(() -> heard.size() == 2);
        // This repeated call produces no callback, so it cannot be awaited. The following 130 call
        // confirms it by making heard reach size 3, while the server ends with only three entries.
        GameCommunity.commitScore("8", 120, cb); // the same score again: dropped, no callback
        GameCommunity.commitScore("8", 130, cb);
        await(() -> heard.size() == 3);
        assertEquals("[Tom:100, Tom:120, Tom:130]", server.scores("8").toString());
    }

    @Test
    public void scoreThatFailsToSendIsKeptAsPending() throws Exception {
        logIn();
        String uid = GameCommunityMain.getInstance().getCurrentUser().getUserId();
        // Removing the user on the server makes the upload fail while the client still holds a
        // session.
        server.removeUser("tom");
        GameCommunity.commitScore("9", 40);
        // A failed submission is stored as a pending row keyed by game "g1", user ID and board
        // "9".
        await(() -> DBHelper.getHelper(activity).getPendingScoreData("g1", uid, "9") != null);
        assertEquals("40", DBHelper.getHelper(activity).getPendingScoreData("g1", uid, "9").getValue());
    }

    @Test
    public void openAchievementUnlocksOnce() throws Exception {
        logIn();
        Achievement.UnlockCallback cb = new Achievement.UnlockCallback() {
            public void onSuccess(String msg) {
                heard.add(msg);
            }

            public void onFailure(String msg) {
                heard.add("failed " + msg);
            }
        };
        GameCommunity.openAchievement("a1", cb);
        await(() -> !heard.isEmpty());
        // After the first unlock succeeds, a second call for the same achievement gives neither a
        // callback nor a second unlock request.
        GameCommunity.openAchievement("a1", cb);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Achievement unlocked]", heard.toString());
        assertEquals(1, server.requests.stream().filter(r -> r.contains("/achievements/a1/unlock")).count());
    }

    @Test
    public void challengeScoreGoesToCurrentChallengeAndClearChallengeState() throws Exception {
        logIn();
        // Both challenge IDs are set by hand, standing for an accepted challenge.
        GameCommunityMain.getInstance().setCurrentChallengeId("c1");
        GameCommunityMain.getInstance().setCurrentChallengeCrossId("x1");
        GameCommunity.commitChallengeScore(activity, 500, new Challenge.SubmitScoreCallback() {
            public void onSuccess(String msg) {
                heard.add(msg);
            }

            public void onFailure(String msg) {
                heard.add("failed " + msg);
            }
        });
        await(() -> !heard.isEmpty());
        assertEquals("[Challenge score saved]", heard.toString());
        String[] sent = server.challengeScores.get(server.challengeScores.size() - 1);
        // Fields 1 to 3 of the server's last challenge entry are the challenge ID, the cross ID
        // and the score.
        assertEquals("c1 x1 500", sent[1] + " " + sent[2] + " " + sent[3]);
        // A successful challenge submission clears the current challenge ID.
        assertNull(GameCommunity.getCurrentChallengeId());

        GameCommunityMain.getInstance().setCurrentChallengeId("c2");
        GameCommunityMain.getInstance().setCurrentChallengeCrossId("x2");
        GameCommunity.clearChallengeState();
        assertNull(GameCommunity.getCurrentChallengeId());
        assertNull(GameCommunity.getCurrentChallengeCrossId());
    }

    @Test
    public void commitScoreByMessageSendsSmsAndCallbackHearsResult() throws Exception {
        // No login is needed; the score goes out as an SMS whose body is the name and score joined
        // by '|'.
        GameCommunity.commitScoreByMessage("Tom", 900, new SmsSendCallback(activity) {
            public void onSendSuccess(String address, String content) {
                heard.add("sent " + address + " " + content);
            }

            public void onSendFailure(String address, String content) {
                heard.add("not sent");
            }

            public void onTimeout() {
                heard.add("timeout");
            }
        });
        SmsManager sms = SmsManager.getDefault();
        assertEquals("1065000000", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("Tom|900", shadowOf(sms).getLastSentTextMessageParams().getText());
        // Firing the sent intent with RESULT_OK makes the callback report success, with the same
        // address and body.
        shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[sent 1065000000 Tom|900]", heard.toString());
    }

    /**
     * A bare GET request with an empty path aimed at the given URL; only failures are recorded.
     */
    NetRequest request(String url) {
        return new NetRequest() {
            public String method() {
                return "GET";
            }

            public String path() {
                return "";
            }

            public String url() {
                return url;
            }

            public void onFailure(String msg) {
                heard.add(msg);
            }
        };
    }

    @Test
    public void requestErrorsReachOnFailureWithTheirMessage() throws Exception {
        // An error message passes through unchanged. A 200 reply whose body is a bare user element
        // is reported as "Unknown server error.".
        request(null).onResponseError("boom");
        request(null).onResponse(200, "<user><uid>u1</uid></user>".getBytes());
        assertEquals("[boom, Unknown server error.]", heard.toString());

        heard.clear();
        // Port 1 on the loopback address is expected to refuse the connection. The assertion
        // message shows the actual text if it differs.
        request("http://127.0.0.1:1/x").launch();
        await(() -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).contains("refused"));
    }

    @Test
    public void exitLogsOutAndClosesScreens() throws Exception {
        logIn();
        Activity screen = Robolectric.buildActivity(SystemHelpActivity.class).setup().get();
        GameCommunity.exit();
        // The wait ends once the server's last request is the logout path.
        await(() -> server.requests.get(server.requests.size() - 1).contains("/logon"));
        assertTrue(screen.isFinishing());
        assertFalse(GameCommunityMain.getInstance().getLoginControllor().isUserLoggedIn());
        // Exit finishes open community screens, logs the user out and tells the delegate.
        assertEquals("[out Tom]", heard.toString());
    }
}
