/*
 * Hosts a three-tab challenge lobby (dynamic feed, arenas, results) that shares one ListView,
 * swapping in the selected tab's adapter and click behaviour whenever a tab is chosen. Each tab
 * owns its own list and in-flight flag. fetchData clears the selected tab's list and loads page 1,
 * while the scroll callbacks call getNextPage to append further pages once the last row is
 * visible. initView must run first, because it binds the widgets and builds the adapters every
 * other method uses; it then selects the first tab and starts the user-record and game-level
 * loads.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.ChallengeCreateArenaActivity;
import cn.telvebex.gamecommunity.activity.ChallengeSituationActivity;
import cn.telvebex.gamecommunity.adapter.ChallengeArenaAdapter;
import cn.telvebex.gamecommunity.adapter.ChallengeDynamicAdapter;
import cn.telvebex.gamecommunity.adapter.ChallengeResultAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.GameLevel;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 对战大厅页面
 * 
 */
public class ChallengeView extends BaseView implements AbsListView.OnScrollListener{

	/**
	 * Every widget and adapter below is assigned in initView, so the methods of this class assume
	 * it has already run.
	 */
	private TextView mTvHonour;
	private TextView mTvResult;
	private ProgressBar mPbGettingUserChallenge;
	private ListView mLvChallenges;
	private ChallengeDynamicAdapter mAdapterChallengeDynamic;
	private ChallengeArenaAdapter mAdapterChallengeArena;
	private ChallengeResultAdapter mAdapterChallengeResult;
	private Button mBtnCreate;

	/**
	 * Selected tab: 0 is the dynamic feed, 1 the arenas, 2 the results; any other value makes the
	 * tab branches below do nothing.
	 */
	private int mTabIndex = 0;
	/**
	 * Rows requested per page by each list call.
	 */
	private static final int PAGE_SIZE = 8;
	/**
	 * Passed as-is to the arena and result list calls; the dynamic feed call does not take it.
	 */
	private static final int VERSION = 2;

	public ChallengeView(Context context) {
		super(context);
	}

	public ChallengeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * One backing list per tab, handed to its adapter through setItems in initListView; pages are
	 * appended here and the adapter is then notified.
	 */
	private List<Challenge> mChallengesDynamic = new ArrayList<Challenge>();
	private List<Challenge> mChallengesArena = new ArrayList<Challenge>();
	private List<Challenge> mChallengesResult = new ArrayList<Challenge>();
	/**
	 * Guards against overlapping requests per tab; set before each request and cleared in both
	 * callbacks, so a failed request does not block later loads.
	 */
	private boolean mIsFetchingChallengeDynamic = false;
	private boolean mIsFetchingChallengeArena = false;
	private boolean mIsFetchingChallengeResult = false;
	private boolean mIsFetchingChallengeUser = false;
	
	/**
	 * Requests one page of the dynamic feed and appends it on success; page 1 is only requested
	 * after fetchData has cleared the list, so pages build up in order.
	 */
	private void getChallengeDynamicList(int page) {
		mIsFetchingChallengeDynamic = true;
		Challenge.getChallengeDynamic(page, PAGE_SIZE, new Challenge.ListCallback() {

            @Override
            public void onSuccess(List<Challenge> challenges, int pageCount, int currentPage) {
            	// mPageCount and mCurrentPage are shared by all three tabs, so they are set only
            	// while this tab is the visible one.
            	if (mTabIndex == 0) {
            		mPageCount = pageCount;
					mCurrentPage = currentPage;
            	}
				mIsFetchingChallengeDynamic = false;
				// Appends rather than replaces, so the list grows page by page; with pageCount 3
				// and currentPage 2, hasNextPage stays true and the next scroll to the bottom asks
				// for page 3.
				mChallengesDynamic.addAll(challenges);
				mAdapterChallengeDynamic.setShowHeader(true);
				mAdapterChallengeDynamic.setHasNextPage(currentPage < pageCount);
				mAdapterChallengeDynamic.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                Util.showMessage(mActivity, error);
                // On failure the list keeps what it had, the header is shown again and the flag is
                // cleared so a later scroll or refresh can retry.
                mAdapterChallengeDynamic.setShowHeader(true);
				mAdapterChallengeDynamic.notifyDataChanged(true);
				mIsFetchingChallengeDynamic = false;
            }

        });
	}
	
