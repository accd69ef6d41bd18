/*
 * Controller for the share screen's bind page. initData loads the site's bind page with the user
 * id, site id and app key appended, and every finished page starts a background check. checkBound
 * fetches the site list again through the activity. For an entry with the same id whose state is
 * not 3, it posts bound to the UI thread. bound sets the state to 1, saves it, refreshes the grid,
 * shows a toast and returns to the status view.
 */
package com.brasanix.share.android.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.brasanix.share.android.activity.adapter.SiteGridAdapter;
import com.brasanix.share.android.activity.util.ResourceUtil;
import com.brasanix.share.db.ShareDB;
import com.brasanix.share.model.WeiboUser;

import java.util.List;

/**
 * The share screen's bind view: shows a site's bind page; once a page has loaded it asks the share
 * server whether the site is bound now, and if so marks it bound in the grid and goes back.
 */
public final class BindView {

    private final MCShareAppActivity activity;

    private final WebView webView;

    private final TextView title;

    private final View loadingBox;

    private int uid;

    private WeiboUser site;

    private SiteGridAdapter adapter;

    private ShareDB shareDB;

    BindView(MCShareAppActivity activity, View root) {
        this.activity = activity;
        webView = (WebView) root.findViewById(ResourceUtil.getIdentifier(activity, "id", "mcShareWebView"));
        title = (TextView) root.findViewById(ResourceUtil.getIdentifier(activity, "id", "mcShareWebTitle"));
        loadingBox = root.findViewById(ResourceUtil.getIdentifier(activity, "id", "mcShareWebLoadingBox"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingBox.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingBox.setVisibility(View.GONE);
                checkBound();
            }
        });
        root.findViewById(ResourceUtil.getIdentifier(activity, "id", "mcShareWebBackBtn"))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BindView.this.activity.showStatusView();
                    }
                });
    }

    public void cleanView() {
        // Clearing site makes later page loads skip the check, and makes any check still running
        // drop its result, because bound compares against the current site.
        site = null;
        webView.stopLoading();
        webView.clearView();
        title.setText("");
    }

    public void initData(String bindUrl, int siteId, int uid, String appKey, WeiboUser site,
            SiteGridAdapter adapter, ShareDB shareDB) {
        this.uid = uid;
        this.site = site;
        this.adapter = adapter;
        this.shareDB = shareDB;
        title.setText(site.getName());
        // Uses "&" when the URL already has a query. Example: "bind?x=1" with uid 5, site 2 and
        // key k becomes "bind?x=1&userId=5&siteId=2&appKey=k", while "bind" becomes
        // "bind?userId=5&siteId=2&appKey=k".
        webView.loadUrl(bindUrl + (bindUrl.indexOf('?') < 0 ? "?" : "&") + "userId=" + uid + "&siteId="
                + siteId + "&appKey=" + appKey);
    }

    private void checkBound() {
        // Captured in a local, so the thread works on the site that was current when the page
        // finished, even if initData or cleanView replace it meanwhile.
        final WeiboUser bindSite = site;
        if (bindSite == null) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                // refreshSites runs on this worker thread, not on the UI thread.
                List sites = activity.refreshSites(uid);
                for (int i = 0; i < sites.size(); i++) {
                    WeiboUser s = (WeiboUser) sites.get(i);
                    // A match is a fetched entry with the same id whose state is not 3. Each match
                    // posts its own call to bound.
                    if (s.getId() == bindSite.getId() && s.getBindState() != 3) {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                bound(bindSite);
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private void bound(WeiboUser bindSite) {
        // Drops stale results: the site must still be the one shown and still in state 3. Because
        // bound sets the state to 1, repeated posts act only once.
        if (bindSite != site || bindSite.getBindState() != 3) {
            return;
        }
        bindSite.setBindState(1);
        shareDB.updatBindSites(bindSite);
        adapter.notifyDataSetChanged();
        Toast.makeText(activity, ResourceUtil.getIdentifier(activity, "string", "mc_share_bind_succ"),
                Toast.LENGTH_LONG).show();
        activity.showStatusView();
    }
}
