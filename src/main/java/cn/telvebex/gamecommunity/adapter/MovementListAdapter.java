/*
 * Backs a list of Movement entries and turns each one into a row with a linkified message, a type
 * icon looked up in CommunityActivity.sCategory, and an optional user avatar. getCount and getView
 * agree on extra rows: a null or empty list yields one placeholder row, and a non-empty list gains
 * one trailing footer row while mHasNextPage is set. Avatars come from a soft-reference bitmap
 * cache, then the local database, then User.getUserProfiles, and this adapter is passed along on
 * each fetch call. Call setItems, setShowIcon and setContentClickable before the list next asks
 * for views, because getView reads them on every call.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.GameHomeActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.List;

public class MovementListAdapter extends BaseListAdapter
{
    /**
     * Null until setItems is called; the caller's list reference is stored as is and read on every
     * getCount and getView call.
     */
    private List<Movement> items;
    private boolean mShowIcon = true;
    /**
     * When true, getView builds a listener that opens GameHomeActivity for the movement's game and
     * hands it to Util.getLinkString; otherwise null is passed.
     */
    private boolean mContentClickable = false;

    public MovementListAdapter(Context context) {
        super(context);
    }

    public void setItems(List<Movement> items) {
        this.items = items;
    }

    public List<Movement> getItems() {
        return items;
    }

    public void setShowIcon(boolean isShow) {
        mShowIcon = isShow;
    }

    public boolean isShowIcon() {
        return mShowIcon;
    }

    public void setContentClickable(boolean b) {
        mContentClickable = b;
    }

    public boolean isContentClickable() {
        return mContentClickable;
    }

    /**
     * Example: 10 items with mHasNextPage set gives 11, and getView renders position 10 as the
     * footer; 0 items gives 1 whatever mHasNextPage is, for the empty-state row.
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
            // Movement ids must be numeric strings, because Long.parseLong throws
            // NumberFormatException otherwise; out-of-range positions, such as the footer or
            // placeholder row, return -1.
            return Long.parseLong(items.get(position).getMovementId());
        }
        else
        {
            return -1;
        }
    }
    
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = null;
        // In the empty state the single row from getCount shows the load-error item, the
        // empty-content string, or byte code 3 when no header is shown. It returns at once, so the
        // item rendering below never sees an empty list.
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
                    view = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_movement_empty_content"));
                }
            }
            else
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
            return view;
        }
        
        if (position < items.size())
        {
            Movement movement = (Movement)items.get(position);
            // A null element still gets a row, built from byte code 1, instead of failing.
            if (movement == null)
            {
                view = Util.getTextItem(mContext, mInflater, (byte) 1);
            }
            else
            {
                ViewHolder viewHolder = null;
                // Only a convertView that carries a ViewHolder tag is reused; a null or untagged
                // one leads to a fresh inflation of the item layout.
                if (convertView != null && convertView.getTag() != null)
                {
                    view = convertView;
                    viewHolder = (ViewHolder)convertView.getTag();
                }
                else
                {
                    view = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_movement"), null);
    
                    viewHolder = new ViewHolder();
                    viewHolder.icon = (ImageView)view.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
                    viewHolder.typeIcon = (ImageView)view.findViewById(ResourcesUtil.getId("gcIvTypeIcon"));
                    viewHolder.content = (TextView)view.findViewById(ResourcesUtil.getId("gcTvTitle"));
                    view.setTag(viewHolder);
                }
                
                View.OnClickListener listener = null;
                // The anonymous listener captures this row's movement, so each bind gets a
                // listener for its own game id.
                if (mContentClickable) {
                    listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, GameHomeActivity.class);
                            intent.putExtra("gameId", movement.getGameId());
                            mContext.startActivity(intent);
                        }
                    };
                }
                viewHolder.content.setText(Util.getLinkString(mContext, movement.getMessage(), listener));
                // A TextView's clickable spans react to touches only when it has a
                // LinkMovementMethod.
                viewHolder.content.setMovementMethod(LinkMovementMethod.getInstance());// 点击时生效
                // The type icon is bound every time, but when no category matches, the ImageView
                // keeps its current image.
                getTypeIcon(movement, viewHolder.typeIcon);
                if (isShowIcon()) {
                    getIcon(movement, viewHolder.icon);
                    viewHolder.icon.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.icon.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // This footer row past the last item exists only while mHasNextPage is set. It shows
            // byte code 5 on a load error and byte code 4 otherwise.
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
     * Shows the user's avatar. It tries the soft cache first, then the default image, then the
     * local database, and finally a remote fetch. The default image is shown if the user id or
     * picture URL is empty.
     */
    private void getIcon(Movement movement, ImageView icon)
    {
        if (movement == null || TextUtils.isEmpty(movement.getUserId()) ||
                TextUtils.isEmpty(movement.getProfilePictureUrl()))
        {
            icon.setImageResource(Const.IMG_USER);
            return;
        }

        // The cache is keyed by picture URL, so entries with the same URL share one bitmap. A soft
        // reference whose bitmap has been cleared is removed, so the lookup goes on to the
        // database.
        if (mSoftBitmapCache.containsKey(movement.getProfilePictureUrl()))
        {
            if (mSoftBitmapCache.get(movement.getProfilePictureUrl()).get() != null)
            {
                icon.setImageBitmap(mSoftBitmapCache.get(movement.getProfilePictureUrl()).get());
                return;
            }
            else
            {
                mSoftBitmapCache.remove(movement.getProfilePictureUrl());
            }
        }
        // The default image is set before the slower lookups, so a reused row does not keep the
        // previous entry's avatar while this one is resolved.
        icon.setImageResource(Const.IMG_USER);
        
        // While isBusy() is true the lookup stops here and the default image stays; a later
        // getView call can load the real avatar.
        if (isBusy())
        {
            return;
        }
        
        User user = DBHelper.getHelper(mContext).getUserById(movement.getUserId());
        // A stored blob is decoded, cached under the URL and shown at once, with no fetch.
        if (user != null && user.getProfileBlob() != null)
        {
            Bitmap imageBitmap = Util.getBitmapFromBytes(user.getProfileBlob());
            mSoftBitmapCache.put(movement.getProfilePictureUrl(), new SoftReference<Bitmap>(imageBitmap));
            icon.setImageBitmap(imageBitmap);
        }
        else if (user == null)
        {
            // With no local user record, the fetch is requested with its flag set to true.
            clearCache();
            User.getUserProfiles(mContext, this, new User(movement.getUserId(),
                    movement.getProfilePictureUrl()), true);// 需要查数据库
        }
        else if (user.getProfileBlob() == null)
        {
            // This branch is reached only when the user exists but has no blob, because the first
            // branch took the case with one; the flag here is false.
            clearCache();
            User.getUserProfiles(mContext, this, new User(movement.getUserId(),
                    movement.getProfilePictureUrl()), false);// 不需要查数据库
        }
    }
    
    /**
     * The category key is "DynamicType" plus the movement type, so type 2 gives "DynamicType2". A
     * category without a blob triggers Category.getCategoryIcon with this adapter, and the
     * ImageView is left unchanged for now.
     */
    private void getTypeIcon(Movement movement, ImageView typeIcon)
    {
        Category category = CommunityActivity.sCategory.get(("DynamicType" + movement.getType()));
        if (category != null)
        {
            if (category.getBlob() != null)
            {
                typeIcon.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
            }
            else
            {
                Category.getCategoryIcon(mContext, this, category);
            }
        }
    }
    
    /**
     * Holds the three child views found once per inflation, so later binds skip findViewById.
     */
    static final class ViewHolder {
        ImageView icon;
        ImageView typeIcon;
        TextView content;
    }
}
