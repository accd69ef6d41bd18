/*
 * Shows 1-vs-N challenge results as rows that pair a sender and a receiver with names, formatted
 * scores and avatars, coloring blue the side the result field favors. Rows come from GameUser
 * items set through setItems, with the same single status row for empty data and trailing page row
 * as the other list adapters. Avatars are looked up by image URL in the inherited soft bitmap
 * cache, then in the local database through DBHelper, and requested through User.getUserProfiles
 * when the database has no user or no profile blob. The two icon methods mirror each other and
 * differ only in which side's bitmap goes through Util.getUnloadedBitmap.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class ChallengeSituation1vNAdapter extends BaseListAdapter {
    /**
     * Backing list set by the caller; the read methods treat null as empty.
     */
    private List<GameUser> items;

    public ChallengeSituation1vNAdapter(Context context) {
        super(context);
    }

    public List<GameUser> getItems() {
        return items;
    }

    public void setItems(List<GameUser> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        int count;
        if (items == null) {
            count = 0;
        } else {
            count = items.size();
        }
        // Four pairs with mHasNextPage give 5 rows, position 4 being the page row; no pairs give 1
        // status row.
        if (count == 0) {
            // 为了提供 EmtyView
            count = 1;
        } else if (mHasNextPage) {
            // 为了提供 NextPageLoading
            count = count + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (items == null || position <= -1 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        if (items == null || position <= -1 || position >= items.size()) {
            return -1;
        } else {
            // Uses the GameUser's own id directly rather than parsing a string id.
            return items.get(position).getId();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        View currentView = null;
        // With no items the position is ignored and one status row, chosen by mShowHeader and
        // mLoadingDataError, is returned.
        if (items == null || items.size() == 0) {
            if (mShowHeader) {
                if (mLoadingDataError) {
                    // 数据加载失败
                    currentView = Util.getTextItem(mContext, mInflater, (byte) 5);
                } else {
                    // 数据为空
                    currentView = Util.getTextItem(mContext, mInflater, ResourcesUtil.getString("gc_leaderboard_1vsN_empty_content"));
                }
            } else {
                // 正在加载数据
                currentView = Util.getTextItem(mContext, mInflater, (byte) 3);
            }
            return currentView;
        }
        if (position < items.size()) {
            GameUser gameUser = items.get(position);
            // A null entry becomes a plain text row instead of the inflated pairing layout.
            if (gameUser == null) {
                currentView = Util.getTextItem(mContext, mInflater, (byte) 1);
                return currentView;
            }
            ViewHolder holder = null;
            // Only a recycled view holding a ViewHolder tag is reused; otherwise the layout is
            // inflated and its seven child views are stored in the tag.
            if (convertView == null || convertView.getTag() == null) {
                convertView = mInflater.inflate(ResourcesUtil.getLayout("gc_list_item_challenge_situation_1vn"), null);
                holder = new ViewHolder();
                holder.myName = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvMyName"));
                holder.myScore = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvMyScore"));
                holder.hisName = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvHisName"));
                holder.hisScore = (TextView) convertView.findViewById(ResourcesUtil.getId("gcTvHisScore"));
                holder.myImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvMyProfile"));
                holder.hisImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvHisProfile"));
                holder.winImg = (ImageView) convertView.findViewById(ResourcesUtil.getId("gcIvWinicon"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.myName.setText(gameUser.getNameSender());
            // Both scores are formatted with the same gc_leaderboard_score string, fetched from
            // the context by its resource id.
            holder.myScore.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_leaderboard_score")), gameUser.getScoreSender()));
            holder.hisName.setText(gameUser.getNameReceiver());
            holder.hisScore.setText(String.format(mContext.getString(ResourcesUtil.getString("gc_leaderboard_score")), gameUser.getScoreReceiver()));
            // Icons are set after the texts; each call first shows the cached or decoded avatar,
            // or falls back to the placeholder image.
            getIconSender(gameUser, holder.myImg);
            getIconReceiver(gameUser, holder.hisImg);
            // A result of 1 colors the sender blue and the receiver black; any other value flips
            // them, and both branches set all four colors so a recycled row never keeps the
            // previous pairing's colors.
            if (gameUser.getResult() == 1) {
                holder.myName.setTextColor(Color.BLUE);
                holder.myScore.setTextColor(Color.BLUE);
                holder.hisName.setTextColor(Color.BLACK);
                holder.hisScore.setTextColor(Color.BLACK);
            } else {
                holder.myName.setTextColor(Color.BLACK);
                holder.myScore.setTextColor(Color.BLACK);
                holder.hisName.setTextColor(Color.BLUE);
                holder.hisScore.setTextColor(Color.BLUE);
            }
            return convertView;
        } else {
            // Reached only for the extra row getCount adds when mHasNextPage is set.
            if (mLoadingDataError) {
                // 加载下一页失败
                currentView = Util.getTextItem(mContext, mInflater, (byte) 5);
            } else {
                // 正在加载下一页
                currentView = Util.getTextItem(mContext, mInflater, (byte) 4);
            }
            return currentView;
        }
    }

    /**
     * Sets the receiver's avatar, passing it through Util.getUnloadedBitmap when result is 1, and
     * otherwise leaving it as is.
     */
    public void getIconReceiver(GameUser gameUser, ImageView imageView) {
        // When the guard matches, the view is left untouched, so a recycled row can still show the
        // previous avatar.
        if (gameUser == null || TextUtils.isEmpty(gameUser.getUserIdReceiver()) || TextUtils.isEmpty(gameUser.getUserImgUrlReceiver())) {
            // 缺少用户 id 或头像地址时不加载头像
        } else {
            // The cache is keyed by image URL, so two users sharing a URL share one bitmap.
            if (mSoftBitmapCache.containsKey(gameUser.getUserImgUrlReceiver())) {
                Bitmap bitmap = mSoftBitmapCache.get(gameUser.getUserImgUrlReceiver()).get();
                if (bitmap == null) {
                    // A soft reference cleared by the garbage collector leaves a stale key;
                    // removing it lets the code fall through to the database lookup.
                    mSoftBitmapCache.remove(gameUser.getUserImgUrlReceiver());
                } else {
                    if (gameUser.getResult() == 1) {
                        imageView.setImageBitmap(Util.getUnloadedBitmap(bitmap, false));
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                    return;
                }
            }
            // The placeholder goes in before any slower lookup so a recycled row never shows
            // another user's avatar meanwhile.
            imageView.setImageResource(Const.IMG_USER);
            // While isBusy() reports true the placeholder stays and neither the database lookup
            // nor a profile request is made.
            if (isBusy()) {
                return;
            }
            DBHelper db = DBHelper.getHelper(mContext);
            User user = db.getUserById(gameUser.getUserIdReceiver());
            // A missing user asks for the profile with true, a user without a blob with false, and
            // clearCache() runs before either request.
            if (user == null || user.getProfileBlob() == null) {
                if (user == null) {
                    clearCache();
                    // 请求用户头像
                    User.getUserProfiles(mContext, this, new User(gameUser.getUserIdReceiver(), gameUser.getUserImgUrlReceiver()), true);
                } else if (user.getProfileBlob() == null) {
                    clearCache();
                    // 请求用户头像
                    User.getUserProfiles(mContext, this, new User(gameUser.getUserIdReceiver(), gameUser.getUserImgUrlReceiver()), false);
                }
            } else {
                Bitmap bitmap = Util.getBitmapFromBytes(user.getProfileBlob());
                // The decoded bitmap is cached under the image URL so later binds skip both the
                // database and the decode.
                mSoftBitmapCache.put(gameUser.getUserImgUrlReceiver(), new SoftReference<Bitmap>(bitmap));
                if (gameUser.getResult() == 1) {
                    imageView.setImageBitmap(Util.getUnloadedBitmap(bitmap, false));
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Sets the sender's avatar, the mirror of getIconReceiver: the plain bitmap when result is 1,
     * the Util.getUnloadedBitmap version otherwise.
     */
    public void getIconSender(GameUser gameUser, ImageView imageView) {
        if (gameUser == null || TextUtils.isEmpty(gameUser.getUserIdSender()) || TextUtils.isEmpty(gameUser.getUserImgUrlSender())) {
            // 缺少用户 id 或头像地址时不加载头像
        } else {
            // Same URL-keyed cache lookup as for the receiver, removing entries whose soft
            // reference has been cleared.
            if (mSoftBitmapCache.containsKey(gameUser.getUserImgUrlSender())) {
                Bitmap bitmap = mSoftBitmapCache.get(gameUser.getUserImgUrlSender()).get();
                if (bitmap == null) {
                    mSoftBitmapCache.remove(gameUser.getUserImgUrlSender());
                } else {
                    if (gameUser.getResult() == 1) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageBitmap(Util.getUnloadedBitmap(bitmap, false));
                    }
                    return;
                }
            }
            // Placeholder first so the row does not keep another user's avatar while the lookup
            // runs or when isBusy() stops it.
            imageView.setImageResource(Const.IMG_USER);
            if (isBusy()) {
                return;
            }
            DBHelper db = DBHelper.getHelper(mContext);
            User user = db.getUserById(gameUser.getUserIdSender());
            // No user in the database requests the profile with true, a user without a blob with
            // false, each after clearCache().
            if (user == null || user.getProfileBlob() == null) {
                if (user == null) {
                    clearCache();
                    // 请求用户头像
                    User.getUserProfiles(mContext, this, new User(gameUser.getUserIdSender(), gameUser.getUserImgUrlSender()), true);
                } else if (user.getProfileBlob() == null) {
                    clearCache();
                    // 请求用户头像
                    User.getUserProfiles(mContext, this, new User(gameUser.getUserIdSender(), gameUser.getUserImgUrlSender()), false);
                }
            } else {
                Bitmap bitmap = Util.getBitmapFromBytes(user.getProfileBlob());
                // Cached by URL so the next bind for this sender is served from memory.
                mSoftBitmapCache.put(gameUser.getUserImgUrlSender(), new SoftReference<Bitmap>(bitmap));
                if (gameUser.getResult() == 1) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageBitmap(Util.getUnloadedBitmap(bitmap, false));
                }
            }
        }
    }

    /**
     * Inserts at the given index and shifts later rows down; setItems must have supplied a list
     * that accepts insertion.
     */
    public void add(int location, GameUser challenge) {
        items.add(location, challenge);
    }

    /**
     * Caches every child view of an inflated pairing row so lookups run once per view.
     */
    static final class ViewHolder {
        TextView myName;
        TextView myScore;
        TextView hisName;
        TextView hisScore;

        ImageView myImg;
        ImageView hisImg;

        ImageView winImg;
    }
}
