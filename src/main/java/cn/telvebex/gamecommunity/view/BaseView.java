/*
 * Base for the community content views. It holds the host activity, the user and game ids that
 * setActivity copies, and the paging state (current page, page count, total rows, last visible
 * position) that subclasses read and update. Subclasses must provide fetchData and refresh, and
 * the other hooks do nothing by default.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ListStatus;

public abstract class BaseView extends LinearLayout {

	protected BaseActivity mActivity;

	protected Context mContext;

	protected String mCurrentUserId;
	protected String mCurrentGameId;
	/**
	 * Starts at page 1 of 1, so a current-below-count check fails until a response stores real
	 * values.
	 */
	protected int mCurrentPage = 1;
	protected int mPageCount = 1;
	protected long mTotalRows = 0;
	protected int mPosition = 0;

	private String mTitleText;

	public BaseView(Context context) {
		super(context);
		this.mContext = context;
	}

	public BaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public abstract void fetchData();

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, MenuInflater flater) {
	}

	/**
	 * By default every item is reported as handled.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		return true;
	}

	public void release() {
	}

	protected void getNextPage() {

	}

	/**
	 * Restores paging from the ListStatus stored for the game. If none is stored, the current
	 * values stay.
	 */
	protected void getStatus(Context context, String gameId) {
		ListStatus status = DBHelper.getHelper(context).getListStatus(gameId);
		if (status != null) {
			mCurrentPage = status.getCurrentPage();
			mPageCount = status.getPageCount();
			mTotalRows = status.getTotalRows();
		}
	}

	public void onResume() {
	}

	public Activity getActivity() {
		return mActivity;
	}

	public String getTitleText() {
		return mTitleText;
	}

	public abstract void refresh();

	/**
	 * Must be called before subclasses use mActivity or the ids. The ids are read once here and
	 * not refreshed later.
	 */
	public void setActivity(BaseActivity activity) {
		this.mActivity = activity;
		mCurrentGameId = activity.getCurrentGameId();
		mCurrentUserId = activity.getCurrentUserId();
	}

	public void setTitleText(String text) {
		this.mTitleText = text;
	}
}
