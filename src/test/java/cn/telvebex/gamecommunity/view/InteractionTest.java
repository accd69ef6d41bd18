/*
 * Robolectric tests of the interaction screens (feeds, topics, achievements, leaderboards and
 * challenges), each inflated or opened in a host activity while "ia_tom" is logged in. Other
 * players act through as, which posts straight to the server's HTTP endpoint with a UID header, so
 * the screens only read what the server returns. Helpers inflate a page, map list rows to strings,
 * open the activity an intent names, confirm the latest dialog, count logged requests and switch
 * tabs. Every list check is awaited because the screens fill their lists after background requests
 * finish. The server and the three users are made once per class, so data and request counts carry
 * over between tests.
 */
package cn.telvebex.gamecommunity.view;

import static cn.telvebex.gamecommunity.api.GameCommunityTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.api.GameCommunity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.activity.ReplyCommentActivity;
import cn.telvebex.gamecommunity.activity.TopicalReleaseActivity;
import cn.telvebex.gamecommunity.activity.TopicalReplyListActivity;
import cn.telvebex.gamecommunity.activity.AchievementOfUserActivity;
import cn.telvebex.gamecommunity.activity.AchievementPlayerActivity;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.activity.ChallengeCreateArenaActivity;
import cn.telvebex.gamecommunity.activity.LeaderboardScoreActivity;
import cn.telvebex.gamecommunity.activity.MessageSendActivity;
import cn.telvebex.gamecommunity.activity.UserHomeActivity;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.activity.ChallengeSituationActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.SearchUserActivity;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.GameUser;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.stub.CommunityServer;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The interaction area's pages against the server stand-in, with a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {

    /** A community screen to host the pages, as CommunityActivity hosts them. */
    public static class Host extends BaseActivity {
    }

    /**
     * Set on the first setUp only; later tests reuse the same users, friendship and whatever
     * earlier tests left on the server.
     */
    static CommunityServer server;
    /**
     * User ids returned by addUser; their display names Theo, Iris and Boris are what the rows
     * show.
     */
    static String tom, ann, bob;
    Host host;

    /** A request to the stand-in as another player. */
    static void as(String uid, String op, String args) throws Exception {
        // op is appended to the game's path for "g1", and args is sent as the form-encoded POST
        // body.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/op/games/g1/" + op).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("UID", uid);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(args.getBytes("UTF-8"));
        }
        // Fails at once if the server rejects a setup call, instead of leaving a later await to
        // time out.
        assertEquals(200, c.getResponseCode());
    }

    @Before
    public void setUp() throws Exception {
        // Guards the one-time setup, since addUser for the same accounts would otherwise run again
        // before every test.
        if (server == null) {
            server = CommunityServer.shared();
            tom = server.addUser("ia_tom", "pw", "Theo");
            ann = server.addUser("ia_ann", "pw", "Iris");
            bob = server.addUser("ia_bob", "pw", "Boris");
            server.befriend(tom, ann);
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunity.initializeSDK(game, "g1", "key", "secret", "Stoneage", "1.0");
        final List<String> heard = new ArrayList<String>();
        // Logs in before every test, because tearDown clears mValuesState and with it the
        // logged-in user.
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan("ia_tom", "pw", null, true, new IHttpRsp() {
            public void onSuccess(Object result) {
                heard.add("ok");
            }

            public void onFailure(String msg) {
                heard.add(msg);
            }
        });
        await(() -> !heard.isEmpty());
        // The failure message is recorded too, so a failed login shows its reason here.
        assertEquals("[ok]", heard.toString());
        // The host is built after the login, so the pages it shows find a current user.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        GameCommunityMain.mValuesState.clear();
        DBHelper.getHelper(host).close();
    }

    /** Inflates a page as CommunityActivity does and shows it in the host. */
    <T extends BaseView> T page(String layout) {
        // The cast is unchecked, so a layout whose root is not the expected view type fails only
        // where the caller assigns the result.
        @SuppressWarnings("unchecked")
        T view = (T) LayoutInflater.from(host).inflate(ResourcesUtil.getLayout(layout), null);
        // Pages start screens and dialogs from this activity, which is why tests read started
        // intents from shadowOf(host).
        view.setActivity(host);
        host.setContentView(view);
        return view;
    }

    static ListView list(View root, String id) {
        return (ListView) root.findViewById(ResourcesUtil.getId(id));
    }

    /** The list's items (placeholder rows left out), each as f gives it. */
    static <T> List<String> rows(ListView list, Function<T, String> f) {
        List<String> out = new ArrayList<String>();
        Adapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            @SuppressWarnings("unchecked")
            T item = (T) a.getItem(i);
            // Null items are the placeholder rows and are skipped, so results hold only real
            // entries in list order.
            if (item != null) {
                out.add(f.apply(item));
            }
        }
        return out;
    }

    static int id(String name) {
        return ResourcesUtil.getId(name);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks the intent's target before building, so a wrong screen fails here with both class
        // names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void confirm() {
        // Clicks the positive button, then idles so that work the click posts has run before the
        // next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static long sent(String op) {
        // Counts over the whole shared log, so callers compare a count taken before an action with
        // one taken after.
        return server.requests.stream().filter(r -> r.contains(op)).count();
    }

    static void tab(View page, int index) {
        ((TabView) page.findViewById(ResourcesUtil.getId("gcTabView"))).click(index);
    }

    @Test
    public void feedsListPlayersFriendsAndMine() throws Exception {
        // Three scores on leaderboard ia_f: Iris 300, Boris 200, Theo 100, each becoming a feed
        // item.
        as(ann, "leaderboards/", "leaderboard_id=ia_f&score=300");
        as(bob, "leaderboards/", "leaderboard_id=ia_f&score=200");
        as(tom, "leaderboards/", "leaderboard_id=ia_f&score=100");
        DynamicView feeds = page("gc_view_dynamic");
        feeds.initView();
        assertEquals("1", ((TextView) feeds.findViewById(id("gcTvLevel"))).getText().toString()); // the header's, from the login
        ListView list = list(feeds, "gcLvDynamics");
        Function<Movement, String> who = m -> Util.getLinkString(host, m.getMessage()).toString(); // the row's text
        // Tab 0 holds everyone's items, so Boris's, Iris's and Theo's scores all appear.
        await(() -> rows(list, who).contains("Boris scored 200 on leaderboard ia_f"));
        assertTrue(rows(list, who).containsAll(List.of("Iris scored 300 on leaderboard ia_f", "Theo scored 100 on leaderboard ia_f")));
        // Tab 1 shows only friends; Iris is Theo's only friend, so every row must start with her
        // name.
        tab(feeds, 1);
        await(() -> rows(list, who).contains("Iris scored 300 on leaderboard ia_f"));
        assertTrue(rows(list, who).stream().allMatch(s -> s.startsWith("Iris ")));
        // Tab 2 shows only Theo's own items.
        tab(feeds, 2);
        await(() -> rows(list, who).contains("Theo scored 100 on leaderboard ia_f"));
        assertTrue(rows(list, who).stream().allMatch(s -> s.startsWith("Theo ")));
    }

    @Test
    public void feedTextDropsEveryMarkerAndSpansWhatItMarked() {
        // Corner brackets, '#' pairs and '@' pairs are removed from the text; the click handler
        // does nothing here.
        SpannableString text = Util.getLinkString(host, "「Gold」 「Cup」 #Fun# #Win# @Tom@", v -> { });
        assertEquals("Gold Cup Fun Win Tom", text.toString());
        // Collects the text under each span of one type, sorted and comma-joined, so span order
        // does not matter: "Cup,Gold" for the colour spans.
        Function<Class<?>, String> marked = type -> Arrays.stream(text.getSpans(0, text.length(), type))
                .map(span -> text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
                .sorted().collect(Collectors.joining(","));
        assertEquals("Tom", marked.apply(TextAppearanceSpan.class));
        assertEquals("Fun,Win", marked.apply(ClickableSpan.class));
        assertEquals("Cup,Gold", marked.apply(ForegroundColorSpan.class));
    }

    @Test
    public void topicsPostReplyCommentAndDelete() throws Exception {
        TopicView topics = page("gc_view_topic");
        topics.initView();
        topics.findViewById(id("btnCreateTopic")).performClick();
        TopicalReleaseActivity release = open(TopicalReleaseActivity.class, shadowOf(host).getNextStartedActivity());
        // The count is taken before the empty submit, so an equal count afterwards proves no
        // request was sent.
        long posts = sent("release_topical");
        release.findViewById(id("gcBtnSubmit")).performClick();
        assertEquals(host.getString(ResourcesUtil.getString("gc_comment_need_content")), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, sent("release_topical"));
        ((EditText) release.findViewById(id("gcEdtContent"))).setText("Hello ia");
        InputMethodManager keyboard = (InputMethodManager) release.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first so that the rotation below has something to hide.
        keyboard.showSoftInput(release.findViewById(id("gcEdtContent")), 0);
        Configuration turned = new Configuration(release.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        release.onConfigurationChanged(turned);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        release.findViewById(id("gcBtnSubmit")).performClick();
        // The screen finishes once the post succeeds; the newest request must carry product_id=g1.
        await(release::isFinishing);
        assertTrue(server.requests.get(server.requests.size() - 1).contains("product_id=g1"));

        // The topic list does not update by itself after posting, so it is refreshed before the
        // new topic is looked for.
        topics.refresh();
        ListView list = list(topics, "gcLvTopics");
        Function<Topical, String> topic = t -> t.getName() + ":" + t.getContent();
        await(() -> rows(list, topic).contains("Theo:Hello ia"));
        int pos = rows(list, topic).indexOf("Theo:Hello ia");
        // Iris replies directly to the topic with reply_topical_id=0, unlike the comment below,
        // which names a reply's id.
        as(ann, "topical/reply_topical", "topical_id=" + ((Topical) list.getItemAtPosition(pos)).getTopicalId() + "&reply_topical_id=0&content=Nice");
        list.performItemClick(null, pos, 0);
        TopicalReplyListActivity thread = open(TopicalReplyListActivity.class, shadowOf(host).getNextStartedActivity());
        ListView replies = (ListView) thread.findViewById(id("gcLvReplies"));
        Function<ReplyTopical, String> reply = r -> r.getName() + ":" + r.getContent();
        await(() -> rows(replies, reply).contains("Iris:Nice"));
        ((EditText) thread.findViewById(id("gcEdtReply"))).setText("First!");
        // Theo's reply is sent from the thread screen, and the list then shows it with his display
        // name.
        thread.findViewById(id("gcBtnReply")).performClick();
        await(() -> rows(replies, reply).contains("Theo:First!"));

        // a long press on another's reply opens its comment screen once, the click does not follow
        int annPos = rows(replies, reply).indexOf("Iris:Nice");
        String annReply = ((ReplyTopical) replies.getItemAtPosition(annPos)).getReplyTopicalId();
        // true means the long press was consumed, so the item click does not also run.
        assertTrue(replies.getOnItemLongClickListener().onItemLongClick(replies, null, annPos, 0));
        ReplyCommentActivity comment = open(ReplyCommentActivity.class, shadowOf(thread).getNextStartedActivity());
        ((EditText) comment.findViewById(id("gcEdtContent"))).setText("Thanks");
        comment.findViewById(id("gcBtnReply")).performClick();
        await(comment::isFinishing);
        // The comment request must name Iris's reply id, which was read from her row before the
        // comment screen opened.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("reply_topical_id=" + annReply));

        // A long press on his own reply instead asks to delete it; confirming removes the row.
        assertTrue(replies.getOnItemLongClickListener().onItemLongClick(replies, null, rows(replies, reply).indexOf("Theo:First!"), 0));
        confirm();
        await(() -> !rows(replies, reply).contains("Theo:First!"));
        // The same holds for his own topic: the long press asks to delete, and confirming removes
        // it from the list.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0));
        confirm();
        await(() -> !rows(list, topic).contains("Theo:Hello ia"));
        // Neither long press on his own items may start a screen.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void achievementsWithPointsWhoUnlockedOneAndAPlayers() throws Exception {
        // Two achievements worth 10 and 20 points, 30 in all.
        server.interaction().addAchievement("901", "First blood", 10);
        server.interaction().addAchievement("902", "Collector", 20);
        // Theo unlocks only 901, while Iris unlocks both.
        as(tom, "achievements/901/unlock", "achievementId=901");
        as(ann, "achievements/901/unlock", "achievementId=901");
        as(ann, "achievements/902/unlock", "achievementId=902");
        AchievementView view = page("gc_view_achievement");
        view.initView();
        ListView list = list(view, "gcLvAchievements");
        Function<Achievement, String> got = a -> a.getTitle() + ":" + a.isUnlocked();
        await(() -> rows(list, got).contains("First blood:true"));
        assertTrue(rows(list, got).contains("Collector:false"));
        // Theo's points out of the total: 10 from 901 of the 30 in all.
        assertEquals("Points 10 of 30", ((TextView) view.findViewById(id("gcTvAchievementPoint"))).getText().toString());

        // Tapping an achievement opens the players who unlocked it.
        list.performItemClick(null, rows(list, got).indexOf("First blood:true"), 0);
        AchievementPlayerActivity players = open(AchievementPlayerActivity.class, shadowOf(host).getNextStartedActivity());
        ListView users = (ListView) players.findViewById(id("gcLvUsers"));
        String today = java.time.LocalDate.now(java.time.ZoneOffset.UTC).toString(); // each row: unlocked count|points, unlock day
        Function<User, String> done = u -> u.getName() + ":" + u.totalGameFeintNum + "|" + u.totalGameFeint + " " + u.completeDate.startsWith(today);
        // Iris's counts cover both her unlocks, 2 achievements and 30 points, not only the one
        // tapped.
        await(() -> rows(users, done).containsAll(List.of("Theo:1|10 true", "Iris:2|30 true")));
        // The list's scroll listener field, read by reflection, must be the activity itself.
        assertSame(players, ReflectionHelpers.getField(users, "mOnScrollListener"));

        // Tab 2 lists players; tapping Iris opens her achievements for game "g1".
        tab(view, 2);
        await(() -> rows(list, User::getName).contains("Iris"));
        list.performItemClick(null, rows(list, User::getName).indexOf("Iris"), 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("g1", intent.getStringExtra("gameId"));
        ListView hers = (ListView) open(AchievementOfUserActivity.class, intent).findViewById(id("gcLvAchievements"));
        await(() -> rows(hers, got).containsAll(List.of("First blood:true", "Collector:true")));
    }

    /** Taps the row's item at pos and picks the menu's choice; returns the screen it starts. */
    static String rowMenu(ListView list, int pos, int choice, Activity from) throws Exception {
        // getView with no view to reuse builds a fresh row, and clicking it raises the row's menu
        // dialog.
        list.getAdapter().getView(pos, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Every menu choice passes Iris's user id, so callers pass the position of her row.
        assertEquals(ann, next.getStringExtra("userId"));
        return next.getComponent().getClassName();
    }

    @Test
    public void leaderboardTreeScoresBySpanAndRowMenu() throws Exception {
        // Parent "-1" makes Overall and Levels top level, with Level 1 under Levels.
        server.interaction().addLeaderboard("801", "-1", "Overall", true);
        server.interaction().addLeaderboard("802", "-1", "Levels", false);
        server.interaction().addLeaderboard("803", "802", "Level 1", true);
        as(ann, "leaderboards/", "leaderboard_id=801&score=80");
        as(tom, "leaderboards/", "leaderboard_id=801&score=50");
        LeaderboardView boards = page("gc_view_leaderboard");
        // Starts from an empty list, so the categories come only from the server.
        boards.initView(new ArrayList<LeaderboardCategory>());
        ListView tree = list(boards, "gcLvCategories");
        // Only top-level categories are rows; Level 1 sits in the Levels category's own adapter.
        await(() -> rows(tree, LeaderboardCategory::getTitle).equals(List.of("Overall", "Levels")));
        LeaderboardCategory levels = (LeaderboardCategory) tree.getItemAtPosition(1);
        assertEquals("Level 1", levels.getAdapter().getItems().get(0).getTitle());
        // Tapping a parent expands it instead of opening a board.
        tree.performItemClick(null, 1, 0);
        assertTrue(levels.isExpanse());
        ((ListView) tree.getAdapter().getView(1, null, tree).findViewById(id("gcLvItems"))).performItemClick(null, 0, 0);
        assertEquals("803", shadowOf(host).getNextStartedActivity().getStringExtra("leaderboard_id"));
        // Tapping Overall, a top-level board, starts its score screen, which is opened next.
        tree.performItemClick(null, 0, 0);

        LeaderboardScoreActivity board = open(LeaderboardScoreActivity.class, shadowOf(host).getNextStartedActivity());
        ListView scores = (ListView) board.findViewById(id("gcLvScores"));
        Function<Score, String> row = sc -> sc.getName() + ":" + sc.getScore() + "#" + sc.getRank();
        for (int span = 0; span < 4; span++) {
            // Requests already logged are skipped, so only a request sent after this tab click can
            // satisfy the wait.
            long asked = server.requests.size();
            tab(board.getWindow().getDecorView(), span);
            String spanArg = "data_span=" + span;
            // For every span 0 to 3 the list holds Theo's own entry at rank 2, then the ranking,
            // Iris 80 first and Theo 50 second.
            await(() -> server.requests.stream().skip(asked).anyMatch(r -> r.contains(spanArg))
                    && rows(scores, row).equals(List.of("Theo:50#2", "Iris:80#1", "Theo:50#2")));
        }
        // Row 1 is Iris's; menu choices 0, 1 and 2 open her home, a new challenge and a message
        // screen.
        assertEquals(UserHomeActivity.class.getName(), rowMenu(scores, 1, 0, board));
        assertEquals(ChallengeCreateArenaActivity.class.getName(), rowMenu(scores, 1, 1, board));
        assertEquals(MessageSendActivity.class.getName(), rowMenu(scores, 1, 2, board));

        // the rank panel the game shows after commitScoreWithRank: its rows have the same menu
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ScoreRankView rank = ScoreRankView.getInstance(game);
        // The panel gets only Iris's score row, so position 0 there is her.
        rank.initView(game, List.of((Score) scores.getItemAtPosition(1)), null);
        assertEquals(ChallengeCreateArenaActivity.class.getName(), rowMenu(list(rank, "gcLvScore"), 0, 1, game));
    }

    void toast(String name) {
        // Looks the expected text up by resource name and compares it with the latest toast.
        assertEquals(host.getString(ResourcesUtil.getString(name)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void challengeCreatedFromTheHomeWithItsRefusalsAndListed() throws Exception {
        List<String> played = new ArrayList<String>();
        // Records the current challenge id at the moment the game is asked to play.
        GameCommunity.setChallengeDelegate(() -> played.add(GameCommunity.getCurrentChallengeId()));
        // DefaultFunctionKey "CHALLENGER" makes the home screen open on the challenge page, which
        // sStateView then holds under that key.
        CommunityActivity home = open(CommunityActivity.class, new Intent(host, CommunityActivity.class).putExtra("DefaultFunctionKey", "CHALLENGER"));
        ChallengeView view = (ChallengeView) CommunityActivity.sStateView.get("CHALLENGER");
        view.findViewById(id("gcBtnChallenge")).performClick();
        ChallengeCreateArenaActivity create = open(ChallengeCreateArenaActivity.class, shadowOf(home).getNextStartedActivity());
        View createButton = create.findViewById(id("gcBtnCreate"));
        // Checks run in order: first the try count, then the players.
        createButton.performClick();
        toast("gc_challenge_need_avail_times");
        ((EditText) create.findViewById(id("gcEdtTryCount"))).setText("3");
        createButton.performClick();
        toast("gc_challenge_people_empty");

        // Lifting a touch on the players field opens the player search instead of typing.
        create.findViewById(id("gcEdtArenaPlayers")).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent search = shadowOf(create).getNextStartedActivity();
        SearchUserActivity pick = open(SearchUserActivity.class, search);
        ListView found = (ListView) pick.findViewById(id("gcLvGameUsers"));
        await(() -> rows(found, User::getName).equals(List.of("Iris")));
        found.performItemClick(null, 0, 0);
        pick.findViewById(id("gcBtnOK")).performClick();
        // Hands the picker's result back to the create screen as the reply to the search intent.
        shadowOf(create).receiveResult(search, 11, shadowOf(pick).getResultIntent());
        createButton.performClick();
        // A progress dialog shows while creating; the wait ends when a different dialog has
        // replaced it.
        await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        // Confirming that dialog asks the game to play, with the new challenge's id already
        // current.
        confirm();
        assertEquals(1, played.size());
        assertNotNull(played.get(0));

        ((Spinner) create.findViewById(id("gcSpinnerChallengeType"))).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) create.findViewById(id("gcEdtArenaName"))).setText("");
        createButton.performClick();
        toast("gc_challenge_arena_name_empty");
        ((EditText) create.findViewById(id("gcEdtArenaName"))).setText("Theo's arena");
        long arenas = sent("challenger_type=2"); // the earlier test's arena counts too
        createButton.performClick();
        await(() -> sent("challenger_type=2") == arenas + 1);

        ListView list = list(view, "gcTvChallenges");
        List<String> both = List.of("Theo opened an arena with Iris", "Theo challenged Iris");
        // Both tabs must list the arena and the challenge just made.
        for (int tab = 0; tab < 2; tab++) {
            tab(view, tab);
            await(() -> rows(list, Challenge::getContent).containsAll(both));
        }

        // a name search's next page keeps the name
        tab(pick.getWindow().getDecorView(), 1);
        await(() -> { // other classes' players on the shared stand-in may come first: scroll on to him
            if (rows(found, User::getName).contains("Boris")) {
                return true;
            }
            // mPosition is set to the last row's index before getNextPage is called by reflection.
            ReflectionHelpers.setField(pick, "mPosition", found.getAdapter().getCount() - 1);
            ReflectionHelpers.callInstanceMethod(pick, "getNextPage");
            return false;
        });
        ((EditText) pick.findViewById(id("gcEdtName"))).setText("iri");
        pick.findViewById(id("gcBtnSearch")).performClick();
        await(() -> rows(found, User::getName).equals(List.of("Iris")));
        // A page count of 2 lets getNextPage ask for page 2 although the search fits in one.
        ReflectionHelpers.setField(pick, "mPageCount", 2);
        ReflectionHelpers.setField(pick, "mPosition", found.getAdapter().getCount() - 1);
        ReflectionHelpers.callInstanceMethod(pick, "getNextPage");
        await(() -> server.requests.get(server.requests.size() - 1).contains("pageNo=2"));
        // The page 2 request must keep the search name, "name=iri".
        assertTrue(server.requests.get(server.requests.size() - 1).contains("name=iri"));
    }

    /** Opens the details of the arena-list challenge whose content is given. */
    static View details(ListView list, String content) {
        list.performItemClick(null, rows(list, Challenge::getContent).indexOf(content), 0);
        // Returns the dialog's decor view, where the detail buttons are looked up.
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    @Test
    public void challengeAcceptedStandingsCancelledAndEnded() throws Exception {
        List<String> played = new ArrayList<String>();
        GameCommunity.setChallengeDelegate(() -> played.add(GameCommunity.getCurrentChallengeId()));
        // Iris challenges Theo, Theo challenges Boris and Boris opens an arena, all with
        // experiment_num 3 and time_long 1.
        as(ann, "challenger/user_sponsor_challenge", "challenger_type=0&by_challenger_uid=" + tom + "&experiment_num=3&time_long=1");
        as(tom, "challenger/user_sponsor_challenge", "challenger_type=1&by_challenger_uid=" + bob + "&experiment_num=3&time_long=1");
        as(bob, "challenger/user_sponsor_challenge", "challenger_type=2&experiment_num=3&time_long=1");
        ChallengeView view = page("gc_view_challenge");
        view.initView();
        // Tab 1 lists all three challenges that involve or are open to Theo.
        tab(view, 1);
        ListView list = list(view, "gcTvChallenges");
        await(() -> rows(list, Challenge::getContent).containsAll(List.of("Iris challenged Theo", "Theo challenged Boris", "Boris opened an arena")));

        // Accepting Iris's challenge calls the delegate with her challenge's id set as current.
        details(list, "Iris challenged Theo").findViewById(id("gcBtnChallenge")).performClick();
        String annsId = played.get(0);
        assertEquals(annsId, ((Challenge) list.getItemAtPosition(rows(list, Challenge::getContent).indexOf("Iris challenged Theo"))).getChallengeId());

        String arena = ((Challenge) list.getItemAtPosition(rows(list, Challenge::getContent).indexOf("Boris opened an arena"))).getChallengeId();
        // In the arena Iris scores 70 and Boris 90; the standings rank them by score, Boris first.
        as(ann, "challenger/upload_challenge_score", "challenger_id=" + arena + "&leaderboard_id=0&challenge_score=70");
        as(bob, "challenger/upload_challenge_score", "challenger_id=" + arena + "&leaderboard_id=0&challenge_score=90");
        details(list, "Boris opened an arena").findViewById(id("gcBtnSituation")).performClick();
        ListView standings = (ListView) open(ChallengeSituationActivity.class, shadowOf(host).getNextStartedActivity()).findViewById(id("gcLvSituations"));
        await(() -> rows(standings, (GameUser u) -> u.getUserName() + ":" + u.getScore() + "#" + u.getOrderNo()).equals(List.of("Boris:90#1", "Iris:70#2")));
        details(list, "Theo challenged Boris").findViewById(id("gcBtnSituation")).performClick(); // 1vN: each player against the sponsor
        ListView versus = (ListView) open(ChallengeSituationActivity.class, shadowOf(host).getNextStartedActivity()).findViewById(id("gcLvSituations"));
        await(() -> rows(versus, (GameUser u) -> u.getNameSender() + "-" + u.getNameReceiver()).equals(List.of("Theo-Boris")));

        // Theo cancels his own challenge to Boris; after confirming it leaves the list.
        details(list, "Theo challenged Boris").findViewById(id("gcBtnCancel")).performClick();
        confirm();
        await(() -> !rows(list, Challenge::getContent).contains("Theo challenged Boris"));

        // Theo posts his score for Iris's challenge; the refresh shows it is still listed before
        // he cancels it.
        as(tom, "challenger/upload_challenge_score", "challenger_id=" + annsId + "&leaderboard_id=0&challenge_score=50");
        view.refresh();
        await(() -> rows(list, Challenge::getContent).contains("Iris challenged Theo"));
        details(list, "Iris challenged Theo").findViewById(id("gcBtnCancel")).performClick();
        confirm();
        await(() -> !rows(list, Challenge::getContent).contains("Iris challenged Theo"));
        // Tab 2 then holds Iris's challenge but not the cancelled one to Boris.
        tab(view, 2);
        await(() -> rows(list, Challenge::getContent).contains("Iris challenged Theo"));
        assertFalse(rows(list, Challenge::getContent).contains("Theo challenged Boris"));
    }
}
