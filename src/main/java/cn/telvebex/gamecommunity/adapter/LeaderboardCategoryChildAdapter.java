/*
 * Shows a flat list of LeaderboardCategory entries with only each entry's title, plus one status
 * row when the list is null or empty. Row ids come from parsing each entry's leaderboard id as a
 * number.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class LeaderboardCategoryChildAdapter extends BaseListAdapter {

    private List<LeaderboardCategory> items;

    public LeaderboardCategoryChildAdapter(Context context) {
        super(context);
    }

    /**
     * Never returns less than one, because an empty list still needs its status row.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        if (count == 0) {
            count = 1; // 占位：加载数据、没有内容或者没有下一页
        }
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return items != null && arg0 > -1 && arg0 < items.size() ? items.get(arg0) : null;
    }

    /**
     * Parses the leaderboard id, so "42" gives 42. A non-numeric or null id makes Long.parseLong
     * throw NumberFormatException, and the id stays -1, just as it does for a null list or an
     * out-of-range position.
     */
    @Override
    public long getItemId(int arg0) {
        long id = -1;
        if (items != null && arg0 > -1 && arg0 < items.size()) {
            try {
                id = Long.parseLong(items.get(arg0).getLeaderboardId());
            } catch (NumberFormatException e) {
            }
        }
        return id;
    }

    public List<LeaderboardCategory> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!(items == null || items.size() == 0)) {
            if (position < items.size()) {
                final LeaderboardCategory item = items.get(position);
                if (item == null) { // 加载数据的占位符
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 1);
                } else {
                    ViewHolder holder;
                    // Only tagged views are reused. Others are inflated fresh so that the title
                    // lookup runs once per inflated view.
                    if (convertView == null || convertView.getTag() == null) {
                        convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_leaderboard_child"), null);
                        holder = new ViewHolder();
                        holder.tvContent = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvTitle"));
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    holder.tvContent.setText(item.getTitle());
                }
            } else {
                if (mLoadingDataError) {
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 4);
                }
            }
        } else { // 没有可用的数据
            // When mShowHeader is set, the empty list shows the gc_empty_content text unless
            // loading failed. Without it, a fixed status row is shown whatever the error flag is.
            if (mShowHeader) {
                if (mLoadingDataError) { // 加载数据发生错误
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    convertView = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_empty_content"));
                }
            } else {
                convertView = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        }
        return convertView;
    }

    public void setItems(List<LeaderboardCategory> items) {
        this.items = items;
    }

    final static class ViewHolder {
        TextView tvContent;
    }
}
