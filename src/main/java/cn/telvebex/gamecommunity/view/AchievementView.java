/*
 * Shows a three-tab achievement screen: the current user's own achievements with point and count
 * totals, a friends leaderboard and an all-players leaderboard. A tab click sets mTabIndex and
 * calls initListView, which binds that tab's adapter and list to the one shared ListView and then
 * reloads through refresh and fetchData. The own list arrives in one request and is also saved
 * through DBHelper. The two leaderboards are loaded in PAGE_SIZE pages, and scroll callbacks call
 * getNextPage when the last row is reached. One busy flag per tab blocks a second request for that
 * tab, and BaseView's mCurrentPage and mPageCount follow only the visible tab.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.AchievementOfUserActivity;
import cn.telvebex.gamecommunity.activity.AchievementPlayerActivity;
import cn.telvebex.gamecommunity.adapter.AchievementListAdapter;
import cn.telvebex.gamecommunity.adapter.AchievementPlayerAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * setActivity must be called before initView, because initView builds the adapters from mActivity
 * and fetchData uses those adapters.
 */
public class AchievementView extends BaseView implements OnScrollListener {

	private LinearLayout mLnlAchievementInfo;
	private LinearLayout mLnlProgress;
	private TextView mTvAchievementPoint;
	private TextView mTvAchievementNum;
	private ListView mLvAchievements;

	/**
	 * 0 is the own achievements, 1 is friends and 2 is all players. fetchData treats any other
	 * value as players, but initListView ignores it.
	 */
	private int mTabIndex = 0;
	private AchievementListAdapter mAdapterMy;
	private AchievementPlayerAdapter mAdapterFriend;
	private AchievementPlayerAdapter mAdapterPlayer;
	private List<Achievement> mAchievementsMy = new ArrayList<Achievement>();
	private List<User> mAchievementsFriend = new ArrayList<User>();
	private List<User> mAchievementsPlayer = new ArrayList<User>();
	/**
	 * Rows asked for per leaderboard page. The own-achievements list doesn't use it, since it
	 * comes in a single call.
	 */
	private static final int PAGE_SIZE = 8;
	/**
	 * Per-tab in-flight flags. Each is set before a request and cleared in both callbacks, so a
	 * refresh or scroll during a load does not start a second request for the same tab.
	 */
	private boolean mIsFetchingMy = false;
	private boolean mIsFetchingFriend = false;
	private boolean mIsFetchingPlayer = false;

	public AchievementView(Context context) {
		super(context);
	}

	public AchievementView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void fetchData() {
		if (mTabIndex == 0) {
			if (!mIsFetchingMy) {
				mAchievementsMy.clear();
				mAdapterMy.setShowHeader(false);
				mAdapterMy.notifyDataSetChanged();
				mLnlAchievementInfo.setVisibility(View.GONE);
				mLnlProgress.setVisibility(View.VISIBLE);
				getMyAchievements();
			}
		} else if (mTabIndex == 1) {
			if (!mIsFetchingFriend) {
				mAchievementsFriend.clear();
				mAdapterFriend.setShowHeader(false);
				mAdapterFriend.notifyDataSetChanged();
				getPlayerAchivements(1, true, mAdapterFriend, mAchievementsFriend);
			}
		} else {
			if (!mIsFetchingPlayer) {
				mAchievementsPlayer.clear();
				mAdapterPlayer.setShowHeader(false);
				mAdapterPlayer.notifyDataSetChanged();
				getPlayerAchivements(1, false, mAdapterPlayer, mAchievementsPlayer);
			}
		}
	}

	@Override
	public void getNextPage() {
		if (mCurrentPage < mPageCount) {
			if (mTabIndex == 1) {
				// mPosition is -1 (AdapterView.INVALID_POSITION) when the list reports no visible
				// row.
				if (!mIsFetchingFriend && mAdapterFriend != null && mPosition != -1 && mPosition == mAdapterFriend.getCount() - 1) {
					// An empty list means page 1 has not been added yet, so no later page is
					// appended after it.
					if (mAchievementsFriend.size() > 0) {
						getPlayerAchivements(mCurrentPage + 1, true, mAdapterFriend, mAchievementsFriend);
					}
				}
			} else if (mTabIndex == 2) {
				if (!mIsFetchingPlayer && mAdapterPlayer != null && mPosition != -1 && mPosition == mAdapterPlayer.getCount() - 1) {
					if (mAchievementsPlayer.size() > 0) {
						getPlayerAchivements(mCurrentPage + 1, false, mAdapterPlayer, mAchievementsPlayer);
					}
				}
			}
		}
	}