	/**
	 * Same flow as the dynamic feed, but for arenas, with VERSION passed as well; paging state is
	 * taken only while tab 1 is shown.
	 */
	private void getChallengeArenaList(int page) {
		mIsFetchingChallengeArena = true;
		Challenge.getArenaList(page, PAGE_SIZE, VERSION, new Challenge.ListCallback() {

            @Override
            public void onSuccess(List<Challenge> challenges, int pageCount, int currentPage) {
            	if (mTabIndex == 1) {
            		mPageCount = pageCount;
    				mCurrentPage = currentPage;
            	}
    			mIsFetchingChallengeArena = false;
            	mChallengesArena.addAll(challenges);
            	mAdapterChallengeArena.setShowHeader(true);
                mAdapterChallengeArena.setHasNextPage(currentPage < pageCount);
                mAdapterChallengeArena.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
            	Util.showMessage(mActivity, error);
            	mAdapterChallengeArena.setShowHeader(true);
            	mAdapterChallengeArena.notifyDataChanged(true);
            	mIsFetchingChallengeArena = false;
            }

        });
	}
	
	/**
	 * Same flow again for the result tab, taking paging state only while tab 2 is shown.
	 */
	private void getChallengeResultList(int page) {
		mIsFetchingChallengeResult = true;
		Challenge.getResultList(page, PAGE_SIZE, VERSION, new Challenge.ListCallback() {

            @Override
            public void onSuccess(List<Challenge> challenges, int pageCount, int currentPage) {
            	if (mTabIndex == 2) {
            		mPageCount = pageCount;
					mCurrentPage = currentPage;
            	}
				mIsFetchingChallengeResult = false;
				mChallengesResult.addAll(challenges);
				mAdapterChallengeResult.setShowHeader(true);
				mAdapterChallengeResult.setHasNextPage(currentPage < pageCount);
				mAdapterChallengeResult.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String error) {
                Util.showMessage(mActivity, error);
                mAdapterChallengeResult.setShowHeader(true);
				mAdapterChallengeResult.notifyDataChanged(true);
				mIsFetchingChallengeResult = false;
            }

        });
	}
	
	/**
	 * Fills the local category table with game levels, but only when no categories are stored
	 * under parent "-2" for the current game; otherwise nothing is requested.
	 */
	private void getGameCross() {
		DBHelper helper = DBHelper.getHelper(mContext);
        List<Category> categories = helper.getGameCrossCategories("-2", mCurrentGameId);
        if (categories == null || categories.isEmpty()) {
            GameLevel.getGameLevels(null, new GameLevel.GameLevelCallback() {

                @Override
                public void onSuccess(List<GameLevel> list) {
                    DBHelper helper = DBHelper.getHelper(mContext);
                    // Removes earlier GameCross categories before a fresh set is inserted under
                    // the database lock.
                    helper.deleteCategories("GameCross", true);
                    helper.lockDatabase();
                    int index = 0;
                    // A group row with id "-2" and parent "0" is inserted first; each level then
                    // becomes a child with parent "-2", which is what the lookup at the top of
                    // this method matches on.
                    Category category = new Category();
                    category.setCategoryId("-2");
                    category.setParentId("0");
                    category.setKey("GameCross");
                    category.setName("GameCross");
                    long groupId = helper.insertCategory(category);
                    category.setId(groupId);
                    for (GameLevel level : list) {
                        index++;
                        category = new Category();
                        // Child ids count down from -3: the first level gets -1 - 2 = -3 and the
                        // second gets -4, so they never equal the group id -2.
                        category.setCategoryId(String.valueOf(-index - 2));
                        category.setKey(level.getLeaderboardId());
                        category.setName(level.getTitle());
                        category.setParentId("-2");
                        category.setDescription(mCurrentGameId);
                        long id = helper.insertCategory(category);
                        category.setId(id);
                    }
                    helper.unlockDatabase();
                }

                @Override
                public void onFailure(final String error) {
                    // The server's error text is not shown here; a fixed string resource is used
                    // instead.
                    Util.showMessage(mContext, ResourcesUtil.getString("gc_challenge_no_game_cross"));
                }
            });
        }
	}
	
	/**
	 * Loads the player's win/loss record and honour points for the header; the flag drops repeat
	 * calls while one is pending, and the progress bar replaces the record text until a callback
	 * arrives.
	 */
	private void getUserChallenge() {
		if (!mIsFetchingChallengeUser) {
			mIsFetchingChallengeUser = true;
			showProgress(true);
			
			Challenge.getUserChallenge(new Challenge.UserChallengeCallback() {

                @Override
                public void onSuccess(Challenge challenge) {
                	mIsFetchingChallengeUser = false;
                	showUserChallenge(challenge);
                	showProgress(false);
                }

                @Override
                public void onFailure(String error) {
                	Util.showMessage(mActivity, error);
                	// On failure the header is still filled in, using the zero defaults.
                	showUserChallenge(null);
                	showProgress(false);
                	mIsFetchingChallengeUser = false;
                }
            });
		}
	}
	
