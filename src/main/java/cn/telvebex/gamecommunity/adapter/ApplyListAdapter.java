/*
 * Binds pending friend requests, each a User, to rows with accept and ignore buttons, reusing row
 * views through a tagged ViewHolder. Each button sends its request through User.acceptFriendApply
 * or User.ignoreFriendApply behind a progress dialog on mActivity. On success the row's item is
 * removed, stored users are cleared through DBHelper.deleteUsers and the list is redrawn.
 * Placeholder and footer rows are counted the same way as in the player adapter.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ApplyListAdapter extends BaseListAdapter {
	
	private List<User> items;
	
	public ApplyListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Use this constructor, or call setActivity, before rows can be clicked: the button handlers
	 * call mActivity, which the Context constructor leaves null.
	 */
	public ApplyListAdapter(BaseActivity activity){
		super(activity);
	}

	@Override
	public int getCount() {
		// A non-empty list gains one footer row when mHasNextPage is set, so 5 requests with a
		// next page give 6 rows; null or empty gives 1.
		int count = items != null ? items.size() : 0;
		if(count == 0)
			count = 1;
		else {
			if(mHasNextPage)
				count += 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return items != null && position > -1 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// User ids are parsed as longs, so a non-numeric id throws NumberFormatException.
		return items != null && position > -1 && position < items.size() ? Long.parseLong(items.get(position).getUserId()) : -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(items == null || items.size() == 0) {
			if(mShowHeader) {
				return mLoadingDataError ? Util.getTextItem(mContext,mInflater,(byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_friend_apply_empty_content"));
			}else {
				return Util.getTextItem(mContext, mInflater, (byte) 3);
            }
		}
		if(position < items.size()) {
			final User item = items.get(position);
			if(item != null) {
				View view = convertView;
				ViewHolder holder = null;
				if(view == null || view.getTag() == null) {
					holder = new ViewHolder();
					view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_user_apply"),null);
					holder.username = (TextView)view.findViewById(ResourcesUtil.getId("gcTvUserName"));
					holder.appltDate = (TextView)view.findViewById(ResourcesUtil.getId("gcTvApplyDate"));
					holder.accept = (Button)view.findViewById(ResourcesUtil.getId("gcBtnAccept"));
					holder.ignore = (Button)view.findViewById(ResourcesUtil.getId("gcBtnIgnore"));
					view.setTag(holder);
				}else {
					holder = (ViewHolder)view.getTag();
				}
				// The name is wrapped in an HTML font tag so it shows in a fixed color ahead of
				// the request text.
				holder.username.setText(Html.fromHtml("<font color='#4996C8'>"+item.getName()+"</font> "+mContext.getString(ResourcesUtil.getString("gc_friend_request"))));
				holder.appltDate.setText(Const.DATE_SHORT.format(item.getDateline()));
				// Listeners are set on every bind, replacing those of a recycled row, so each
				// button acts on the item and position of the current bind.
				holder.accept.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mActivity.showProgressDialog(ResourcesUtil.getString("gc_processing"));
						User.acceptFriendApply(item.getUserId(), new User.AcceptFriendApplyCallback() {
							@Override
							public void onSuccess(String msg) {
								Util.showMessage(mContext, String.format(mContext.getString(ResourcesUtil.getString("gc_friend_accept_ok")),item.getName()));
								// Removes by the position captured at bind time, then clears
								// stored users with argument 1 and redraws; notifyDataSetChanged
								// also resets the loading-error flag.
								items.remove(position);
								DBHelper.getHelper(mContext).deleteUsers(1);
								notifyDataSetChanged();
								mActivity.closeProgressDialog();
							}
							@Override
							public void onFailure(String msg) {
								// On failure the returned message is appended to the failure text
								// and the list is left unchanged.
								Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_friend_accept_failed"))+msg);
								mActivity.closeProgressDialog();
							}
						});
					}
				});
				holder.ignore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ignoring asks for confirmation first; only the confirm button's listener
						// sends the request.
						Util.showConfirmDialog(mContext, mContext.getString(ResourcesUtil.getString("gc_friend_confirm_ignore_apply")), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mActivity.showProgressDialog(ResourcesUtil.getString("gc_processing"));
								User.ignoreFriendApply(item.getUserId(), new User.IgnoreFriendApplyCallback() {
									@Override
									public void onSuccess(String msg) {
										Util.showMessage(mContext, ResourcesUtil.getString("gc_friend_reject_ok"));
										items.remove(position);
										// Same cleanup as accepting, but DBHelper.deleteUsers is
										// called with 2.
										DBHelper.getHelper(mContext).deleteUsers(2);
										notifyDataSetChanged();
										mActivity.closeProgressDialog();
									}
									@Override
									public void onFailure(String msg) {
										Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_friend_reject_failed"))+msg);
										mActivity.closeProgressDialog();
									}
								});
							}
						}, null);
					}
				});
				return view;
			}else {
				return Util.getTextItem(mContext, mInflater, (byte) 1);
            }
		}else {
			return mLoadingDataError ? Util.getTextItem(mContext,mInflater,(byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
		}
	}
	
	static final class ViewHolder{
		TextView username;
		TextView appltDate;
		Button ignore;
		Button accept;
	}

	public List<User> getItems() {
		return items;
	}

	public void setItems(List<User> items) {
		this.items = items;
	}

}
