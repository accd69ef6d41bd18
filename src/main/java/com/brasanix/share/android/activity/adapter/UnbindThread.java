package com.brasanix.share.android.activity.adapter;

import com.brasanix.repository.WeiboRepository;
import com.brasanix.share.android.activity.MCShareAppActivity;

/**
 * Sends the unbind request off the UI thread and posts the boolean result back through the
 * adapter's handler.
 */
final class UnbindThread extends Thread {

    final UnbindConfirmListener listener;

    UnbindThread(UnbindConfirmListener confirmListener) {
        this.listener = confirmListener;
    }

    @Override
    public final void run() {
        // Arguments are the adapter's uid, the site id, the app key and the domain
        // URL (string resource mc_share_domain_url, unless the setting points it elsewhere).
        boolean result = (new WeiboRepository(listener.owner.adapter.context)).updateMark(
                listener.owner.adapter.uid, listener.owner.site.getId(), listener.owner.activity.getAppKey(),
                MCShareAppActivity.getDomainUrl(listener.owner.adapter.context));
        
        listener.owner.adapter.handler.post(new UnbindResultRunnable(this, result));
    }
}
