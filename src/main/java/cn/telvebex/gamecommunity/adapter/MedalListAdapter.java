/*
 * Shows Achievement entries as medal rows with a title, a description and an icon. When
 * mIsShowUnlocked is set, unlocked entries also get an underlined link that calls User.setTitle to
 * make the achievement the current user's title. Icons come from the blob already held on the
 * item, then from the DBHelper record, and otherwise from an asynchronous
 * Achievement.getAchievemetnIcon request that is passed this adapter. refreshIcons copies a
 * fetched blob back onto the matching list entry by achievement id. Locked achievements are drawn
 * through Util.getUnloadedBitmap, and an empty list shows a single placeholder row.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class MedalListAdapter extends BaseListAdapter {

    private List<Achievement> items;
    private boolean mIsShowUnlocked;

    public MedalListAdapter(BaseActivity activity) {
        super(activity);
    }

    public MedalListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        int count = items != null ? items.size() : 0;
        // An empty or null list still reports one row, for the placeholder; otherwise the count
        // equals the list size.
        return count == 0 ? 1 : count;
    }

    @Override
    public Object getItem(int position) {
        return items != null && position > -1 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // A null item, or a null or non-numeric achievement id, reports -1.
        Achievement item = items != null && position > -1 && position < items.size() ? items.get(position) : null;
        if (item == null) {
            return -1;
        }
        try {
            // For example an id of "42" gives 42, while "abc" or a null id raises
            // NumberFormatException and falls to -1.
            return Long.parseLong(item.getAchievementId());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public List<Achievement> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (items == null || items.size() == 0) {
            // Same placeholder choice as other lists: error code 5 or the medal empty-content text
            // when the header is shown, code 3 when it is not.
            view = mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_medal_empty_content"))) : Util.getTextItem(mContext, mInflater, (byte) 3);
        } else if (position < items.size()) {
            final Achievement item = items.get(position);
            if (item == null) {
                view = Util.getTextItem(mContext, mInflater, (byte) 1);
            } else {
                ViewHolder holder = null;
                // An untagged or absent view is inflated afresh; a tagged one is assumed to hold
                // this adapter's ViewHolder.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_medal"), null);
                    holder = new ViewHolder();
                    holder.imgIcon = (ImageView) convertView.findViewById(ResourcesUtil.getId("achievement_icon"));
                    holder.tvName = (TextView) convertView.findViewById(ResourcesUtil.getId("achievement_name"));
                    holder.tvDescription = (TextView) convertView.findViewById(ResourcesUtil.getId("achievement_description"));
                    holder.tvSetTitle = (TextView) convertView.findViewById(ResourcesUtil.getId("gc_text1"));

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.tvName.setText(item.getTitle());
                holder.tvDescription.setText(item.getDescription());
                // The link needs both an unlocked item and the adapter flag; setting GONE in every
                // other case also hides a link left on a reused row.
                if (item.isUnlocked() && mIsShowUnlocked) {
                    holder.tvSetTitle.setVisibility(View.VISIBLE);
                    // The label is wrapped in <u> tags and passed through Html.fromHtml so the
                    // link text is underlined.
                    holder.tvSetTitle.setText(Html.fromHtml("<u>" + mContext.getString(ResourcesUtil.getString("gc_achievement_set_title")) + "</u>"));
                } else {
                    holder.tvSetTitle.setVisibility(View.GONE);
                }
                getIcon(item, holder.imgIcon);
                // A new listener is attached on every bind, so a reused row's link always acts on
                // the final item captured for this position, not on an earlier one.
                holder.tvSetTitle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The progress dialog opened here is closed in both the success and the
                        // failure callback.
                        mActivity.showProgressDialog(ResourcesUtil.getString("gc_processing"));
                        User.setTitle(item.getAchievementId(), new User.SetTitleCallback() {

                            @Override
                            public void onSuccess(String uTitle) {
                                Util.showMessage(mContext, uTitle);
                                mActivity.closeProgressDialog();
                                // After the server call succeeds, the cached current user's title
                                // is set to the achievement's title so that in-memory state
                                // matches without a reload.
                                GameCommunityMain.getInstance().getCurrentUser().setUserTitle(item.getTitle());
                            }

                            @Override
                            public void onFailure(String message) {
                                Util.showMessage(mContext, message);
                                mActivity.closeProgressDialog();
                            }

                        });
                    }

                });

                view = convertView;
            }
        } else {
            // Positions past the list show placeholder code 5 after a load error, otherwise code
            // 4.
            view = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
        }
        return view;
    }

    public boolean isIsShowUnlocked() {
        return mIsShowUnlocked;
    }

    @Override
    public void refreshIcons(Achievement ach) {
        // Achievements without an id are ignored, because matching is done only by id.
        if (ach == null || ach.getAchievementId() == null) {
            return;
        }
        if (items == null || items.isEmpty()) {
            return;
        }
        for (Achievement temp : items) {
            if (temp == null) {
                continue;
            }
            // Only the first entry with an equal id receives the blob; later duplicates are left
            // unchanged, and no redraw is requested here.
            if (ach.getAchievementId().equals(temp.getAchievementId())) {
                temp.setIconBlob(ach.getIconBlob());
                return;
            }
        }
    }

    public void setIsShowUnlocked(boolean isShowUnlocked) {
        // Affects only rows bound after the call, since getView reads the flag during binding.
        mIsShowUnlocked = isShowUnlocked;
    }

    public void setItems(List<Achievement> items) {
        this.items = items;
    }

    /**
     * Caches the icon, name, description and title-link views of a medal row.
     */
    static final class ViewHolder {
        private ImageView imgIcon;
        private TextView tvName;
        private TextView tvDescription;
        private TextView tvSetTitle;
    }

    /**
     * Tries the item's own blob first, then the database record, then a download; while the lookup
     * is skipped or pending, the default medal image stays shown.
     */
    private void getIcon(Achievement ach, ImageView iconView) {
        if (ach != null) {
            if (ach.getIconBlob() != null) {
                Bitmap bitmap = Util.getBitmapFromBytes(ach.getIconBlob());
                iconView.setImageBitmap(ach.isUnlocked() ? bitmap : Util.getUnloadedBitmap(bitmap, true));
            } else {
                iconView.setImageResource(Const.IMG_MEDAL);
                // No database lookup or download is started while isBusy() is true or when the
                // achievement has no icon URL.
                if (!isBusy() && !TextUtils.isEmpty(ach.getIconUrl())) {
                    Achievement temp = DBHelper.getHelper(mContext).getAchievementById(ach.getAchievementId());
                    if (temp != null && temp.getIconBlob() != null) {
                        // Copying the stored blob onto the item makes later binds take the first
                        // branch without touching the database.
                        ach.setIconBlob(temp.getIconBlob());
                        Bitmap bitmap = Util.getBitmapFromBytes(temp.getIconBlob());
                        iconView.setImageBitmap(ach.isUnlocked() ? bitmap : Util.getUnloadedBitmap(bitmap, true));
                    } else if (temp == null) {
                        // With no stored record the request is made with true; with a record that
                        // lacks a blob it is made with false.
                        ach.setType(1);
                        Achievement.getAchievemetnIcon(mContext, MedalListAdapter.this, ach, true);
                    } else if (temp.getIconBlob() == null) {
                        ach.setType(1);
                        Achievement.getAchievemetnIcon(mContext, MedalListAdapter.this, ach, false);
                    }
                }

            }

        }
    }

}
