/*
 * Feeds a list of users, showing each user's name, a state description and an avatar. An empty
 * name is replaced by the gc_default_user_name string resource. Avatar loading is delegated to the
 * inherited getUserIcon. As with the other paged lists, one extra row is counted past the items
 * when mHasNextPage is set, and that row is drawn as a text item. Item ids come from parsing each
 * user's string id as a long.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

/**
 * 用户列表适配器
 * 
 * 
 */
public class UserListAdapter extends BaseListAdapter
{

    /**
     * Backing list held by reference; null is treated as empty throughout.
     */
    private List<User> items;

    public UserListAdapter(Context c)
    {
        super(c);
    }

    @Override
    public int getCount()
    {
        // Example: 20 users with mHasNextPage set gives 21 rows; an empty or null list always
        // gives 1.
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
        // Returns null for the placeholder and next-page rows, or any position outside the list.
        if (items == null || position <= -1 || position >= items.size())
        {
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Out-of-range positions and null users give -1.
        if (items == null || position <= -1 || position >= items.size())
        {
            return -1;
        }
        User user = items.get(position);
        if (user == null)
        {
            return -1;
        }
        // The string id is parsed, e.g. "12345" gives 12345. A null id or a non-numeric one such
        // as "abc" throws NumberFormatException from Long.parseLong and yields -1.
        try
        {
            return Long.parseLong(user.getUserId());
        } catch (NumberFormatException e)
        {
            return -1;
        }
    }

    public List<User> getItems()
    {
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View v = null;
        // Empty list: with mShowHeader it shows code 5 after a load error, otherwise the
        // gc_friend_empty_content text; without mShowHeader it shows code 3.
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
                            ResourcesUtil.getString("gc_friend_empty_content"));
                }
            } else
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
        } else if (position < items.size())
        {
            User item = items.get(position);
            // A null user is drawn as text item code 1.
            if (item == null)
            {
                v = Util.getTextItem(mContext, mInflater, (byte) 1);
            } else
            {
                ViewHolder vh;
                // Only a tagged view is reused; otherwise a user row is inflated and its icon,
                // name and info views are cached in the tag.
                if (convertView == null || convertView.getTag() == null)
                {
                    v = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_user"), null);
                    vh = new ViewHolder();
                    vh.icon = (ImageView) v.findViewById(ResourcesUtil.getId("gcIvUserIcon"));
                    vh.name = (TextView) v.findViewById(ResourcesUtil.getId("gcTvUserName"));
                    vh.info = (TextView) v.findViewById(ResourcesUtil.getId("gcTvUserInfo"));
                    v.setTag(vh);
                } else
                {
                    v = convertView;
                    vh = (ViewHolder) convertView.getTag();
                }
                // 显示用户名
                vh.name.setText(TextUtils.isEmpty(item.getName()) ? mContext.getString(ResourcesUtil
                        .getString("gc_default_user_name")) : item.getName());
                // 显示用户状态
                vh.info.setText(item.getStateDescription());
                // 显示用户头像
                getUserIcon(item, vh.icon);
            }
        } else
        {
            // Covers the next-page row added by getCount: code 5 after a load error, otherwise
            // code 4.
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
     * Swaps in a new list reference without copying it.
     */
    public void setItems(List<User> items)
    {
        this.items = items;
    }

    /**
     * Caches the avatar, name and state views of one user row.
     */
    static final class ViewHolder
    {

        ImageView icon;

        TextView name;

        TextView info;

    }

}
