/*
 * Click listener that turns a click anywhere on a grid item into a click on that item's icon view,
 * so both paths run the icon's own click handler.
 */
package com.brasanix.share.android.activity.adapter;

import android.view.View;
import android.widget.ImageView;

final class ClickForwarder implements View.OnClickListener {
    final SiteGridAdapter adapter;
    final ImageView target;

    ClickForwarder(SiteGridAdapter adapter, ImageView target) {
        this.adapter = adapter;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        target.performClick();
    }
}