	/**
	 * Binds the selected tab's adapter and click handling to the shared ListView, then reloads
	 * that tab from page 1 through refresh; the dynamic feed clears the item listener, so its rows
	 * do nothing when tapped.
	 */
	private void initListView(){
		if (mTabIndex == 0) {
			mAdapterChallengeDynamic.setItems(mChallengesDynamic);
			mLvChallenges.setAdapter(mAdapterChallengeDynamic);
			mLvChallenges.setOnItemClickListener(null);
		} else if (mTabIndex == 1) {
			mAdapterChallengeArena.setItems(mChallengesArena);
			mLvChallenges.setAdapter(mAdapterChallengeArena);
			mLvChallenges.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                	// The null check skips rows for which the adapter returns no item.
                	Challenge challenge = (Challenge) adapter.getItemAtPosition(position);
        			if (challenge != null) {
        				ChallengeDetailsView challengeDetails = ChallengeDetailsView.getInstance(mActivity);
        				// The details dialog receives the whole arena list, its adapter and the
        				// tapped position, not just the one challenge.
        				challengeDetails.initView(mActivity, position, mChallengesArena, mAdapterChallengeArena);
        				challengeDetails.showAsDialog(mActivity);
        			}	
                }
            });
		} else if (mTabIndex == 2) {
			mAdapterChallengeResult.setItems(mChallengesResult);
			mLvChallenges.setAdapter(mAdapterChallengeResult);
			mLvChallenges.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                	Challenge challenge = (Challenge) adapter.getItemAtPosition(position);
        			// Result rows whose challenge type is 0 are ignored; others open the situation
        			// screen with their type and id.
        			if (challenge != null && challenge.getChallengeType() != 0) {
        				Intent intent = new Intent(mContext, ChallengeSituationActivity.class);
        				intent.putExtra("challengeType", challenge.getChallengeType());
        				intent.putExtra("challengeId", challenge.getChallengeId());
        				mActivity.startActivity(intent);
        			}	
                }
            });
		}
		refresh();
	}
	
	/**
	 * Swaps the progress bar and the record text so that only one of them is visible at a time.
	 */
	private void showProgress(boolean isProgress) {
		if (isProgress) {
			mPbGettingUserChallenge.setVisibility(View.VISIBLE);
			mTvResult.setVisibility(View.GONE);
		} else {
			mPbGettingUserChallenge.setVisibility(View.GONE);
			mTvResult.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Joins three format strings end to end and fills them in order with wins, losses and win
	 * rate, then formats honour separately; a null challenge shows 0, 0, 0% and 0 honour.
	 */
	private void showUserChallenge(Challenge challenge) {
		String hornor = "0";
		String victoryTime = "0";
		String failureTime = "0";
		String victoryRate = "0%";
		if (challenge != null) {
			victoryTime = String.valueOf(challenge.getWinCount());
			failureTime = String.valueOf(challenge.getLossCount());
			victoryRate = String.valueOf(challenge.getWinRate());
			hornor = String.valueOf(challenge.getHonorPoints());
		}
		String typeText = mActivity.getString(ResourcesUtil.getString("gc_challenge_times_win"))
				+ mActivity.getString(ResourcesUtil.getString("gc_challenge_times_fail")) 
				+ mActivity.getString(ResourcesUtil.getString("gc_challenge_percent_win"));
		mTvResult.setText(String.format(typeText, victoryTime, failureTime, victoryRate));
		mTvHonour.setText(String.format(mActivity.getString(ResourcesUtil.getString("gc_challenge_honour")), hornor));
	}
	
	/**
	 * Restarts the selected tab from page 1: the list is cleared and the header hidden before the
	 * request, and the whole step is skipped if that tab already has a request running; the arena
	 * tab also reloads the user record.
	 */
	@Override
	public void fetchData() {
		if (mTabIndex == 0) {
			if (!mIsFetchingChallengeDynamic) {
				mChallengesDynamic.clear();
	        	mAdapterChallengeDynamic.setShowHeader(false);
	        	mAdapterChallengeDynamic.notifyDataSetChanged();
	        	getChallengeDynamicList(1);
			}
		} else if (mTabIndex == 1) {
			getUserChallenge();
			if (!mIsFetchingChallengeArena) {
				mChallengesArena.clear();
				mAdapterChallengeArena.setShowHeader(false);
				mAdapterChallengeArena.notifyDataSetChanged();
				getChallengeArenaList(1);
			}
		} else if (mTabIndex == 2) {
			if (!mIsFetchingChallengeResult) {
				mChallengesResult.clear();
				mAdapterChallengeResult.setShowHeader(false);
				mAdapterChallengeResult.notifyDataSetChanged();
				getChallengeResultList(1);
			}
		}
	}
	
	/**
	 * Requests the next page only when more pages remain, the selected tab has no request running,
	 * its list is not empty and mPosition is the adapter's last row; for example, if the adapter
	 * reports 9 rows, mPosition must be 8.
	 */
	@Override
	public void getNextPage() {
		if (mCurrentPage < mPageCount) {
			if (mTabIndex == 0) { 
				if (!mIsFetchingChallengeDynamic
						&& mAdapterChallengeDynamic != null
						&& mPosition != -1
						&& mPosition == mAdapterChallengeDynamic.getCount() - 1
						&& mChallengesDynamic.size() > 0) {
					getChallengeDynamicList(mCurrentPage + 1);
				}	
			} else if (mTabIndex == 1) {
				if (!mIsFetchingChallengeArena
						&& mAdapterChallengeArena != null 
						&& mPosition != -1
						&& mPosition == mAdapterChallengeArena.getCount() - 1
						&& mChallengesArena.size() > 0) {
					getChallengeArenaList(mCurrentPage + 1);
				}	
			} else if (mTabIndex == 2) {
				if (!mIsFetchingChallengeResult
						&& mAdapterChallengeResult != null 
						&& mPosition != -1
						&& mPosition == mAdapterChallengeResult.getCount() - 1
						&& mChallengesResult.size() > 0) {
					getChallengeResultList(mCurrentPage + 1);
				}
			}
		}
	}
	
	/**
	 * Looks up every widget, builds the three adapters and registers this view as the list's
	 * scroll listener, so it must run before any other method here.
	 */
	public void initView() {
		//游戏名
        TextView title = (TextView)findViewById(ResourcesUtil.getId("gcTvTitle"));
        title.setText(GameCommunityMain.getInstance().getAppName());
        
		//获取游戏图标
        List<ResolveInfo> apps = Util.getLocalApps(mActivity);
        String packageName = GameCommunityMain.getInstance().getPackageName();
        ResolveInfo app = Util.findApp(packageName, apps);
        ImageView image = ((ImageView) findViewById(ResourcesUtil.getId("gcIvGameIcon")));
        // Uses the installed app's launcher icon when it is found among the local apps, otherwise
        // a bundled default image.
        if(app != null) {
        	image.setImageDrawable(app.activityInfo.loadIcon(mActivity.getPackageManager()));
        } else {
        	image.setImageResource(Const.IMG_GAME);
        }
        
        mTvHonour = (TextView) findViewById(ResourcesUtil.getId("gcTvHornor"));
		mTvResult = (TextView) findViewById(ResourcesUtil.getId("gcTvResult"));
		mPbGettingUserChallenge = (ProgressBar) findViewById(ResourcesUtil.getId("gcPbWin"));
		mLvChallenges = (ListView) findViewById(ResourcesUtil.getId("gcTvChallenges"));
		mLvChallenges.setOnScrollListener(this);
		mAdapterChallengeDynamic = new ChallengeDynamicAdapter(mActivity);
		mAdapterChallengeArena = new ChallengeArenaAdapter(mActivity);
		mAdapterChallengeResult = new ChallengeResultAdapter(mActivity);
		mBtnCreate = (Button) findViewById(ResourcesUtil.getId("gcBtnChallenge"));
		mBtnCreate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, ChallengeCreateArenaActivity.class);
				mActivity.startActivity(intent);
			}
		});
		
		// Each tab listener sets mTabIndex and rebinds the list, which also starts a fresh page-1
		// load of that tab.
		TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
		tabView.initView(new int[] { ResourcesUtil.getString("gc_challenge_dynamic"),
				ResourcesUtil.getString("gc_challenge_arena"), ResourcesUtil.getString("gc_challenge_result") });
		tabView.setListener(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabIndex = 0;
				initListView();
			}
		});
		tabView.setListener(1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabIndex = 1;
				initListView();
			}
		});
		tabView.setListener(2, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabIndex = 2;
				initListView();
			}
		});
		tabView.click(0);

		// Both loads run regardless of the selected tab; fetchData calls getUserChallenge again on
		// the arena tab, and its flag keeps the two calls from overlapping.
		getGameCross();
		getUserChallenge();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Covers lists short enough to fit on screen, where no scroll ever ends: when every item
		// is visible and there are at least two, the last visible position is checked for a next
		// page at once.
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
			// After each scroll comes to rest, the last visible position is recorded and
			// getNextPage decides whether it is the final row.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mPosition = view.getLastVisiblePosition();
				getNextPage();
				break;
		}
	}

	@Override
	public void refresh() {
		// A refresh is a full reload of the selected tab from page 1.
		fetchData();
	}
	
	@Override
	public void release() {
		// Empties all three backing lists, then releases each adapter.
		mChallengesArena.clear();
		mChallengesDynamic.clear();
		mChallengesResult.clear();
		mAdapterChallengeArena.release();
		mAdapterChallengeDynamic.release();
		mAdapterChallengeResult.release();
	}

}
