/*
 * Turns a caller-supplied list of User entries into rows of the gc_list_item_master layout,
 * showing name, level, title, points and state text, and hides or shows the points text and the
 * medal container according to the type string given to setMasterType. getCount never reports
 * fewer than one row, so a null or empty list still yields a single placeholder built by
 * Util.getTextItem, chosen from the base-class flags mShowHeader and mLoadingDataError. Inflated
 * rows are reused through a ViewHolder kept in the view's tag.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class MasterListAdapter extends BaseListAdapter {

    private List<User> items;
    private String mMasterType;

    public MasterListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        int count = items != null ? items.size() : 0;
        // A null or empty list still counts as one row so getView can draw the placeholder, e.g. 0
        // items gives 1 and 5 items gives 5; no row is added for a further page.
        return count == 0 ? 1 : count;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including the placeholder row of an empty list, give null.
        return items != null && position > -1 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        long id = -1;
        // The element null check stops getId being called on a missing entry, which would
        // otherwise throw instead of reporting -1.
        if (items != null && position > -1 && position < items.size() && items.get(position) != null) {
            try {
                id = items.get(position).getId();
            } catch (NumberFormatException e) {
                // id stays -1
            }
        }
        return id;
    }

    public List<User> getItems() {
        return items;
    }

    public String getMasterType() {
        return mMasterType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (items == null || items.size() == 0) {
            // With the header shown, an empty list shows the error placeholder (code 5) after a
            // failed load, otherwise the master empty-content text; without the header it shows
            // placeholder code 3.
            view = mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_master_empty_content"))) : Util.getTextItem(mContext, mInflater, (byte) 3);
        } else if (position < items.size()) {
            User item = items.get(position);
            if (item == null) {
                // A null element becomes placeholder code 1 rather than a bound row.
                view = Util.getTextItem(mContext, mInflater, (byte) 1);
            } else {
                ViewHolder holder = null;
                // Only a view that carries a tag is treated as a reusable row; anything else is
                // replaced by a newly inflated layout with a new holder.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_master"), null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
                    holder.userName = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserName"));
                    holder.userLevel = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserLevel"));
                    holder.userTitle = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserMedal"));
                    holder.userData = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserData"));
                    holder.userDesc = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserDesc"));
                    holder.userMedal = (LinearLayout) convertView.findViewById(ResourcesUtil.getId("gcLnlUserMedal"));

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                getUserIcon(item, holder.icon);
                holder.userName.setText(TextUtils.isEmpty(item.getName()) ? mContext.getString(ResourcesUtil.getString("gc_default_user_name")) : item.getName());
                // The level is cleared explicitly when empty, because a reused row would otherwise
                // keep the previous user's level.
                if (!TextUtils.isEmpty(item.getLevel())) {
                    holder.userLevel.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_profile_level_2")), item.getLevel()));
                } else {
                    holder.userLevel.setText("");
                }
                holder.userTitle.setText(item.getUserTitle());
                holder.userData.setText(item.getMasterPoint());
                holder.userDesc.setText(item.getStateDescription());
                // An unrecognised or null type changes no visibility, so the row keeps the state
                // left by the inflated layout or by its earlier use.
                if ("ACHIEVEMENT_MASTER".equals(mMasterType)) {
                    holder.userData.setVisibility(View.VISIBLE);
                    holder.userMedal.setVisibility(View.GONE);
                } else if ("CHALLENGE_MASTER".equals(mMasterType)) {
                    holder.userData.setVisibility(View.VISIBLE);
                    holder.userMedal.setVisibility(View.GONE);
                } else if ("MEDAL_MASTER".equals(mMasterType)) {
                    holder.userData.setVisibility(View.GONE);
                    holder.userMedal.setVisibility(View.VISIBLE);
                } else if ("SCORE_MASTER".equals(mMasterType)) {
                    holder.userData.setVisibility(View.GONE);
                    holder.userMedal.setVisibility(View.GONE);
                }
                view = convertView;
            }
        } else {
            // Positions at or past the list size show placeholder code 5 after a load error,
            // otherwise code 4.
            view = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
        }
        return view;
    }

    public void setItems(List<User> items) {
        // Only stores the reference; nothing here notifies the list view that the data changed.
        this.items = items;
    }

    public void setMasterType(String masterType) {
        // getView compares this value with four fixed type strings when each row is bound.
        mMasterType = masterType;
    }

    /**
     * Holds the row's child views so that a reused row skips the findViewById lookups.
     */
    static final class ViewHolder {
        ImageView icon;
        TextView userName;
        TextView userLevel;
        TextView userTitle;
        TextView userData;
        TextView userDesc;
        LinearLayout userMedal;
    }

}
