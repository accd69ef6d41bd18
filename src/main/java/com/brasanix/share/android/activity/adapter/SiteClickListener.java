/*
 * Handles a tap on a site icon according to its bind state. States 1 and 2 toggle into each other;
 * the change is stored through the share database and the indicator is redrawn. State 3 resets the
 * activity's bind view and fills it with the site's bind URL, its id, the user id, the app key,
 * the adapter and the database, then shows it. Any other state does nothing.
 */
package com.brasanix.share.android.activity.adapter;

import android.view.View;
import android.widget.ImageView;

import com.brasanix.share.model.WeiboUser;
import com.brasanix.share.android.activity.MCShareAppActivity;

final class SiteClickListener implements View.OnClickListener {
    final SiteGridAdapter adapter;

    final WeiboUser site;
    
    final MCShareAppActivity activity;
    
    final ImageView iconView;
    
    final ImageView indicatorView;
    
    SiteClickListener(SiteGridAdapter adapter, WeiboUser site, MCShareAppActivity activity, ImageView iconView, ImageView indicatorView) {
        this.adapter = adapter;
        this.site = site;
        this.activity = activity;
        this.iconView = iconView;
        this.indicatorView = indicatorView;
    }

    @Override
    public final void onClick(View v) {
        // Per updateIndicator, state 1 shows the selected indicator and state 2 hides it, both
        // with the icon fully opaque.
        if (site.getBindState() == 1) {
            site.setBindState(2);
            activity.getShareDB().updatBindSites(site);
            SiteGridAdapter.updateIndicator(site, iconView, indicatorView);
        } else if (site.getBindState() == 2) {
            site.setBindState(1);
            activity.getShareDB().updatBindSites(site);
            SiteGridAdapter.updateIndicator(site, iconView, indicatorView);
        } else if (site.getBindState() == 3) {
            activity.getBindView().cleanView();
            activity.getBindView().initData(site.getBindUrl(),
                    site.getId(), activity.getShareDB().getUid(), activity.getAppKey(), site, adapter, activity.getShareDB());
            activity.showBindView();
        }
    }
}
