/*
 * Feeds a leaderboard list, one row per Score, with rank, player name, formatted score, completion
 * date, avatar and an optional challenge button. getCount and getView use one shared layout. An
 * empty or null list becomes a single placeholder row. A non-empty list with a further page
 * pending gains one trailing row that shows either a loading or an error text item. Tapping
 * another player's row opens a dialog leading to their profile, a new challenge or a private
 * message. Avatars come from getIcon, which reads the inherited soft bitmap cache and the local
 * database before handing the work to User.getUserProfiles with this adapter.
 */
package cn.telvebex.gamecommunity.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.ChallengeCreateArenaActivity;
import cn.telvebex.gamecommunity.activity.MessageSendActivity;
import cn.telvebex.gamecommunity.activity.UserHomeActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class ScoreListAdapter extends BaseListAdapter {

    /**
     * Stored exactly as passed to setItems, not copied, so later changes to the caller's list are
     * seen by the next getCount and getView calls.
     */
    private List<Score> items;
    /**
     * When true, rows of other players show the challenge button; rows holding the viewer's own
     * score never do. Off by default.
     */
    private boolean mShowButton = false;
    /**
     * When true, ranks 1 to 3 show a medal image in place of the rank number. On by default.
     */
    private boolean mShowRankIcon = true;

    public ScoreListAdapter(Context context) {
        super(context);
    }

    public ScoreListAdapter(BaseActivity activity) {
        super(activity);
    }

    @Override
    public int getCount() {
        // Never returns zero, so getView always has a placeholder row to draw. For example, 20
        // scores with mHasNextPage give 21 (the last is the footer), and an empty list gives 1.
        int count = items == null ? 0 : items.size();
        if (count == 0) count = 1;
        else if (mHasNextPage) count++;
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for the placeholder and footer positions and for any index outside the
        // list, so callers must handle null.
        return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the score's rank as the row id, and -1 for positions that hold no score.
        return (items == null || position < 0 || position >= items.size()) ? -1 : items.get(position).getRank();
    }

    public List<Score> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Empty list: with the header shown, this is either the error text item or the
        // empty-leaderboard message; without it, text item 3 is used.
        if (items == null || items.size() == 0) {
            if (mShowHeader)
                v = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_leaderboard_empty_content"));
            else v = Util.getTextItem(mContext, mInflater, (byte) 3);
        } else if (position >= items.size()) {
            // A position past the last score is the footer that getCount adds when mHasNextPage is
            // set. It shows the error item after a failed load and text item 4 otherwise.
            v = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
        } else {
            final Score score = items.get(position);
            if (score == null) {
                // A null entry in the list is drawn as text item 1 instead of a score row.
                v = Util.getTextItem(mContext, mInflater, (byte) 1);
            } else {
                final ViewHolder holder;
                // Only a convertView carrying a ViewHolder tag is reused. Anything else, such as a
                // recycled placeholder view without a holder, leads to a fresh inflate.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_score"), null);
                    holder = new ViewHolder();
                    holder.iconRank = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvRank"));
                    holder.rank = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvRank"));
                    holder.userName = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserName"));
                    holder.icon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvUserProfile"));
                    holder.scoreValue = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvScore"));
                    holder.scoreDate = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvCompleteDate"));
                    holder.newchallenge = (Button) convertView.findViewById(ResourcesUtil.getId("gcBtnChallenge"));
                    convertView.setTag(holder);
                } else holder = (ViewHolder) convertView.getTag();

                // getIcon always sets some image, either the default avatar or a bitmap, so a
                // recycled row never keeps the previous player's picture.
                getIcon(score, holder.icon);
                holder.rank.setText(String.valueOf(score.getRank()));
                // A null or blank name falls back to the default user name string.
                holder.userName.setText(TextUtils.isEmpty(score.getName()) ? mContext.getString(ResourcesUtil.getString("gc_default_user_name")) : score.getName());
                // The resource string is a format pattern that receives the score value.
                holder.scoreValue.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_leaderboard_score")), score.getScore()));
                holder.scoreDate.setText(score.getCompleteDate());
                // Visibility is set on both branches because recycled rows may carry the button
                // state of an earlier score.
                if (mShowButton && !score.isMyScore) {
                    holder.newchallenge.setVisibility(View.VISIBLE);
                    holder.newchallenge.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, ChallengeCreateArenaActivity.class);
                            intent.putExtra("userId", score.getUserId());
                            intent.putExtra("userName", score.getName());
                            mContext.startActivity(intent);
                        }
                    });
                } else
                    holder.newchallenge.setVisibility(View.GONE);

                // The row listener is replaced on every bind so it always refers to this row's
                // score. Tapping the viewer's own score does nothing.
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (score != null && !score.isMyScore)
                            new AlertDialog.Builder(mContext).setTitle(ResourcesUtil.getString("gc_friend_dialog_title")).setItems(ResourcesUtil.getArray("gc_array_player_dialog"), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // which is the index of the tapped entry in the
                                    // gc_array_player_dialog array, so these cases must stay in
                                    // that array's order.
                                    switch (which) {
                                        case 0: // 好友资料
                                            // mActivity is checked before use. The progress dialog
                                            // opened here is closed again in each of the three
                                            // callbacks below.
                                            if (mActivity != null) mActivity.showProgressDialog(ResourcesUtil.getString("gc_checking_access_permission"));
                                            User.getUserInfo(score.getUserId(), new User.LoadCallback() {
                                                @Override
                                                public void onFailure(String errMsg) {
                                                    if (mActivity != null) mActivity.closeProgressDialog();
                                                    Util.showMessage(mContext, errMsg);
                                                }

                                                @Override
                                                public void onSuccess(User user) {
                                                    if (mActivity != null) mActivity.closeProgressDialog();
                                                    if (user != null) {
                                                        // The fetched user is saved locally before the home
                                                        // page opens, which lets getIcon find this user in
                                                        // the database on later binds.
                                                        DBHelper.getHelper(mContext).saveUser(user);
                                                        Intent intent = new Intent(mContext, UserHomeActivity.class);
                                                        intent.putExtra("userId", user.getUserId());
                                                        intent.putExtra("userName", user.getName());
                                                        mContext.startActivity(intent);
                                                    }
                                                }

                                                @Override
                                                public void onSuccess(String msg) {
                                                    // This overload carries a text message instead of a
                                                    // user; only the message is shown and no page opens.
                                                    if (mActivity != null) mActivity.closeProgressDialog();
                                                    Util.showMessage(mContext, msg);
                                                }
                                            });
                                            break;
                                        case 1: // 发起挑战
                                            Intent intent = new Intent(mContext, ChallengeCreateArenaActivity.class);
                                            intent.putExtra("userId", score.getUserId());
                                            intent.putExtra("userName", score.getName());
                                            mContext.startActivity(intent);
                                            break;
                                        case 2: // 发送私信
                                            // Reuses the intent variable declared in case 1, which
                                            // is in scope for the whole switch; it is assigned
                                            // here before use.
                                            intent = new Intent(mContext, MessageSendActivity.class);
                                            intent.putExtra("userId", score.getUserId());
                                            intent.putExtra("userName", score.getName());
                                            mContext.startActivity(intent);
                                            break;
                                    }
                                }
                            }).create().show();
                    }
                });

                // Every branch sets the visibility of both the medal and the number, so a recycled
                // row cannot keep a medal from an earlier bind. For example, rank 2 shows
                // gc_icon_medal_2 and hides the number, while rank 4 hides the medal.
                if (mShowRankIcon) {
                    switch (score.getRank()) {
                        case 1:
                            holder.iconRank.setImageResource(ResourcesUtil.getDrawableId("gc_icon_medal_1"));
                            holder.iconRank.setVisibility(View.VISIBLE);
                            holder.rank.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.iconRank.setImageResource(ResourcesUtil.getDrawableId("gc_icon_medal_2"));
                            holder.iconRank.setVisibility(View.VISIBLE);
                            holder.rank.setVisibility(View.GONE);
                            break;
                        case 3:
                            holder.iconRank.setImageResource(ResourcesUtil.getDrawableId("gc_icon_medal_3"));
                            holder.iconRank.setVisibility(View.VISIBLE);
                            holder.rank.setVisibility(View.GONE);
                            break;
                        default:
                            holder.iconRank.setVisibility(View.GONE);
                            holder.rank.setVisibility(View.VISIBLE);
                            break;
                    }
                } else {
                    holder.iconRank.setVisibility(View.GONE);
                    holder.rank.setVisibility(View.VISIBLE);
                }

                v = convertView;
            }
        }
        return v;
    }

    public void setItems(List<Score> items) {
        this.items = items;
    }

    /**
     * Loads an avatar in order from the soft cache, then the local user record, then the network.
     * Without a user id and a picture URL the row shows the default avatar.
     */
    private void getIcon(Score score, ImageView iv) {
        if (score == null || TextUtils.isEmpty(score.getUserId()) || TextUtils.isEmpty(score.getProfilePictureUrl())) {
            iv.setImageResource(Const.IMG_USER);
            return;
        }
        // The cache is keyed by picture URL. A soft reference whose bitmap has been collected is
        // removed, and the lookup continues as a miss.
        if (mSoftBitmapCache.containsKey(score.getProfilePictureUrl())) {
            if (mSoftBitmapCache.get(score.getProfilePictureUrl()).get() != null) {
                iv.setImageBitmap(mSoftBitmapCache.get(score.getProfilePictureUrl()).get());
                return;
            } else mSoftBitmapCache.remove(score.getProfilePictureUrl());
        }

        // The default avatar is shown before any slower lookup, so a row that is waiting or
        // skipped never shows a stale image.
        iv.setImageResource(Const.IMG_USER);
        // While isBusy reports true, neither the database nor getUserProfiles is consulted; the
        // default avatar stays until a later bind.
        if (isBusy()) return;
        User user = DBHelper.getHelper(mContext).getUserById(score.getUserId());
        // A stored blob is decoded, cached under the picture URL and shown at once.
        if (user != null && user.getProfileBlob() != null) {
            Bitmap bitmap = Util.getBitmapFromBytes(user.getProfileBlob());
            mSoftBitmapCache.put(score.getProfilePictureUrl(), new SoftReference<Bitmap>(bitmap));
            iv.setImageBitmap(bitmap);
        } else if (user == null) {
            clearCache();
            User.getUserProfiles(mContext, this, new User(score.getUserId(), score.getProfilePictureUrl()), true);
        } else if (user.getProfileBlob() == null) {
            clearCache();
            User.getUserProfiles(mContext, this, new User(score.getUserId(), score.getProfilePictureUrl()), false);
        }
    }

    public boolean isShowButton() {
        return mShowButton;
    }

    public void setShowButton(boolean mShowButton) {
        this.mShowButton = mShowButton;
    }

    public boolean isShowRankIcon() {
        return mShowRankIcon;
    }

    public void setShowRankIcon(boolean mShowRankIcon) {
        this.mShowRankIcon = mShowRankIcon;
    }

    /**
     * Holds the child views found when a row is inflated, so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        ImageView iconRank;
        TextView rank;
        TextView userName;
        ImageView icon;
        TextView scoreValue;
        TextView scoreDate;
        Button newchallenge;
    }

}
