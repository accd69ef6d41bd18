/*
 * Lists users tied to a medal, showing each user's name (with a default when empty), completion
 * date, a formatted medal count and an avatar loaded through the base-class getUserIcon. When
 * mHasNextPage is set, getCount adds one trailing row, which getView draws as a placeholder. A
 * null or empty list shows a single header-dependent placeholder, and rows are reused through a
 * tagged ViewHolder.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class MedalPlayerAdapter extends BaseListAdapter {

    private List<User> items;

    public MedalPlayerAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        int count = items != null ? items.size() : 0;
        // For example, 10 users with a next page gives 11 rows, and row 10 falls to the
        // trailing-placeholder branch; an empty list always gives 1, whatever the page flag.
        return count == 0 ? 1 : mHasNextPage ? ++count : count;
    }

    @Override
    public Object getItem(int position) {
        return items != null && position > -1 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The trailing row and any other out-of-range position give -1; in-range rows parse the
        // user id string as a number.
        return items != null && position > -1 && position < items.size() ? Long.parseLong(items.get(position).getUserId()) : -1;
    }

    public List<User> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (items == null || items.size() == 0) {
            // An empty list shows error code 5 or the medal-friend empty text when the header is
            // shown, and code 3 otherwise.
            view = mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_medal_friend_empty_content"))) : Util.getTextItem(mContext, mInflater, (byte) 3);
        } else if (position < items.size()) {
            final User item = items.get(position);
            if (item == null) {
                view = Util.getTextItem(mContext, mInflater, (byte) 1);
            } else {
                ViewHolder holder = null;
                // Views without a tag are inflated anew; tagged views are reused with their stored
                // holder.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_medal_player"), null);
                    holder = new ViewHolder();
                    holder.userIcon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gc_image1"));
                    holder.userName = (TextView) convertView.findViewById(ResourcesUtil.getId("gc_text1"));
                    holder.updateDate = (TextView) convertView.findViewById(ResourcesUtil.getId("gc_text2"));
                    holder.userDesc = (TextView) convertView.findViewById(ResourcesUtil.getId("gc_text3"));

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // An empty name falls back to the gc_default_user_name string resource.
                holder.userName.setText(TextUtils.isEmpty(item.getName()) ? mContext.getString(ResourcesUtil.getString("gc_default_user_name")) : item.getName());
                holder.updateDate.setText(item.completeDate);
                // The medal count is inserted into the gc_achievement_desc format string.
                holder.userDesc.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_achievement_desc")), item.getMedalNum()));
                getUserIcon(item, holder.userIcon);

                view = convertView;
            }
        } else {
            // The extra row added by getCount lands here and shows code 5 after a load error,
            // otherwise code 4.
            view = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
        }
        return view;
    }

    public void setItems(List<User> items) {
        this.items = items;
    }

    /**
     * Caches the avatar, name, date and description views of a player row.
     */
    static final class ViewHolder {
        ImageView userIcon;
        TextView userName;
        TextView updateDate;
        TextView userDesc;
    }

}
