/*
 * Base for the community activities. It registers every instance in a static list so exit() can
 * finish them all, reads the screen size and orientation, and copies the current game and user ids
 * from GameCommunityMain. It also builds the title bar, manages a progress dialog and holds paging
 * fields for subclasses. Configuration changes are handled here: the layout resource last passed
 * to setContentView(int) is applied again, then an orientation hook runs so subclasses can look up
 * their views again. onDestroy removes the instance from the registry and then calls the release
 * hook.
 */
package cn.telvebex.gamecommunity.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ListStatus;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.TitleBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Filled by the constructor and emptied entry by entry in onDestroy; it is public and static,
	 * so it spans all instances.
	 */
	public static final List<Activity> mAllActivities = new ArrayList<Activity>();
	protected TitleBarView mTitleBarView;
	protected LinearLayout mAppTitle;
	protected LayoutInflater mInflater;
	protected int mScreenWidth;
	protected int mScreenHeight;
	/**
	 * Paging counters shared with subclasses; they are changed by getStatus and by subclasses'
	 * page responses.
	 */
	protected int mCurrentPage = 1; // 初始化页数为1
	protected int mPageCount = 1; // 初始化总页数为1
	protected long mTotalRows = 0; // 总记录条数
	/**
	 * Subclasses store the last visible list position here to decide when to load the next page.
	 */
	protected int mPosition = 0; // 列表的ID号
	protected boolean mIsLandscapeMode = false; // 一开始为竖屏
	/**
	 * -1 means the content was set from a View, so onConfigurationChanged cannot apply it again
	 * and skips the hooks.
	 */
	protected int mCurrentResId = -1; // 一开始引用设定为-1
	protected ProgressDialog mProgressDialog = null;
	private String mCurrentGameId;
	private String mCurrentUserId;

	public BaseActivity() {
		mAllActivities.add(this);
	}

	// 退出应用唯一的方法
	public static void exit() {
		if (mAllActivities != null && !mAllActivities.isEmpty()) {
			for (Activity act : mAllActivities) {
				act.finish();
			}
			CommunityActivity.sStateView.clear();
			CommunityActivity.sCategory.clear();
			DBHelper.getHelper().close();
		}
	}

	// 得到当前设备的分辨率的大小
	private void getScreenSize() {
		DisplayMetrics dm = new DisplayMetrics(); // 屏幕分辨率
		Display display = getWindowManager().getDefaultDisplay();
		
		display.getMetrics(dm); 

		mScreenWidth = display.getWidth();
		mScreenHeight = display.getHeight();

		Util.log("CommunityActivity", "Screen width=" + mScreenWidth);
		Util.log("CommunityActivity", "Screen height=" + mScreenHeight);

		// 高度阀值是否大于宽度，大于则是竖排
		if (mScreenHeight > mScreenWidth) {
			mIsLandscapeMode = false;
		} else {
			mIsLandscapeMode = true;
		}
	}

	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public String getCurrentGameId() {
		return mCurrentGameId;
	}

	public String getCurrentUserId() {
		return mCurrentUserId;
	}

	// 通过key来得到对应页面的分页状态
	protected ListStatus getStatus(Context context, String key) {
		ListStatus status = DBHelper.getHelper(context).getListStatus(key);
		if (status != null) {
			mCurrentPage = status.getCurrentPage();
			mPageCount = status.getPageCount();
			mTotalRows = status.getTotalRows();
		}
		return status;
	}

	// 初始化头标题
	protected void initTitle(String title) {
		mAppTitle = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlTitleBar"));

		if (mAppTitle != null) {
			mTitleBarView = (TitleBarView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_title_bar"), null);
			mTitleBarView.initView(mScreenWidth, mScreenHeight);

			if (!TextUtils.isEmpty(title)) {
				mTitleBarView.setTitleSytle(2);
				mTitleBarView.setText(title);
			}
			mAppTitle.addView(mTitleBarView);
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		getScreenSize();
		// 重新设置填充此屏幕的vie
		if (mCurrentResId != -1) {
			setContentView(mCurrentResId);
			if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
				mIsLandscapeMode = false;
				onUIResetedWhenPortrait();
			} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
				mIsLandscapeMode = true;
				onUIResetedWhenLandscape();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getScreenSize();

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The ids are set only when a community instance and a current user exist; otherwise both
		// getters return null.
		if (GameCommunityMain.getInstance() != null
				&& GameCommunityMain.getInstance().getCurrentUser() != null) {
			setCurrentGameId(GameCommunityMain.getInstance().getAppID());
			setCurrentUserId(GameCommunityMain.getInstance().getCurrentUser()
					.getUserId());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The registry entry is removed before release so exit() no longer reaches this activity.
		mAllActivities.remove(this);
		release();
	}

	protected void onUIResetedWhenLandscape() {
		// mAppTitle still points at the container from the previous layout. The title bar is taken
		// out of it and detached, because a view cannot have two parents, then added to the
		// container in the new layout after showToolMenu is given the new size.
		if (mAppTitle != null) {
			// 取出子视图
			TitleBarView titleBar = (TitleBarView) mAppTitle.getChildAt(0);
			// 清除所有子视图
			mAppTitle.removeAllViews();
			mAppTitle = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlTitleBar"));

			// 加载子视图
			titleBar.showToolMenu(mScreenWidth, mScreenHeight);
			mAppTitle.addView(titleBar);
		}
	}

	protected void onUIResetedWhenPortrait() {
		// Portrait uses the same title-bar rebuild, dispatched to the subclass's landscape
		// override when there is one.
		onUIResetedWhenLandscape();
	}

	/**
	 * Empty hook called from onDestroy; subclasses clear their lists and adapters here.
	 */
	protected void release() {

	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The id is recorded so onConfigurationChanged can apply the same layout again.
		mCurrentResId = layoutResID;
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		// View-based content cannot be applied again by id, so configuration changes skip the
		// rebuild.
		mCurrentResId = -1;
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		mCurrentResId = -1;
	}

	public void setCurrentGameId(String gameId) {
		mCurrentGameId = gameId;
	}

	public void setCurrentUserId(String userId) {
		mCurrentUserId = userId;
	}

	// 通过id形式设置头标题
	protected void setTitleText(int resId) {
		if (mTitleBarView != null) {
			mTitleBarView.setText(getString(resId));
		}
	}

	// 通过字符串形式设置头标题
	protected void setTitleText(String str) {
		if (mTitleBarView != null) {
			mTitleBarView.setText(str);
		}
	}

	// 显示等待框
	public void showProgressDialog() {
		showProgressDialog(false);
	}

	// 显示等待框
	public void showProgressDialog(int resId) {
		// A new dialog is made only when none exists or the existing one is not showing, so
		// repeated calls while it is visible stack nothing. closeProgressDialog nulls the field so
		// the next call creates a new one.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(resId));
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
	}

	// 显示等待框
	public void showProgressDialog(boolean nextPage) {
		// The flag only picks the message: next page or first load.
		if (nextPage) {
			showProgressDialog(ResourcesUtil.getString("gc_getting_next_page"));
		} else {
			showProgressDialog(ResourcesUtil.getString("gc_getting_data"));
		}
	}
}
