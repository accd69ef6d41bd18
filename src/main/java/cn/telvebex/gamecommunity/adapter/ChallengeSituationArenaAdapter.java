/*
 * Feeds an arena leaderboard list in which each GameUser row shows rank, name, score and avatar,
 * and ranks 1 to 3 show a medal icon instead of the number. getCount and getView work as a pair:
 * an empty list still yields one message row, and when mHasNextPage is set, one extra row follows
 * the last item. Avatars are looked up first in the soft-reference cache keyed by image URL, then
 * in the local database. If neither has one, they are requested through User.getUserProfiles with
 * this adapter passed along. The list comes from setItems, and add needs it to be set first.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.GameUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 擂台赛
 */
public class ChallengeSituationArenaAdapter extends BaseListAdapter {

	/**
	 * Backing list assigned by setItems; getCount and getView treat null the same as empty.
	 */
	private List<GameUser> items;

	public ChallengeSituationArenaAdapter(Context context) {
		super(context);
	}

	/**
	 * Requires setItems to have supplied a list that allows insertion, with location in 0..size.
	 */
	public void add(int location, GameUser object) {
		items.add(location, object);
	}

	@Override
	public int getCount() {
		// Example: 10 items with mHasNextPage true gives 11, and index 10 becomes the trailing row
		// in getView; a null or empty list gives 1 for the message row.
		int count = 0;
		if (items != null) {
			count = items.size();
		}
		if (count == 0) {
			count = 1;
		} else if (mHasNextPage) {
			count = count + 1;
		}
		return count;
	}

	/**
	 * Rows without a user id or image URL get no avatar update at all, so a recycled view keeps
	 * whatever it showed before.
	 */
	public void getIcon(GameUser gameUser, ImageView iconView) {
		if (gameUser != null && !TextUtils.isEmpty(gameUser.getUserId())
				&& !TextUtils.isEmpty(gameUser.getUserImgUrl())) {
			if (mSoftBitmapCache.containsKey(gameUser.getUserImgUrl())) {
				// The soft reference may already have been cleared by the garbage collector; a
				// null bitmap drops the stale entry so the code below reloads it.
				Bitmap bitmap = mSoftBitmapCache.get(gameUser.getUserImgUrl())
						.get();
				if (bitmap != null) {
					iconView.setImageBitmap(bitmap);
					return;
				} else {
					mSoftBitmapCache.remove(gameUser.getUserImgUrl());
				}
			}
			// The placeholder is set before any lookup so a recycled row never shows the previous
			// user's avatar while loading; when isBusy() is true the placeholder stays.
			iconView.setImageResource(Const.IMG_USER);
			if (!isBusy()) {
				User user = DBHelper.getHelper(mContext).getUserById(
						gameUser.getUserId());
				// A missing user row or missing stored image triggers a fetch, and its last
				// argument is true only when the row itself is absent; the adapter's cache is
				// cleared first.
				if (user == null || user.getProfileBlob() == null) {
					this.clearCache();
					User.getUserProfiles(mContext, this, new User(gameUser
							.getUserId(), gameUser.getUserImgUrl()), user == null);
				} else {
					// Decoded bytes are cached under the image URL, so later binds of the same
					// user skip the database.
					Bitmap bitmap = Util.getBitmapFromBytes(user.getProfileBlob());
					mSoftBitmapCache.put(gameUser.getUserImgUrl(),
							new SoftReference<Bitmap>(bitmap));
					iconView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public Object getItem(int location) {
		// Positions past the list, such as the trailing row, give null.
		if (items != null && location > -1 && location < items.size()) {
			return items.get(location);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int location) {
		// Gives -1 for out-of-range positions and null entries.
		if (items != null && location > -1 && location < items.size()
				&& items.get(location) != null) {
			return items.get(location).getId();
		} else {
			return -1;
		}
	}

	public List<GameUser> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a header, a failed load gives text row code 5 and otherwise the leaderboard empty
		// string; without a header, code 3.
		if (items == null || items.size() == 0) {
			if (mShowHeader) {
				return mLoadingDataError ? Util.getTextItem(mContext, mInflater,
						(byte) 5) : Util.getTextItem(mContext, mInflater,
						ResourcesUtil.getString("gc_leaderboard_empty_content"));
			} else {
				return Util.getTextItem(mContext, mInflater, (byte) 3);
			}
		} else {
			// position equal to items.size() is the extra row counted by getCount.
			if (position < items.size()) {
				GameUser user = items.get(position);
				if (user == null) {
					return Util.getTextItem(mContext, mInflater, (byte) 1);
				} else {
					ViewHolder holder;
					// Views without a holder tag, such as the text rows returned above, are not
					// reused; a fresh row is inflated.
					if (convertView == null || convertView.getTag() == null) {
						convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_challenge_situation_arena"), null);
						holder = new ViewHolder();
						holder.orderIcon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvRank"));
						holder.orderNo = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvRank"));
						holder.userName = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserName"));
						holder.userIcon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvUserProfile"));
						holder.scoreValue = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvScore"));
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					
					holder.orderNo.setText(String.valueOf(user.getOrderNo()));
					holder.userName.setText(user.getUserName());
					holder.scoreValue.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_leaderboard_score")),
							user.getScore()));
					getIcon(user, holder.userIcon);
					// Each branch sets both visibilities because the row may be recycled from
					// another rank.
					switch (user.getOrderNo()) {
					case 1:
						holder.orderIcon.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_medal_1"));
						holder.orderIcon.setVisibility(View.VISIBLE);
						holder.orderNo.setVisibility(View.GONE);
						break;
					case 2:
						holder.orderIcon.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_medal_2"));
						holder.orderIcon.setVisibility(View.VISIBLE);
						holder.orderNo.setVisibility(View.GONE);
						break;
					case 3:
						holder.orderIcon.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_icon_medal_3"));
						holder.orderIcon.setVisibility(View.VISIBLE);
						holder.orderNo.setVisibility(View.GONE);
						break;
					default:
						holder.orderIcon.setVisibility(View.GONE);
						holder.orderNo.setVisibility(View.VISIBLE);
						break;
					}
				}
			} else {
				// Trailing row: code 5 after a load error, otherwise code 4.
				return mLoadingDataError ? Util.getTextItem(mContext, mInflater,
						(byte) 5) : Util.getTextItem(mContext, mInflater,
						(byte) 4);
			}
		}
		return convertView;
	}

	public void setItems(List<GameUser> items) {
		this.items = items;
	}

	/**
	 * Holds the row's child views so rebinding avoids repeated findViewById calls.
	 */
	static final class ViewHolder {
		ImageView orderIcon;
		TextView orderNo;
		TextView userName;
		ImageView userIcon;
		TextView scoreValue;
	}
}
