/*
 * Feeds a list of challenge results to an Android list view, each row showing linked content text
 * and a view-detail button whose visibility depends on the challenge type. A missing or empty list
 * yields one status row, and a further page adds one trailing loading or error row, so getCount
 * and getView share the rule that positions past the list end are status rows. Data arrives
 * through setItems and is read by position.
 */
package cn.telvebex.gamecommunity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ChallengeResultAdapter extends BaseListAdapter {
    /**
     * Backing list from setItems; null is treated as empty by every method here.
     */
    private List<Challenge> items;

    public ChallengeResultAdapter(BaseActivity context) {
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
        // Three items with mHasNextPage give 4 rows, the last being the page row; zero items give
        // 1 row for the status row.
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
        // Positions outside the list, including the trailing status row, return null.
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
                // The string id is parsed, so "305" gives 305; a null id throws
                // NumberFormatException too and returns -1.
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
        // Without items the position is ignored and the single status row from mShowHeader and
        // mLoadingDataError is returned.
        if (items == null || items.size() == 0) {
            if (mShowHeader) {
                if (mLoadingDataError) {
                    // 数据加载失败
                    currentView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    // 数据为空
                    currentView = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_challenge_result_empty_content"));
                }
            } else {
                // 正在加载数据
                currentView = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
            return currentView;
        }
        if (position < items.size()) {
            Challenge challenge = items.get(position);
            // A null entry is drawn as a plain text row, not the result layout.
            if (challenge == null) {
                currentView = Util.getTextItem(mContext, mInflater, (byte) 1);
                return currentView;
            }
            ViewHolder holder = null;
            // A recycled view is reused only if it carries a holder tag; otherwise a new row is
            // inflated and its two child views are stored in the tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_challenge_result"), null);
                holder = new ViewHolder();
                holder.content = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvContent"));
                holder.viewSituation = (Button) convertView.findViewById(ResourcesUtil.getId("gcBtnViewDetail"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.content.setText(Util.getLinkString(mContext, challenge.getContent()));
            // The button is hidden for challenge type 0 and shown for every other type; it is set
            // on every bind because a recycled row may still carry the previous visibility.
            holder.viewSituation.setVisibility(challenge.getChallengeType() == 0 ? View.GONE : View.VISIBLE);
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
     * Caches the content text and detail button of an inflated row.
     */
    static final class ViewHolder {
        TextView content;
        Button viewSituation;
    }
}
