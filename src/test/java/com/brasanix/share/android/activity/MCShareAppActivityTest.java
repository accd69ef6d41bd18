package com.brasanix.share.android.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.brasanix.share.db.CacheManager;
import com.brasanix.share.model.WeiboUser;
import com.brasanix.stub.ShareServer;
import com.quavarel.PauseActivity;
import com.quavarel.Stoneage.R;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MCShareAppActivityTest {

    ShareServer server;

    MCShareAppActivity a;

    @Before
    public void up() throws Exception {
        server = new ShareServer(0, "Site A", "Site B");
        System.setProperty(MCShareAppActivity.DOMAIN_URL_PROPERTY, server.url());
    }

    @After
    public void down() throws Exception {
        server.stop();
        System.clearProperty(MCShareAppActivity.DOMAIN_URL_PROPERTY);
        Field f = CacheManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    GridView grid() {
        GridView g = (GridView) a.findViewById(R.id.mcShareSitesGridView);
        g.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        g.layout(0, 0, 800, 600);
        return g;
    }

    View cell(int i) {
        return grid().getChildAt(i);
    }

    WeiboUser site(int i) {
        return (WeiboUser) grid().getAdapter().getItem(i);
    }

    boolean shownBound(int i) {
        View c = cell(i);
        return c != null && c.findViewById(R.id.mcShareSiteSelectedIndicator).getVisibility() == View.VISIBLE;
    }

    void open(Intent intent) throws Exception {
        a = Robolectric.buildActivity(MCShareAppActivity.class, intent).setup().get();
        until(() -> grid().getChildCount() == 2);
    }

    void bind(int i) throws Exception {
        cell(i).findViewById(R.id.mcShareSiteBtn).performClick();
        WebView web = (WebView) a.findViewById(R.id.mcShareWebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // What the user does on the site's bind page: sign in and bind.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        until(() -> shownBound(i));
    }

    @Test
    public void gameShareOpensShareScreenWithTextAndSites() throws Exception {
        ActivityController<com.quavarel.Stoneage.GameActivity> game = Robolectric
                .buildActivity(com.quavarel.Stoneage.GameActivity.class).setup();
        com.quavarel.GameActivity.Share("My score", "I reached level 5");
        Intent share = shadowOf(game.get()).getNextStartedActivity();
        game.pause().stop();
        open(share);
        assertEquals("My score", ((android.widget.TextView) a.findViewById(R.id.mcSharePubTitle)).getText().toString());
        assertEquals("I reached level 5", ((EditText) a.findViewById(R.id.mcShareContentEditText)).getText().toString());
        assertEquals("Site A", site(0).getName());
        // The site's icon is the one its server serves, in place of the default.
        until(() -> shadowOf(cell(1).findViewById(R.id.mcShareSiteBtn).getBackground()).getCreatedFromResId() != R.drawable.mc_share_to_default);
        assertEquals(3, site(1).getBindState());
        assertFalse(shownBound(0));
        a.findViewById(R.id.mcShareBackBtn).performClick();
        assertTrue(a.isFinishing());
        game.restart().start().resume();
        Thread.sleep(1300);
        for (Intent i; (i = shadowOf(game.get()).getNextStartedActivity()) != null;) {
            assertNotEquals(PauseActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void bindThenTapSelectsAndUnselectsAndKeepsIt() throws Exception {
        open(new Intent());
        cell(0).findViewById(R.id.mcShareSiteBtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mcShareWeb).getVisibility());
        assertTrue(shadowOf((WebView) a.findViewById(R.id.mcShareWebView)).getLastLoadedUrl()
                .startsWith(server.url() + "share/weibo/bind.do?userId=1&siteId=1"));
        a.findViewById(R.id.mcShareWebBackBtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mcShareStatus).getVisibility());
        bind(0);
        assertEquals(View.GONE, a.findViewById(R.id.mcShareWeb).getVisibility());
        assertEquals(1, site(0).getBindState());
        cell(0).performClick();
        assertEquals(2, site(0).getBindState());
        assertFalse(shownBound(0));
        // Reopened, the screen keeps the user's choice; then selecting again is kept too.
        open(new Intent());
        assertEquals(2, site(0).getBindState());
        cell(0).findViewById(R.id.mcShareSiteBtn).performClick();
        open(new Intent());
        assertEquals(1, site(0).getBindState());
        assertEquals(3, site(1).getBindState());
    }

    @Test
    public void longPressUnbindsOnConfirmOnly() throws Exception {
        open(new Intent());
        bind(0);
        assertFalse(cell(1).findViewById(R.id.mcShareSiteBtn).performLongClick());
        cell(0).findViewById(R.id.mcShareSiteBtn).performLongClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(1, site(0).getBindState());
        cell(0).findViewById(R.id.mcShareSiteBtn).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> site(0).getBindState() == 3);
        assertEquals("Site unbound.", ShadowToast.getTextOfLatestToast());
        assertFalse(shownBound(0));
        open(new Intent());
        assertEquals(3, site(0).getBindState());
    }

    @Test
    public void publishSendsTextAndPictureToSelectedSites() throws Exception {
        File pic = File.createTempFile("shot", ".png");
        try (OutputStream o = new java.io.FileOutputStream(pic)) {
            o.write(Files.readAllBytes(new File("src/main/res/drawable/mc_share_to_ico.png").toPath()));
        }
        open(new Intent().putExtra(MCShareAppActivity.EXTRA_CONTENT, "hello").putExtra(MCShareAppActivity.EXTRA_IMAGE, pic.getPath()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mcShareImageViewBox).getVisibility());
        a.findViewById(R.id.mcSharePublishBtn).performClick();
        assertEquals("Select at least one site to share to.", ShadowToast.getTextOfLatestToast());
        bind(0);
        bind(1);
        cell(1).performClick();
        a.findViewById(R.id.mcSharePublishBtn).performClick();
        until(a::isFinishing);
        assertEquals("Shared.", ShadowToast.getTextOfLatestToast());
        assertEquals("1|1|hello|" + server.url() + "photos/1.png", server.shares.get(0));
    }

    @Test
    public void publishToSiteUnboundElsewhereFailsAndStays() throws Exception {
        open(new Intent().putExtra(MCShareAppActivity.EXTRA_CONTENT, "hello"));
        bind(0);
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "share/wb/ub.do").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("userId=1&mark=1".getBytes());
        assertEquals(200, c.getResponseCode());
        a.findViewById(R.id.mcSharePublishBtn).performClick();
        until(() -> "Sharing failed, please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertTrue(server.shares.isEmpty());
    }
}
