/*
 * Lists InstallCategory entries as rows with a title and a description, inflating the profile item
 * layout and reusing tagged views through a ViewHolder. A null or empty list still yields one row,
 * which shows an error, empty or header-less message chosen from mShowHeader and
 * mLoadingDataError. Unlike the movement and reply lists, getCount adds no footer row for further
 * pages.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.resource.InstallCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ProfileCategoryAdapter extends BaseListAdapter
{
    private List<InstallCategory> items;

    public ProfileCategoryAdapter(Context context){
        super(context);
    }

    public ProfileCategoryAdapter(BaseActivity ba){
        super(ba);
    }
    
    public void setItems(List<InstallCategory> items) {
        this.items = items;
    }

    public List<InstallCategory> getItems() {
        return items;
    }

    /**
     * Example: a null list or 0 items gives 1, and 7 items gives 7.
     */
    public int getCount()
    {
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

    public Object getItem(int position)
    {
        if (items != null && position > -1 && position < items.size())
        {
            return items.get(position);
        }
        else
        {
            return null;
        }
    }

    public long getItemId(int position)
    {
        if (items != null && position > -1 && position < items.size())
        {
            // Type ids must be numeric strings, because Long.parseLong throws
            // NumberFormatException otherwise; out-of-range positions return -1.
            return Long.parseLong(items.get(position).getTypeId());
        }
        else
        {
            return -1;
        }
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // When a header is shown and no error occurred, the empty-state row uses byte code 2,
        // where the movement and reply lists use a string resource.
        if (items == null || items.size() == 0)
        {
            if (mShowHeader)
            {
                if (mLoadingDataError)
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                }
                else
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 2);
                }
            }
            else
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        }
        else
        {
            if (position < items.size())
            {
                InstallCategory category = (InstallCategory)items.get(position);
                // A null element still renders, as a byte code 1 text row.
                if (category == null)
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 1);
                }
                else
                {
                    ViewHolder viewHolder = null;
                    // A convertView without a tag, including a null one, is replaced by a fresh
                    // inflation of gc_list_item_profile.
                    if (convertView != null && convertView.getTag() != null)
                    {
                        view = convertView;
                        viewHolder = (ViewHolder)convertView.getTag();
                    }
                    else
                    {
                        view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_profile"), null);
        
                        viewHolder = new ViewHolder();
                        viewHolder.title = (TextView)view.findViewById(ResourcesUtil.getId("gcTvCategoryTitle"));
                        viewHolder.content = (TextView)view.findViewById(ResourcesUtil.getId("gcTvCategoryDesc"));
                        view.setTag(viewHolder);
                    }
                    
                    // Both texts are set on every bind, so a reused view never shows the previous
                    // row's text.
                    viewHolder.title.setText(category.getTitle());
                    viewHolder.content.setText(category.getDesc());
                }
            }
            else
            {
                if (mLoadingDataError)
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                }
                else
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 4);
                }
            }
        }
        return view;
    }

    /**
     * Caches the title and description views found once per inflation.
     */
    static final class ViewHolder
    {
        TextView title;
        TextView content;
    }
}
