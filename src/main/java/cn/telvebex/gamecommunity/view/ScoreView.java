/*
 * Shows a leaderboard in four spans (total, day, week, month) in one ListView, where each span
 * keeps its own score list, adapter and in-flight flag. A tab click sets mLeaderboardDataSpan,
 * attaches that span's adapter and calls refresh, which loads page 1 unless that span is already
 * fetching. Scroll callbacks record the last visible row, and getNextPage asks for page
 * mCurrentPage + 1 when that row is the adapter's last and more pages remain. Replies append to
 * the span's list and redraw its adapter, while the page counters are shared by all spans.
 * initView must run first because it creates the adapters every other method uses.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.ScoreListAdapter;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.ScoreType;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ScoreView extends BaseView implements AbsListView.OnScrollListener {

	/**
	 * Rows requested per call to Score.getScores; page 1 can show one extra row for the user's own
	 * score.
	 */
	private static final int PAGE_SIZE = 8;
	private List<Score> mScoresTotal = new ArrayList<Score>();
	private List<Score> mScoresDay = new ArrayList<Score>();
	private List<Score> mScoresWeek = new ArrayList<Score>();
	private List<Score> mScoresMonth = new ArrayList<Score>();
	private ScoreListAdapter mAdapterTotal;
	private ScoreListAdapter mAdapterDay;
	private ScoreListAdapter mAdapterWeek;
	private ScoreListAdapter mAdapterMonth;
	private int mLeaderboardType;
	private String mLeaderboardId;
	private ListView mLvLeaderboard;
	// 0 = total, 1 = day, 2 = week, 3 = month
	private int mLeaderboardDataSpan;
	/**
	 * One flag per span, so a slow request on one tab does not block loading another; getScores
	 * sets the flag and both callbacks clear it.
	 */
	private boolean mIsFetchingScoresTotal = false;
	private boolean mIsFetchingScoresDay = false;
	private boolean mIsFetchingScoresWeek = false;
	private boolean mIsFetchingScoresMonth = false;

	public ScoreView(Context context) {
		super(context);
	}

	public ScoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads more only when all four conditions hold: pages remain, the span is idle, the last
	 * visible row (mPosition, -1 when unknown) is the adapter's last row, and the list is not
	 * empty. Example: with mPageCount 3, mCurrentPage 1, an adapter count of 9 and mPosition 8,
	 * page 2 is requested.
	 */
	private void getNextPage(final ScoreListAdapter adapter, final List<Score> scores) {
		if (mCurrentPage < mPageCount && !isFetching(mLeaderboardDataSpan)) {// 表示有下一页
			if (adapter != null) {
				if ((mPosition != -1) && (mPosition == adapter.getCount() - 1) && (scores.size() > 0)) {// 获取下一页
					getScores(mLeaderboardDataSpan, adapter, scores, mCurrentPage + 1);
				}
			}
		}
	}

	/**
	 * The fetching flag is set and cleared for the requested span; a response that arrives after
	 * the user has switched to another tab is dropped.
	 */
	private void getScores(final int type, final ScoreListAdapter adapter, final List<Score> scores, int page) {
		updateFetchingValue(type, true);
		ScoreType st = new ScoreType(mCurrentGameId, mLeaderboardId, mLeaderboardType, type);
		Score.getScores(st, page, PAGE_SIZE, new Score.GetScoresCallback() {

			@Override
			public void onSuccess(Score myScore, List<Score> scoreList, int pageCount,
					int currentPage) {
				// The flag is cleared before the span check, so a reply that is dropped still
				// frees its span for later requests.
				updateFetchingValue(type, false);
				if (type != mLeaderboardDataSpan) {
					return;
				}
				// Only a reply for the visible span overwrites the shared page counters.
				mPageCount = pageCount;
				mCurrentPage = currentPage;
				// On page 1 the user's own score goes at the top with isMyScore set, so 8 ranked
				// rows become 9 list rows.
				if (mCurrentPage == 1 && myScore != null) {// 加上自己的排行信息
					myScore.isMyScore = true;
					scoreList.add(0, myScore);
				}
				scores.addAll(scoreList);
				adapter.setShowHeader(true);
				// Paging stops once the current page reaches the count; for example, page 3 of 3
				// sets hasNextPage to false.
				adapter.setHasNextPage(mCurrentPage >= mPageCount ? false : true);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error) {
				// Failures are not filtered by span, and the page counters stay unchanged, so the
				// next scroll can retry the same page.
				Util.showMessage(mActivity, error);
				adapter.setShowHeader(true);
				adapter.notifyDataChanged(true);
				updateFetchingValue(type, false);
			}
		});
	}

	/**
	 * While the list flings or is dragged the adapter is marked busy; on idle it is redrawn and
	 * checked for a next page.
	 */
	private void updateAdapterState(boolean isBusy) {
		switch (mLeaderboardDataSpan) {
		case 1:
			mAdapterDay.setBusy(isBusy);
			if (!isBusy) {
				mAdapterDay.notifyDataSetChanged();
				getNextPage(mAdapterDay, mScoresDay);
			}
			break;
		case 2:
			mAdapterWeek.setBusy(isBusy);
			if (!isBusy) {
				mAdapterWeek.notifyDataSetChanged();
				getNextPage(mAdapterWeek, mScoresWeek);
			}
			break;
		case 3:
			mAdapterMonth.setBusy(isBusy);
			if (!isBusy) {
				mAdapterMonth.notifyDataSetChanged();
				getNextPage(mAdapterMonth, mScoresMonth);
			}
			break;
		default:
			mAdapterTotal.setBusy(isBusy);
			if (!isBusy) {
				mAdapterTotal.notifyDataSetChanged();
				getNextPage(mAdapterTotal, mScoresTotal);
			}
			break;
		}
	}

	/**
	 * Span 0 and any unknown value fall to the default branch and use the total flag, the same
	 * mapping isFetching reads.
	 */
	private void updateFetchingValue(int span, boolean isFetching) {
		switch (span) {
		case 1:
			mIsFetchingScoresDay = isFetching;
			break;
		case 2:
			mIsFetchingScoresWeek = isFetching;
			break;
		case 3:
			mIsFetchingScoresMonth = isFetching;
			break;
		default:
			mIsFetchingScoresTotal = isFetching;
			break;
		}
	}

	private boolean isFetching(int span) {
		switch (span) {
		case 1:
			return mIsFetchingScoresDay;
		case 2:
			return mIsFetchingScoresWeek;
		case 3:
			return mIsFetchingScoresMonth;
		default:
			return mIsFetchingScoresTotal;
		}
	}

	@Override
	public void fetchData() {
		switch (mLeaderboardDataSpan) {
		case 1:
			fetchData(mAdapterDay, mScoresDay);
			break;
		case 2:
			fetchData(mAdapterWeek, mScoresWeek);
			break;
		case 3:
			fetchData(mAdapterMonth, mScoresMonth);
			break;
		default:
			fetchData(mAdapterTotal, mScoresTotal);
			break;
		}
	}

	/**
	 * Clears the list and hides the header before requesting page 1; unlike refresh, it does not
	 * check the span's in-flight flag.
	 */
	public void fetchData(ScoreListAdapter adapter, List<Score> scores) {
		scores.clear();
		adapter.setShowHeader(false);
		adapter.notifyDataSetChanged();
		getScores(mLeaderboardDataSpan, adapter, scores, 1);
	}

	@Override
	public void getNextPage() {
		switch (mLeaderboardDataSpan) {
		case 1:
			getNextPage(mAdapterDay, mScoresDay);
			break;
		case 2:
			getNextPage(mAdapterWeek, mScoresWeek);
			break;
		case 3:
			getNextPage(mAdapterMonth, mScoresMonth);
			break;
		default:
			getNextPage(mAdapterTotal, mScoresTotal);
			break;
		}
	}

	public void initView() {
		// Uses leaderboard type 0 and id "0"; both values go into every ScoreType built by
		// getScores.
		initView(0, "0");
	}

	public void initView(int type, String leaderBoardId) {
		mLeaderboardType = type;
		mLeaderboardId = leaderBoardId;
		mLvLeaderboard = (ListView) findViewById(ResourcesUtil.getId("gcLvScores"));
		mLvLeaderboard.setOnScrollListener(this);
		mAdapterTotal = new ScoreListAdapter(mActivity);
		mAdapterDay = new ScoreListAdapter(mActivity);
		mAdapterWeek = new ScoreListAdapter(mActivity);
		mAdapterMonth = new ScoreListAdapter(mActivity);
		TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
		int[] leaderboardTitle = new int[] {
				ResourcesUtil.getString("gc_leaderboard_title_total"),
				ResourcesUtil.getString("gc_leaderboard_title_day"),
				ResourcesUtil.getString("gc_leaderboard_title_week"),
				ResourcesUtil.getString("gc_leaderboard_title_month") };
		tabView.initView(leaderboardTitle);
		// 综合榜
		tabView.setListener(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab binds its list to its adapter, shows that adapter, releases the other
				// three and reloads from page 1 through refresh.
				mLeaderboardDataSpan = 0;
				mAdapterTotal.setItems(mScoresTotal);
				mLvLeaderboard.setAdapter(mAdapterTotal);
				mAdapterDay.release();
				mAdapterWeek.release();
				mAdapterMonth.release();
				refresh();
			}
		});
		// 日榜
		tabView.setListener(1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLeaderboardDataSpan = 1;
				mAdapterDay.setItems(mScoresDay);
				mLvLeaderboard.setAdapter(mAdapterDay);
				mAdapterTotal.release();
				mAdapterWeek.release();
				mAdapterMonth.release();
				refresh();
			}
		});
		// 周榜
		tabView.setListener(2, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLeaderboardDataSpan = 2;
				mAdapterWeek.setItems(mScoresWeek);
				mLvLeaderboard.setAdapter(mAdapterWeek);
				mAdapterDay.release();
				mAdapterTotal.release();
				mAdapterMonth.release();
				refresh();
			}
		});
		// 月榜
		tabView.setListener(3, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLeaderboardDataSpan = 3;
				mAdapterMonth.setItems(mScoresMonth);
				mLvLeaderboard.setAdapter(mAdapterMonth);
				mAdapterDay.release();
				mAdapterWeek.release();
				mAdapterTotal.release();
				refresh();
			}
		});
		// 默认选中第一项
		tabView.click(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// When every row fits on screen the list cannot be scrolled to reach the idle check, so
		// paging is tried here; for example, 5 of 5 rows visible. A single row is skipped.
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			updateAdapterState(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// mPosition is stored before updateAdapterState(false) because getNextPage compares it
			// to the adapter's last row.
			mPosition = view.getLastVisiblePosition();
			updateAdapterState(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh() {
		switch (mLeaderboardDataSpan) {
		case 1:
			if (!mIsFetchingScoresDay) {
				fetchData(mAdapterDay, mScoresDay);
			}
			break;
		case 2:
			if (!mIsFetchingScoresWeek) {
				fetchData(mAdapterWeek, mScoresWeek);
			}
			break;
		case 3:
			if (!mIsFetchingScoresMonth) {
				fetchData(mAdapterMonth, mScoresMonth);
			}
			break;
		default:
			if (!mIsFetchingScoresTotal) {
				fetchData(mAdapterTotal, mScoresTotal);
			}
			break;
		}
	}

	@Override
	public void release() {
		mScoresDay.clear();
		mScoresMonth.clear();
		mScoresTotal.clear();
		mScoresWeek.clear();
		mAdapterDay.release();
		mAdapterWeek.release();
		mAdapterMonth.release();
		mAdapterTotal.release();
	}

}
