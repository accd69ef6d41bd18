/*
 * Binds a list of User objects to rows showing each player's name, completed-achievement text,
 * score and optional completion date, reusing row views through a tagged ViewHolder. A null or
 * empty list gives one placeholder text row; otherwise one footer row is counted when mHasNextPage
 * is set. Profile pictures are loaded through the inherited getUserIcon.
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

public class AchievementPlayerAdapter extends BaseListAdapter {
	
	private List<User> items;
	
	public AchievementPlayerAdapter(Context context) {
        super(context);
    }

	/**
	 * Example: three users with a next page give 4 rows, and position 3 falls past the list into
	 * the footer branch of getView; an empty list always gives 1.
	 */
	public int getCount() {
		int count = 0;
		if (items != null)
			count = items.size();
		if (count == 0)
			count = 1;
		else {
			if (mHasNextPage)
				count += 1;
		}
		return count;
	}

	public Object getItem(int position) {
		return items != null && position > -1 && position < items.size() ? items.get(position) : null;
	}

	public long getItemId(int position) {
		// User ids are parsed as longs, so a non-numeric id throws NumberFormatException;
		// positions outside the list give -1.
		return items != null && position > -1 && position < items.size() ? Long.parseLong(items.get(position).getUserId()) : -1;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (items == null || items.size() == 0) {
			if (mShowHeader) {
				return mLoadingDataError ? Util.getTextItem(mContext,mInflater,(byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_achievement_friend_empty_content"));
			}else {
				return Util.getTextItem(mContext, mInflater, (byte) 3);
            }
		}
		if (position < items.size()) {
			User item = items.get(position);
			if (item != null) {
				View view = convertView;
				ViewHolder holder = null;
				if (view == null || view.getTag() == null) {
					holder = new ViewHolder();
					view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_achievement_player"), null);
					holder.icon = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
					holder.name = (TextView) view.findViewById(ResourcesUtil.getId("gcTvName"));
					holder.desc = (TextView) view.findViewById(ResourcesUtil.getId("gcTvDescription"));
					holder.feint = (TextView) view.findViewById(ResourcesUtil.getId("gcTvFeint"));
					holder.completeDate = (TextView) view.findViewById(ResourcesUtil.getId("gcTvCompleteDate"));
					holder.unlockTime = (LinearLayout) view.findViewById(ResourcesUtil.getId("gcLnlUnlockTime"));
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				// An empty name falls back to the default user-name string.
				holder.name.setText(TextUtils.isEmpty(item.getName()) ? mContext.getString(ResourcesUtil.getString("gc_default_user_name"))
						: item.getName());
				// The completed string is a format pattern filled with totalGameFeintNum, while
				// the score field shows totalGameFeint.
				holder.desc.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_achievement_completed")), item.totalGameFeintNum));
				holder.feint.setText(String.valueOf(item.totalGameFeint));
				// The unlock-time block is hidden when there is no completion date and made
				// visible again when a recycled row gets one.
				if(TextUtils.isEmpty(item.completeDate))
					holder.unlockTime.setVisibility(View.GONE);
				else {
					holder.unlockTime.setVisibility(View.VISIBLE);
					holder.completeDate.setText(item.completeDate);
				}
				getUserIcon(item, holder.icon);
				return view;
			} else
				return Util.getTextItem(mContext, mInflater, (byte) 1);
		} else
			return mLoadingDataError ? Util.getTextItem(mContext,mInflater,(byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
	}
	
	static final class ViewHolder{
		ImageView icon;
		TextView name;
		TextView desc;
		TextView feint;
		TextView completeDate;
		LinearLayout unlockTime;
	}

	public List<User> getItems() {
		return items;
	}

	public void setItems(List<User> items) {
		this.items = items;
	}

}
