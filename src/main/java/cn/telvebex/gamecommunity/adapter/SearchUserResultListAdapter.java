/*
 * Shows user search results with name, region, avatar and an optional add-friend button. An empty
 * list gives one message row, and a pending next page adds a footer row that shows loading or an
 * error. Pressing add-friend shows a progress dialog through mActivity and calls
 * CurrentUser.beFriend. On either outcome it shows a message, closes the dialog and finishes the
 * activity.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class SearchUserResultListAdapter extends BaseListAdapter {

	/**
	 * Off by default. It controls the add-friend button for every row.
	 */
	private boolean isShowButtonForAddFriend = false;
	private List<User> items;

	public SearchUserResultListAdapter(BaseActivity activity) {
		super(activity);
	}

	public SearchUserResultListAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// Never returns zero: an empty list counts as one placeholder row, and mHasNextPage adds
		// one footer row after the users.
		int count = items == null ? 0 : items.size();
		if (count == 0) {
			count = 1;
		} else if (mHasNextPage) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return (items == null || position < 0 || position >= items.size()) ? null
				: items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Parses the user id as a long. A null or non-numeric id makes Long.parseLong throw
		// NumberFormatException.
		return (items == null || position < 0 || position >= items.size()) ? -1
				: Long.parseLong(items.get(position).getUserId());
	}

	public List<User> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (items == null || items.size() == 0) {
			if (mShowHeader) {
				v = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5)
						: Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_search_user_empty_content"));
			} else {
				v = Util.getTextItem(mContext, mInflater, (byte) 3);
			}
		} else if (position >= items.size()) {
			v = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5)
					: Util.getTextItem(mContext, mInflater, (byte) 4);
		} else {
			final User user = (User) items.get(position);
			if (user == null) {
				v = Util.getTextItem(mContext, mInflater, (byte) 1);
			} else {
				ViewHolder holder;
				// Only a view tagged with a ViewHolder is reused; anything else is inflated anew.
				if (convertView == null || convertView.getTag() == null) {
					convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_search_user_result"), null);
					holder = new ViewHolder();
					holder.icon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
					holder.name = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserName"));
					holder.city = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserRegion"));
					holder.btnAddFriend = (Button) convertView.findViewById(ResourcesUtil.getId("gcBtnAddFriend"));
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.name.setText(TextUtils.isEmpty(user.getName()) ?
						mContext.getString(ResourcesUtil.getString("gc_default_user_name")) : user.getName());
				
				holder.city.setText(user.getRegion());

				// Set on each bind because rows are recycled. The click listener below is attached
				// whether or not the button is shown.
				holder.btnAddFriend.setVisibility(isShowButtonForAddFriend ? View.VISIBLE : View.GONE);

				holder.btnAddFriend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Calls mActivity without a null check, so this path needs the adapter
						// built with the BaseActivity constructor.
						mActivity.showProgressDialog(ResourcesUtil.getString("gc_processing"));
						CurrentUser.beFriend(user.getUserId(),new CurrentUser.BefriendCallback() {
							
							@Override
							public void onSuccess() {
								Util.showMessage(mContext, ResourcesUtil.getString("gc_add_friend_success"));
								mActivity.closeProgressDialog();
								// The activity finishes after success and after failure alike, so
								// one add-friend attempt always ends the screen.
								mActivity.finish();
							}
							
							@Override
							public void onFailure(String errMsg) {
								Util.showMessage(mContext, errMsg);
								mActivity.closeProgressDialog();
								mActivity.finish();
							}
						});
					}
				});

				// The avatar is set last and on every bind, so a recycled row shows this user's
				// icon.
				getUserIcon(user, holder.icon);
				v = convertView;
			}
		}
		return v;
	}

	public boolean isShowButtonForAddFriend() {
		return isShowButtonForAddFriend;
	}

	public void setItems(List<User> items) {
		this.items = items;
	}

	public void setShowButtonForAddFriend(boolean isShowButtonForAddFriend) {
		this.isShowButtonForAddFriend = isShowButtonForAddFriend;
	}

	static final class ViewHolder {
		ImageView icon;
		TextView name;
		TextView city;
		Button btnAddFriend;
	}
}
