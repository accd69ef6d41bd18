/*
 * Drives the community's screens under Robolectric against the shared community server. Most tests
 * log the account in through the login controller, launch the community from a plain host
 * activity, and then tap, swipe or press keys. Each test then checks which page, toast, dialog,
 * SMS or started intent results. setUp registers the account and initializes the SDK with the host
 * activity before any test step runs. tearDown shuts down every home built through home(), closes
 * the community screens, clears GameCommunityMain's value state and closes the database, so one
 * test's state does not reach the next. The await helper polls a condition while draining the main
 * looper, so results that arrive asynchronously have their posted callbacks run.
 */
package cn.telvebex.gamecommunity.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.api.GameCommunityTest;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.PendingData;
import cn.telvebex.gamecommunity.stub.CommunityServer;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.view.AdvertisementView;
import cn.telvebex.gamecommunity.view.FlipLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {

    /**
     * The shared server; tests read its recorded requests and score lists to confirm what the
     * client actually sent.
     */
    CommunityServer server;
    /**
     * A bare activity acting as the game that hosts the SDK; launches start from it, and it must
     * stay unfinished when the community closes.
     */
    Activity game;
    /**
     * Controllers of every CommunityActivity built by home(), kept so tearDown can walk each
     * through pause, stop and destroy; the banner test also rotates the first one.
     */
    final List<ActivityController<CommunityActivity>> homes = new ArrayList<>();

    /**
     * Polls up to 1000 rounds of a 10 ms sleep, about 10 seconds, and idles the main looper each
     * round so callbacks posted there run. If done is already true it returns at once; if it never
     * becomes true, the final assertTrue fails the test.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        // The server instance is shared, so the account is added in every setUp rather than once.
        server = CommunityServer.shared();
        server.addUser("ann", "pw", "Ann");
        // setup() takes the plain activity through create, start and resume, so it is a live
        // context before initializeSDK receives it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunity.initializeSDK(game, "g1", "key", "secret", "Stoneage", "1.0");
    }

    @After
    public void tearDown() {
        for (ActivityController<CommunityActivity> home : homes) {
            home.pause().stop().destroy(); // stops the banner's timer
        }
        // Closes community activities still open, such as ones created directly with setupActivity
        // in a test.
        BaseActivity.exit();
        // GameCommunityMain keeps this map statically; clearing it stops values from this test's
        // login and launch from carrying into the next.
        GameCommunityMain.mValuesState.clear();
        DBHelper.getHelper(game).close();
    }

    /**
     * The one-element array lets the anonymous callback flip a flag from inside. onFailure records
     * nothing, so a failed login shows up only as await's assertion failing after its timeout.
     */
    void logIn() throws Exception {
        final boolean[] in = {false};
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan("ann", "pw", null, true, new IHttpRsp() {
            public void onSuccess(Object o) {
                in[0] = true;
            }

            public void onFailure(String msg) {
            }
        });
        await(() -> in[0]);
    }

    /** Launches the community from the game (a user logged in) and starts the screen it asks for. */
    CommunityActivity home() throws Exception {
        // With a user logged in, the launch starts CommunityActivity; without one, it starts the
        // login screen, as GameCommunityTest shows.
        GameCommunity.launchGameCommunity(game);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), started.getComponent().getClassName());
        // Building the activity from the captured intent keeps whatever extras the launch set. The
        // controller is stored before the activity is returned, so tearDown can always destroy it.
        homes.add(Robolectric.buildActivity(CommunityActivity.class, started).setup());
        return homes.get(homes.size() - 1).get();
    }

    /**
     * Resource ids are looked up by name through ResourcesUtil, and the tests use this helper
     * instead of generated constants.
     */
    static int id(String name) {
        return ResourcesUtil.getId(name);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Consumes the next started intent, so a second call reads the one after it.
     */
    static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The tests read the page shown in an area as the first child of that area's container.
     */
    static View page(Activity a, String container) {
        return ((ViewGroup) a.findViewById(id(container))).getChildAt(0);
    }

    /**
     * Drags left along y=100, going down at x=400, moving to 250 and lifting at 100 over 40 ms.
     * FlipLayout takes this as a move to the next screen; the home test sees it go from 0 to 1.
     */
    static void swipeLeft(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 250, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /**
     * Cells are built from the grid's adapter rather than read from laid-out children. The one
     * whose gcTvContent text equals name is clicked. The names are the module names the server
     * sends, such as "Messages" and "Top games". If nothing matches, the test fails.
     */
    static void pick(String name) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = (GridView) popup.getContentView().findViewById(id("gcGvMenus"));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (name.equals(text(cell.findViewById(id("gcTvContent"))))) {
                cell.performClick();
                return;
            }
        }
        fail("no module " + name);
    }

    @Test
    public void homeOpensOnDefaultPageAndMovesBetweenAreas() throws Exception {
        logIn();
        // A pending score for leaderboard "5" is stored before the home opens, so its upload can
        // only come from the home's own start.
        PendingData score = new PendingData();
        score.setGameId("g1");
        score.setUserId(GameCommunityMain.getInstance().getCurrentUser().getUserId());
        score.setLeaderboardId("5");
        score.setValue("40");
        DBHelper.getHelper(game).savePendingScoreData(score);
        CommunityActivity home = home();
        await(() -> server.scores("5").contains("Ann:40")); // pending data goes out when the home shows
        FlipLayout flip = (FlipLayout) home.findViewById(ResourcesUtil.getId("gcFlipLayoutMain"));
        // Screen 0 is the interaction area, whose first page is the feed view.
        assertEquals(0, flip.getCurScreen());
        assertEquals("DynamicView", page(home, "gcLnlMainInteraction").getClass().getSimpleName());

        // One left swipe moves to screen 1, the personal area, showing the friends page.
        swipeLeft(flip);
        assertEquals(1, flip.getCurScreen());
        assertEquals("UserFriendView", page(home, "gcLnlMainPersonal").getClass().getSimpleName());

        // The menu key opens the module grid for the area on screen. Picking "Messages" replaces
        // the personal area's page without changing the screen.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        pick("Messages");
        assertEquals("MessageView", page(home, "gcLnlMainPersonal").getClass().getSimpleName());

        // The game bar is pressed with raw down and up touch events at (1,1). The looper is then
        // drained so that the work the touch posts runs before the popup is read.
        View gameButton = home.findViewById(ResourcesUtil.getId("gcLnlGame"));
        long t = SystemClock.uptimeMillis();
        gameButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        gameButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        pick("Top games");
        // "Top games" belongs to the games area, so choosing it flips to screen 2.
        assertEquals(2, flip.getCurScreen());
        assertEquals("GameListView", page(home, "gcLnlMainGame").getClass().getSimpleName());
        assertNotNull(home.findViewById(id("gcLnlGame")).getBackground()); // the bar marks the area shown
        // Only the bar of the area shown gets a background; the user bar's is null.
        assertNull(home.findViewById(id("gcLnlUser")).getBackground());
    }

    @Test
    public void loginScreenLogsInOpensHomeAndRemembersAccount() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        // The request count is taken before the first click, so the next assertion can prove that
        // empty fields send nothing to the server.
        int sent = server.requests.size();
        login.findViewById(id("gcBtnLogin")).performClick();
        assertEquals(login.getString(ResourcesUtil.getString("gc_login_account_or_password_null")), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests.size());

        ((EditText) login.findViewById(id("gcEdtAccount"))).setText("ann");
        ((EditText) login.findViewById(id("gcEdtPassword"))).setText("pw");
        ((CheckBox) login.findViewById(id("gcCkdRememberPwd"))).setChecked(true);
        // With both fields filled and remember checked, this click does send the login.
        login.findViewById(id("gcBtnLogin")).performClick();
        // peekNextStartedActivity does not consume the intent, so started() can still read it on
        // the next line.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(CommunityActivity.class.getName(), started(login));
        assertTrue(GameCommunityMain.getInstance().getLoginControllor().isUserLoggedIn());
        // A fresh login screen comes up with the account already filled in, because remember was
        // checked at login.
        LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("ann", text(next.findViewById(id("gcEdtAccount"))));

        // Logged out with the network up, the network alert shows the stand-in's AlertInfoType text.
        GameCommunityMain.getInstance().getLoginControllor().setCurrentUser(null);
        // The network-OK message is posted straight to the main handler while no user is set. The
        // dialog text comes from the AlertInfoType category's child keyed 0, which the server
        // sends with the login answer.
        GameCommunityMain.getInstance().getMainThreadHandler().sendEmptyMessage(GameCommunityMain.WHAT_NETWORK_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The community uses the network. Go on?",
                text(ShadowAlertDialog.getLatestAlertDialog().findViewById(id("gcTvAlertContent"))));
    }

    @Test
    public void registerSendsSmsWithAppKeyAndShowsResult() throws Exception {
        // The SIM state is set before the register screen is created.
        shadowOf((TelephonyManager) game.getSystemService(Activity.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        UserRegisterActivity register = Robolectric.setupActivity(UserRegisterActivity.class);
        register.findViewById(id("gcBtnOK")).performClick();
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("1069000000", sms.getDestinationAddress());
        // The message body is the app key given to initializeSDK ("key") joined to a fixed word by
        // '|'.
        assertEquals("key|smsAutoLogin", sms.getText());
        // Firing the sent intent with RESULT_OK stands for a delivered SMS. Idling lets the screen
        // react, which it does with the success toast before finishing.
        sms.getSentIntent().send(Activity.RESULT_OK);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(register.getString(ResourcesUtil.getString("gc_register_user_ok")), ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());
    }

    @Test
    public void toolMenuSwitchesAccountRefreshesAndOpensHelp() throws Exception {
        logIn();
        CommunityActivity home = home();
        View tool = home.findViewById(id("gcIvMenuTool"));
        tool.performClick();
        // The content view is captured once and reused after later tool clicks, so the test relies
        // on each click showing this same view.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(id("gcLnSwitching")).performClick();
        assertEquals(LoginActivity.class.getName(), started(home));

        int sent = server.requests.size();
        tool.performClick();
        menu.findViewById(id("gcLnRefresh")).performClick();
        // Only requests recorded after the refresh click are searched, so an earlier feed request
        // cannot satisfy the wait.
        await(() -> server.requests.stream().skip(sent).anyMatch(r -> r.contains("movement")));

        tool.performClick();
        menu.findViewById(id("gcLnHelp")).performClick();
        assertEquals(SystemHelpActivity.class.getName(), started(home));
        // The help screen is built directly, because the started intent is only checked, never
        // run.
        SystemHelpActivity help = Robolectric.setupActivity(SystemHelpActivity.class);
        assertEquals("Community help 2.0.0.4", text(help.findViewById(id("gcTvTitle"))));
    }

    @Test
    public void bannerShowsStandInAdAndTapOpensItsLink() throws Exception {
        logIn();
        CommunityActivity home = home();
        AdvertisementView banner = (AdvertisementView) page(home, "gcLnlAdvertisement");
        // This call starts the ad fetch; the banner turns visible only once the ads have arrived
        // and the first one is shown.
        banner.getAdvertisementList();
        await(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Stoneage: new levels every week", text(banner.findViewById(id("gcTvAdContent"))));
        banner.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The tap opens a view intent on the first ad's page address on the server.
        assertEquals(server.url() + "/ad/1", open.getDataString());

        // The configuration is copied and only its orientation changed before the change is
        // applied to the first home.
        Configuration turned = new Configuration(home.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        homes.get(0).configurationChange(turned);
        // The rotation must leave the same banner object in its container.
        assertSame(banner, page(home, "gcLnlAdvertisement"));
        // the ad with nothing to show is passed over, and the rotation goes on to the third
        GameCommunityTest.await(() -> text(banner.findViewById(id("gcTvAdContent"))).contains("tournament"));
    }

    /**
     * The help screen is opened on top of the home, so that back on the home must close both.
     */
    @Test
    public void backOnHomeClosesCommunityScreensAndReturnsToGame() throws Exception {
        logIn();
        CommunityActivity home = home();
        SystemHelpActivity help = Robolectric.setupActivity(SystemHelpActivity.class);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        assertTrue(help.isFinishing());
        // Back closes the community only; the host game activity keeps running.
        assertFalse(game.isFinishing());
    }
}