	/**
	 * Finds the views, builds one adapter per tab, sets up the tab listeners and finally clicks
	 * tab 0.
	 */
	public void initView() {
		initGameInfo();
		mLnlAchievementInfo = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlAchievementInfo"));
		mLnlProgress = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlProgress"));
		mTvAchievementPoint = (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementPoint"));
		mTvAchievementNum = (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementNum"));
		mLvAchievements = (ListView) findViewById(ResourcesUtil.getId("gcLvAchievements"));
		mLvAchievements.setOnScrollListener(AchievementView.this);
		// Cleared here, because initListView sets a click handler that depends on the tab.
		mLvAchievements.setOnItemClickListener(null);

		// Each tab keeps its own adapter and list across tab switches. initListView releases the
		// two adapters that are not shown.
		mAdapterMy = new AchievementListAdapter(mActivity);
		mAdapterFriend = new AchievementPlayerAdapter(mActivity);
		mAdapterPlayer = new AchievementPlayerAdapter(mActivity);

		TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
		tabView.initView(new int[] { ResourcesUtil.getString("gc_achievement_mine"), ResourcesUtil.getString("gc_achievement_friend"), ResourcesUtil.getString("gc_achievement_player") }, true);
		tabView.setListener(0, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabIndex = 0;
				initListView();
			}
		});
		tabView.setListener(1, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabIndex = 1;
				initListView();
			}
		});
		tabView.setListener(2, new OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabIndex = 2;
				initListView();
			}
		});
		tabView.click(0);
	}

	@Override
	public void refresh() {
		fetchData();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// When every row fits on screen the list can't be scrolled, so the next-page check runs
		// here instead of waiting for an idle scroll state. It needs more than one row, and tab 0
		// is skipped because it is not paged.
		if (visibleItemCount == totalItemCount && totalItemCount > 1 && mTabIndex != 0) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// During a touch scroll or fling the leaderboard adapter is marked busy. When scrolling
		// goes idle it is unmarked and redrawn, and the last visible row is checked for paging.
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			updateAdapterState(false);
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			updateAdapterState(true);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			updateAdapterState(true);
			break;
		}
	}

	@Override
	public void release() {
		mAchievementsFriend.clear();
		mAchievementsMy.clear();
		mAchievementsPlayer.clear();
		mAdapterFriend.release();
		mAdapterMy.release();
		mAdapterPlayer.release();
	}

	/**
	 * Shows the game name. It uses the icon of the ResolveInfo that Util.findApp returns for
	 * GameCommunityMain's package name, or Const.IMG_GAME when that is null.
	 */
	private void initGameInfo() {
		TextView tvGameName = (TextView) findViewById(ResourcesUtil.getId("gcTvGameName"));
		tvGameName.setText(GameCommunityMain.getInstance().getAppName());

		List<ResolveInfo> apps = Util.getLocalApps(mActivity);
		ResolveInfo currentApp = Util.findApp(GameCommunityMain.getInstance().getPackageName(), apps);
		ImageView ivGame = (ImageView) findViewById(ResourcesUtil.getId("gcIvGameIcon"));
		if (currentApp != null) {
			ivGame.setImageDrawable(currentApp.activityInfo.loadIcon(mActivity.getPackageManager()));
		} else {
			ivGame.setImageResource(Const.IMG_GAME);
		}
	}

	/**
	 * Fetches the own achievements in one call. On failure only the header is restored, so the
	 * progress panel set by fetchData stays visible, because only showAchievementInfo hides it.
	 */
	private void getMyAchievements() {
		mIsFetchingMy = true;
		Achievement.getUserAchievements(null, new Achievement.ListCallback() {
			@Override
			public void onSuccess(List<Achievement> result) {
				mIsFetchingMy = false;
				// Each result object gets type 0 and is saved before the same objects are added to
				// mAchievementsMy.
				saveAchievements(result);
				mAchievementsMy.addAll(result);
				mAdapterMy.setShowHeader(true);
				mAdapterMy.notifyDataSetChanged();
				showAchievementInfo(result);
			}

			@Override
			public void onFailure(String error) {
				Util.showMessage(mActivity, error);
				mAdapterMy.setShowHeader(true);
				mAdapterMy.notifyDataChanged(true);
				mIsFetchingMy = false;
			}
		});
	}

	/**
	 * Used by both leaderboard tabs. isMyFriend chooses the friends query (true) or the
	 * all-players query (false) and picks the busy flag. adapter and items belong to the tab that
	 * asked, so results land in that tab even if the user has since switched tabs.
	 */
	private void getPlayerAchivements(int page, final boolean isMyFriend, final AchievementPlayerAdapter adapter, final List<User> items) {
		if (isMyFriend) {
			mIsFetchingFriend = true;
		} else {
			mIsFetchingPlayer = true;
		}
		Achievement.getPlayersLeaderboard(null, isMyFriend, page, PAGE_SIZE, new Achievement.GetPlayersCallback() {
			@Override
			public void onSuccess(List<User> result, int pageCount, int currentPage) {
				if (isMyFriend) {
					mIsFetchingFriend = false;
				} else {
					mIsFetchingPlayer = false;
				}
				// The page counters are shared by all tabs, so they are taken only when the
				// requesting tab is still visible. A late reply for a hidden tab leaves the
				// visible tab's paging unchanged.
				if (mTabIndex == (isMyFriend ? 1 : 2)) {
					mPageCount = pageCount;
					mCurrentPage = currentPage;
				}
				items.addAll(result);
				adapter.setShowHeader(true);
				// Example: page 2 of 3 keeps the next-page flag on, and page 3 of 3 turns it off.
				adapter.setHasNextPage(currentPage >= pageCount ? false : true);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error) {
				if (isMyFriend) {
					mIsFetchingFriend = false;
				} else {
					mIsFetchingPlayer = false;
				}
				Util.showMessage(mActivity, error);
				adapter.setShowHeader(true);
				adapter.notifyDataChanged(true);
			}
		});
	}

	/**
	 * Adds up gamer score over all achievements and over the unlocked ones. Example: 10 unlocked,
	 * 20 locked and 30 unlocked give 40 of 60 points and 2 of 3 gained. An empty list returns
	 * before the panels are swapped, so the progress panel stays shown.
	 */
	private void showAchievementInfo(List<Achievement> achievments) {
		if (achievments.size() == 0) {
			return;
		}

		int point = 0;
		int num = 0;
		int totalPoint = 0;
		for (Achievement achievement : achievments) {
			if (achievement.isUnlocked()) {
				point += achievement.getGamerScore();
				num++;
			}
			totalPoint += achievement.getGamerScore();
		}

		mLnlProgress.setVisibility(View.GONE);
		mLnlAchievementInfo.setVisibility(View.VISIBLE);

		// Each format string is filled with two values: earned then total points, and below it,
		// gained then total count.
		mTvAchievementPoint.setText(Util.format(mActivity.getString(ResourcesUtil.getString("gc_achievement_point")), "" + point, "" + totalPoint));
		mTvAchievementNum.setText(Util.format(mActivity.getString(ResourcesUtil.getString("gc_achievement_gained")), "" + num, "" + achievments.size()));
	}

	/**
	 * Runs one DBHelper save per achievement on the calling thread, after setting its type to 0.
	 */
	private void saveAchievements(List<Achievement> result) {
		for (Achievement achievement : result) {
			achievement.setType(0);
			DBHelper.getHelper(mActivity).saveAchievement(achievement);
		}
	}

	/**
	 * Binds the selected tab's list and adapter to the shared ListView. Achievement rows open that
	 * achievement's players, and user rows open that user's achievements. It then releases the
	 * other two adapters and reloads through refresh.
	 */
	private void initListView() {
		if (mTabIndex == 0) {
			mAdapterMy.setItems(mAchievementsMy);
			mLvAchievements.setAdapter(mAdapterMy);
			mLvAchievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					viewAchievementPlayers((Achievement) parent.getItemAtPosition(position));
				}
			});
			mAdapterFriend.release();
			mAdapterPlayer.release();
		} else if (mTabIndex == 1) {
			mAdapterFriend.setItems(mAchievementsFriend);
			mLvAchievements.setAdapter(mAdapterFriend);
			mLvAchievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					viewPlayersAchievements((User) parent.getItemAtPosition(position));
				}
			});
			mAdapterMy.release();
			mAdapterPlayer.release();
		} else if (mTabIndex == 2) {
			mAdapterPlayer.setItems(mAchievementsPlayer);
			mLvAchievements.setAdapter(mAdapterPlayer);
			mLvAchievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					viewPlayersAchievements((User) parent.getItemAtPosition(position));
				}
			});
			mAdapterFriend.release();
			mAdapterMy.release();
		}
		refresh();
	}

	/**
	 * A null item opens nothing.
	 */
	private void viewAchievementPlayers(Achievement achievement) {
		if (achievement != null) {
			Intent intent = new Intent(mActivity, AchievementPlayerActivity.class);
			intent.putExtra("achievementId", achievement.getAchievementId());
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Passes the user's id and name together with the game id that setActivity copied.
	 */
	private void viewPlayersAchievements(User player) {
		if (player != null) {
			Intent intent = new Intent(mActivity, AchievementOfUserActivity.class);
			intent.putExtra("userId", player.getUserId());
			intent.putExtra("userName", player.getName());
			intent.putExtra("gameId", mCurrentGameId);
			mActivity.startActivity(intent);
		}
	}

	/**
	 * Only the leaderboard adapters get the busy state. Clearing it forces a redraw so rows can be
	 * drawn in their non-busy form.
	 */
	private void updateAdapterState(boolean flag) {
		if (mTabIndex == 1) {
			mAdapterFriend.setBusy(flag);
			if (!flag) {
				mAdapterFriend.notifyDataSetChanged();
			}
		} else if (mTabIndex == 2) {
			mAdapterPlayer.setBusy(flag);
			if (!flag) {
				mAdapterPlayer.notifyDataSetChanged();
			}
		}
	}
}
