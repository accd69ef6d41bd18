/*
 * Shows ReplyTopical entries as rows with the replier's name, a short-format reply date, the reply
 * text and an optional avatar. Each row's layout depends on whether the reply's user id equals the
 * id of the current user from GameCommunityMain, so replies by the signed-in user get their own
 * layout. Rows are counted as in MovementListAdapter: one placeholder row when the list is empty
 * and one footer row while mHasNextPage is set. Avatars are resolved in the same order, from the
 * cache, then the database, then a remote fetch, keyed by profile picture URL.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class ReplyListAdapter extends BaseListAdapter
{
    private List<ReplyTopical> items;
    /**
     * Controls the avatar column. It is true by default and read on every bind.
     */
    private boolean mShowIcon = true;

    public ReplyListAdapter(Context context)
    {
        super(context);
    }

    public void setItems(List<ReplyTopical> items) {
        this.items = items;
    }

    public List<ReplyTopical> getItems() {
        return items;
    }

    public void setShowIcon(boolean isShow) {
        mShowIcon = isShow;
    }

    public boolean isShowIcon() {
        return mShowIcon;
    }

    /**
     * Example: 5 replies with mHasNextPage set gives 6, and position 5 becomes the footer row.
     */
    public int getCount()
    {
        int count = 0;
        if (items != null)
        {
            count = items.size();
        }
        if (count == 0)
        {
            count = 1;
        }
        else if (mHasNextPage)
        {
            count = count + 1;
        }

        return count;
    }

    public Object getItem(int position)
    {
        if (items != null && position > -1 && position < items.size())
        {
            return items.get(position);
        }
        else
        {
            return null;
        }
    }

    public long getItemId(int position)
    {
        if (items != null && position > -1 && position < items.size())
        {
            // Reply ids must be numeric strings, because Long.parseLong throws
            // NumberFormatException otherwise.
            return Long.parseLong(items.get(position).getReplyTopicalId());
        }
        else
        {
            return -1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // The empty state shows the load-error item, the gc_reply_empty_content string, or byte
        // code 3 without a header. It returns early, so the current-user lookup below is skipped.
        if (items == null || items.size() == 0)
        {

            if (mShowHeader)
            {
                if (mLoadingDataError)
                {
                    view = Util.getTextItem(mContext, mInflater, (byte) 5);
                }
                else
                {
                    view = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_reply_empty_content"));
                }
            }
            else
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
            return view;
        }

        // The current user is read once per getView call. String.equals returns false for a reply
        // whose user id is null, so such a reply gets the other layout.
        String loginUserId = GameCommunityMain.getInstance().getCurrentUser().getUserId();
        if (position < items.size())
        {
            ReplyTopical topical = (ReplyTopical)items.get(position);
            if (topical == null)
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 1);
            }
            else
            {
                ViewHolder viewHolder = null;
                // Each bind inflates a fresh view of the chosen layout and does not consult
                // convertView, so rows of the two layouts never mix.
                if (loginUserId.equals(topical.getUserId()))
                {
                    view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_reply_my"), null);
                }
                else
                {
                    view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_reply"), null);
                }

                if (view.getTag() == null)
                {
                    viewHolder = new ViewHolder();
                    viewHolder.userIcon = (ImageView)view.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
                    viewHolder.userName = (TextView)view.findViewById(ResourcesUtil.getId("gcTvUserName"));
                    viewHolder.replyTime = (TextView)view.findViewById(ResourcesUtil.getId("gcTvReplyTime"));
                    viewHolder.replyContent = (TextView)view.findViewById(ResourcesUtil.getId("gcTvReplyContent"));
                    view.setTag(viewHolder);
                }
                else
                {
                    viewHolder = (ViewHolder)view.getTag();
                }

                // Name, date and content are set on every bind.
                viewHolder.userName.setText(topical.getName());
                viewHolder.replyTime.setText(Const.DATE_SHORT.format(topical.getReplyDate()));
                viewHolder.replyContent.setText(topical.getContent());
                // When the avatar column is hidden, getIcon is not called, so the cache and
                // database lookups are skipped.
                if (isShowIcon()) {
                    viewHolder.userIcon.setVisibility(View.VISIBLE);
                    getIcon(topical, viewHolder.userIcon);
                }
                else {
                    viewHolder.userIcon.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // This footer row appears only while mHasNextPage is set: byte code 5 on a load error,
            // byte code 4 otherwise.
            if (mLoadingDataError)
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 5);
            }
            else
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 4);
            }
        }
        return view;
    }

    /**
     * Shows the replier's avatar. It tries the soft cache first, then the default image, then the
     * local database, and finally a remote fetch. The default image is shown if the user id or
     * picture URL is empty.
     */
    private void getIcon(ReplyTopical rt, ImageView icon)
    {
        if (rt == null || TextUtils.isEmpty(rt.getUserId()) ||
                TextUtils.isEmpty(rt.getProfilePictureUrl()))
        {
            icon.setImageResource(Const.IMG_USER);
            return;
        }

        // The cache is keyed by picture URL. A soft reference whose bitmap has been cleared is
        // removed, so the lookup falls through to the database.
        if (mSoftBitmapCache.containsKey(rt.getProfilePictureUrl()))
        {
            if (mSoftBitmapCache.get(rt.getProfilePictureUrl()).get() != null)
            {
                icon.setImageBitmap(mSoftBitmapCache.get(rt.getProfilePictureUrl()).get());
                return;
            }
            else
            {
                mSoftBitmapCache.remove(rt.getProfilePictureUrl());
            }
        }
        // The default image is set first, so the row never keeps a previous avatar while the
        // lookups below run.
        icon.setImageResource(Const.IMG_USER);

        // While isBusy() is true the default image stays and nothing is fetched.
        if (isBusy())
        {
            return;
        }

        User user = DBHelper.getHelper(mContext).getUserById(rt.getUserId());
        // A stored blob is decoded, cached under the URL and shown at once, with no fetch.
        if (user != null && user.getProfileBlob() != null)
        {
            Bitmap imageBitmap = Util.getBitmapFromBytes(user.getProfileBlob());
            mSoftBitmapCache.put(rt.getProfilePictureUrl(), new SoftReference<Bitmap>(imageBitmap));
            icon.setImageBitmap(imageBitmap);
        }
        else if (user == null)
        {
            // With no local user record, the fetch is requested with its flag set to true.
            clearCache();
            User.getUserProfiles(mContext, this, new User(rt.getUserId(),
                    rt.getProfilePictureUrl()), true);// 需要查数据库
        }
        else if (user.getProfileBlob() == null)
        {
            // This branch is reached only when the user exists without a blob; the flag here is
            // false.
            clearCache();
            User.getUserProfiles(mContext, this, new User(rt.getUserId(),
                    rt.getProfilePictureUrl()), false);// 不需要查数据库
        }
    }

    /**
     * Holds the four child views found when a row is inflated.
     */
    static final class ViewHolder
    {
        ImageView userIcon;
        TextView userName;
        TextView replyTime;
        TextView replyContent;
    }
}
