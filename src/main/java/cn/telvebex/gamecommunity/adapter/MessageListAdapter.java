/*
 * Renders Message entries as list rows, inflating one layout for messages whose sender id equals
 * the current user's id and another for all the rest. Type 0 messages show the sender's name,
 * optionally followed by new/total counts, and an avatar that is looked up in the soft bitmap
 * cache, then in DBHelper, and otherwise requested through User.getUserProfiles. Other types show
 * the subject and a category icon taken from CommunityActivity.sCategory. As in the other lists,
 * an empty list shows one placeholder and mHasNextPage adds a trailing placeholder row.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class MessageListAdapter extends BaseListAdapter {

    private List<Message> items;
    /**
     * When true, type 0 rows show the sender with new/total counts and a one-line content preview.
     */
    private boolean mShowCount = true;

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        int count = items != null ? items.size() : 0;
        // For example, 4 messages plus a next page gives 5 rows; an empty list gives 1.
        return count == 0 ? 1 : mHasNextPage ? ++count : count;
    }

    @Override
    public Object getItem(int position) {
        return items != null && position > -1 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions, including the trailing row, report -1.
        return items != null && position > -1 && position < items.size() ? items.get(position).getMessageId() : -1;
    }

    public List<Message> getItems() {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (items == null || items.size() == 0) {
            // Placeholder choice for an empty list: error code 5 or the message empty text with
            // the header shown, code 3 without it.
            view = mShowHeader ? (mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_message_empty_content"))) : Util.getTextItem(mContext, mInflater, (byte) 3);
        } else {
            // The current user is read once per bind, and only for a non-empty list, to decide
            // which layout each row gets.
            User user = GameCommunityMain.getInstance().getCurrentUser();
            String uId = user.getUserId();
            if (position < items.size()) {
                Message item = items.get(position);
                if (item == null) {
                    view = Util.getTextItem(mContext, mInflater, (byte) 1);
                } else {
                    // own messages use a separate layout
                    if (uId.equals(item.getMessageFromId())) {
                        // convertView is never used, so every bind inflates a new row from one of
                        // the two layouts.
                        view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_message_my"), null);
                    } else {
                        view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_message"), null);
                    }
                    ViewHolder holder = null;
                    if (view.getTag() == null) {
                        holder = new ViewHolder();
                        holder.messageFrom = (TextView) view.findViewById(ResourcesUtil.getId("gcTvMessageFrom"));
                        holder.content = (TextView) view.findViewById(ResourcesUtil.getId("gcTvMessageContent"));
                        holder.dateline = (TextView) view.findViewById(ResourcesUtil.getId("gcTvMessageTime"));
                        holder.icon = (ImageView) view.findViewById(ResourcesUtil.getId("gcIvUserIcon"));

                        view.setTag(holder);
                    } else {
                        holder = (ViewHolder) view.getTag();
                    }

                    // Any non-zero type shows its subject in the sender field instead of a sender
                    // name.
                    if (item.getType() != 0) {
                        holder.messageFrom.setText(item.getSubject());
                    } else {
                        if (mShowCount) {
                            holder.content.setSingleLine(true);
                            holder.content.setEllipsize(TextUtils.TruncateAt.END);
                            // For example, sender "Ann" with 2 new of 5 messages gives "Ann(2/5)";
                            // the content is then cut to one line ending in an ellipsis.
                            holder.messageFrom.setText(item.getMessageFrom() + "(" + item.getNewCount() + "/" + item.getCount() + ")");
                        } else {
                            holder.messageFrom.setText(item.getMessageFrom());
                        }
                    }
                    holder.content.setText(item.getContent());
                    holder.dateline.setText(Util.getShortDate(item.getDateline()));
                    // Type 0 loads the sender's avatar; every other type uses the category icon
                    // for that type.
                    switch (item.getType()) {
                        case 0:
                            getIcon(item, holder.icon);
                            break;
                        default:
                            getTypeIcon(item, holder.icon);
                            break;
                    }
                }
            } else {
                // The trailing next-page row shows code 5 after a load error, otherwise code 4.
                view = mLoadingDataError ? Util.getTextItem(mContext, mInflater, (byte) 5) : Util.getTextItem(mContext, mInflater, (byte) 4);
            }
        }
        return view;
    }

    public boolean isShowCount() {
        return mShowCount;
    }

    public void setItems(List<Message> items) {
        this.items = items;
    }

    public void setShowCount(boolean showCount) {
        mShowCount = showCount;
    }

    /**
     * Caches the sender, content, time and icon views of a message row.
     */
    static final class ViewHolder {
        TextView messageFrom;
        TextView content;
        TextView dateline;
        ImageView icon;
    }

    /**
     * Tries the soft cache, then the database, then a download; without a sender name and picture
     * URL the default picture is shown.
     */
    private void getIcon(Message message, ImageView iconView) {
        // Both a sender name and a picture URL are needed; without either, the default user
        // picture is shown.
        if (message != null && !TextUtils.isEmpty(message.getMessageFrom()) && !TextUtils.isEmpty(message.getProfilePictureUrl())) {
            if (mSoftBitmapCache.containsKey(message.getProfilePictureUrl())) {
                // A soft reference may have been cleared by the garbage collector, so the stale
                // entry is removed and the lookup continues to the database.
                if (mSoftBitmapCache.get(message.getProfilePictureUrl()).get() != null) {
                    iconView.setImageBitmap(mSoftBitmapCache.get(message.getProfilePictureUrl()).get());
                    return;
                } else {
                    mSoftBitmapCache.remove(message.getProfilePictureUrl());
                }
            }
            // The default picture stays shown unless a stored or cached bitmap replaces it.
            iconView.setImageResource(Const.IMG_USER);
            if (!isBusy()) {
                User temp = DBHelper.getHelper(mContext).getUserById(message.getMessageFromId());
                if (temp != null && temp.getProfileBlob() != null) {
                    Bitmap bitmap = Util.getBitmapFromBytes(temp.getProfileBlob());
                    // The decoded bitmap is cached under the picture URL, so later rows with the
                    // same URL skip the database.
                    mSoftBitmapCache.put(message.getProfilePictureUrl(), new SoftReference<Bitmap>(bitmap));
                    iconView.setImageBitmap(bitmap);
                } else if (temp == null) {
                    // With no stored user the profile request is made with true; with a stored
                    // user lacking a picture blob it is made with false.
                    clearCache();
                    User.getUserProfiles(mContext, MessageListAdapter.this, new User(message.getMessageFromId(), message.getProfilePictureUrl()), true);
                } else if (temp.getProfileBlob() == null) {
                    clearCache();
                    User.getUserProfiles(mContext, MessageListAdapter.this, new User(message.getMessageFromId(), message.getProfilePictureUrl()), false);
                }
            }
        } else {
            iconView.setImageResource(Const.IMG_USER);
        }
    }

    private void getTypeIcon(Message message, ImageView iconView) {
        // The lookup key is "MessageType" plus the type, e.g. type 3 becomes "MessageType3"; with
        // no matching category the icon is left untouched.
        Category category = CommunityActivity.sCategory.get("MessageType" + message.getType());
        if (category != null) {
            if (category.getBlob() != null) {
                iconView.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            } else {
                // Without a blob, the icon is only requested here, with this adapter passed to the
                // request, and the view is not changed now.
                Category.getCategoryIcon(mContext, MessageListAdapter.this, category);
            }
        }
    }

}
