/*
 * Feeds a list of topics, showing each topic's content, reply count, last-reply date and the
 * poster's avatar. When the inherited mHasNextPage flag is set, one extra row past the items is
 * counted, and getView draws it as a text item: code 4, or 5 after a load error. Avatars are
 * resolved in a fixed order. First comes a soft-reference bitmap cache keyed by profile URL, then
 * the user record in the local database, then a profile fetch through User.getUserProfiles. The
 * database and fetch steps are skipped while isBusy() is true.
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
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 话题列表适配器
 * 
 * 
 */
public class TopicalListAdapter extends BaseListAdapter
{

    /**
     * Backing list kept by reference as given to setItems; null counts as empty.
     */
    private List<Topical> items;

    public TopicalListAdapter(Context c)
    {
        super(c);
    }

    /**
     * Does nothing when the topic is null or has no user id or profile URL. On a cache hit whose
     * bitmap is still alive, the bitmap is shown and the method returns. An entry whose bitmap was
     * reclaimed is removed, and resolution continues as for a miss.
     */
    private void getIcon(Topical topical, ImageView iv)
    {
        if (topical == null || TextUtils.isEmpty(topical.getUserId()) || TextUtils.isEmpty(topical.getProfileUrl()))
        {
            return;
        }
        if (mSoftBitmapCache.containsKey(topical.getProfileUrl()))
        {
            SoftReference<Bitmap> reference = mSoftBitmapCache.get(topical.getProfileUrl());
            if (reference.get() == null)
            {
                mSoftBitmapCache.remove(topical.getProfileUrl());
            } else
            {
                iv.setImageBitmap(reference.get());
                return;
            }
        }
        // The default avatar is set before any lookup so a recycled row never keeps the previous
        // poster's image while loading, or while busy.
        iv.setImageResource(Const.IMG_USER);
        if (!isBusy())
        { // 当进行图片加载时，不进行用户头像缓存与下载缓存的读取
            // If the user row has profile bytes, they are decoded, cached under the record's
            // profile picture URL and shown. A missing user row, or a row without bytes, leads to
            // clearCache and a profile request built from the topic's user id and URL. The last
            // argument is true when the user row is absent and false when only the bytes are.
            DBHelper dbHelper = DBHelper.getHelper(mContext);
            User user = dbHelper.getUserById(topical.getUserId());
            if (user != null && user.getProfileBlob() != null)
            {
                Bitmap icon = Util.getBitmapFromBytes(user.getProfileBlob());
                SoftReference<Bitmap> reference = new SoftReference<Bitmap>(icon);
                mSoftBitmapCache.put(user.getProfilePictureUrl(), reference);
                iv.setImageBitmap(icon);
            } else if (user == null)
            {
                clearCache();
                User.getUserProfiles(mContext, this, new User(topical.getUserId(), topical.getProfileUrl()), true);
            } else if (user.getProfileBlob() == null)
            {
                clearCache();
                User.getUserProfiles(mContext, this, new User(topical.getUserId(), topical.getProfileUrl()), false);
            }
        }
    }

    @Override
    public int getCount()
    {
        // Example: 10 topics with mHasNextPage gives 11, the extra position 10 being the next-page
        // row. An empty list gives 1 whatever the flag.
        int count = 0;
        if (items != null)
        {
            count = items.size();
        }
        if (count == 0)
        {
            count = 1;
        } else if (mHasNextPage)
        {
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        // Positions outside the topic list, including the next-page row, return null.
        if (items == null || position <= -1 || position >= items.size())
        {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Gives -1 for the placeholder, the next-page row or a null element; otherwise the topic's
        // id.
        if (items == null || position <= -1 || position >= items.size() || items.get(position) == null)
        {
            return -1;
        }
        return items.get(position).getId();
    }

    public List<Topical> getItems()
    {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = null;
        // Empty list: with mShowHeader it shows code 5 after a load error, or else the text from
        // the gc_topical_empty_content resource; without mShowHeader it shows code 3.
        if (items == null || items.size() == 0)
        {
            if (mShowHeader)
            {
                if (mLoadingDataError)
                {
                    v = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else
                {
                    v = Util.getTextItem(mContext, mInflater,
                            ResourcesUtil.getString("gc_topical_empty_content"));
                }
            } else
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        } else if (position < items.size())
        {
            // Topic rows are bound from a tagged ViewHolder. The reply count, and the last-reply
            // date shortened by Util.getShortDate, are inserted into format strings taken from
            // resources.
            Topical item = items.get(position);
            if (item == null)
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 1);
            } else
            {
                ViewHolder vh;
                // An untagged or missing convertView leads to inflating a new topic row, whose
                // four child views are cached in its tag.
                if (convertView == null || convertView.getTag() == null)
                {
                    v = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_topic"), null);
                    vh = new ViewHolder();
                    vh.content = (TextView) v.findViewById(ResourcesUtil.getId("gcTvContent"));
                    vh.responseNum = (TextView) v.findViewById(ResourcesUtil.getId("gcTvReplyCount"));
                    vh.createDate = (TextView) v.findViewById(ResourcesUtil.getId("gcTvCreateDate"));
                    vh.icon = (ImageView) v.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
                    v.setTag(vh);
                } else
                {
                    v = convertView;
                    vh = (ViewHolder) convertView.getTag();
                }

                // 显示用户头像
                getIcon(item, vh.icon);

                // 显示内容
                vh.content.setText(item.getContent());
                // 回复数
                vh.responseNum.setText(String.format(mContext.getString(ResourcesUtil
                        .getString("gc_topical_responseNum")), item.getResponseNum()));
                // 最后回复时间
                vh.createDate.setText(String.format(
                        mContext.getString(ResourcesUtil.getString("gc_topical_lastDate")), Util.getShortDate(item
                                .getLastDate())));
            }
        } else
        {
            // This branch serves the extra next-page row that getCount adds when mHasNextPage is
            // set.
            if (mLoadingDataError)
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 5);
            } else
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 4);
            }
        }
        return v;
    }

    /**
     * Replaces the list reference; the view refresh is left to the caller.
     */
    public void setItems(List<Topical> items)
    {
        this.items = items;
    }

    /**
     * Caches the content, avatar, reply-count and date views of one topic row.
     */
    static final class ViewHolder
    {

        TextView content;

        ImageView icon;

        TextView responseNum;

        TextView createDate;

    }

}
