/*
 * Robolectric tests that drive the SDK's user-circle screens against the shared CommunityServer,
 * checking both what the screens show and what the server recorded. Each setUp registers a fresh
 * user, logs in through the login controller and waits for success. It then launches the community
 * and builds CommunityActivity from the intent that launch started. Other users act by posting raw
 * HTTP with a UID header, and list contents are read back as concatenated row text. Asynchronous
 * loads are polled with await, and toasts and dialogs are read only after idling the main looper.
 */
package cn.telvebex.gamecommunity.view;

import static cn.telvebex.gamecommunity.api.GameCommunityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.ConfigListActivity;
import cn.telvebex.gamecommunity.activity.MasterListActivity;
import cn.telvebex.gamecommunity.activity.MedalPlayerActivity;
import cn.telvebex.gamecommunity.activity.MessageSendActivity;
import cn.telvebex.gamecommunity.activity.MessageSessionListActivity;
import cn.telvebex.gamecommunity.activity.SearchUserConditionActivity;
import cn.telvebex.gamecommunity.activity.SearchUserForMessageActivity;
import cn.telvebex.gamecommunity.activity.SearchUserResultActivity;
import cn.telvebex.gamecommunity.activity.UserHomeActivity;
import cn.telvebex.gamecommunity.activity.UserProfileActivity;
import cn.telvebex.gamecommunity.activity.UserPwdSettingActivity;
import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.stub.CommunityServer;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user's circle (messages, games, friends, masters, medals, profile) against the community stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserCircleTest {

    /**
     * Path prefix of the friend-request endpoints; tests append the operation name, as in F +
     * "friend_add" or F + "friend_list".
     */
    static final String F = "/op/friend_requests/";
    /**
     * Static counter bumped once per setUp and reused by n(), so names never clash on the shared
     * server; in the third test tomName is "Tom3c" and n("Ann") is "Ann3c".
     */
    static int sSeq;
    /**
     * Comes from CommunityServer.shared(), so users and recorded requests pile up across tests;
     * tests depend on unique names and before/after counts rather than on an empty server.
     */
    CommunityServer server;
    /**
     * tom is the id returned by addUser and is what the server and the UID header expect; tomName
     * is both the login name and the nickname.
     */
    String tom, tomName;
    /**
     * Kept so tearDown can pause, stop and destroy the home activity in lifecycle order.
     */
    ActivityController<CommunityActivity> home;
    /**
     * The activity whose changeView, sStateView pages and started intents the tests inspect.
     */
    CommunityActivity host;

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.shared();
        tomName = "Tom" + (++sSeq) + "c";
        tom = server.addUser(tomName, "secret1", tomName);
        // A bare Activity plays the host game; launchGameCommunity starts the community from it.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunity.initializeSDK(game, "g1", "key", "secret", "Stoneage", "1.0");
        // A one-element array lets the anonymous callback set a flag that the await lambda reads,
        // since captured locals must be effectively final; onFailure leaves it false.
        boolean[] in = new boolean[1];
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan(tomName, "secret1", null, true, new IHttpRsp() {
            public void onSuccess(Object result) {
                in[0] = true;
            }

            public void onFailure(String msg) {
            }
        });
        await(() -> in[0]);
        GameCommunity.launchGameCommunity(game);
        // The intent launchGameCommunity started from the game is reused, so CommunityActivity is
        // built with the same extras a real launch would carry.
        home = Robolectric.buildActivity(CommunityActivity.class, next(game)).setup();
        host = home.get();
    }

    @After
    public void tearDown() {
        // Tears down the home, then exits BaseActivity and clears the static mValuesState and DB
        // helper, so static state from one test does not leak into the next.
        home.pause().stop().destroy();
        BaseActivity.exit();
        GameCommunityMain.mValuesState.clear();
        DBHelper.getHelper(host).close();
    }

    /** Another user's request, sent as that user's client would. */
    String as(String uid, String path, String args) throws Exception {
        // Posts the form body straight to the server, bypassing the SDK; the UID header names the
        // acting user, so the request counts as coming from that user.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("UID", uid);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(args.getBytes("UTF-8"));
        }
        // The body is returned as text, and tests search it for XML fragments such as
        // "<count>1</count>" or "<status>0</status>".
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    long sent(String part) {
        // Counts every recorded request containing the fragment, duplicates included; callers
        // compare the count before and after a step because earlier tests have also added
        // requests.
        return server.requests.stream().filter(r -> r.contains(part)).count();
    }

    static String n(String name) {
        // Same pattern as tomName, so n("Tommy") in a given test matches a name created in that
        // test.
        return name + sSeq + "c";
    }

    String user(String name) {
        // Registers the user with password "pw" and a nickname equal to the login name, and
        // returns the server's id for that user.
        return server.addUser(n(name), "pw", n(name));
    }

    /** The home's page for a module key, picked as from the module menu. */
    <T extends View> T page(String key) {
        // changeView selects the page, and the page is then read from the static sStateView map;
        // the unchecked cast fails at the caller's assignment if the page has another type.
        host.changeView(key);
        return (T) CommunityActivity.sStateView.get(key);
    }

    static <T extends View> T find(Object screen, String id) {
        // Resolves the id by name and searches either an activity or a view, so it also works on
        // adapter row views and dialog contents.
        int res = ResourcesUtil.getId(id);
        return (T) (screen instanceof Activity ? ((Activity) screen).findViewById(res) : ((View) screen).findViewById(res));
    }

    static String toast() {
        // Idles the main looper so toasts posted from callbacks are shown first; the latest toast
        // can still be stale, which is why tests await equality instead of reading once.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(int res) {
        // Turns a resource id from ResourcesUtil.getString into the displayed string, so expected
        // texts follow the resources.
        return GameCommunityMain.getRString(res);
    }

    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row is inflated fresh with getView(i, null, list), so the text reflects the
        // adapter's data and not recycled views; rows are joined with newlines.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    static String texts(View v) {
        // Every TextView, EditText included, adds its text plus a trailing space; that space lets
        // "m1 " match m1 but not m10 to m12.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder out = new StringBuilder();
        // Recurses depth-first through ViewGroups; any other view adds an empty string.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            out.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    static void confirm() {
        // Presses the positive button of the latest alert dialog and idles so its handler's posted
        // work runs; without a dialog the call throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a) {
        // Consumes the next started intent, so a second call returns the one after it, or null
        // when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void messageToFriendPickedFromListThenReplyInConversation() throws Exception {
        String ann = user("Ann");
        server.addFriend(tom, ann);
        MessageSendActivity send = Robolectric.buildActivity(MessageSendActivity.class).setup().get();
        // Sending with no receiver is refused with a toast before any content check.
        find(send, "gcBtnSend").performClick();
        assertEquals(text(ResourcesUtil.getString("gc_message_alert_need_select_receiver")), toast());

        EditText to = find(send, "gcEdtSendTo");
        // The receiver field opens the picker on a touch, so an ACTION_UP event is dispatched
        // rather than a click.
        to.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent pick = next(send);
        assertEquals(SearchUserForMessageActivity.class.getName(), pick.getComponent().getClassName());
        SearchUserForMessageActivity picker = Robolectric.buildActivity(SearchUserForMessageActivity.class, pick).setup().get();
        ListView friends = find(picker, "gcLvUsers");
        await(() -> friends.getAdapter().getItem(0) != null);
        friends.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Results are not passed between separately built activities, so the picker's result code
        // and intent are delivered to send by hand, as the result of the pick intent.
        shadowOf(send).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(n("Ann"), to.getText().toString());

        find(send, "gcBtnSend").performClick();
        assertEquals(text(ResourcesUtil.getString("gc_message_alert_need_content")), toast());
        ((EditText) find(send, "gcEdtMessageContent")).setText("Hello Ann");
        find(send, "gcBtnSend").performClick();
        // The send screen finishes once the message is sent, so its finish is awaited before the
        // toast is read.
        await(send::isFinishing);
        assertEquals("Message sent", toast());

        MessageView messages = page("MESSAGE");
        ListView list = find(messages, "gcLvMessages");
        await(() -> list.getAdapter().getItem(0) != null);
        assertTrue(rows(list).contains("Hello Ann"));
        list.performItemClick(null, 0, 0);
        Intent open = next(host);
        // Opening the conversation passes the other party's id in "messagefromId"; here that is
        // Ann.
        assertEquals(ann, open.getStringExtra("messagefromId"));

        // Ann replies through the server before the conversation opens, so its first load has to
        // show her message.
        as(ann, "/op/message/send_message", "friendId=" + tom + "&message=Hi+" + tomName);
        MessageSessionListActivity session = Robolectric.buildActivity(MessageSessionListActivity.class, open).setup().get();
        ListView talk = find(session, "gcLvMessages");
        await(() -> rows(talk).contains("Hi " + tomName));
        ((EditText) find(session, "gcEdtReply")).setText("Fine");
        find(session, "gcBtnReply").performClick();
        await(() -> rows(talk).contains("Fine"));
        // Tom's earlier "Hello Ann" appears in the same conversation as the reply.
        assertTrue(rows(talk).contains("Hello Ann"));
    }

    @Test
    public void deleteMessageAndConversationAndSystemMessages() throws Exception {
        String ann = user("Ann");
        // Twelve messages from Ann, so the older ones have to be fetched by scrolling the
        // conversation.
        for (int i = 1; i <= 12; i++) {
            as(ann, "/op/message/send_message", "friendId=" + tom + "&message=m" + i);
        }
        Intent open = new Intent(host, MessageSessionListActivity.class).putExtra("messagefromId", ann);
        MessageSessionListActivity session = Robolectric.buildActivity(MessageSessionListActivity.class, open).setup().get();
        ListView talk = find(session, "gcLvMessages");
        await(() -> rows(talk).contains("m12"));
        // Feeds the session's scroll listener directly: first visible row 0, 11 visible of 11,
        // which puts the list at its top.
        session.onScroll(talk, 0, 11, 11);
        talk.setSelection(10);
        shadowOf(Looper.getMainLooper()).idle(); // the list is laid out at row 10 (not where page one left it) when the scroll stops
        // State 0 is SCROLL_STATE_IDLE; stopping at the top loads the older messages, awaited
        // through "m1 " with its trailing space.
        session.onScrollStateChanged(talk, 0);
        await(() -> rows(talk).contains("m1 "));
        // After the older page arrives all twelve messages are listed once each.
        assertEquals(12, talk.getAdapter().getCount());

        // Long-pressing row 0 and confirming deletes that message; here it is m12, so it must
        // leave both the list and the server's session list.
        talk.getOnItemLongClickListener().onItemLongClick(talk, null, 0, 0);
        confirm();
        await(() -> !rows(talk).contains("m12"));
        assertFalse(as(tom, "/op/message/msg_session_list", "msgfromid=" + ann).contains(">m12<"));

        // Bob's friend request adds a system message that the second tab shows later.
        as(user("Bob"), "/op/friend_requests/friend_add", "friendId=" + tom);
        MessageView messages = page("MESSAGE");
        ListView list = find(messages, "gcLvMessages");
        await(() -> list.getAdapter().getItem(0) != null);
        // A long-press on a session returns true and starts no activity: it opens the delete
        // dialog instead of the conversation.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0));
        assertNull(next(host));
        confirm();
        // Confirming removes the session, so the list becomes empty.
        await(() -> list.getAdapter().getItem(0) == null);
        as(ann, "/op/message/send_message", "friendId=" + tom + "&message=again");
        // One new message after the deletion gives an unread count of exactly one, so none of the
        // deleted twelve are counted.
        assertTrue(as(tom, "/op/message/user_msg_sum_list", "").contains("<count>1</count>"));

        ((TabView) find(messages, "gcTabView")).click(1);
        await(() -> rows(list).contains(n("Bob") + " asks to be your friend"));
    }

    @Test
    public void myGamesAndGamesFriendsShared() throws Exception {
        String ann = user("Ann");
        server.addFriend(tom, ann);
        // Fetching user_info for g2 as Ann makes her a g2 player, which the friends' games tab
        // shows.
        as(ann, "/op/games/g2/user_info", "");
        // Tom posts score 4321 to leaderboard 1 of p2, which his own games list must report with
        // rank 1.
        as(tom, "/op/games/p2/leaderboards/", "leaderboard_id=1&score=4321");
        UserGameView games = page("USERGAME");
        ListView list = find(games, "gcLvGames");
        await(() -> rows(list).contains("g1"));
        assertTrue(rows(list).contains("Star Racer Best score: 4321 Rank: 1"));
        ((TabView) find(games, "gcTabView")).click(1);
        await(() -> rows(list).contains("g2"));
    }

    @Test
    public void friendsAndRequestsAcceptIgnoreDeleteSearchAddAndFriendsHome() throws Exception {
        String ann = user("Ann"), bob = user("Bob"), cy = user("Cy");
        String dan = user("Dan");
        server.addFriend(tom, ann);
        // Bob and Cy both send Tom requests; Bob also plays g2 with a score of 5, which shows up
        // later on his home page.
        as(bob, F + "friend_add", "friendId=" + tom);
        as(cy, F + "friend_add", "friendId=" + tom);
        as(bob, "/op/games/g2/user_info", "");
        as(bob, "/op/games/g2/leaderboards/", "leaderboard_id=1&score=5");
        UserFriendView view = page("FRIEND");
        ListView list = find(view, "gcLvFriends");
        await(() -> rows(list).contains(n("Ann")));
        ((TabView) find(view, "gcTabView")).click(1);
        await(() -> rows(list).contains(n("Cy")));
        // Accepting row 0 makes Bob disappear, so row 0 is Bob's request; Cy's remains as the new
        // row 0.
        find(list.getAdapter().getView(0, null, list), "gcBtnAccept").performClick();
        await(() -> !rows(list).contains(n("Bob")));
        // Ignoring asks for confirmation, after which no request is left, neither in the list nor
        // on the server.
        find(list.getAdapter().getView(0, null, list), "gcBtnIgnore").performClick();
        confirm();
        await(() -> list.getAdapter().getItem(0) == null);
        assertFalse(as(tom, F + "friend_applyList", "").contains("<user>"));

        ((TabView) find(view, "gcTabView")).click(0);
        await(() -> rows(list).contains(n("Bob")));
        // The order of Ann and Bob in the friend list is not fixed, so Ann's position is taken
        // from where her name falls in the text.
        list.performItemClick(null, rows(list).indexOf("Ann") < rows(list).indexOf("Bob") ? 0 : 1, 0);
        // Menu item 2 of the friend dialog deletes the friend once confirmed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        confirm();
        await(() -> !rows(list).contains(n("Ann")));
        String friends = as(tom, F + "friend_list", "");
        assertTrue(friends.contains(n("Bob")) && !friends.contains(n("Ann")));

        // Only Bob is left, so row 0 is his; menu item 0 opens his home page.
        list.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, next(host)).setup().get();
        // The add-friend button is hidden because Bob is already a friend.
        assertEquals(View.GONE, find(home, "gcBtnAddFriend").getVisibility());
        ListView info = find(home, "gcLvInfo");
        await(() -> info.getAdapter().getItem(0) != null); // the friend's feed
        assertEquals(bob, ((Movement) info.getAdapter().getItem(0)).getUserId());
        // Expected text for home tabs 0 to 3: the movement created by accepting Bob, his game g2,
        // his friend Tom and the medal name "Friendly".
        String[] tabs = {n("Bob") + " made friends with " + tomName, "g2", tomName, "Friendly"};
        for (int i = 0; i < 4; i++) {
            ((TabView) find(home, "gcTabView")).click(i);
            // Copied into an effectively final local so the await lambda can capture it.
            String want = tabs[i];
            await(() -> rows(info).contains(want));
        }

        find(view, "gcBtnFindFriend").performClick();
        // Search by nickname returns exactly one result because the name carries this test's
        // counter.
        SearchUserConditionActivity search = Robolectric.buildActivity(SearchUserConditionActivity.class, next(host)).setup().get();
        ((EditText) find(search, "gcEdtNickName")).setText(n("Dan"));
        find(search, "gcBtnSearch").performClick();
        SearchUserResultActivity found = Robolectric.buildActivity(SearchUserResultActivity.class, next(search)).setup().get();
        ListView results = find(found, "gcLvResults");
        await(() -> rows(results).contains(n("Dan")));
        assertEquals(1, results.getAdapter().getCount());
        find(results.getAdapter().getView(0, null, results), "gcBtnAddFriend").performClick();
        await(() -> text(ResourcesUtil.getString("gc_add_friend_success")).equals(toast()));
        // Dan's pending requests must name Tom after the add-friend button is pressed in the
        // results.
        assertTrue(as(dan, F + "friend_applyList", "").contains(tomName));
    }

    @Test
    public void masterCategoriesMastersAndMastersHomeAddsUser() throws Exception {
        String eve = user("Eve");
        // Giving Eve a friend is meant to put her in the "Most friends" ranking, which the first
        // category opens.
        server.addFriend(eve, user("Fay"));
        MasterView masters = page("GAMEMASTER");
        ListView categories = find(masters, "gcLvCategories");
        await(() -> rows(categories).contains("Most friends"));
        categories.performItemClick(null, 0, 0);
        MasterListActivity top = Robolectric.buildActivity(MasterListActivity.class, next(host)).setup().get();
        ListView list = find(top, "gcLvMaster");
        await(() -> rows(list).contains(n("Eve")));
        int row = 0;
        // Other tests' users share the rankings, so Eve's row is found by id; the earlier await on
        // her name makes sure she is listed.
        while (!eve.equals(((User) list.getAdapter().getItem(row)).getUserId())) {
            row++;
        }
        list.performItemClick(null, row, 0);
        // The row click starts the home page asynchronously, so the intent is peeked without being
        // consumed until it appears.
        await(() -> shadowOf(top).peekNextStartedActivity() != null);
        UserHomeActivity home = Robolectric.buildActivity(UserHomeActivity.class, next(top)).setup().get();
        assertEquals(n("Eve"), ((TextView) find(home, "gcTvUserName")).getText().toString());
        find(home, "gcBtnAddFriend").performClick();
        await(() -> text(ResourcesUtil.getString("gc_add_friend_success")).equals(toast()));
        assertTrue(as(eve, F + "friend_applyList", "").contains(tomName));
        as(eve, F + "friend_accept", "friendId=" + tom); // a friend's home offers no "Add friend"
        // The same row is opened again and a new home is built from the new intent, now that Eve
        // has accepted.
        list.performItemClick(null, row, 0);
        await(() -> shadowOf(top).peekNextStartedActivity() != null);
        assertEquals(View.GONE, find(Robolectric.buildActivity(UserHomeActivity.class, next(top)).setup().get(), "gcBtnAddFriend").getVisibility());
    }

    @Test
    public void medalsTheirHoldersAndTitleFromPicker() throws Exception {
        String ann = user("Ann");
        server.addFriend(tom, ann);
        MedalView medals = page("USERMEDAL");
        ListView list = find(medals, "gcLvMedals");
        await(() -> rows(list).contains("Chatty"));
        // Row 1 is the "Friendly" medal, and its holders include Tom's friend Ann.
        list.performItemClick(null, 1, 0);
        MedalPlayerActivity holders = Robolectric.buildActivity(MedalPlayerActivity.class, next(host)).setup().get();
        assertEquals("Friendly", ((TextView) find(holders, "gc_text1")).getText().toString());
        ListView players = find(holders, "gcLvMedals");
        await(() -> rows(players).contains(n("Ann")));

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        find(profile, "gcTvChangeTitle").performClick();
        // The title picker is an alert dialog whose list sits inside a MedalView, which is reached
        // through the list's parent.
        ListView picker = ShadowAlertDialog.getLatestAlertDialog().findViewById(ResourcesUtil.getId("gcLvMedals"));
        MedalView view = (MedalView) picker.getParent();
        await(() -> ((BaseListAdapter) picker.getAdapter()).isShowHeader());
        // The header is awaited, then refresh runs and is awaited as well; after that the picker
        // holds two items, and the one at position 1 sets the title.
        view.refresh();
        await(() -> ((BaseListAdapter) picker.getAdapter()).isShowHeader());
        assertEquals(2, picker.getAdapter().getCount());
        picker.performItemClick(null, 1, 0);
        await(() -> "Title set".equals(toast()));
        assertEquals("Friendly", ((TextView) find(profile, "gcTvUserMedal")).getText().toString());
        // The new title shows up in Ann's friend list, so it is stored on the server and not only
        // on the screen.
        assertTrue(as(ann, F + "friend_list", "").contains("<userTitle>Friendly</userTitle>"));
    }

    @Test
    public void profileNicknamePasswordSettingsAndSyncedInstall() throws Exception {
        ProfileView view = page("USERACCOUNT");
        ListView categories = find(view, "gcLvCategories");
        await(() -> rows(categories).contains("Synced install"));
        categories.performItemClick(null, 0, 0);
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, next(host)).setup().get();
        assertTrue(texts(find(profile, "gcLnlTitleBar")).contains("Basic information"));
        TextView change = find(profile, "gcTvChangeNick");
        EditText nick = find(profile, "gcEdtNickName");
        // A baseline count, so only this test's nickname requests are measured.
        long nicks = sent("up_nick_name");
        for (String name : new String[] {"", "ab", n("Tommy")}) {
            // The first click opens editing and the second submits; "" and "ab" are refused
            // without a request, so only n("Tommy") reaches the server, which is why the count
            // rises by one.
            change.performClick();
            nick.setText(name);
            change.performClick();
        }
        await(() -> text(ResourcesUtil.getString("gc_friend_nickname_modified_ok")).equals(toast()));
        assertEquals(nicks + 1, sent("up_nick_name"));
        assertTrue(as(tom, "/op/games/g1/user_info", "").contains(n("Tommy")));

        categories.performItemClick(null, 1, 0);
        Activity pwd = Robolectric.buildActivity(UserPwdSettingActivity.class, next(host)).setup().get();
        assertTrue(texts(find(pwd, "gcLnlTitleBar")).contains("Password"));
        // Each row holds the old password, the new password and the expected toast, given as plain
        // text or as a resource name starting with "gc_".
        String[][] tries = {{"abc", "abcdefghijk", "The new password must be 6 to 8 characters."},
            {"abcdef", "abcdeg", "gc_profile_different_password"}, {"nope", "abcdef", "The old password is wrong"},
            {"secret1", "abcdef", "gc_profile_update_pwd_ok"}};
        for (String[] t : tries) {
            ((EditText) find(pwd, "gcEdtOld")).setText(t[0]);
            ((EditText) find(pwd, "gcEdtNew")).setText(t[1].length() == 6 ? "abcdef" : t[1]);
            ((EditText) find(pwd, "gcEdtAffirm")).setText(t[1]);
            find(pwd, "gcBtnSavePwd").performClick();
            String want = t[2].startsWith("gc_") ? text(ResourcesUtil.getString(t[2])) : t[2];
            await(() -> want.equals(toast()));
        }
        // Status 0 from a login with the new password shows that the change reached the server.
        assertTrue(as(tom, "/op/games/g1/login", "user_name=" + tomName + "&user_pwd=abcdef").contains("<status>0</status>"));

        categories.performItemClick(null, 2, 0);
        Intent settings = next(host);
        // Two openings built from the same intent: the item starts checked, the first pass turns
        // it off and the second turns it back on, which the third opening then confirms.
        for (boolean on : new boolean[] {false, true}) {
            ListView list = find(Robolectric.buildActivity(ConfigListActivity.class, settings).setup().get(), "gcLvSetting");
            await(() -> list.getAdapter().getItem(0) != null);
            assertEquals(!on, ((Config) list.getAdapter().getItem(0)).isChecked);
            list.performItemClick(null, 0, 0);
            await(() -> "Setting saved".equals(toast()));
        }
        ListView kept = find(Robolectric.buildActivity(ConfigListActivity.class, settings).setup().get(), "gcLvSetting");
        await(() -> kept.getAdapter().getItem(0) != null);
        assertTrue(((Config) kept.getAdapter().getItem(0)).isChecked);

        categories.performItemClick(null, 3, 0);
        ListView syncs = find(Robolectric.buildActivity(ConfigListActivity.class, next(host)).setup().get(), "gcLvSetting");
        await(() -> syncs.getAdapter().getItem(0) != null);
        syncs.performItemClick(null, 0, 0);
        // A baseline taken before the dialog is used, so exactly one sync request can be counted.
        long sync = sent("/op/user/syn_install?");
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(ResourcesUtil.getId("gcEdtAccount"))).setText("tom@sina");
        login.findViewById(ResourcesUtil.getId("gcBtnShare")).performClick();
        // With the password still empty the dialog refuses with a toast and sends nothing.
        assertEquals(text(ResourcesUtil.getString("gc_login_account_or_password_null")), toast());
        ((EditText) login.findViewById(ResourcesUtil.getId("gcEdtAccount"))).setText("tom2@sina");
        ((EditText) login.findViewById(ResourcesUtil.getId("gcEdtPassword"))).setText("pw");
        login.findViewById(ResourcesUtil.getId("gcBtnShare")).performClick();
        await(() -> "Synced to sina".equals(toast()));
        assertEquals(sync + 1, sent("/op/user/syn_install?"));
        // The server's sync list keeps the account that was submitted second.
        assertTrue(as(tom, "/op/user/syn_install_list", "").contains("tom2@sina"));
    }
}
