/*
 * Shows the outcome of an unbind request on the thread of the adapter's Handler. It reaches the
 * site, views and activity through the thread, its confirm listener and that listener's long-click
 * owner. On success it shows a toast, sets the site's bind state to 3, and saves it through both
 * updatBindSites and updatAllSites. It then dims the icon through updateIndicator. On failure it
 * only shows a toast.
 */
package com.brasanix.share.android.activity.adapter;

import android.widget.Toast;

import com.brasanix.share.android.activity.util.ResourceUtil;

final class UnbindResultRunnable implements Runnable {

    final UnbindThread thread;

    final boolean success;

    UnbindResultRunnable(UnbindThread thread, boolean success) {
        this.thread = thread;
        this.success = success;
    }

    @Override
    public final void run() {
        if (success) {
            Toast
                    .makeText(
                            thread.listener.owner.adapter.context,
                             ResourceUtil.getIdentifier(thread.listener.owner.adapter.context,
                                    "string", "mc_share_unbind_succ"),
                            Toast.LENGTH_LONG).show(); 
            // The state must change before updateIndicator runs so the icon drops to alpha 72 and
            // the indicator hides.
            thread.listener.owner.site.setBindState(3);
            thread.listener.owner.activity.getShareDB().updatBindSites(thread.listener.owner.site);
            thread.listener.owner.activity.getShareDB().updatAllSites(thread.listener.owner.site);
            SiteGridAdapter.updateIndicator(thread.listener.owner.site, thread.listener.owner.iconView, thread.listener.owner.indicatorView);
        } else {
            Toast.makeText(thread.listener.owner.adapter.context, 
                    ResourceUtil.getIdentifier(thread.listener.owner.adapter.context, "string", 
                            "mc_share_unbind_fail"), 
                            Toast.LENGTH_LONG).show();
        }
    }
}
