/*
 * Shows one achievement's details and the paged list of users who have earned it, identified by
 * the achievementId extra. initControl fills the header from the achievement cached by DBHelper
 * and binds a MedalPlayerAdapter over the shared mUsers list. fetchData clears that list and asks
 * for page 1; getMedalPlayers appends each page and records the current page and the page total.
 * Later pages load only from the scroll callbacks, once the last adapter row is visible, and the
 * adapter is marked busy while the list moves.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.MedalPlayerAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class MedalPlayerActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	/**
	 * 成就Id
	 */
	private String mMedalId;
	private TextView mTvMedalName, mTvMedalDesc;
	private ImageView mIvMedalIcon;
	private MedalPlayerAdapter mAdapterPlayer;
	private ListView mLvUsers;
	private int mCurrentPage;
	private int mPageCount;
	/**
	 * Number of users asked for per page.
	 */
	private static final int PAGE_SIZE = 8;
	/**
	 * Last visible list position, updated by both scroll callbacks and compared with the adapter's
	 * last index in getNextPage.
	 */
	private int mPosition = 0;
	private boolean mIsFetchingData = false;
	/**
	 * 玩家列表数据
	 */
	private List<User> mUsers = new ArrayList<User>();

	/**
	 * 加载新数据
	 */
	private void fetchData() {
		if (!mIsFetchingData) {
			mUsers.clear();
			// 刷新数据时把头部布局设置为不显示
			mAdapterPlayer.setShowHeader(false);
			mAdapterPlayer.notifyDataSetChanged();
			// A refresh always restarts at page 1 because the list was just emptied.
			getMedalPlayers(1);
		}
	}

	/**
	 * 获取达成此成就的用户
	 * 
	 * @param page
	 *            当前要请求页
	 */
	private void getMedalPlayers(int page) {
		mIsFetchingData = true;
		Achievement.getMedalPlayers(mMedalId, page, PAGE_SIZE,
				new Achievement.GetPlayersCallback() {

					@Override
					public void onSuccess(List<User> data, int totalPage,
							int currentPage) {
						// The server's page numbers replace the local ones, so getNextPage works
						// from the latest response.
						mCurrentPage = currentPage;
						mPageCount = totalPage;
						mIsFetchingData = false;
						mUsers.addAll(data);
						// 数据请求结束后重新显示头部布局
						mAdapterPlayer.setShowHeader(true);
						mAdapterPlayer.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String error) {
						// 获取数据出错
						Util.showMessage(MedalPlayerActivity.this, error);
						// 数据请求结束后重新显示头部布局
						mAdapterPlayer.setShowHeader(true);
						mAdapterPlayer.notifyDataChanged(true);
						mIsFetchingData = false;
					}
				});
	}

	/**
	 * 获取下一页数据
	 */
	private void getNextPage() {
		// Loads only when no request runs, pages remain and the last row is visible. Example:
		// after page 1 of 3, if getCount() returns 8 and the last visible position is 7, then 1 <
		// 3 and 7 == 8 - 1, so page 2 is requested.
		if (!mIsFetchingData && mCurrentPage < mPageCount && mAdapterPlayer != null && 
				mPosition != -1 && mPosition == mAdapterPlayer.getCount() - 1) {
			if (null != mUsers && mUsers.size() > 0) {
				getMedalPlayers(mCurrentPage + 1);
			}
		}

	}

	/**
	 * 初始化控件
	 */
	private void initControl() {
		mIvMedalIcon = (ImageView) findViewById(ResourcesUtil
				.getId("gc_image1"));
		mIvMedalIcon.setImageResource(Const.IMG_MEDAL);
		mTvMedalName = (TextView) findViewById(ResourcesUtil.getId("gc_text1"));
		mTvMedalDesc = (TextView) findViewById(ResourcesUtil.getId("gc_text2"));
		mAdapterPlayer = new MedalPlayerAdapter(this);
		mAdapterPlayer.setItems(mUsers);
		mLvUsers = (ListView) findViewById(ResourcesUtil.getId("gcLvMedals"));
		mLvUsers.setOnScrollListener(this);
		mLvUsers.setOnItemClickListener(null);
		mLvUsers.setAdapter(mAdapterPlayer);

		// Title, description and icon come from the local DB; with no record the default medal
		// icon set above stays and the texts keep their layout values.
		Achievement achievement = DBHelper.getHelper(this)
				.getAchievementById(mMedalId);
		if (achievement != null) {
			mTvMedalName.setText(achievement.getTitle());
			mTvMedalDesc.setText(achievement.getDescription());
			Achievement.getAchievementIcon(this, achievement, mIvMedalIcon);
		}
	}

	/**
	 * 刷新数据
	 */
	private void refresh() {
		fetchData();
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_medal_player"));

		// 获取成就Id
		Intent intent = getIntent();
		if (intent != null) {
			mMedalId = intent.getStringExtra("achievementId");
			initControl();
		}

		initTitle(getString(ResourcesUtil.getString("gc_medal_title_player")));

		refresh();
	}

	/**
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
	 *      int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当列表完全显示时，判断是否需要加载下一页数据
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			// A list that fits on screen never scrolls, so this is where its next page gets
			// triggered; totalItemCount > 1 keeps a single row from triggering it.
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}

	}

	/**
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
	 *      int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// Busy is cleared and the adapter notified only when scrolling stops; touch scrolling
			// and flinging set it back to true.
			mAdapterPlayer.setBusy(false);
			mAdapterPlayer.notifyDataSetChanged();
			mPosition = view.getLastVisiblePosition();
			/*列表滚动完毕后，判断是否需要加载下一页数据*/
			getNextPage();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mAdapterPlayer.setBusy(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			mAdapterPlayer.setBusy(true);
			break;
		default:
			break;
		}
	}

	/**
	 * @see BaseActivity#onUIResetedWhenLandscape()
	 */
	@Override
	protected void onUIResetedWhenLandscape() {

		super.onUIResetedWhenLandscape();
		// A new adapter over the same mUsers list keeps the loaded pages after the layout reload,
		// and the page counters stay in their fields.
		initControl();
		mAdapterPlayer.setShowHeader(true);
		mAdapterPlayer.notifyDataSetChanged();
	}

	/**
	 * @see cn.telvebex.gamecommunity.activity.BaseActivity#onUIResetedWhenPortrait
	 *      ()
	 */
	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();

	}

	/**
	 * @see BaseActivity#release()
	 */
	@Override
	public void release() {
		mUsers.clear();
		mAdapterPlayer.release();
	}
}
