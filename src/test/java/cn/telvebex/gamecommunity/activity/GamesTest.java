package cn.telvebex.gamecommunity.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.stub.CommunityServer;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.view.GameListView;
import cn.telvebex.gamecommunity.view.TabView;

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

@RunWith(RobolectricTestRunner.class)
public class GamesTest {

    /** A plain community screen to hold the pages, as CommunityActivity holds them. */
    public static class Host extends BaseActivity {
    }

    static CommunityServer server;
    Activity game;
    String tom;
    final List<String> heard = new ArrayList<String>();

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.shared();
        tom = server.addUser("tom", "pw", "Tom");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunity.initializeSDK(game, "g1", "key", "secret", "Stoneage", "1.0");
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
        DBHelper.getHelper(game).close();
    }

    SimpleCallback recorder() {
        return new SimpleCallback() {
            public void onSuccess(String msg) {
                heard.add(msg);
            }

            public void onFailure(String msg) {
                heard.add("failed " + msg);
            }
        };
    }

    static String rowText(ListAdapter adapter, int position, String id) {
        return ((TextView) adapter.getView(position, null, null).findViewById(ResourcesUtil.getId(id))).getText().toString();
    }

    @Test
    public void strollListsShowGamesAndARowOpensTheGameHomeWithItsTabs() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ListView lv = null;
        for (int type : new int[] {4, 2, 6, 3, 5, 7}) { // GAMEBRAND, FRIENDGAME, GUESSUSERLOVE, USERLOVE, NEWGAME, GAMERECOMMEND
            GameListView view = (GameListView) host.getLayoutInflater().inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
            view.setActivity(host);
            view.initView(type);
            ListView list = lv = (ListView) view.findViewById(ResourcesUtil.getId("gcLvGames"));
            await(() -> list.getAdapter().getCount() == 3);
            assertEquals("Stone Age", rowText(list.getAdapter(), 0, "gcTvGameName"));
        }
        // The row's menu: 0 opens the game's home, 2 shares the game.
        lv.getAdapter().getView(1, null, lv).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(GameHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("p2", home.getStringExtra("gameId"));

        // Something for each tab: a share (feed), a score, an achievement (players), a topic.
        Game.share("p2", server.addUser("ann", "pw", "Ann"), "Try it", recorder());
        GameCommunity.commitScore("0", 120, null);
        GameCommunity.openAchievement("a1", null);
        Topical.ReleaseTopicals("p2", "Fast cars", null);
        await(() -> server.requests.stream().filter(r -> r.contains("topical") || r.contains("unlock")
                || r.contains("leaderboards/?")).count() == 3 && heard.size() == 1);

        GameHomeActivity activity = Robolectric.buildActivity(GameHomeActivity.class, home).setup().get();
        TextView name = (TextView) activity.findViewById(ResourcesUtil.getId("gcTvGameName"));
        await(() -> activity.findViewById(ResourcesUtil.getId("gcLnlGameInfo")).isShown());
        assertEquals("Star Racer", name.getText().toString());
        ListView info = (ListView) activity.findViewById(ResourcesUtil.getId("gcLvInfo"));
        TabView tabs = (TabView) activity.findViewById(ResourcesUtil.getId("gcTabView"));
        String[][] rows = {{"gcTvTitle", "shared Star Racer"}, {"gcTvUserName", "Tom"}, {"gcTvName", "Tom"}, {"gcTvContent", "Fast cars"}};
        for (int tab = 0; tab < 4; tab++) {
            tabs.click(tab);
            await(() -> info.getAdapter().getCount() > 0 && info.getAdapter().getItem(0) != null);
            assertTrue(rowText(info.getAdapter(), 0, rows[tab][0]).contains(rows[tab][1]));
        }
    }
}
