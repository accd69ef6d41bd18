/*
 * Feeds a list of arena challenges to an Android list view, turning each challenge into a row with
 * a type icon and linked content text. A missing or empty list shows a single status row instead,
 * and when a further page exists one trailing loading or error row is added, so getCount and
 * getView share the rule that positions past the list end are status rows. The caller supplies
 * data with setItems before the view asks for rows. Type icons come from the shared
 * CommunityActivity.sCategory map, either decoded from a stored blob or requested through
 * Category.
 */
package cn.telvebex.gamecommunity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ChallengeArenaAdapter extends BaseListAdapter {
    /**
     * Backing list set by the caller; may be null, and every method below treats null like an
     * empty list.
     */
    private List<Challenge> items;

    public ChallengeArenaAdapter(BaseActivity context) {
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
        // An empty list still reports one row so getView can draw a status row; with 5 items and
        // mHasNextPage set the count is 6, and position 5 becomes the trailing page row.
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
        // Negative positions and anything at or past the list end, including the extra status row,
        // yield null.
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
                // Challenge ids are strings, so "42" gives 42; a null id also makes parseLong
                // throw NumberFormatException and ends in -1.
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
        // With no items the position is ignored and the single row chosen by mShowHeader and
        // mLoadingDataError is returned.
        if (items == null || items.size() == 0) {
            if (mShowHeader) {
                if (mLoadingDataError) {
                    // 数据加载失败
                    currentView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    // 数据为空
                    currentView = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_challenge_empty_content"));
                }
            } else {
                // 正在加载数据
                currentView = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
            return currentView;
        }
        if (position < items.size()) {
            Challenge challenge = items.get(position);
            // A null entry in the list gets a plain text row rather than the inflated challenge
            // layout.
            if (challenge == null) {
                currentView = Util.getTextItem(mContext, mInflater, (byte) 1);
                return currentView;
            }
            ViewHolder holder = null;
            // A recycled view is reused only when it carries a holder tag; otherwise a fresh row
            // is inflated and its child views are looked up once and stored in the tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_challenge_arena"), null);
                holder = new ViewHolder();
                holder.iconType = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvTypeIcon"));
                holder.title = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvTitle"));
                holder.iconShow = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvShow"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The icon is only set when a category is found. If none is found, the row is left
            // without an icon.
            getTypeIcon(challenge, holder.iconType);
            // Content is passed through Util.getLinkString before display rather than set as raw
            // text.
            holder.title.setText(Util.getLinkString(mContext, challenge.getContent()));
            return convertView;
        } else {
            // Positions past the list end are only reached through the extra row getCount adds
            // when mHasNextPage is set.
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

    private void getTypeIcon(Challenge challenge, ImageView iconType) {
        Category category;
        // Types above 1 other than 5 use an ArenaType key, so type 3 looks up "ArenaType3"; types
        // 5, 1 and below use ChallengeTypeNew, so type 5 looks up "ChallengeTypeNew5".
        if (challenge.getChallengeType() > 1 && challenge.getChallengeType() != 5) {
            category = CommunityActivity.sCategory.get("ArenaType" + challenge.getChallengeType());
        } else {
            category = CommunityActivity.sCategory.get("ChallengeTypeNew" + challenge.getChallengeType());
        }
        // Cleared first so a recycled row does not keep the previous challenge's icon when no
        // category or blob is found.
        iconType.setImageBitmap(null);
        if (category != null) {
            if (category.getBlob() != null) {
                iconType.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            } else {
                // Without a stored blob the icon is requested through Category with this adapter
                // passed along, and the row stays blank for now.
                Category.getCategoryIcon(mContext, this, category);
            }
        }
    }

    /**
     * Caches an inflated row's child views so findViewById runs once per view, not once per bind.
     */
    static final class ViewHolder {
        ImageView iconType;
        TextView title;
        ImageView iconShow;
    }
}
