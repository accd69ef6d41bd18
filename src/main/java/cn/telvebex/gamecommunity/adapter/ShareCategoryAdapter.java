/*
 * Feeds a list view with sharing menu entries, showing each as an icon and a menu name, and falls
 * back to a single text row when there is nothing to list. The list is handed in through setItems
 * and is read directly on every call, with null treated as empty. Icons are looked up in the
 * shared category map on CommunityActivity under a key built from the entry's icon key. If that
 * category already holds image bytes, they are decoded into the row's ImageView; otherwise a fetch
 * is started through Category.getCategoryIcon with this adapter passed along.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.ClientMenu;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

/**
 * 分享类型适配器
 * 
 * 
 */
public class ShareCategoryAdapter extends BaseListAdapter
{

    /**
     * Backing list, stored by reference in setItems without copying; it may be null, and every
     * method then behaves as if it were empty.
     */
    private List<ClientMenu> items;

    public ShareCategoryAdapter(Context c)
    {
        super(c);
    }

    public ShareCategoryAdapter(BaseActivity activity)
    {
        super(activity);
    }

    /**
     * Builds the map key by prefixing the icon key, e.g. icon key "2" gives "SharingMenuType2". An
     * unknown key sets no image. When the category has no bytes yet, the fetch is only started and
     * the ImageView is left untouched in this call.
     */
    private void getTypeIcon(String iconKey, ImageView iv)
    {
        String key = "SharingMenuType" + iconKey;
        Category iconCategory = CommunityActivity.sCategory.get(key);
        if (iconCategory != null)
        {
            if (iconCategory.getBlob() == null)
            {
                Category.getCategoryIcon(mContext, this, iconCategory);
            } else
            {
                Bitmap icon = Util.getBitmapFromBytes(iconCategory.getBlob());
                iv.setImageBitmap(icon);
            }
        }
    }

    @Override
    public int getCount()
    {
        // An empty or null list still reports one row, so that getView is asked for position 0 and
        // can return a placeholder.
        int count = 0;
        if (items != null)
        {
            count = items.size();
        }
        if (count == 0)
        {
            count = 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        // Out-of-range positions, including the placeholder row on an empty list, return null
        // rather than throwing.
        if (items == null || position <= -1 || position >= items.size())
        {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Gives -1 when no backing item exists for the position; otherwise it returns the menu's
        // own id.
        if (items == null || position <= -1 || position >= items.size())
        {
            return -1;
        }
        return items.get(position).getId();
    }

    public List<ClientMenu> getItems()
    {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = null;
        // With no items, the placeholder code depends on two inherited flags: with mShowHeader set
        // it is 5 if mLoadingDataError is set and 2 otherwise, and without mShowHeader it is 3.
        if (items == null || items.size() == 0)
        {
            if (mShowHeader)
            {
                if (mLoadingDataError)
                {
                    v = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else
                {
                    v = Util.getTextItem(mContext, mInflater, (byte) 2);
                }
            } else
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        } else if (position < items.size())
        {
            // A null element in the list is drawn as text item code 1 instead of a share row.
            ClientMenu item = items.get(position);
            if (item == null)
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 1);
            } else
            {
                ViewHolder vh;
                // A recycled view is reused only if it carries a tag; otherwise the share row
                // layout is inflated and its child views are cached in a ViewHolder stored as the
                // tag, so later calls skip findViewById.
                if (convertView == null || convertView.getTag() == null)
                {
                    v = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_share"), null);
                    vh = new ViewHolder();
                    vh.icon = (ImageView) v.findViewById(ResourcesUtil.getId("gcIvShareIcon"));
                    vh.name = (TextView) v.findViewById(ResourcesUtil.getId("gcTvShareContent"));
                    v.setTag(vh);
                } else
                {
                    v = convertView;
                    vh = (ViewHolder) convertView.getTag();
                }

                // 显示图标
                getTypeIcon(item.getIconKey(), vh.icon);

                // 显示内容
                vh.name.setText(item.getMenuName());
            }
        } else
        {
            // Reached for positions at or past the end of a non-empty list: code 5 after a load
            // error, otherwise code 4.
            if (mLoadingDataError)
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 5);
            } else
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 4);
            }
        }
        return v;
    }

    public void setItems(List<ClientMenu> items)
    {
        this.items = items;
    }

    /**
     * Holds the icon and name views of one inflated share row, attached to that row as its tag.
     */
    static final class ViewHolder
    {
        ImageView icon;
        TextView name;
    }

}
