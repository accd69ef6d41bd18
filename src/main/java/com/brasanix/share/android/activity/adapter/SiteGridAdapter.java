/*
 * Grid adapter that shows one item per WeiboUser site: a name label, an icon loaded through
 * BitmapCache, and a selected indicator. Each getView call inflates a new item and wires helpers
 * that share the adapter's context, Handler and uid. SiteIconCallback handles the icon,
 * SiteClickListener and LongClickListener sit on the icon, and ClickForwarder covers the whole
 * item. Icon and unbind results are posted on the Handler and then touch views, so it must run on
 * the UI thread. The context must be an MCShareAppActivity because getView casts it.
 */
package com.brasanix.share.android.activity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasanix.share.model.WeiboUser;
import com.brasanix.share.android.activity.MCShareAppActivity;
import com.brasanix.share.android.activity.util.BitmapCache;
import com.brasanix.share.android.activity.util.ResourceUtil;

import java.util.List;

public final class SiteGridAdapter extends BaseAdapter {

    Context context;
    
    // 用于更新UI的Handler
    Handler handler;
    
    private LayoutInflater inflater; // LayoutInflater

    private List sites; // 在用SiteGrid用户微博列表
    
    int uid = -1; // 当前用户在分享服务器上的ID
    
    /**
     * 
     * @param sites 要显示的微博账号列表
     * @param uid 当前用户在分享服务器上的ID
     * @param handler UI更新Handler
     */
    public SiteGridAdapter(Context context, List sites, int uid, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.sites = sites;
        this.uid = uid;
    }
    
    // 根据微博的绑定以及在用状态更新View
    public static void updateIndicator(WeiboUser site, ImageView siteButton, ImageView indicator) {
        // State 1 shows the indicator with an opaque icon; state 2 hides it with an opaque icon;
        // state 3 hides it and sets the icon alpha to 72 of 255 so it looks dimmed. Any other
        // state leaves the views unchanged. The icon must already have a background, since its
        // drawable is modified in place.
        if (site.getBindState() == 1) {
            indicator.setVisibility(View.VISIBLE);
            Drawable icon = siteButton.getBackground();
            icon.setAlpha(255);
            siteButton.setBackgroundDrawable(icon);

        } else if (site.getBindState() == 2) {
            indicator.setVisibility(View.INVISIBLE);
            Drawable icon = siteButton.getBackground();
            icon.setAlpha(255);
            siteButton.setBackgroundDrawable(icon);
        } else if (site.getBindState() == 3) {
            indicator.setVisibility(View.INVISIBLE);
            Drawable icon = siteButton.getBackground();
            icon.setAlpha(72);
            siteButton.setBackgroundDrawable(icon);
        }
    }

    /**
     * Replaces the list only; the grid does not redraw until notifyDataSetChanged is called.
     */
    public void setSites(List sites) {
        this.sites = sites;
    }

    @Override
    public int getCount() {
        return sites.size();
    }

    @Override
    public Object getItem(int position) {
        return sites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The site's own id serves as the item id.
        return ((WeiboUser) sites.get(position)).getId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final WeiboUser site = (WeiboUser) sites.get(position);
        // The incoming convertView is replaced by a freshly inflated item, so every call builds
        // new listeners and starts a new icon load.
        convertView = inflater.inflate(ResourceUtil.getIdentifier(context, "layout",
                "mc_share_widget_site_grid_item"), null);
        final MCShareAppActivity activity = (MCShareAppActivity) context;
        final ImageView siteButton = (ImageView) convertView.findViewById(ResourceUtil
                .getIdentifier(context, "id", "mcShareSiteBtn"));
        
        // 在用微博的状态指示View
        final ImageView indicator = (ImageView) convertView.findViewById(ResourceUtil
                .getIdentifier(context, "id", "mcShareSiteSelectedIndicator"));
        
        TextView siteName = (TextView) convertView.findViewById(ResourceUtil.getIdentifier(context,
                "id", "mcShareSiteNameText"));
        siteName.setText(site.getName());
        
        // 拉取微博账号头像
        BitmapCache.load(site.getIconUrl(), context, new SiteIconCallback(this, siteButton, site, indicator));
        
        // 当微博头像被点击，则根据微博不同的绑定和选中状态进行不同的操作
        siteButton.setOnClickListener(new SiteClickListener(this, site, activity, siteButton, indicator));
        
        siteButton.setOnLongClickListener(new LongClickListener(this, site, activity, siteButton, indicator));
 
        //整个item点击区域都转发到头像点击区域
        convertView.setOnClickListener(new ClickForwarder(this, siteButton));
        return convertView;
    }
}
