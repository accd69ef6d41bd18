/*
 * Shows master categories as rows with a type icon, title and description, plus one status row
 * when the list is null or empty. Icons are read from the static CommunityActivity.sCategory map
 * under a "MasterType" key. When that entry has no bytes yet, the icon is requested through
 * Category.getCategoryIcon, and this adapter is passed along.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.MasterCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class MasterCategoryAdapter extends BaseListAdapter {

    private List<MasterCategory> items;

    public MasterCategoryAdapter(Context context) {
        super(context);
    }

    /**
     * The key is "MasterType" followed by the category key, so "7" reads "MasterType7", and a null
     * key reads "MasterTypenull" through Java string concatenation. With no category the ImageView
     * is left untouched, and with a category but no bytes nothing new is shown until a download
     * completes.
     */
    private void getTypeIcon(String categoryKey, ImageView icon) {
        Category category = CommunityActivity.sCategory.get("MasterType" + categoryKey);
        if (category != null) {// 有类型，显示图标
            if (category.getBlob() != null) {
                icon.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            } else {// 图标尚未获取，去下载
                Category.getCategoryIcon(mContext, this, category);
            }
        }
    }

    /**
     * An empty or null list still counts one row, so the status row can be drawn.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        if (count == 0) {
            count = 1; // 占位：没有内容或者在加载数据
        }
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return items != null && arg0 > -1 && arg0 < items.size() ? items.get(arg0) : null;
    }

    @Override
    public long getItemId(int arg0) {
        // Stays -1 for a null list, an out-of-range position, or a NumberFormatException thrown
        // while reading the id.
        long id = -1;
        if (items != null && arg0 > -1 && arg0 < items.size()) {
            try {
                id = items.get(arg0).getId();
            } catch (NumberFormatException e) {
            }
        }
        return id;
    }

    public List<MasterCategory> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!(items == null || items.size() == 0)) {
            if (position < items.size()) {
                final MasterCategory item = items.get(position);
                if (item == null) { // 加载数据的占位符
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 1);
                } else {
                    ViewHolder holder;
                    // Only a view that carries a tag is reused. Any other view is inflated fresh
                    // with a new ViewHolder.
                    if (convertView == null || convertView.getTag() == null) {
                        convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_master_category"), null);
                        holder = new ViewHolder();
                        holder.iconType = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvCategoryIcon"));
                        holder.title = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvCategoryTitle"));
                        holder.content = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvCategoryDesc"));
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    // All three views are set on every bind because row views are recycled between
                    // categories.
                    getTypeIcon(item.getCategoryKey(), holder.iconType);
                    holder.title.setText(item.getTitle());
                    holder.content.setText(item.getDescription());
                }
            } else {
                if (mLoadingDataError) {
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    convertView = Util.getTextItem(mContext, mInflater, (byte) 4);
                }
            }
        } else { // 没有可用的数据
            // When mShowHeader is set, an empty list shows the error row only if loading failed.
            // Without it, one fixed status row is shown whatever the error flag is.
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

    public void setItems(List<MasterCategory> items) {
        this.items = items;
    }

    final static class ViewHolder {
        ImageView iconType;
        TextView title;
        TextView content;
    }
}
