package cn.telvebex.gamecommunity.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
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
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.stub.CommunityServer;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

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

    static CommunityServer server;
    static String tom, ann, bob;
    Host host;

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** A request to the stand-in as another player. */
    static void as(String uid, String op, String args) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/op/games/g1/" + op).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("UID", uid);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(args.getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = CommunityServer.shared();
            tom = server.addUser("ia_tom", "pw", "Tom");
            ann = server.addUser("ia_ann", "pw", "Ann");
            bob = server.addUser("ia_bob", "pw", "Bob");
            server.befriend(tom, ann);
        }
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunity.initializeSDK(game, "g1", "key", "secret", "Stoneage", "1.0");
        final List<String> heard = new ArrayList<String>();
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan("ia_tom", "pw", null, true, new IHttpRsp() {
            public void onSuccess(Object result) {
                heard.add("ok");
            }

            public void onFailure(String msg) {
                heard.add(msg);
            }
        });
        await(() -> !heard.isEmpty());
        assertEquals("[ok]", heard.toString());
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    @After
    public void tearDown() {
        GameCommunityMain.mValuesState.clear();
        DBHelper.getHelper(host).close();
    }

    /** Inflates a page as CommunityActivity does and shows it in the host. */
    <T extends BaseView> T page(String layout) {
        @SuppressWarnings("unchecked")
        T view = (T) LayoutInflater.from(host).inflate(ResourcesUtil.getLayout(layout), null);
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
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static long sent(String op) {
        return server.requests.stream().filter(r -> r.contains(op)).count();
    }

    static void tab(View page, int index) {
        ((TabView) page.findViewById(ResourcesUtil.getId("gcTabView"))).click(index);
    }

    @Test
    public void feedsListPlayersFriendsAndMine() throws Exception {
        as(ann, "leaderboards/", "leaderboard_id=ia_f&score=300");
        as(bob, "leaderboards/", "leaderboard_id=ia_f&score=200");
        as(tom, "leaderboards/", "leaderboard_id=ia_f&score=100");
        DynamicView feeds = page("gc_view_dynamic");
        feeds.initView();
        ListView list = list(feeds, "gcLvDynamics");
        Function<Movement, String> who = m -> m.getName() + " " + m.getMessage();
        await(() -> rows(list, who).contains("Bob scored 200 on leaderboard ia_f"));
        assertTrue(rows(list, who).containsAll(List.of("Ann scored 300 on leaderboard ia_f", "Tom scored 100 on leaderboard ia_f")));
        tab(feeds, 1);
        await(() -> rows(list, who).contains("Ann scored 300 on leaderboard ia_f"));
        assertTrue(rows(list, who).stream().allMatch(s -> s.startsWith("Ann ")));
        tab(feeds, 2);
        await(() -> rows(list, who).contains("Tom scored 100 on leaderboard ia_f"));
        assertTrue(rows(list, who).stream().allMatch(s -> s.startsWith("Tom ")));
    }

    @Test
    public void topicsPostReplyCommentAndDelete() throws Exception {
        TopicView topics = page("gc_view_topic");
        topics.initView();
        topics.findViewById(id("btnCreateTopic")).performClick();
        TopicalReleaseActivity release = open(TopicalReleaseActivity.class, shadowOf(host).getNextStartedActivity());
        long posts = sent("release_topical");
        release.findViewById(id("gcBtnSubmit")).performClick();
        assertEquals(host.getString(ResourcesUtil.getString("gc_comment_need_content")), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, sent("release_topical"));
        ((EditText) release.findViewById(id("gcEdtContent"))).setText("Hello ia");
        release.findViewById(id("gcBtnSubmit")).performClick();
        await(release::isFinishing);
        assertTrue(server.requests.get(server.requests.size() - 1).contains("product_id=g1"));

        topics.refresh();
        ListView list = list(topics, "gcLvTopics");
        Function<Topical, String> topic = t -> t.getName() + ":" + t.getContent();
        await(() -> rows(list, topic).contains("Tom:Hello ia"));
        int pos = rows(list, topic).indexOf("Tom:Hello ia");
        as(ann, "topical/reply_topical", "topical_id=" + ((Topical) list.getItemAtPosition(pos)).getTopicalId() + "&reply_topical_id=0&content=Nice");
        list.performItemClick(null, pos, 0);
        TopicalReplyListActivity thread = open(TopicalReplyListActivity.class, shadowOf(host).getNextStartedActivity());
        ListView replies = (ListView) thread.findViewById(id("gcLvReplies"));
        Function<ReplyTopical, String> reply = r -> r.getName() + ":" + r.getContent();
        await(() -> rows(replies, reply).contains("Ann:Nice"));
        ((EditText) thread.findViewById(id("gcEdtReply"))).setText("First!");
        thread.findViewById(id("gcBtnReply")).performClick();
        await(() -> rows(replies, reply).contains("Tom:First!"));

        // a long press on another's reply opens its comment screen once, the click does not follow
        int annPos = rows(replies, reply).indexOf("Ann:Nice");
        String annReply = ((ReplyTopical) replies.getItemAtPosition(annPos)).getReplyTopicalId();
        assertTrue(replies.getOnItemLongClickListener().onItemLongClick(replies, null, annPos, 0));
        ReplyCommentActivity comment = open(ReplyCommentActivity.class, shadowOf(thread).getNextStartedActivity());
        ((EditText) comment.findViewById(id("gcEdtContent"))).setText("Thanks");
        comment.findViewById(id("gcBtnReply")).performClick();
        await(comment::isFinishing);
        assertTrue(server.requests.get(server.requests.size() - 1).contains("reply_topical_id=" + annReply));

        assertTrue(replies.getOnItemLongClickListener().onItemLongClick(replies, null, rows(replies, reply).indexOf("Tom:First!"), 0));
        confirm();
        await(() -> !rows(replies, reply).contains("Tom:First!"));
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0));
        confirm();
        await(() -> !rows(list, topic).contains("Tom:Hello ia"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void achievementsWithPointsWhoUnlockedOneAndAPlayers() throws Exception {
        server.interaction().addAchievement("901", "First blood", 10);
        server.interaction().addAchievement("902", "Collector", 20);
        as(tom, "achievements/901/unlock", "achievementId=901");
        as(ann, "achievements/901/unlock", "achievementId=901");
        as(ann, "achievements/902/unlock", "achievementId=902");
        AchievementView view = page("gc_view_achievement");
        view.initView();
        ListView list = list(view, "gcLvAchievements");
        Function<Achievement, String> got = a -> a.getTitle() + ":" + a.isUnlocked();
        await(() -> rows(list, got).contains("First blood:true"));
        assertTrue(rows(list, got).contains("Collector:false"));
        assertEquals("Points 10 of 30", ((TextView) view.findViewById(id("gcTvAchievementPoint"))).getText().toString());

        list.performItemClick(null, rows(list, got).indexOf("First blood:true"), 0);
        AchievementPlayerActivity players = open(AchievementPlayerActivity.class, shadowOf(host).getNextStartedActivity());
        ListView users = (ListView) players.findViewById(id("gcLvUsers"));
        await(() -> rows(users, User::getName).containsAll(List.of("Tom", "Ann")));
        assertSame(players, ReflectionHelpers.getField(users, "mOnScrollListener"));

        tab(view, 2);
        await(() -> rows(list, User::getName).contains("Ann"));
        list.performItemClick(null, rows(list, User::getName).indexOf("Ann"), 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("g1", intent.getStringExtra("gameId"));
        ListView hers = (ListView) open(AchievementOfUserActivity.class, intent).findViewById(id("gcLvAchievements"));
        await(() -> rows(hers, got).containsAll(List.of("First blood:true", "Collector:true")));
    }

    /** Taps the row's item at pos and picks the menu's choice; returns the screen it starts. */
    static String rowMenu(ListView list, int pos, int choice, Activity from) throws Exception {
        list.getAdapter().getView(pos, null, list).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ann, next.getStringExtra("userId"));
        return next.getComponent().getClassName();
    }

    @Test
    public void leaderboardTreeScoresBySpanAndRowMenu() throws Exception {
        server.interaction().addLeaderboard("801", "-1", "Overall", true);
        server.interaction().addLeaderboard("802", "-1", "Levels", false);
        server.interaction().addLeaderboard("803", "802", "Level 1", true);
        as(ann, "leaderboards/", "leaderboard_id=801&score=80");
        as(tom, "leaderboards/", "leaderboard_id=801&score=50");
        LeaderboardView boards = page("gc_view_leaderboard");
        boards.initView(new ArrayList<LeaderboardCategory>());
        ListView tree = list(boards, "gcLvCategories");
        await(() -> rows(tree, LeaderboardCategory::getTitle).equals(List.of("Overall", "Levels")));
        LeaderboardCategory levels = (LeaderboardCategory) tree.getItemAtPosition(1);
        assertEquals("Level 1", levels.getAdapter().getItems().get(0).getTitle());
        tree.performItemClick(null, 1, 0);
        assertTrue(levels.isExpanse());
        tree.performItemClick(null, 0, 0);

        LeaderboardScoreActivity board = open(LeaderboardScoreActivity.class, shadowOf(host).getNextStartedActivity());
        ListView scores = (ListView) board.findViewById(id("gcLvScores"));
        Function<Score, String> row = sc -> sc.getName() + ":" + sc.getScore() + "#" + sc.getRank();
        for (int span = 0; span < 4; span++) {
            tab(board.getWindow().getDecorView(), span);
            String spanArg = "data_span=" + span;
            await(() -> server.requests.get(server.requests.size() - 1).contains(spanArg)
                    && rows(scores, row).equals(List.of("Tom:50#2", "Ann:80#1", "Tom:50#2")));
        }
        assertEquals(UserHomeActivity.class.getName(), rowMenu(scores, 1, 0, board));
        assertEquals(ChallengeCreateArenaActivity.class.getName(), rowMenu(scores, 1, 1, board));
        assertEquals(MessageSendActivity.class.getName(), rowMenu(scores, 1, 2, board));

        // the rank panel the game shows after commitScoreWithRank: its rows have the same menu
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ScoreRankView rank = ScoreRankView.getInstance(game);
        rank.initView(game, List.of((Score) scores.getItemAtPosition(1)), null);
        assertEquals(ChallengeCreateArenaActivity.class.getName(), rowMenu(list(rank, "gcLvScore"), 0, 1, game));
    }
}
