/*
 * Shows the current user's profile summary above one list that switches between three movement
 * feeds (players, friends, self), each with its own adapter, in-memory list and in-flight flag. A
 * tab click sets mTabIndex and calls initListView, which attaches that tab's adapter and calls
 * refresh. refresh rebuilds the list from the DBHelper cache, or falls back to fetchData, which
 * wipes that tab's cache and requests page 1. Each network reply appends to the tab's list, writes
 * the page to the database and updates the adapter. Scroll callbacks mark the visible adapter busy
 * while moving and, at the list end, call getNextPage, which pages with the counters inherited
 * from BaseView.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.MovementListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.Movement.MovementListCallback;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.DynamicType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class DynamicView extends BaseView implements OnScrollListener {
	
	/**
	 * Number of movements asked for in each request, for all three feeds.
	 */
	private static final int PAGE_SIZE = 8;

	/**
	 * Selects which list, adapter and flag the shared methods act on; the reply callbacks also
	 * compare it to decide whether they may overwrite the shared page counters.
	 */
	private int mTabIndex = 0;

	private MovementListAdapter mAdapterMy;
	private MovementListAdapter mAdapterFriend;
	private MovementListAdapter mAdapterPlayer;
	/**
	 * Each list is handed to its adapter by setItems in initListView, so appending here and
	 * calling notifyDataSetChanged is how new rows reach the screen.
	 */
	private List<Movement> mMovementsMy = new ArrayList<Movement>();
	private List<Movement> mMovementsFirend = new ArrayList<Movement>();
	private List<Movement> mMovementsPlayer = new ArrayList<Movement>();
	/**
	 * Set before a request and cleared in both its success and failure callbacks; while set,
	 * fetchData and getNextPage skip that tab, so no second request for the same tab starts.
	 */
	private boolean mIsFetchingMy = false;
	private boolean mIsFetchingFriend = false;
	private boolean mIsFetchingPlayer = false;

	private CurrentUser mCurrentUser;

	private ListView mLvFriends;
	private CircularProgressBar mPbExperience;
	private TextView mTvExperience;
	private ImageView mIcon;

	public DynamicView(Context context) {
		super(context);
	}

	public DynamicView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Requests one page of the self feed and, on success, appends it to mMovementsMy, caches it
	 * and updates the adapter's next-page flag.
	 */
	private void getMyMovements(int page) {
		mIsFetchingMy = true;
		Movement.getUserMovement(null, page, PAGE_SIZE, new MovementListCallback() {
			public void onSuccess(List<Movement> movements, int pageCount, int currentPage) {
				// The page counters are shared by all tabs, so they take this reply's values only
				// while its tab is shown. The flag is cleared before the DB write, so another page
				// can be requested right after this callback.
				if (mTabIndex == 2) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
				}
				mIsFetchingMy = false;
				mMovementsMy.addAll(movements);
				// The types T_MY (self), T_FRIEND (friends) and T_PLAYER (players) must match the
				// types used in fetchData and refresh, or cached rows end up under the wrong tab.
				saveMovements(movements, currentPage, pageCount, DynamicType.T_MY, mAdapterMy);
				mAdapterMy.setShowHeader(true);
				// For example, page 2 of 3 keeps the next-page flag on; page 3 of 3 turns it off.
				mAdapterMy.setHasNextPage(currentPage < pageCount);
				mAdapterMy.notifyDataSetChanged();
			}

			// The list is left as it was and the flag is cleared, so a later scroll to the end can
			// try the same page again.
			public void onFailure(String errorMsg) {
				mIsFetchingMy = false;
				Util.showMessage(mActivity, errorMsg);
				mAdapterMy.setShowHeader(true);
				mAdapterMy.notifyDataChanged(true);
			}
		});
	}

	/**
	 * Same flow as getMyMovements for the friends feed, with tab index 1 and type T_FRIEND.
	 */
	private void getFriendMovements(int page) {
		mIsFetchingFriend = true;
		Movement.getFriendMovement(page, PAGE_SIZE, new MovementListCallback() {
			public void onSuccess(List<Movement> movements, int pageCount, int currentPage) {
				if (mTabIndex == 1) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
				}
				mIsFetchingFriend = false;
				mMovementsFirend.addAll(movements);
				saveMovements(movements, currentPage, pageCount, DynamicType.T_FRIEND, mAdapterFriend);
				mAdapterFriend.setShowHeader(true);
				mAdapterFriend.setHasNextPage(currentPage < pageCount);
				mAdapterFriend.notifyDataSetChanged();
			}

			public void onFailure(String errorMsg) {
				mIsFetchingFriend = false;
				Util.showMessage(mActivity, errorMsg);
				mAdapterFriend.setShowHeader(true);
				mAdapterFriend.notifyDataChanged(true);
			}
		});
	}

	/**
	 * Same flow as getMyMovements for the players feed, with tab index 0 and type T_PLAYER.
	 */
	private void getPlayerMovements(int page) {
		mIsFetchingPlayer = true;
		Movement.getGamerMovement(null, page, PAGE_SIZE, new MovementListCallback() {
			public void onSuccess(List<Movement> movements, int pageCount, int currentPage) {
				if (mTabIndex == 0) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
				}
				mIsFetchingPlayer = false;
				mMovementsPlayer.addAll(movements);
				saveMovements(movements, currentPage, pageCount, DynamicType.T_PLAYER, mAdapterPlayer);
				mAdapterPlayer.setShowHeader(true);
				mAdapterPlayer.setHasNextPage(currentPage < pageCount);
				mAdapterPlayer.notifyDataSetChanged();
			}

			public void onFailure(String errorMsg) {
				mIsFetchingPlayer = false;
				Util.showMessage(mActivity, errorMsg);
				mAdapterPlayer.setShowHeader(true);
				mAdapterPlayer.notifyDataChanged(true);
			}
		});
	}

	private void initListView() {
		// The tab index maps to a DB type as 0 → T_PLAYER (players), 1 → T_FRIEND (friends) and
		// 2 → T_MY (self).
		if (mTabIndex == 0) {// 玩家动态
			// Only the shown tab's adapter is attached to the list view; the other two are
			// released, and refresh then fills the chosen tab from the cache or the network.
			mAdapterPlayer.setItems(mMovementsPlayer);
			mLvFriends.setAdapter(mAdapterPlayer);

			// 停止其他动画
			mAdapterMy.release();
			mAdapterFriend.release();
		} else if (mTabIndex == 1) {// 好友动态
			mAdapterFriend.setItems(mMovementsFirend);
			mLvFriends.setAdapter(mAdapterFriend);

			// 停止其他动画
			mAdapterMy.release();
			mAdapterPlayer.release();
		} else if (mTabIndex == 2) {// 个人动态
			mAdapterMy.setItems(mMovementsMy);
			mLvFriends.setAdapter(mAdapterMy);

			// 停止其他动画
			mAdapterFriend.release();
			mAdapterPlayer.release();
		}
		// Runs after setAdapter so the cached or fetched rows go to the adapter now on screen.
		refresh();
	}

	/**
	 * Fills the header views from mCurrentUser, so initView must set mCurrentUser before calling
	 * this.
	 */
	private void initUserInfo() {
		mPbExperience = (CircularProgressBar) findViewById(ResourcesUtil
				.getId("gcPbExperience"));
		mPbExperience.init(mPbExperience.getLayoutParams().width, mPbExperience
				.getLayoutParams().height);
		mTvExperience = (TextView) findViewById(ResourcesUtil.getId("gcTvExperience"));
		mIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
		// 获取当前用户的头像
		User.getUserIcon(mContext, mCurrentUser, mIcon);
		// 昵称
		TextView tvName = (TextView) findViewById(ResourcesUtil.getId("gcTvUserName"));
		tvName.setText(mCurrentUser.getName());
		// 信息
		TextView tvInfo = (TextView) findViewById(ResourcesUtil.getId("gcTvUserInfo"));
		tvInfo.setText(mCurrentUser.getRegion());
		// 称号
		TextView tvTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvUserTitle"));
		// An empty title falls back to the gc_profile_no_title string, while an empty level leaves
		// the layout's own text in place.
		tvTitle.setText(TextUtils.isEmpty(mCurrentUser.getUserTitle()) ? mContext
				.getString(ResourcesUtil.getString("gc_profile_no_title")) : mCurrentUser
				.getUserTitle());
		// 等级
		TextView tvLevel = (TextView) findViewById(ResourcesUtil.getId("gcTvLevel"));
		if (!TextUtils.isEmpty(mCurrentUser.getLevel())) {
			tvLevel.setText(mCurrentUser.getLevel());
		}

		// 进度环
		mPbExperience.setProgress(mCurrentUser.getCurrentExp());
		mPbExperience.setMax(mCurrentUser.getLevelExp());
		// The check avoids dividing by zero when the level needs no experience. With progress 45
		// and max 60: 45 * 100 / 60 = 75, shown as "75%".
		if (mPbExperience.getMax() > 0) {
			int percent = (int) (mPbExperience.getProgress() * 100 / mPbExperience.getMax());
			mTvExperience.setText(String.valueOf(percent) + "%");
		}
	}

	/**
	 * Saves the reply's page and page count under this type's filter, then stores each movement
	 * under its page. The movement takes the row id returned by the insert.
	 */
	private void saveMovements(List<Movement> movements, int currentPage, int pageCount, int type,
			MovementListAdapter adapter) {
		DBHelper.getHelper(mActivity).saveListStatus(DynamicType.getFilterType(type), currentPage,
				pageCount);
		// These are the same objects just added to the tab's list, so the row ids set here also
		// show up there.
		for (Movement movement : movements) {
			movement.setId(DBHelper.getHelper(mActivity).insertMovement(movement, currentPage,
					type));
		}
	}

	/**
	 * Only the shown tab's adapter changes; leaving the busy state redraws the list.
	 */
	private void updateAdapterState(boolean isBusy) {
		switch (mTabIndex) {
		case 0:
			mAdapterPlayer.setBusy(isBusy);
			if (!isBusy) {
				mAdapterPlayer.notifyDataSetChanged();
			}
			break;
		case 1:
			mAdapterFriend.setBusy(isBusy);
			if (!isBusy) {
				mAdapterFriend.notifyDataSetChanged();
			}
			break;
		case 2:
			mAdapterMy.setBusy(isBusy);
			if (!isBusy) {
				mAdapterMy.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void fetchData() {
		// 更新头像
		User.getUserIcon(mActivity, mCurrentUser, mIcon);
		// 获取数据
		if (mTabIndex == 0) {// 玩家动态
			// The cached rows and page status for this tab are deleted before page 1 is asked for,
			// so the reply replaces the feed instead of adding to old rows; the header stays
			// hidden until a reply arrives.
			if (!mIsFetchingPlayer) {
				DBHelper.getHelper(mActivity).deleteMovements(DynamicType.T_PLAYER);
				DBHelper.getHelper(mActivity).deleteListStatus(
						DynamicType.getFilterType(DynamicType.T_PLAYER));
				mMovementsPlayer.clear();
				mAdapterPlayer.setShowHeader(false);
				mAdapterPlayer.notifyDataSetChanged();
				getPlayerMovements(1);
			}
		} else if (mTabIndex == 1) {// 好友动态
			if (!mIsFetchingFriend) {
				DBHelper.getHelper(mActivity).deleteMovements(DynamicType.T_FRIEND);
				DBHelper.getHelper(mActivity).deleteListStatus(
						DynamicType.getFilterType(DynamicType.T_FRIEND));
				mMovementsFirend.clear();
				mAdapterFriend.setShowHeader(false);
				mAdapterFriend.notifyDataSetChanged();
				getFriendMovements(1);
			}
		} else if (mTabIndex == 2) {// 个人动态
			if (!mIsFetchingMy) {
				DBHelper.getHelper(mActivity).deleteMovements(DynamicType.T_MY);
				DBHelper.getHelper(mActivity).deleteListStatus(
						DynamicType.getFilterType(DynamicType.T_MY));
				mMovementsMy.clear();
				mAdapterMy.setShowHeader(false);
				mAdapterMy.notifyDataSetChanged();
				getMyMovements(1);
			}
		}
	}

	@Override
	public void getNextPage() {
		// This uses the shared counters, which hold the visible tab's paging state.
		if (mCurrentPage < mPageCount) {
			if (mTabIndex == 0) {// 玩家动态
				// All conditions must hold: a tab not busy, an adapter present, a saved position,
				// and that position on the adapter's last row with at least one movement loaded.
				// With a count of 9, loading starts only when position 8 is the last one visible.
				if (!mIsFetchingPlayer && mAdapterPlayer != null && mPosition != -1) {
					if (mPosition == mAdapterPlayer.getCount() - 1
							&& mMovementsPlayer.size() > 0) {
						getPlayerMovements(mCurrentPage + 1);
					}
				}
			} else if (mTabIndex == 1) {// 好友动态
				if (!mIsFetchingFriend && mAdapterFriend != null && mPosition != -1) {
					if (mPosition == mAdapterFriend.getCount() - 1
							&& mMovementsFirend.size() > 0) {
						getFriendMovements(mCurrentPage + 1);
					}
				}
			} else if (mTabIndex == 2) {// 个人动态
				if (!mIsFetchingMy && mAdapterMy != null && mPosition != -1) {
					if (mPosition == mAdapterMy.getCount() - 1
							&& mMovementsMy.size() > 0) {
						getMyMovements(mCurrentPage + 1);
					}
				}
			}
		}
	}

	public void initView() {
		// The user must be set before initUserInfo, and all three adapters must exist before
		// click(0), because the tab listeners call initListView, which uses every adapter.
		mCurrentUser = GameCommunityMain.getInstance().getCurrentUser();
		// 初始化用户基本信息
		initUserInfo();
		// 初始化动态列表
		mLvFriends = (ListView) findViewById(ResourcesUtil.getId("gcLvDynamics"));
		mLvFriends.setOnScrollListener(this);
		// Both listeners are cleared here; rows respond through setContentClickable on the
		// adapters.
		mLvFriends.setOnItemClickListener(null);
		mLvFriends.setOnItemLongClickListener(null);
		mAdapterMy = new MovementListAdapter(mActivity);
		mAdapterMy.setActivity(mActivity);
		mAdapterMy.setShowIcon(true);
		mAdapterMy.setContentClickable(true);
		mAdapterFriend = new MovementListAdapter(mActivity);
		mAdapterFriend.setActivity(mActivity);
		mAdapterFriend.setShowIcon(true);
		mAdapterFriend.setContentClickable(true);
		mAdapterPlayer = new MovementListAdapter(mActivity);
		mAdapterPlayer.setActivity(mActivity);
		mAdapterPlayer.setShowIcon(true);
		mAdapterPlayer.setContentClickable(true);

		// 添加tab
		TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
		tabView.initView(new int[] { ResourcesUtil.getString("gc_dynamic_players"),
				ResourcesUtil.getString("gc_dynamic_friends"),
				ResourcesUtil.getString("gc_dynamic_myself") });
		tabView.setListener(0, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTabIndex = 0;
				initListView();
			}
		});
		tabView.setListener(1, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTabIndex = 1;
				initListView();
			}
		});
		tabView.setListener(2, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mTabIndex = 2;
				initListView();
			}
		});
		tabView.click(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Fires when the whole list fits on screen and holds more than one row, e.g. 3 of 3 rows
		// visible; a list this short cannot scroll, so no idle state would follow to start paging.
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			mPosition = view.getLastVisiblePosition();// 保存当前位置
			getNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		// At rest the busy state ends and the last visible row is saved for getNextPage; while
		// touched or flinging the adapter is marked busy.
		case OnScrollListener.SCROLL_STATE_IDLE:
			updateAdapterState(false);
			// 判断是否需要分页
			mPosition = view.getLastVisiblePosition();// 保存当前位置
			getNextPage();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			updateAdapterState(true);
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			updateAdapterState(true);
			break;
		}
	}

	@Override
	public void refresh() {
		// Cached rows replace the in-memory list (clear, then addAll), so a refresh never doubles
		// them; with no cached rows the tab is loaded from the network instead.
		if (mTabIndex == 0) {// 玩家动态
			List<Movement> movements = DBHelper.getHelper(mActivity).getMovements(
					DynamicType.T_PLAYER);
			if (null != movements && !movements.isEmpty()) {
				getStatus(mActivity, DynamicType.getFilterType(DynamicType.T_PLAYER));
				mMovementsPlayer.clear();
				mMovementsPlayer.addAll(movements);
				mAdapterPlayer.setShowHeader(true);
				// The next-page flag reads the shared counters after getStatus has run for this
				// tab's filter type.
				mAdapterPlayer.setHasNextPage(mCurrentPage >= mPageCount ? false : true);
				mAdapterPlayer.notifyDataSetChanged();
			} else {
				fetchData();
			}
		} else if (mTabIndex == 1) {// 好友动态
			List<Movement> movements = DBHelper.getHelper(mActivity).getMovements(
					DynamicType.T_FRIEND);
			if (null != movements && !movements.isEmpty()) {
				getStatus(mActivity, DynamicType.getFilterType(DynamicType.T_FRIEND));
				mMovementsFirend.clear();
				mMovementsFirend.addAll(movements);
				mAdapterFriend.setShowHeader(true);
				mAdapterFriend.setHasNextPage(mCurrentPage >= mPageCount ? false : true);
				mAdapterFriend.notifyDataSetChanged();
			} else {
				fetchData();
			}
		} else if (mTabIndex == 2) {// 个人动态
			List<Movement> movements = DBHelper.getHelper(mActivity).getMovements(
					DynamicType.T_MY);
			if (null != movements && !movements.isEmpty()) {
				getStatus(mActivity, DynamicType.getFilterType(DynamicType.T_MY));
				mMovementsMy.clear();
				mMovementsMy.addAll(movements);
				mAdapterMy.setShowHeader(true);
				mAdapterMy.setHasNextPage(mCurrentPage >= mPageCount ? false : true);
				mAdapterMy.notifyDataSetChanged();
			} else {
				fetchData();
			}
		}
	}

	@Override
	public void release() {
		// The lists are emptied and all three adapters released, but the adapters stay attached;
		// refresh or fetchData refills them.
		mMovementsFirend.clear();
		mMovementsMy.clear();
		mMovementsPlayer.clear();
		mAdapterMy.release();
		mAdapterFriend.release();
		mAdapterPlayer.release();
	}

}
