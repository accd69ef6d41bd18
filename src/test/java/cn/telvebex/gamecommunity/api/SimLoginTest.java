/*
 * Robolectric tests of the SDK's login paths that need no typed password: SIM login through an
 * SMS-issued token, and auto registration over a "cmwap" connection through a proxy. setUp only
 * builds a host activity; each test first shapes the telephony or connectivity shadows and then
 * calls start or launch, which set up the SDK afresh. tearDown undoes what these paths leave in
 * static places: the SMS timer, the Const token fields, the proxy flag and system property, and
 * the values map.
 */
package cn.telvebex.gamecommunity.api;

import static cn.telvebex.gamecommunity.api.GameCommunityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LoginActivity;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.stub.CommunityServer;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.DESUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SimLoginTest {

    CommunityServer server;
    Activity activity;
    final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.shared();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        GameCommunityLogin login = GameCommunityMain.getInstance().getLoginControllor();
        // A still-scheduled SMS timer could fire during a later test, so it is cancelled whenever
        // the login controller has one.
        if (login.mSmsTimer != null) {
            login.mSmsTimer.cancel();
        }
        // Const keeps the SIM id, login token and random id in static fields, so they are reset
        // for the next test.
        Const.sSimId = Const.sLoginToken = Const.sRandomId = null;
        GameCommunityMain.setUseProxy(false);
        // Removes the proxy address that the cmwap test sets, so later SDK setups do not route
        // through it.
        System.clearProperty("gamecommunity.wap.proxy");
        GameCommunityMain.mValuesState.clear();
        DBHelper.getHelper(activity).close();
    }

    /** Starts the SDK as the game does, anew. */
    void start() {
        GameCommunity.initializeSDK(activity, "g1", "key", "secret", "Stoneage", "1.0");
        // Only logins are recorded; logout calls are ignored here.
        GameCommunity.setLoginDelegate(new ILogin() {
            public void userLoggedIn(User user) {
                heard.add("in " + user.getName());
            }

            public void userLoggedOut(User user) {
            }
        });
        // Clears heard so that each launch's check sees only the login from that launch.
        heard.clear();
    }

    void launch() {
        start();
        GameCommunity.launchGameCommunity(activity);
    }

    /**
     * Takes the intent off the started-activity queue, so each call sees the next screen started
     * and not one seen before.
     */
    String startedScreen() {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void simLogsInBySmsTokenThenBySavedTokenAndRefusedTokenOpensAccountScreen() throws Exception {
        TelephonyManager phone = activity.getSystemService(TelephonyManager.class);
        // A ready SIM, a subscriber id and READ_PHONE_STATE are what the SIM path needs before it
        // sends its SMS.
        shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone).setSubscriberId("460001234567890");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SharedPreferences prefs = activity.getSharedPreferences("gamecommunity", Context.MODE_PRIVATE);

        launch();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("1065889915", sms.getDestinationAddress());
        server.tokens().sms(sms.getText()); // the operator's gateway hands the SMS on
        // RESULT_OK on the sent intent tells the SDK the SMS went out, which starts its token
        // polling.
        sms.getSentIntent().send(Activity.RESULT_OK);
        await(() -> !heard.isEmpty()); // the first get_token, 8 s after the SMS is sent
        String user = heard.get(0);
        assertTrue(user, user.startsWith("in Player"));
        assertEquals(CommunityActivity.class.getName(), startedScreen());
        // The issued token is saved under the subscriber id followed by "_TOKEN".
        assertNotNull(prefs.getString("460001234567890_TOKEN", null));

        GameCommunity.exit();
        launch();
        await(() -> !heard.isEmpty());
        assertEquals(user, heard.get(0));
        // The same params object means no new SMS was sent: the second launch logs in with the
        // saved token alone.
        assertSame(sms, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
        assertEquals(CommunityActivity.class.getName(), startedScreen());

        GameCommunity.exit();
        // Puts in a value encrypted with DESUtils, as the saved token is stored, but one the
        // server never issued.
        prefs.edit().putString("460001234567890_TOKEN", DESUtils.encryptToString("not issued".getBytes("UTF-8"))).commit();
        launch();
        // A refused token is removed from the preferences, the login screen opens instead, and the
        // delegate hears nothing.
        await(() -> !prefs.contains("460001234567890_TOKEN"));
        assertEquals(LoginActivity.class.getName(), startedScreen());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void cmwapLogsInByAutoRegThroughTheGatewayProxy() throws Exception {
        NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // Extra info "cmwap" on a connected mobile network is what makes start turn the proxy on.
        shadowOf(wap).setExtraInfo("cmwap");
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, wap);
        shadowOf(connectivity).setActiveNetworkInfo(wap);
        // The proxy address points at the server's own port on loopback, so proxied requests still
        // reach the same server.
        System.setProperty("gamecommunity.wap.proxy", "127.0.0.1:" + URI.create(server.url()).getPort());
        start();
        // The proxy flag is set after start returns, so the test waits for it before launching.
        await(GameCommunityMain::isUseProxy);

        GameCommunity.launchGameCommunity(activity);
        await(() -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("in Player"));
        assertEquals(CommunityActivity.class.getName(), startedScreen());
        // The server marks a request that came through the proxy with "proxied"; auto registration
        // for g1 must have gone that way with combination=1.
        assertTrue(server.requests.contains("GET proxied /op/games/g1/auto_reg?combination=1"));
    }
}
