/*
 * Binds a list of Achievement objects to achievement rows, reusing row views through a tagged
 * ViewHolder. A null or empty list shows a single text row instead, chosen by the header and
 * loading-error flags from BaseListAdapter. Icons come from the item's own blob, then from the
 * stored database copy; failing both, a default medal is shown and Achievement.getAchievemetnIcon
 * is started with this adapter. refreshIcons later copies a fetched blob into the matching item so
 * a later bind can show it.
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
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

/**
 * 成就列表Adapter
 */
public class AchievementListAdapter extends BaseListAdapter {
	
	/**
	 * Set by setItems, which keeps the caller's list itself, so later changes to that list show
	 * after a notify call.
	 */
	private List<Achievement> items;
	
	public AchievementListAdapter(Context context) {
        super(context);
    }
	
	@Override
	public int getCount() {
		// An empty or null list still reports one row, the placeholder built in getView; unlike
		// the other adapters here, no footer row is added for a next page.
		int count = items != null ? items.size() : 0;
		return count == 0 ? 1 : count;
	}

	@Override
	public Object getItem(int position) {
		return items != null && position > -1 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the achievement id parsed as a long, so a non-numeric id throws
		// NumberFormatException; positions outside the list give -1.
		return items != null && position > -1 && position < items.size() ? Long.parseLong(items.get(position).getAchievementId()) : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(items == null || items.size() == 0) {
			if(mShowHeader) {
				// With the header shown, a loading error picks one text row and otherwise the
				// empty-content string is shown; without the header a different fixed row is used.
				return mLoadingDataError ? Util.getTextItem(mContext,mInflater,(byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_achievement_empty_content"));
			}else {
				return Util.getTextItem(mContext, mInflater, (byte) 3);
            }
		}
		if(position < items.size()) {
			final Achievement i = items.get(position);
			if(i == null) {
				return Util.getTextItem(mContext, mInflater, (byte) 1);
			}else {
				View layout = convertView;
				ViewHolder holder;
				// A recycled view without a ViewHolder tag is inflated afresh rather than cast, so
				// only tagged achievement rows are reused.
				if(layout == null || layout.getTag() == null) {
					holder = new ViewHolder();
					layout = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_achievement"), null);
					holder.tvTtitle = (TextView)layout.findViewById(ResourcesUtil.getId("gcTvAchievementName"));
					holder.tvDescn = (TextView)layout.findViewById(ResourcesUtil.getId("gcTvAchievementDesc"));
					holder.tvScore = (TextView)layout.findViewById(ResourcesUtil.getId("gcTvAchievementPoint"));
					holder.tvUnlockDate = (TextView)layout.findViewById(ResourcesUtil.getId("gcTvAchievementUnlockTime"));
					holder.imgIcon = (ImageView)layout.findViewById(ResourcesUtil.getId("gcIvAchievementIcon"));
					holder.imgUnlockDateIcon = (ImageView)layout.findViewById(ResourcesUtil.getId("gcIvAchievementUnlock"));
					layout.setTag(holder);
				}else {
					holder = (ViewHolder)layout.getTag();
				}
				holder.tvTtitle.setText(i.getTitle());
				// A secret achievement keeps its description hidden behind a fixed prompt until it
				// is unlocked.
				if(i.isSecret() && !i.isUnlocked()) {
					holder.tvDescn.setText(mContext.getString(ResourcesUtil.getString("gc_achievement_need_unlock")));
				}else {
					holder.tvDescn.setText(i.getDescription());
				}
				holder.tvScore.setText(String.valueOf(i.getGamerScore()));
				if(!TextUtils.isEmpty(i.getUnlockDate())) {
					holder.tvUnlockDate.setText(i.getUnlockDate());
					holder.imgUnlockDateIcon.setVisibility(View.VISIBLE);
				}else {
					// Each field is rewritten on every bind because the row may be recycled from
					// another achievement; clearing the date here keeps the old one from showing.
					holder.tvUnlockDate.setText("");
					holder.imgUnlockDateIcon.setVisibility(View.GONE);
				}
				getIcon(i,holder.imgIcon);
				return layout;
			}
		}else {
			return mLoadingDataError ? Util.getTextItem(mContext,mInflater,(byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
        }
	}
	
	/**
	 * A stored blob found here is copied into the list item so later binds skip the database. With
	 * no stored row the fetch gets true as its last argument, and with a row lacking a blob it
	 * gets false.
	 */
	private void getIcon(Achievement game, ImageView iv) {
		if(game == null)
			return;
		if(game.getIconBlob() != null) {
			Bitmap bt = Util.getBitmapFromBytes(game.getIconBlob());
			if(!game.isUnlocked()) {
				bt = Util.getUnloadedBitmap(bt, true);
			}
			iv.setImageBitmap(bt);
		}else {
			iv.setImageResource(Const.IMG_MEDAL);
			if(!TextUtils.isEmpty(game.getAchievementId()) && !TextUtils.isEmpty(game.getIconUrl())) {
				Achievement g = DBHelper.getHelper(mContext).getAchievementById(game.getAchievementId());
				if(g != null && g.getIconBlob() != null) {
					game.setIconBlob(g.getIconBlob());
					Bitmap bt = Util.getBitmapFromBytes(g.getIconBlob());
					if(!game.isUnlocked()) {
						bt = Util.getUnloadedBitmap(bt, true);
					}
					iv.setImageBitmap(bt);
				}else if(g == null) {
					Achievement.getAchievemetnIcon(mContext, this, new Achievement(game.getAchievementId(), game.getIconUrl()), true);
				}else {
					Achievement.getAchievemetnIcon(mContext, this, new Achievement(game.getAchievementId(), game.getIconUrl()), false);
				}
			}
		}
	}
	
	static final class ViewHolder{
		TextView tvTtitle;
		TextView tvDescn;
		TextView tvScore;
		TextView tvUnlockDate;
		ImageView imgIcon;
		ImageView imgUnlockDateIcon;
	}
	
	@Override
	public void refreshIcons(Achievement loaded) {
		if(loaded != null && items != null && !items.isEmpty()) {
			if(loaded.getIconBlob() != null) {
				for(Achievement item : items) {
					// loaded.getAchievementId() must not be null, or equals throws.
					if(item != null && loaded.getAchievementId().equals(item.getAchievementId())) {
						item.setIconBlob(loaded.getIconBlob());
						break;
					}
				}
			}
		}
	}

	public List<Achievement> getItems() {
		return items;
	}

	public void setItems(List<Achievement> items) {
		this.items = items;
	}
}
