/*
 * Holds what every list adapter here shares: context, inflater and optional activity, plus the
 * paging, header, busy and loading-error flags that subclasses read in getCount and getView. A
 * static soft-reference bitmap cache keyed by profile picture URL is shared by every adapter
 * instance. getUserIcon fills an ImageView from that cache, then from the database, then starts a
 * fetch. The empty refreshIcons hooks are for subclasses to copy fetched images into their items.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 列表Adapter基类
 */
public abstract class BaseListAdapter extends BaseAdapter {

	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; entries whose bitmap
	 * is gone are dropped when next looked up.
	 */
	protected static Map<String,SoftReference<Bitmap>> mSoftBitmapCache = new HashMap<String,SoftReference<Bitmap>>();

	protected boolean mHasNextPage;
	/**
	 * While true, getUserIcon uses only the memory cache and the default icon, with no database
	 * read or fetch.
	 */
	private boolean mBusy = false;
	private List<String> mNoProfileUsers = new ArrayList<String>();
	protected boolean mShowHeader = false;
	
	protected boolean mLoadingDataError = false;
	
	protected Context mContext;
	protected LayoutInflater mInflater;
	
	protected BaseActivity mActivity;
	
	public BaseListAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	public BaseListAdapter(BaseActivity activity) {
        this.mContext = activity;
        mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mActivity = activity;
    }
	
	/**
	 * Releases only once the cache holds more than 50 entries, and then clears every entry rather
	 * than just the excess; for example, at 51 entries the next call empties it.
	 */
	public void clearCache() {
		if(mSoftBitmapCache.size() > 50)
			release();
	}
	
	public BaseActivity getActivity() {
		return mActivity;
	}

	public List<String> getNoProfileUsers() {
		return mNoProfileUsers;
	}

	public void getUserIcon(User item,ImageView iv) {
		if(item == null || TextUtils.isEmpty(item.getUserId()) || TextUtils.isEmpty(item.getProfilePictureUrl())) {
			iv.setImageResource(Const.IMG_USER);
			return;
		}
		if(mSoftBitmapCache.containsKey(item.getProfilePictureUrl())) {
			// A reference cleared by the collector leaves a key with a null bitmap; the key is
			// removed so the steps below can reload it.
			if(mSoftBitmapCache.get(item.getProfilePictureUrl()).get() != null) {
				iv.setImageBitmap(mSoftBitmapCache.get(item.getProfilePictureUrl()).get());
				return;
			}
			mSoftBitmapCache.remove(item.getProfilePictureUrl());
		}
		iv.setImageResource(Const.IMG_USER);
		if(!isBusy()) {
			User user = DBHelper.getHelper(mContext).getUserById(item.getUserId());
			// A stored picture is decoded once and cached under its URL. A missing user row starts
			// User.getUserProfiles with true, and a row without a picture starts it with false.
			if(user != null && user.getProfileBlob() != null) {
				Bitmap p = Util.getBitmapFromBytes(user.getProfileBlob());
				mSoftBitmapCache.put(item.getProfilePictureUrl(), new SoftReference<Bitmap>(p));
				iv.setImageBitmap(p);
			}else if(user == null) {
				clearCache();
				User.getUserProfiles(mContext, this, item, true);
			}else {
				if(user.getProfileBlob() == null) {
					clearCache();
					User.getUserProfiles(mContext, this, item, false);
				}
			}
		}
	}

	public boolean isBusy() {
		return mBusy;
	}

	public boolean isHasNextPage() {
		return mHasNextPage;
	}

	public boolean isLoadingDataError() {
		return mLoadingDataError;
	}

	public boolean isShowHeader() {
		return mShowHeader;
	}
	
	/**
	 * Sets the loading-error flag and redraws; the override below always clears the flag, so only
	 * this method can bring up an error row.
	 */
	public void notifyDataChanged(boolean loadingDataError){
		mLoadingDataError = loadingDataError;
		super.notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged(){
		mLoadingDataError = false;
		super.notifyDataSetChanged();
	}

	public void refreshIcons(Achievement loaded) {
	}
	
	public void refreshIcons(User u) {
	}

	public void refreshIcons(Game g) {
	}

	public void refreshIcons(Category c) {
	}

	/**
	 * Empties the cache shared by every adapter instance and then asks for a garbage collection.
	 */
	public void release() {
		Iterator<Map.Entry<String,SoftReference<Bitmap>>> iterator = mSoftBitmapCache.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry<String,SoftReference<Bitmap>> entry = iterator.next();
			if(entry.getValue() != null) {
				Bitmap bit = entry.getValue().get();
				if(bit != null && bit.isRecycled())
					bit.recycle();
			}
		}
		mSoftBitmapCache.clear();
		System.gc();
	}

	public void setActivity(BaseActivity activity) {
		this.mActivity = activity;
	}

	public void setBusy(boolean busy) {
		this.mBusy = busy;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.mHasNextPage = hasNextPage;
	}

	public void setLoadingDataError(boolean loadingDataError) {
		this.mLoadingDataError = loadingDataError;
	}

	public void setNoProfileUsers(List<String> noProfileUsers) {
		this.mNoProfileUsers = noProfileUsers;
	}

	public void setShowHeader(boolean showHeader) {
		// Switching the header also empties the no-profile user list.
		this.mNoProfileUsers.clear();
		this.mShowHeader = showHeader;
	}
	
}
