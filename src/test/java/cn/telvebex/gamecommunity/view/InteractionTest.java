package cn.telvebex.gamecommunity.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.api.GameCommunity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Movement;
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
}
