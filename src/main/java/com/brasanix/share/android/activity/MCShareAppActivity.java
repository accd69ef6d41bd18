/*
 * Shows the share screen and drives it. onCreate fills the title, text and optional picture from
 * the intent extras, then loadSites runs a worker thread. That thread asks the server for the
 * friend list to learn the uid, refreshes the site cache and posts back through handler to build
 * the ShareDB and the grid adapter. publish collects the ids of sites in state 1, uploads the
 * picture if there is one, and sends the share on another worker thread before posting the outcome
 * to the UI. shareDB and adapter stay null until loadSites posts back, so publishing before then
 * only shows the select-at-least-one toast.
 */
package com.brasanix.share.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.repository.WeiboRepository;
import com.brasanix.share.android.activity.adapter.SiteGridAdapter;
import com.brasanix.share.android.activity.util.ResourceUtil;
import com.brasanix.share.db.ShareDB;
import com.brasanix.share.model.WeiboUser;

import java.util.List;
import java.util.Locale;

/**
 * The share screen: the text (and picture) the caller hands in, the grid of the share server's
 * sites, and the bind view that binds a site. Extras: title, content, imagePath (optional).
 */
public class MCShareAppActivity extends Activity {

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_CONTENT = "content";

    public static final String EXTRA_IMAGE = "imagePath";

    /** The setting that points the share server's base address elsewhere (e.g. a stand-in). */
    public static final String DOMAIN_URL_PROPERTY = "mc.share.domain.url";

    /**
     * Created during construction on the UI thread, so runnables that the worker threads post
     * through it run on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * Null until loadSites posts back; publish reads its uid on a worker thread.
     */
    private ShareDB shareDB;

    private BindView bindView;

    private SiteGridAdapter adapter;

    private View statusView;

    private View webView;

    private View loadingBox;

    private GridView sitesGrid;

    private EditText contentText;

    /**
     * Null when no imagePath extra came in; publish then skips the upload.
     */
    private String imagePath;

