/*
 * Shows one achievement's title, score, description and icon from the local database, below a
 * paged list of the users who earned it. onCreate runs initControl and then refresh, which fills
 * the header views and calls fetchData to load page 1. The scroll callbacks store the last visible
 * position in the inherited mPosition and call getNextPage. That method asks for mCurrentPage + 1
 * only when no request is pending, more pages remain and the last adapter row is visible. Each
 * response overwrites the inherited mCurrentPage and mPageCount and appends its users, so pages
 * build up in mUsers.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.AchievementPlayerAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击查看成就的玩家的activity
 */
public class AchievementPlayerActivity extends
		BaseActivity implements AbsListView.OnScrollListener {

	private String mAchievementId;
	private List<User> mUsers = new ArrayList<User>();
	private ListView mLvUsers;
	private AchievementPlayerAdapter mAdapterUser;
	private TextView mTvAchievementName;
	private TextView mTvAchievementFeint;
	private TextView mTvAchievementDesc;
	private ImageView mAchievementIcon;
	/**
	 * Number of users asked for in each page request.
	 */
	private static final int PAGE_SIZE = 10;
	private boolean mIsFetchingData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil
				.getLayout("gc_activity_achievement_player"));
		initTitle(getString(ResourcesUtil
				.getString("gc_achievement_title_player")));		
		Intent intent = getIntent();
		if (intent != null) {
			mAchievementId = intent.getStringExtra("achievementId");			
		}
		initControl();
		refresh();
	}

	/**
	 * 首次刷新数据
	 */
	private void fetchData() {
		if (!mIsFetchingData) {
			mUsers.clear();
			mAdapterUser.setShowHeader(false);
			mAdapterUser.notifyDataSetChanged();
			// A fresh load always restarts at page 1 after clearing the accumulated users.
			getAchievementPlayers(1);
		}
	}

	/**
	 * 获取所有成就的玩家
	 * @param pageNumber
	 *            分页的页数
	 */
	private void getAchievementPlayers(int pageNumber) {
		mIsFetchingData = true;
		Achievement.getAchievementPlayers(mAchievementId, pageNumber, PAGE_SIZE,
				new Achievement.GetPlayersCallback() {
					
					@Override
					public void onSuccess(List<User> users, int pageCount,
							int currentPage) {
						// The page counters reported by the server replace the inherited ones, and
						// getNextPage compares them. For example, currentPage 2 with pageCount 2
						// stops further paging.
						mCurrentPage = currentPage;
						mPageCount = pageCount;
						mIsFetchingData = false;
						// Appended rather than replaced, so each later page extends the list below
						// the earlier ones.
						mUsers.addAll(users);
						mAdapterUser.setShowHeader(true);
						mAdapterUser.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String msg) {
						Util.showMessage(AchievementPlayerActivity.this, msg);
						mAdapterUser.setShowHeader(true);
						mAdapterUser.notifyDataChanged(true);
						mIsFetchingData = false;
					}
				});
	}

	/**
	 * 得到下一页的数据
	 */
	private void getNextPage() {
		// All conditions must hold. For example, with page 1 of 3 loaded, no request pending and
		// mPosition equal to getCount() - 1, page 2 is requested. Any earlier visible position, or
		// page 3 of 3, does nothing.
		if (!mIsFetchingData && mCurrentPage < mPageCount
				&& mAdapterUser != null && mPosition != -1
				&& mPosition == mAdapterUser.getCount() - 1) {
			// An empty list (for example after a failed first page) does not jump straight to the
			// next page.
			if (mUsers.size() > 0) {
				getAchievementPlayers(mCurrentPage + 1);
			}
		}
	}
	
	private void initControl() {
		mAchievementIcon = (ImageView) findViewById(ResourcesUtil.getId("gcAchievementIcon"));
		// Set before refresh, so this drawable stays when no database record exists and
		// getAchievementIcon is never called.
		mAchievementIcon.setImageResource(ResourcesUtil.getDrawableId("gc_icon_open"));
		mTvAchievementName = (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementName"));
		mTvAchievementFeint = (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementFeint"));
		mTvAchievementDesc =  (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementDesc"));
		mAdapterUser = new AchievementPlayerAdapter(this);
		mAdapterUser.setItems(mUsers);
		mLvUsers = (ListView) findViewById(ResourcesUtil.getId("gcLvUsers"));
		mLvUsers.setAdapter(mAdapterUser);
		mLvUsers.setOnScrollListener(this);
	}

	private void refresh(){
		// The header comes from the local database by id; with no matching record the text views
		// keep their layout contents and only the user list is loaded.
		Achievement ach = DBHelper.getHelper(this).getAchievementById(mAchievementId);
		if(ach!=null){
			mTvAchievementName.setText(ach.getTitle());
			mTvAchievementFeint.setText(String.valueOf(ach.getGamerScore()));
			mTvAchievementDesc.setText(ach.getDescription());
			Achievement.getAchievementIcon(this, ach, mAchievementIcon);
		}
		fetchData();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires only when every item fits on screen and there are at least two, so a short first
		// page that fills no screen can still trigger the next page without any scrolling; a
		// single item is skipped.
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Leaving the busy state triggers a redraw, and stopping is also the moment to check
			// whether the end of the list was reached.
			mAdapterUser.setBusy(false);
			mAdapterUser.notifyDataSetChanged();
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mAdapterUser.setBusy(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mAdapterUser.setBusy(true);
			break;
		}
	}
	
	@Override
	public void release() {
		mUsers.clear();
		mAdapterUser.release();
	}
	
	@Override
	protected void onUIResetedWhenPortrait() {
		// The base version dispatches to this class's landscape override, so portrait also
		// rebuilds the controls.
		super.onUIResetedWhenPortrait();
	}

	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		// Rebinds the re-applied layout's views to a new adapter over the same mUsers; the page
		// counters and loaded users are kept, so paging continues where it left off.
		initControl();
		mAdapterUser.setShowHeader(true);
		mAdapterUser.notifyDataSetChanged();
	}
	
}
