/*
 * Covers the community's game store: six stroll lists, the row menu that opens a game's home, that
 * home's four tabs, the recommend launch, and sharing with friends or to Sina. setUp logs Tom in
 * on the shared CommunityServer and blocks until the success callback, so each test starts logged
 * in. The server and its request log are shared with other classes, so checks compare against a
 * count or log position taken just before the action. tearDown clears the SDK's static state,
 * closes the community screens and closes the database helper.
 */
package cn.telvebex.gamecommunity.activity;

import static cn.telvebex.gamecommunity.api.GameCommunityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.GameOfUserAdapter;
import cn.telvebex.gamecommunity.api.GameCommunity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.stub.CommunityServer;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.view.TabView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    static CommunityServer server;
    Activity game;
    String tom;
    /**
     * Collects login callback outcomes: "in" on success, otherwise the failure message.
     */
    final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.shared();
        // addUser returns the user id, used later as the UID header and in befriend calls.
        tom = server.addUser("tom", "pw", "Tom");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunity.initializeSDK(game, "stoneage", "key", "secret", "Stoneage", "1.0");
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan("tom", "pw", null, true, new IHttpRsp() {
            public void onSuccess(Object result) {
                heard.add("in");
            }

            public void onFailure(String msg) {
                heard.add(msg);
            }
        });
        await(() -> heard.contains("in"));
        heard.clear();
    }

    @After
    public void tearDown() {
        GameCommunityMain.mValuesState.clear();
        BaseActivity.exit(); // the community's screens closed, as when the player leaves them
        DBHelper.getHelper(game).close();
    }

    /**
     * getView with a null convertView builds a fresh row to read the text from.
     */
    static String rowText(ListAdapter adapter, int position, String id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(ResourcesUtil.getId(id))).getText().toString();
    }

    @Test
    public void strollListsShowGamesAndARowOpensTheGameHomeWithItsTabs() throws Exception {
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        ListView lv = null;
        // keys and lists pair by index: keys[i] is the page to show and lists[i] the store list
        // its request must name.
        String[] keys = {"GAMEBRAND", "FRIENDGAME", "GUESSUSERLOVE", "USERLOVE", "NEWGAME", "GAMERECOMMEND"};
        String[] lists = {"brand_excellent", "friend_game_List", "guess_love", "love", "new_express", "recommended"};
        String ann = server.addUser("ann", "pw", "Ann"); // Tom's friend, who plays Star Racer
        server.befriend(tom, ann);
        // This request is sent as Ann; the friends' list at index 1 then expects one row.
        HttpURLConnection plays = (HttpURLConnection) new URL(server.url() + "/op/games/p2/user_info").openConnection();
        plays.setRequestProperty("UID", ann);
        assertEquals(200, plays.getResponseCode());
        for (int i = 0; i < keys.length; i++) {
            // n is a final copy of i so the lambdas below can read it.
            int sent = server.requests.size(), n = i;
            community.changeView(keys[i]);
            // sStateView maps each page key to its view. lv keeps the last list for the row-menu
            // step below.
            ListView list = lv = (ListView) CommunityActivity.sStateView.get(keys[i]).findViewById(ResourcesUtil.getId("gcLvGames"));
            // FRIENDGAME (n 1) expects one row and the others three. Item 0 must also be non-null,
            // because the count can arrive before the data.
            await(() -> list.getAdapter().getCount() == (n == 1 ? 1 : 3) && list.getAdapter().getItem(0) != null);
            assertEquals(n == 1 ? "Star Racer" : "Stone Age", rowText(list.getAdapter(), 0, "gcTvGameName"));
            if (n == 1) {
                assertEquals("Friends playing: 1", rowText(list.getAdapter(), 0, "gcTvGameInfo2"));
            }
            // For example, n 0 must request "gameStore/brand_excellent_game_list" and n 1
            // "gameStore/friend_game_List".
            assertTrue(server.requests.subList(sent, server.requests.size()).stream()
                    .anyMatch(r -> r.contains("gameStore/" + lists[n] + (n == 1 ? "" : "_game_list"))));
        }
        // The row's menu: 0 opens the game's home (2 shares it: see the share tests).
        lv.getAdapter().getView(0, null, lv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent home = shadowOf(community).getNextStartedActivity();
        assertEquals(GameHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("stoneage", home.getStringExtra("gameId"));

        // A user's game row (GameOfUserAdapter) has the same menu.
        UserGame mine = new UserGame(tom, "p3");
        GameOfUserAdapter adapter = new GameOfUserAdapter(community);
        adapter.setItems(java.util.Collections.singletonList(mine));
        adapter.getView(0, null, null).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent other = shadowOf(community).getNextStartedActivity();
        assertEquals("p3", other.getStringExtra("gameId"));

        // Something for each tab: a score (feed, scores), an achievement (players), a topic.
        java.util.function.LongSupplier posts = () -> server.requests.stream().filter(r -> r.contains("topical")
                || r.contains("unlock") || r.contains("leaderboards/?")).count();
        long before = posts.getAsLong(); // other classes' posts are in the shared stand-in's log too
        GameCommunity.commitScore("0", 120, null);
        GameCommunity.openAchievement("speed", null);
        Topical.ReleaseTopicals("stoneage", "Fast cars", null);
        // Three new posts are expected: one score, one achievement, one topic.
        await(() -> posts.getAsLong() == before + 3);

        // The home is built from the intent the row menu started, so its game id is "stoneage".
        GameHomeActivity activity = Robolectric.buildActivity(GameHomeActivity.class, home).setup().get();
        TextView name = (TextView) activity.findViewById(ResourcesUtil.getId("gcTvGameName"));
        await(() -> activity.findViewById(ResourcesUtil.getId("gcLnlGameInfo")).isShown());
        assertEquals("Stone Age", name.getText().toString());
        ListView info = (ListView) activity.findViewById(ResourcesUtil.getId("gcLvInfo"));
        TabView tabs = (TabView) activity.findViewById(ResourcesUtil.getId("gcTabView"));
        // rows[tab] gives the row view to read and the text that tab must show, in tab order 0 to
        // 3.
        String[][] rows = {{"gcTvTitle", "scored 120"}, {"gcTvUserName", "Tom"}, {"gcTvName", "Tom"}, {"gcTvContent", "Fast cars"}};
        for (int tab = 0; tab < 4; tab++) {
            tabs.click(tab);
            await(() -> info.getAdapter().getCount() > 0 && info.getAdapter().getItem(0) != null);
            String shown = "";
            // The loop ends only when getItem returns null, so it relies on the adapter returning
            // null past its last row.
            for (int row = 0; info.getAdapter().getItem(row) != null; row++) {
                shown += rowText(info.getAdapter(), row, rows[tab][0]) + "|";
            }
            // The joined row texts become the failure message.
            assertTrue(shown, shown.contains(rows[tab][1]));
        }
        // After the loop the topics tab (3) is still selected, so row 0 is a topic row with its
        // reply date.
        assertTrue(rowText(info.getAdapter(), 0, "gcTvCreateDate").matches("Last reply \\d{4}-\\d\\d-\\d\\d")); // the topics tab's row
        // Another game's home holds none of this game's scores.
        ListView others = (ListView) Robolectric.buildActivity(GameHomeActivity.class, other).setup().get().findViewById(ResourcesUtil.getId("gcLvInfo"));
        // The p3 home's list shows only the empty-content text.
        await(() -> rowText(others.getAdapter(), 0, "gcTvContent").equals(game.getString(ResourcesUtil.getString("gc_movement_empty_content"))));
    }

    @Test
    public void launchGameRecommendListsGamesAndATapOpensTheLinkButNotInAirplaneMode() throws Exception {
        // With no user, the recommend list still loads.
        GameCommunityMain.getInstance().getLoginControllor().setCurrentUser(null); // nobody logged in
        GameCommunity.launchGameRecommend(game);
        Intent start = shadowOf(game).getNextStartedActivity();
        GameNestingActivity nesting = Robolectric.buildActivity(GameNestingActivity.class, start).setup().get();
        ListView lv = (ListView) nesting.findViewById(ResourcesUtil.getId("gcLvGames"));
        await(() -> lv.getAdapter().getCount() == 3);
        // Row 2 is the third game, whose link ends in /game/p3.
        lv.getAdapter().getView(2, null, lv).performClick();
        Intent view = shadowOf(nesting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(server.url() + "/game/p3", view.getDataString());

        // With airplane mode on, the launch starts nothing and shows the airplane toast instead.
        Settings.System.putInt(game.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
        GameCommunity.launchGameRecommend(game);
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(game.getString(ResourcesUtil.getString("gc_network_is_airplane_mode")), ShadowToast.getTextOfLatestToast());
    }

    /** The GAMESHARE page's dialog, and a click on its row (0 friends, 1 Sina, 2 Renren). */
    static void pickShare(CommunityActivity community, int row) throws Exception {
        // Showing GAMESHARE opens the share dialog, whose category list fills asynchronously.
        community.changeView("GAMESHARE");
        ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getId("gcLvShareCategory"));
        // A non-null item 2 means all three categories are loaded.
        await(() -> lv.getAdapter().getItem(2) != null);
        lv.performItemClick(null, row, row);
    }

    @Test
    public void shareAGameWithTwoFriendsPickedInSearchUser() throws Exception {
        // Tom gets six friends, one more than the picker's limit of five.
        String ann = server.addUser("ann", "pw", "Ann"), bob = server.addUser("bob", "pw", "Bob");
        server.befriend(tom, ann);
        server.befriend(tom, bob);
        for (String more : new String[] {"cy", "dan", "eve", "fay"}) {
            server.befriend(tom, server.addUser(more, "pw", more));
        }
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        community.changeView("NEWGAME");
        ListView games = (ListView) CommunityActivity.sStateView.get("NEWGAME").findViewById(ResourcesUtil.getId("gcLvGames"));
        await(() -> games.getAdapter().getItem(0) != null);
        games.getAdapter().getView(0, null, games).performClick();
        // Item 2 of the row's menu opens the share categories for that game.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // the row's menu: share
        ListView categories = (ListView) ShadowDialog.getLatestDialog().findViewById(ResourcesUtil.getId("gcLvShareCategory"));
        await(() -> categories.getAdapter().getItem(2) != null);
        categories.performItemClick(null, 0, 0);
        Intent start = shadowOf(community).getNextStartedActivity();
        ShareCreateActivity share = Robolectric.buildActivity(ShareCreateActivity.class, start).setup().get();
        assertEquals("Play Stone Age with me. Find it in the game centre. Link: " + server.url() + "/game/stoneage",
                text(share, "gcTvShareTitle"));
        // An empty "to" field is refused with a toast before any request.
        share.findViewById(ResourcesUtil.getId("gcBtnShare")).performClick();
        assertEquals(share.getString(ResourcesUtil.getString("gc_share_to_is_not_null")), ShadowToast.getTextOfLatestToast());

        EditText to = (EditText) share.findViewById(ResourcesUtil.getId("gcEdtShareTo"));
        // The "to" field opens the friend picker on a touch ACTION_UP, started for a result.
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class, pick).setup().get();
        ListView lv = (ListView) search.findViewById(ResourcesUtil.getId("gcLvGameUsers"));
        // Waits until the sixth friend's row (index 5) is loaded.
        await(() -> lv.getAdapter().getItem(5) != null);
        for (int i = 0; i < 6; i++) {
            // Clicking all six rows picks each of them.
            lv.performItemClick(null, i, i);
        }
        search.findViewById(ResourcesUtil.getId("gcBtnOK")).performClick(); // six: refused, up to five
        assertFalse(search.isFinishing());
        assertEquals(String.format(search.getString(ResourcesUtil.getString("gc_challenge_people_limit")), 5),
                ShadowToast.getTextOfLatestToast());
        // Clicking rows 2 to 5 again unpicks them, leaving two. The check below accepts Ann and
        // Bob in either order.
        for (int i = 2; i < 6; i++) {
            lv.performItemClick(null, i, i);
        }
        search.findViewById(ResourcesUtil.getId("gcBtnOK")).performClick();
        // The picker's result code and intent are delivered to the share screen by hand, since the
        // two activities were built separately.
        shadowOf(share).receiveResult(pick, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        assertTrue(to.getText().toString().matches("Ann,Bob|Bob,Ann"));

        EditText content = (EditText) share.findViewById(ResourcesUtil.getId("gcEdtShareContent"));
        content.setText("Race me");
        share.findViewById(ResourcesUtil.getId("gcBtnShare")).performClick();
        await(() -> "Shared with 2 friends".equals(ShadowToast.getTextOfLatestToast()));
        // %2C is an encoded comma and + an encoded space. The two uids may come in either order.
        assertTrue(server.requests.stream().anyMatch(r -> r.matches(".*send_game_sharing\\?product_id=stoneage&by_sharer_uid=("
                + ann + "%2C" + bob + "|" + bob + "%2C" + ann + ")&cause=Race\\+me")));
        content.setText("Again"); // "to" was cleared with its friends: refused
        share.findViewById(ResourcesUtil.getId("gcBtnShare")).performClick();
        assertEquals(share.getString(ResourcesUtil.getString("gc_share_to_is_not_null")), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToSinaSendsAndRemembersTheAccountButRefusesAnEmptyOne() throws Exception {
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        // Row 1 is Sina, which opens a login dialog.
        pickShare(community, 1);
        Dialog login = ShadowDialog.getLatestDialog();
        // A baseline count, so the empty-account click is shown to send nothing.
        int sent = server.requests.size();
        login.findViewById(ResourcesUtil.getId("gcBtnShare")).performClick();
        assertEquals(game.getString(ResourcesUtil.getString("gc_login_account_or_password_null")), ShadowToast.getTextOfLatestToast());
        assertEquals(sent, server.requests.size());

        ((EditText) login.findViewById(ResourcesUtil.getId("gcEdtAccount"))).setText("tomsina");
        ((EditText) login.findViewById(ResourcesUtil.getId("gcEdtPassword"))).setText("secret");
        ((CheckBox) login.findViewById(ResourcesUtil.getId("gcCkdRememberPwd"))).setChecked(true);
        login.findViewById(ResourcesUtil.getId("gcBtnShare")).performClick();
        await(() -> "Shared to sina".equals(ShadowToast.getTextOfLatestToast()));
        // The exact request line names the account, the source and the product.
        assertTrue(server.requests.contains("POST /op/games/stoneage/sharing/share_to_site?name=tomsina&password=secret&source=sina&product_id=stoneage"));

        pickShare(community, 1);
        // The reopened dialog shows the remembered account.
        assertEquals("tomsina", text(ShadowDialog.getLatestDialog(), "gcEdtAccount"));
    }

    /**
     * Reads a TextView's text from an activity by resource name; the overload below does the same
     * for a dialog.
     */
    static String text(Activity a, String id) {
        return ((TextView) a.findViewById(ResourcesUtil.getId(id))).getText().toString();
    }

    static String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResourcesUtil.getId(id))).getText().toString();
    }
}
