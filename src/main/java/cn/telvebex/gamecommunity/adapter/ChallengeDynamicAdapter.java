/*
 * Feeds a list of challenge dynamics to an Android list view, one linked-text row per challenge. A
 * missing or empty list yields a single status row, and a further page adds one trailing loading
 * or error row, so getCount and getView share the rule that positions past the list end are status
 * rows. Items are supplied through setItems and read back by position.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ChallengeDynamicAdapter extends BaseListAdapter {
    /**
     * Backing list set by the caller; null is handled everywhere as an empty list.
     */
    private List<Challenge> items;

    public ChallengeDynamicAdapter(Context context) {
        super(context);
    }

    public List<Challenge> getItems() {
        return items;
    }

    public void setItems(List<Challenge> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        int count;
        if (items == null) {
            count = 0;
        } else {
            count = items.size();
        }
        // With 8 items and mHasNextPage set the count is 9, and position 8 is the page row; with
        // none the count is 1 for the status row.
        if (count == 0) {
            // 为了提供 EmtyView
            count = 1;
        } else if (mHasNextPage) {
            // 为了提供 NextPageLoading
            count = count + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including the extra status row, return null rather than
        // throwing.
        if (items == null || position <= -1 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if (items == null || position <= -1 || position >= items.size()) {
            return -1;
        } else {
            try {
                // String ids are parsed, so "17" becomes 17; a null id also throws
                // NumberFormatException and returns -1.
                return Long.parseLong(items.get(position).getChallengeId());
            } catch (NumberFormatException e) {
                // id 不是数字时返回 -1
                return -1;
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        View currentView = null;
        // No items means the position is ignored and one status row, picked by mShowHeader and
        // mLoadingDataError, is returned.
        if (items == null || items.size() == 0) {
            if (mShowHeader) {
                if (mLoadingDataError) {
                    // 数据加载失败
                    currentView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    // 数据为空
                    currentView = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_challenge_empty_dynamic"));
                }
            } else {
                // 正在加载数据
                currentView = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
            return currentView;
        }
        if (position < items.size()) {
            Challenge challenge = items.get(position);
            // Null entries get a plain text row instead of the inflated layout.
            if (challenge == null) {
                currentView = Util.getTextItem(mContext, mInflater, (byte) 1);
                return currentView;
            }
            ViewHolder holder = null;
            // Only a recycled view that already holds a ViewHolder tag is reused; any other view
            // is replaced by a fresh inflation.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_challenge_dynamic"), null);
                holder = new ViewHolder();
                holder.tvContent = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvContent"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Content is passed through Util.getLinkString before display.
            holder.tvContent.setText(Util.getLinkString(mContext, challenge.getContent()));
            return convertView;
        } else {
            // Reached only for the extra position getCount adds when mHasNextPage is set.
            if (mLoadingDataError) {
                // 加载下一页失败
                currentView = Util.getTextItem(mContext, mInflater, (byte) 5);
            } else {
                // 正在加载下一页
                currentView = Util.getTextItem(mContext, mInflater, (byte) 4);
            }
            return currentView;
        }
    }

    /**
     * Holds the content view so it is looked up once per inflated row.
     */
    static final class ViewHolder {
        TextView tvContent;
    }
}
