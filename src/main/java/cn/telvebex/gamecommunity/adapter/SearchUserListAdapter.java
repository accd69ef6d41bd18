/*
 * Lists users with name, a status or score line, a selection checkbox and an avatar. getCount and
 * getView share a placeholder scheme: an empty or null list is one row, and a non-empty list with
 * a pending page gains a footer row that shows a loading or error text item. When the list is
 * empty and sharing is enabled, the placeholder text becomes a link that opens a share dialog for
 * the current app id. Avatars are drawn through the inherited getUserIcon.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.ShareCategoryView;

import java.util.List;

public class SearchUserListAdapter extends BaseListAdapter {

    /**
     * Stored as passed to setItems, not copied.
     */
    private List<User> items;
    /**
     * When true, rows show the achievement figures and highest score in place of the status
     * description.
     */
    private boolean mShowScore = false;
    /**
     * When true, the empty placeholder offers a tappable share link; it is not used when a load
     * error is flagged.
     */
    private boolean mShowShare = false;

    public SearchUserListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        // Always at least 1. An empty list yields a placeholder row, and with mHasNextPage one
        // footer row follows the users.
        int count = items == null ? 0 : items.size();
        if (count == 0) count = 1;
        else if (mHasNextPage) count++;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return (items == null || position < 0 || position >= items.size()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the user id parsed as a long. A null or non-numeric id makes
        // Long.parseLong throw NumberFormatException.
        return (items == null || position < 0 || position >= items.size()) ? -1 : Long.parseLong(items.get(position).getUserId());
    }

    public List<User> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (items == null || items.size() == 0) {
            if (mShowHeader) {
                if (mLoadingDataError) {
                    v = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else if (mShowShare) {
                    v = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_empty_content"), null);
                    TextView viewContent = (TextView) v.findViewById(ResourcesUtil.getId("gcTvContent"));
                    viewContent.setText(ResourcesUtil.getString("gc_friend_no_go_share"));
                    View.OnClickListener l = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Each tap builds a fresh share view for the current app id and shows
                            // it as a dialog.
                            ShareCategoryView view = new ShareCategoryView(mContext);
                            view.initData(GameCommunityMain.getInstance().getAppID());
                            view.initView();
                            view.showAsDialog(mContext);
                        }
                    };
                    // Replaces the plain text set above with a version whose link runs the share
                    // listener. The LinkMovementMethod set next is what makes the link respond to
                    // taps.
                    viewContent.setText(Util.getLinkString(mContext, mContext.getString(ResourcesUtil.getString("gc_friend_no_go_share")), l));
                    viewContent.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    v = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_empty_content"));
                }
            } else {
                v = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        } else if (position >= items.size()) {
            if (mLoadingDataError) {
                v = Util.getTextItem(mContext, mInflater, (byte) 5);
            } else {
                v = Util.getTextItem(mContext, mInflater, (byte) 4);
            }
        } else {
            final User user = (User) items.get(position);
            if (user == null) {
                v = Util.getTextItem(mContext, mInflater, (byte) 1);
            } else {
                final ViewHolder holder;
                // Only a view tagged with a ViewHolder is reused; anything else is inflated anew.
                if (convertView == null || convertView.getTag() == null) {
                    convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_search_user"), null);
                    holder = new ViewHolder();
                    holder.icon = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
                    holder.name = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvUserName"));
                    holder.remark = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvRemark"));
                    holder.statusDesc = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvDescription"));
                    holder.ckbSelect = (CheckBox) convertView.findViewById(ResourcesUtil.getId("gcCkbSelect"));
                    convertView.setTag(holder);
                } else holder = (ViewHolder) convertView.getTag();

                holder.name.setText(TextUtils.isEmpty(user.getName()) ? mContext.getString(ResourcesUtil.getString("gc_default_user_name")) : user.getName());
                if (mShowScore) {
                    // The two format strings are joined and then filled with totalGameFeintNum
                    // followed by totalGameFeint, so their placeholders must match that argument
                    // order.
                    String str = mContext.getString(ResourcesUtil.getString("gc_game_achievement_num_user")) + mContext.getString(ResourcesUtil.getString("gc_game_achievement_feint_user"));
                    holder.statusDesc.setText(String.format(str, user.totalGameFeintNum, user.totalGameFeint));
                    holder.remark.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_game_highest_score_user")), user.highestScore));
                    // remark visibility is set in both branches because recycled rows may hold the
                    // other mode's state.
                    holder.remark.setVisibility(View.VISIBLE);
                } else {
                    holder.statusDesc.setText(user.getStateDescription());
                    holder.remark.setVisibility(View.GONE);
                }
                // The checkbox mirrors the model's isChecked on every bind, so a recycled row
                // shows this user's selection.
                holder.ckbSelect.setChecked(user.isChecked);
                getUserIcon(user, holder.icon);
                v = convertView;
            }
        }
        return v;
    }

    public void setItems(List<User> items) {
        this.items = items;
    }

    public boolean isShowScore() {
        return mShowScore;
    }

    public void setShowScore(boolean showScore) {
        this.mShowScore = showScore;
    }

    public boolean isShowShare() {
        return mShowShare;
    }

    public void setShowShare(boolean showShare) {
        this.mShowShare = showShare;
    }

    static final class ViewHolder {
        ImageView icon;
        TextView name;
        TextView remark;
        TextView statusDesc;
        CheckBox ckbSelect;
    }

}
