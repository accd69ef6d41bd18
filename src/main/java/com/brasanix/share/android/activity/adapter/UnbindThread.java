package com.brasanix.share.android.activity.adapter;

import com.brasanix.repository.WeiboRepository;
import com.brasanix.share.android.activity.util.ResourceUtil;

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
        // Arguments are the adapter's selectedPosition, the site id, the app key and the domain
        // URL read from the string resource mc_share_domain_url.
        boolean result = (new WeiboRepository(listener.owner.adapter.context)).uploadImage(
                listener.owner.adapter.selectedPosition, listener.owner.site.getId(), listener.owner.activity.getAppKey(),
                listener.owner.adapter.context.getResources().getString(
                        ResourceUtil.getIdentifier2(listener.owner.adapter.context, "string", "mc_share_domain_url")));
        
        listener.owner.adapter.handler.post(new UnbindResultRunnable(this, result));
    }
}
