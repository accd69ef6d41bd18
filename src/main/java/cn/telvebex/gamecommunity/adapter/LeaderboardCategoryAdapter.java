/*
 * Shows leaderboard categories as expandable rows, each with a type icon, title, description, an
 * arrow and a nested ListView of child entries. Each LeaderboardCategory holds its own expanded
 * state, and toggling it redraws the whole list through notifyDataSetChanged. Type icons come from
 * the static CommunityActivity.sCategory map and are fetched through Category.getCategoryIcon when
 * the entry has no bytes. Tapping a child entry opens LeaderboardScoreActivity for that entry's
 * type and id.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LeaderboardScoreActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class LeaderboardCategoryAdapter extends BaseListAdapter {

    private List<LeaderboardCategory> items;

    public LeaderboardCategoryAdapter(Context context) {
        super(context);
    }

    /**
     * The lookup key is "LeaderboardType" plus the type, so type 3 reads "LeaderboardType3". With
     * no matching category the ImageView is left untouched. With a category but no bytes, this
     * adapter is passed to Category.getCategoryIcon and nothing new is shown yet.
     */
    private void getTypeIcon(LeaderboardCategory item, ImageView icon) {
        Category category = CommunityActivity.sCategory.get("LeaderboardType" + item.getLeaderboardType());
        if (category != null) {// 有类型，显示图标
            if (category.getBlob() != null) {
                icon.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            } else {
                Category.getCategoryIcon(mContext, this, category);
            }
        }
    }

    /**
     * Adds no next-page row: a non-empty list counts exactly its entries, and a null or empty list
     * counts one status row.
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

    @Override
    public long getItemId(int arg0) {
        // Stays -1 for a null list, an out-of-range position, a null entry, or a
        // NumberFormatException thrown while reading the type.
        long id = -1;
        if (items != null && arg0 > -1 && arg0 < items.size() && items.get(arg0) != null) {
            try {
                id = items.get(arg0).getLeaderboardType();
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
                    if (convertView == null || convertView.getTag() == null) {
                        convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_leaderboard"), null);
                        holder = new ViewHolder();
                        holder.iconType = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvCategoryIcon"));
                        holder.title = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvCategoryTitle"));
                        holder.content = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvCategoryDesc"));
                        holder.iconShow = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvShow"));
                        holder.control = (LinearLayout) convertView.findViewById(ResourcesUtil.getId("gcLnlItems"));
                        holder.subItems = (ListView) convertView.findViewById(ResourcesUtil.getId("gcLvItems"));
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }

                    getTypeIcon(item, holder.iconType);
                    holder.title.setText(item.getTitle());
                    holder.content.setText(item.getDescription());
                    // Visibility, arrow and sub-adapter are all reset on every bind because row
                    // views are recycled between categories.
                    holder.control.setVisibility(item.isExpanse() ? View.VISIBLE : View.GONE);
                    // A leaf node value of 0 shows a right arrow and never expands. Any other
                    // value shows an up arrow when expanded and a down arrow when collapsed.
                    if (item.getLeafNode() == 0) {
                        holder.iconShow.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_arrow_right"));
                    } else if (item.isExpanse()) {
                        holder.iconShow.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_arrow_up"));
                    } else {
                        holder.iconShow.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_arrow_down"));
                    }

                    holder.iconShow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps on leaf-node-0 rows are ignored. After a toggle,
                            // notifyDataSetChanged makes getView run again, and that run applies
                            // the new visibility and arrow.
                            if (item.getLeafNode() != 0) {
                                item.setIsExpanse(!item.isExpanse());
                                notifyDataSetChanged();
                            }
                        }
                    });

                    holder.subItems.setAdapter(item.getAdapter());
                    // Runs after setAdapter so that the height is measured from the new adapter's
                    // rows.
                    Util.setListViewHeightBasedOnChildren(holder.subItems);
                    holder.subItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // This local shadows the outer item: it is the child entry at the
                            // tapped position. The cast needs the sub-adapter to return
                            // LeaderboardCategory objects, and a null result starts nothing.
                            LeaderboardCategory item = (LeaderboardCategory) parent.getItemAtPosition(position);
                            if (item != null) {
                                Intent intent = new Intent(mContext, LeaderboardScoreActivity.class);
                                intent.putExtra("leaderboard_type", item.getLeaderboardType());
                                intent.putExtra("leaderboard_id", item.getLeaderboardId());
                                mContext.startActivity(intent);
                            }
                        }
                    });
                }
            } else {
                if (mLoadingDataError) {
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 4);
                }
            }
        } else { // 没有可用的数据
            // For an empty list, the error row replaces the empty-content row only when
            // mShowHeader is set. Otherwise one fixed status row is shown whatever the error flag
            // is.
            if (mShowHeader) {
                if (mLoadingDataError) { // 加载数据发生错误
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 2);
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
        ImageView iconType;
        TextView title;
        TextView content;
        ImageView iconShow;
        LinearLayout control;
        ListView subItems;
    }
}