    /** The share server's base address: the setting if given, else string mc_share_domain_url. */
    public static String getDomainUrl(Context context) {
        // A system property of this name wins over the string resource, which ResourceUtil looks
        // up by type and name.
        return System.getProperty(DOMAIN_URL_PROPERTY, context.getResources().getString(
                ResourceUtil.getIdentifier(context, "string", "mc_share_domain_url")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view is found by name through ResourceUtil, so the layout must declare each id
        // that view() is given below.
        setContentView(ResourceUtil.getIdentifier(this, "layout", "mc_share_share_status"));
        statusView = view("mcShareStatus");
        webView = view("mcShareWeb");
        loadingBox = view("mcShareLoadingBox");
        sitesGrid = (GridView) view("mcShareSitesGridView");
        contentText = (EditText) view("mcShareContentEditText");
        ((TextView) view("mcSharePubTitle")).setText(getIntent().getStringExtra(EXTRA_TITLE));
        contentText.setText(getIntent().getStringExtra(EXTRA_CONTENT));
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE);
        // Without a picture the whole image box is hidden rather than left empty.
        if (imagePath != null) {
            ((ImageView) view("mcShareImageView")).setImageBitmap(BitmapFactory.decodeFile(imagePath));
        } else {
            view("mcShareImageViewBox").setVisibility(View.GONE);
        }
        view("mcShareBackBtn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view("mcSharePublishBtn").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        // BindView takes over the web view and is built before loadSites, so getBindView already
        // returns it by the time the grid exists.
        bindView = new BindView(this, webView);
        loadSites();
    }

    private View view(String name) {
        return findViewById(ResourceUtil.getIdentifier(this, "id", name));
    }

    /**
     * Takes the name of a string resource, not the text to show.
     */
    private void toast(String name) {
        Toast.makeText(this, ResourceUtil.getIdentifier(this, "string", name), Toast.LENGTH_LONG).show();
    }

    public ShareDB getShareDB() {
        return shareDB;
    }

    public BindView getBindView() {
        return bindView;
    }

    /** The app's key at the share server: meta-data mc_share_app_key of this activity, or "". */
    public String getAppKey() {
        try {
            // Reads meta-data from this activity's own manifest entry, not the application's.
            ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("mc_share_app_key") != null) {
                return info.metaData.getString("mc_share_app_key");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // A missing meta-data bundle, a missing key or a failed lookup all give the empty string.
        return "";
    }

    public void showBindView() {
        statusView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    void showStatusView() {
        webView.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    /** Fetches the user's sites from the share server and returns them; call off the UI thread. */
    List refreshSites(int uid) {
        // Sends the current time in milliseconds as the time argument, with forceRefresh true,
        // plus the default locale's language and country.
        new WeiboRepository(this).refreshWeiboCache(uid, getAppKey(), getDomainUrl(this),
                Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(),
                "" + System.currentTimeMillis(), true);
        // Reads the sites back from the local cache through a new ShareDB for this uid, so the
        // list carries the stored bind states merged by ShareDB.getSites.
        return new ShareDB(this, uid).getSites();
    }

    private void loadSites() {
        loadingBox.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                // The friend list answer carries the user id the share server knows this device by.
                List friends = new WeiboRepository(MCShareAppActivity.this).fetchWeiboList(0, getAppKey(),
                        getDomainUrl(MCShareAppActivity.this));
                // An empty friend list gives uid 0; otherwise the first entry's userId is used,
                // e.g. a first user with userId 42 gives uid 42.
                final int uid = friends.isEmpty() ? 0 : ((WeiboUser) friends.get(0)).getUserId();
                final List sites = refreshSites(uid);
                // The views and the fields shareDB and adapter are only touched on the UI thread,
                // through the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shareDB = new ShareDB(MCShareAppActivity.this, uid);
                        adapter = new SiteGridAdapter(MCShareAppActivity.this, sites, uid, handler);
                        sitesGrid.setAdapter(adapter);
                        loadingBox.setVisibility(View.GONE);
                    }
                });
            }
        }.start();
    }

    private void publish() {
        final String content = contentText.getText().toString();
        String ids = "";
        // adapter is null until loading has finished, which leaves ids empty.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            WeiboUser site = (WeiboUser) adapter.getItem(i);
            if (site.getBindState() == 1) {
                // Joins the ids of sites in state 1 with commas, e.g. selected sites 3 and 7 give
                // "3,7"; sites in states 2 and 3 are skipped.
                ids += (ids.length() > 0 ? "," : "") + site.getId();
            }
        }
        if (ids.length() == 0) {
            toast("mc_share_select_at_least_one");
            return;
        }
        // Copied to a final local so the anonymous thread can read it.
        final String siteIds = ids;
        loadingBox.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                WeiboRepository repository = new WeiboRepository(MCShareAppActivity.this);
                String domain = getDomainUrl(MCShareAppActivity.this);
                // With no picture, picPath stays "" and shareWeibo is called without one.
                String picPath = "";
                String message = null;
                if (imagePath != null) {
                    // shareDB is set here: ids can only be non-empty after loadSites posted back,
                    // and shareDB is set before the adapter in that post.
                    picPath = repository.uploadImage(shareDB.getUid(), imagePath, getAppKey(), domain);
                }
                // A null from uploadImage skips the share and leaves message null, which counts as
                // failure below.
                if (picPath != null) {
                    message = repository.shareWeibo(shareDB.getUid(), content, picPath, siteIds, null, getAppKey(), domain);
                }
                // Only the exact answer "rs_succ" counts as success; null or any other message is
                // a failure.
                final boolean success = "rs_succ".equals(message);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBox.setVisibility(View.GONE);
                        toast(success ? "mc_share_share_succ" : "mc_share_share_fail");
                        if (success) {
                            // The screen stays open on failure so the user can try again.
                            finish();
                        }
                    }
                });
            }
        }.start();
    }
}
