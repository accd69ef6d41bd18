/*
 * Feeds a settings list with SynInstall entries, and drops back to one text row when the list is
 * null or empty. Each row shows the entry's name and description plus one of two widgets. A
 * checkbox is shown, bound to the entry's isChecked field, when the entry has no prompt dialog;
 * otherwise an indicator image is shown instead. Rows are recycled through a tagged ViewHolder,
 * and the backing list is replaced wholesale with setItems.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.SynInstall;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

/**
 * 设置配置功能列表适配器
 * 
 * 
 */
public class SynInstallListAdapter extends BaseListAdapter
{

    /**
     * Backing list kept by reference; null is handled like an empty list by every method.
     */
    private List<SynInstall> items;

    public SynInstallListAdapter(Context c)
    {
        super(c);
    }

    @Override
    public int getCount()
    {
        // Never returns 0: an empty or null list still counts one row so the placeholder can be
        // drawn at position 0.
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
        // Returns null for any position without a backing element, such as the placeholder row.
        if (items == null || position <= -1 || position >= items.size())
        {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Gives -1 for a null list, an out-of-range position or a null element. A
        // NumberFormatException thrown while getId produces the id is also turned into -1, so
        // callers get -1 whenever no id can be produced.
        if (items == null || position <= -1 || position >= items.size() || items.get(position) == null)
        {
            return -1;
        }
        try
        {
            return items.get(position).getId();
        } catch (NumberFormatException e)
        {
            return -1;
        }
    }

    public List<SynInstall> getItems()
    {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = null;
        // Empty-list placeholder: with mShowHeader it is code 5 after a load error or 2 otherwise;
        // without mShowHeader it is code 3.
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
            SynInstall item = items.get(position);
            // A null entry is drawn as text item code 1.
            if (item == null)
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 1);
            } else
            {
                ViewHolder vh;
                // Only a tagged view is reused; a new setting row is inflated otherwise, and its
                // four child views are cached in the tag.
                if (convertView == null || convertView.getTag() == null)
                {
                    v = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_setting"), null);
                    vh = new ViewHolder();
                    vh.configName = (TextView) v.findViewById(ResourcesUtil.getId("gcTvConfigName"));
                    vh.configDesc = (TextView) v.findViewById(ResourcesUtil.getId("gcTvConfigDesc"));
                    vh.configValue = (CheckBox) v.findViewById(ResourcesUtil.getId("gcIvSetting"));
                    vh.configSyn = (ImageView) v.findViewById(ResourcesUtil.getId("gcIvShow"));
                    v.setTag(vh);
                } else
                {
                    v = convertView;
                    vh = (ViewHolder) convertView.getTag();
                }
                vh.configName.setText(item.getConfigName());
                vh.configDesc.setText(item.getDescription());
                // Both visibilities are set on every bind because a recycled row may come from an
                // entry of the other kind. Exactly one of the checkbox and the image ends up
                // visible, and the checked state is only written when the checkbox is shown.
                if (item.getPromptDialog() == null)
                {
                    vh.configSyn.setVisibility(View.GONE);
                    vh.configValue.setVisibility(View.VISIBLE);
                    vh.configValue.setChecked(item.isChecked);
                } else
                {
                    vh.configValue.setVisibility(View.GONE);
                    vh.configSyn.setVisibility(View.VISIBLE);
                }
            }
        } else
        {
            // Positions at or beyond the end of a non-empty list get code 5 after a load error,
            // otherwise code 4.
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

    public void setItems(List<SynInstall> items)
    {
        this.items = items;
    }

    /**
     * Caches the name, description, checkbox and indicator views of one setting row.
     */
    static final class ViewHolder
    {
        TextView configName;
        TextView configDesc;
        CheckBox configValue;
        ImageView configSyn;
    }

}
