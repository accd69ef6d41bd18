/*
 * Shows one game's home page: a header with the game's details above a single ListView that
 * switches among four tabs (movements, score leaderboard, achievement players and topics). Each
 * tab has its own backing list, adapter and busy flag. Selecting a tab stores its index in
 * mTabIndex, gives the ListView that tab's adapter, releases the other three adapters and reloads
 * page 1 through refresh and fetchData. Scroll callbacks record the last visible row and call
 * getNextPage, which requests mCurrentPage + 1 only at the bottom of an idle tab. Fetch callbacks
 * append their page and update the shared paging counters only when their tab is still the
 * selected one.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.AchievementPlayerAdapter;
import cn.telvebex.gamecommunity.adapter.MovementListAdapter;
import cn.telvebex.gamecommunity.adapter.ScoreListAdapter;
import cn.telvebex.gamecommunity.adapter.TopicalListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.ScoreType;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.TabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏首页
 */
public class GameHomeActivity extends BaseActivity implements AbsListView.OnScrollListener {
    /**
     * Number of rows asked for in every page request, on all four tabs.
     */
    private static final int PAGE_SIZE = 8;

    /**
     * Index 0 to 3 picks movements, leaderboard, achievements or topics in every switch below.
     * initControl clicks this index, so after a landscape reset the same tab is selected again.
     */
    private int mTabIndex = 0;// 记录选择的tab

    private LinearLayout mLnlGameInfo;
    private LinearLayout mLnlProgress;
    private ImageView mIvGameIcon;
    private TextView mTvGameName;
    private TextView mTvGameUserNum;
    private TextView mTvGameFeints;

    // ListView Start
    private ListView mLvInfo;
    private String mGameId;
    private String mGameName;
    /**
     * Built once in onCreate from the game id with the total score type. Only the leaderboard
     * request uses it, so that request passes no separate game id.
     */
    private ScoreType mScoreType;
    private TabView mTabView;

    // 游戏动态数据与状态
    private MovementListAdapter mAdapterDynamic;
    /**
     * The same list object is handed to mAdapterDynamic by setItems. fetchData clears it before
     * page 1, and each successful page is appended to it. The other three lists follow the same
     * pattern with their own adapters.
     */
    private List<Movement> mMovements = new ArrayList<Movement>();

    // 游戏积分榜数据与状态
    private ScoreListAdapter mAdapterScore;
    private List<Score> mScores = new ArrayList<Score>();

    // 游戏成就列表数据与状态
    private AchievementPlayerAdapter mAdapterAchievementUser;
    private List<User> mAchievementUsers = new ArrayList<User>();

    // 游戏话题数据与状态
    private TopicalListAdapter mAdapterTopic;
    private List<Topical> mTopicals = new ArrayList<Topical>();

    /**
     * There is one busy flag per tab, so each tab blocks only its own duplicate requests. Every
     * success and failure callback clears its flag; if a callback never ran, that tab would stop
     * reloading and paging.
     */
    private boolean mIsFetchingDynamic = false;
    private boolean mIsFetchingScore = false;
    private boolean mIsFetchingAchievementPlayer = false;
    private boolean mIsFetchingTopic = false;

    // ListView End
    /**
     * 获取游戏动态
     */
    private void getGameMovements(int page) {
        // Set before the request goes out, so fetchData and getNextPage skip this tab until a
        // callback clears the flag.
        mIsFetchingDynamic = true;
        Movement.getGamerMovement(mGameId, page, PAGE_SIZE, new Movement.MovementListCallback() {

            @Override
            public void onFailure(String msg) {
                mIsFetchingDynamic = false;
                Util.showMessage(GameHomeActivity.this, msg);
                // Items already loaded stay in place. Only the header that fetchData hid is shown
                // again.
                mAdapterDynamic.setShowHeader(true);
                mAdapterDynamic.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List<Movement> resources, int pageCount, int currentPage) {
                // mPageCount and mCurrentPage are shared by all tabs. Only the visible tab's reply
                // writes them, so getNextPage reads the paging state of the tab on screen.
                if (mTabIndex == 0) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mIsFetchingDynamic = false;
                // Appends rather than replaces. fetchData empties the list before page 1, so later
                // pages pile up under the earlier ones.
                mMovements.addAll(resources);
                mAdapterDynamic.setShowHeader(true);
                // Example: currentPage 2 of pageCount 3 gives true. On page 3 of 3 it gives false,
                // so the adapter is told that no further page exists.
                mAdapterDynamic.setHasNextPage((currentPage < pageCount));
                mAdapterDynamic.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取游戏积分榜
     */
    private void getGameScores(int page) {
        mIsFetchingScore = true;
        // The score type, built from the game id, selects the leaderboard, so mGameId is not
        // passed here.
        Score.getScores(mScoreType, page, PAGE_SIZE, new Score.GetScoresCallback() {

            @Override
            public void onFailure(String msg) {
                Util.showMessage(GameHomeActivity.this, msg);
                mAdapterScore.setShowHeader(true);
                mAdapterScore.notifyDataChanged(true);
                mIsFetchingScore = false;
            }

            @Override
            public void onSuccess(Score myScore, List<Score> scores, int pageCount, int currentPage) {
                mIsFetchingScore = false;
                if (mTabIndex == 1) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                // The player's own score is added only on the first page, flagged and placed above
                // the ranked rows, so it is shown once. Example: a page of 8 scores plus myScore
                // becomes 9 rows, with myScore first. A null myScore leaves the page as it is.
                if (currentPage == 1) {
                    if (myScore != null) {
                        myScore.isMyScore = true;
                        scores.add(0, myScore);
                    }
                }
                mScores.addAll(scores);
                mAdapterScore.setShowHeader(true);
                // Same test as currentPage < pageCount in the other callbacks. For example, page 3
                // of 3 gives false.
                mAdapterScore.setHasNextPage(!(currentPage >= pageCount));
                mAdapterScore.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取游戏话题
     */
    private void getGameTopicals(int page) {
        mIsFetchingTopic = true;
        Topical.getAllTopicals(mGameId, page, PAGE_SIZE, new Topical.GetTopicalCallback() {
            @Override
            public void onFailure(String msg) {
                mIsFetchingTopic = false;
                Util.showMessage(GameHomeActivity.this, msg);
                mAdapterTopic.setShowHeader(true);
                mAdapterTopic.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List<Topical> topicals, int pageCount, int currentPage, long totalRows) {
                if (mTabIndex == 3) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                // Unlike the paging counters, the total row count is written whichever tab is
                // selected.
                mTotalRows = totalRows;
                mIsFetchingTopic = false;
                mTopicals.addAll(topicals);
                mAdapterTopic.setShowHeader(true);
                mAdapterTopic.setHasNextPage((currentPage < pageCount));
                mAdapterTopic.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取游戏成就列表
     */
    private void getPlayerAchivements(int page) {
        mIsFetchingAchievementPlayer = true;
        Achievement.getPlayersLeaderboard(mGameId, false, page, PAGE_SIZE, new Achievement.GetPlayersCallback() {
            @Override
            public void onSuccess(List<User> gamers, int pageCount, int currentPage) {
                mIsFetchingAchievementPlayer = false;
                if (mTabIndex == 2) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mAchievementUsers.addAll(gamers);
                mAdapterAchievementUser.setShowHeader(true);
                mAdapterAchievementUser.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mIsFetchingAchievementPlayer = false;
                Util.showMessage(GameHomeActivity.this, msg);
                mAdapterAchievementUser.setShowHeader(true);
                mAdapterAchievementUser.notifyDataChanged(true);
            }
        });
    }

    /**
     * 初始化组件
     */
    private void initControl() {
        mLnlGameInfo = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlGameInfo"));
        mLnlProgress = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlProgress"));
        mIvGameIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvGameIcon"));
        // Default image shown until refreshGameInfo loads the game's own icon into this view.
        mIvGameIcon.setBackgroundResource(Const.IMG_GAME);
        mTvGameName = (TextView) findViewById(ResourcesUtil.getId("gcTvGameName"));
        mTvGameUserNum = (TextView) findViewById(ResourcesUtil.getId("gcTvUserNum"));
        mTvGameFeints = (TextView) findViewById(ResourcesUtil.getId("gcTvAchievementNum"));
        // The name from the intent shows at once. showGameInfo later overwrites it with the name
        // from the server.
        mTvGameName.setText(mGameName);

        mLvInfo = (ListView) findViewById(ResourcesUtil.getId("gcLvInfo"));
        // The activity itself receives scroll events. They drive both the busy state of the
        // adapters and the next-page requests.
        mLvInfo.setOnScrollListener(this);
        mLvInfo.setOnItemClickListener(null);
        mLvInfo.setOnItemLongClickListener(null);
        mAdapterDynamic = new MovementListAdapter(this);
        mAdapterScore = new ScoreListAdapter(this);
        mAdapterAchievementUser = new AchievementPlayerAdapter(this);
        mAdapterTopic = new TopicalListAdapter(this);
        mTabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
        // Label order fixes the tab indexes: position 0 to 3 here matches the index given to
        // setListener and stored in mTabIndex.
        mTabView.initView(new int[] { ResourcesUtil.getString("gc_game_tab_dynamic"),// 游戏动态
                ResourcesUtil.getString("gc_game_tab_leaderboard"),// 游戏积分榜
                ResourcesUtil.getString("gc_game_tab_achievement"),// 游戏成就
                ResourcesUtil.getString("gc_game_tab_topic") });// 游戏话题
        // Each tab listener only records its index and rebuilds the list. Clicking the tab already
        // selected also reloads its page 1, unless that tab's request is still running.
        mTabView.setListener(0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabIndex = 0;
                initListView();
            }
        });
        mTabView.setListener(1, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabIndex = 1;
                initListView();
            }
        });
        mTabView.setListener(2, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabIndex = 2;
                initListView();
            }
        });
        mTabView.setListener(3, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mTabIndex = 3;
                initListView();
            }
        });
        // Selects the stored tab, which is 0 on first creation.
        mTabView.click(mTabIndex);
    }

    /**
     * 游戏首页可以切换到ListView的4个页面，该方法主要用于ListView和各个ListView的Adapter初始化，并触发加载数据。
     */
    private void initListView() {
        // Each case binds the tab's list to its adapter and installs that adapter, then releases
        // the other three. Only the achievement and topic tabs get a row click handler; the other
        // tabs clear it, so rows that have nothing to open do nothing when tapped.
        switch (mTabIndex) {
        case 0:// 游戏动态
            mAdapterDynamic.setItems(mMovements);
            mLvInfo.setAdapter(mAdapterDynamic);
            mLvInfo.setOnItemClickListener(null);
            mAdapterAchievementUser.release();
            mAdapterScore.release();
            mAdapterTopic.release();
            break;
        case 1:// 游戏积分榜
            mAdapterScore.setItems(mScores);
            mLvInfo.setAdapter(mAdapterScore);
            mLvInfo.setOnItemClickListener(null);
            mAdapterAchievementUser.release();
            mAdapterDynamic.release();
            mAdapterTopic.release();
            break;
        case 2:// 游戏成就
            mAdapterAchievementUser.setItems(mAchievementUsers);
            mLvInfo.setAdapter(mAdapterAchievementUser);
            mLvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Rows whose item is null are ignored instead of opening a screen.
                    User user = (User) parent.getItemAtPosition(position);
                    if (user != null) {
                        Intent intent = new Intent(GameHomeActivity.this, AchievementOfUserActivity.class);
                        // Passes the user's id and name together with this game's id, so the next
                        // screen is tied to this player in this game.
                        intent.putExtra("userId", user.getUserId());
                        intent.putExtra("userName", user.getName());
                        intent.putExtra("gameId", mGameId);
                        startActivity(intent);
                    }
                }
            });
            mAdapterScore.release();
            mAdapterDynamic.release();
            mAdapterTopic.release();
            break;
        case 3:// 游戏话题
            mAdapterTopic.setItems(mTopicals);
            mLvInfo.setAdapter(mAdapterTopic);
            mLvInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the topic's id, text, author, reply count and creation date, so the
                    // reply screen can show the topic itself along with its replies.
                    Topical topical = (Topical) parent.getItemAtPosition(position);
                    if (topical != null) {
                        Intent intent = new Intent(GameHomeActivity.this, TopicalReplyListActivity.class);
                        intent.putExtra("topicalId", topical.getTopicalId());
                        intent.putExtra("content", topical.getContent());
                        intent.putExtra("name", topical.getName());
                        intent.putExtra("userId", topical.getUserId());
                        intent.putExtra("responseNum", topical.getResponseNum());
                        intent.putExtra("createDate", topical.getCreateDate());
                        startActivity(intent);
                    }
                }
            });
            mAdapterAchievementUser.release();
            mAdapterDynamic.release();
            mAdapterScore.release();
            break;

        default:
            break;
        }
        // Every tab switch reloads page 1 instead of reusing earlier pages. fetchData does nothing
        // if that tab's request is still running.
        refresh();
    }

    /**
     * 刷新显示游戏信息
     */
    private void refreshGameInfo() {
        // The locally stored game is read first, so a saved icon appears before the network reply
        // arrives.
        DBHelper dbHelper = DBHelper.getHelper(this);
        final Game game = dbHelper.getGameById(mGameId);
        if (game != null) {
            // 加载本地存储的游戏图标
            Game.getGameIcon(this, game, mIvGameIcon);
        }

        // The info block stays hidden and the progress view stays visible until showGameInfo swaps
        // them on success.
        mLnlGameInfo.setVisibility(View.GONE);
        mLnlProgress.setVisibility(View.VISIBLE);
        Game.getGameInfo(mGameId, new Game.LoadCallback() {
            @Override
            public void onSuccess(Game result) {
                if (result == null) {
                    Util.showMessage(GameHomeActivity.this, ResourcesUtil.getString("gc_game_no_detail_info"));
                    // This page needs the game's details, so a null result closes it, just as
                    // onFailure does.
                    GameHomeActivity.this.finish();
                } else {
                    // 更新到本地
                    DBHelper dbHelper = DBHelper.getHelper(GameHomeActivity.this);
                    // The fresh details replace the stored copy. `game` is still the local row
                    // read before the request, so the icon is fetched from the network only when
                    // no local row existed or that row had no stored icon.
                    dbHelper.saveGame(result);
                    showGameInfo(result);
                    if (game == null || game.getGameIconBlob() == null) {
                        // 加载从网络获取的游戏图标
                        Game.getGameIcon(GameHomeActivity.this, result, mIvGameIcon);
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                Util.showMessage(GameHomeActivity.this, ResourcesUtil.getString("gc_game_no_detail_info"));
                GameHomeActivity.this.finish();
            }
        });
    }

    /**
     * 显示信息
     */
    private void showGameInfo(Game game) {
        if (game != null) {
            mLnlProgress.setVisibility(View.GONE);
            mLnlGameInfo.setVisibility(View.VISIBLE);
            mTvGameName.setText(game.getGameName());
            // Fills the resource format strings with the game's player count and, on the next
            // line, its achievement count.
            mTvGameUserNum.setText(String.format(getString(ResourcesUtil.getString("gc_game_user_num")),
                    game.getUserNum()));
            mTvGameFeints.setText(String.format(getString(ResourcesUtil.getString("gc_game_achievement_num")),
                    game.getAchievementNum()));
        }
    }

    /**
     * 更新Adapter是否允许执行异步图片加载
     */
    private void updateAdapterState(boolean isBusy) {
        // While the list is being dragged or flung, the selected tab's adapter is marked busy (no
        // async image loading, per the doc above). When scrolling stops, the flag is cleared and
        // the list is redrawn, so rows bound during the scroll can load their images.
        switch (mTabIndex) {
        case 0:
            mAdapterDynamic.setBusy(isBusy);
            if (!isBusy)
                mAdapterDynamic.notifyDataSetChanged();
            break;
        case 1:
            mAdapterScore.setBusy(isBusy);
            if (!isBusy)
                mAdapterScore.notifyDataSetChanged();
            break;
        case 2:
            mAdapterAchievementUser.setBusy(isBusy);
            if (!isBusy)
                mAdapterAchievementUser.notifyDataSetChanged();
            break;
        case 3:
            mAdapterTopic.setBusy(isBusy);
            if (!isBusy)
                mAdapterTopic.notifyDataSetChanged();
            break;

        default:
            break;
        }
    }

    /**
     * Restarts the selected tab: clears its list, hides the header, redraws the empty list and
     * requests page 1. While that tab is already fetching, nothing happens and its current items
     * stay.
     */
    public void fetchData() {
        switch (mTabIndex) {
        case 0:
            if (!mIsFetchingDynamic) {
                mMovements.clear();
                mAdapterDynamic.setShowHeader(false);
                mAdapterDynamic.notifyDataSetChanged();
                getGameMovements(1);
            }
            break;
        case 1:
            if (!mIsFetchingScore) {
                mScores.clear();
                mAdapterScore.setShowHeader(false);
                mAdapterScore.notifyDataSetChanged();
                getGameScores(1);
            }
            break;
        case 2:
            if (!mIsFetchingAchievementPlayer) {
                mAchievementUsers.clear();
                mAdapterAchievementUser.setShowHeader(false);
                mAdapterAchievementUser.notifyDataSetChanged();
                getPlayerAchivements(1);
            }
            break;
        case 3:
            if (!mIsFetchingTopic) {
                mTopicals.clear();
                mAdapterTopic.setShowHeader(false);
                mAdapterTopic.notifyDataSetChanged();
                getGameTopicals(1);
            }
            break;
        default:
            break;
        }
    }

    /**
     * A next page is requested only when all of these hold: the shared counters show more pages,
     * the tab is idle, its list is not empty, and mPosition is the adapter's last index. Example:
     * with adapter count 8, mPosition 7 requests mCurrentPage + 1, while 6 does nothing. A value
     * of -1 means no position has been recorded.
     */
    public void getNextPage() {
        if (mCurrentPage < mPageCount) {
            switch (mTabIndex) {
            case 0:
                if (!mIsFetchingDynamic && mAdapterDynamic != null && mPosition != -1
                        && mPosition == (mAdapterDynamic.getCount() - 1) && mMovements.size() > 0) {
                    getGameMovements(mCurrentPage + 1);
                }
                break;
            case 1:
                if (!mIsFetchingScore && mAdapterScore != null && mPosition != -1
                        && mPosition == (mAdapterScore.getCount() - 1) && mScores.size() > 0) {
                    getGameScores(mCurrentPage + 1);
                }
                break;
            case 2:
                if (!mIsFetchingAchievementPlayer && mAdapterAchievementUser != null && mPosition != -1
                        && mPosition == (mAdapterAchievementUser.getCount() - 1) && mAchievementUsers.size() > 0) {
                    getPlayerAchivements(mCurrentPage + 1);
                }
                break;
            case 3:
                if (!mIsFetchingTopic && mAdapterTopic != null && mPosition != -1
                        && mPosition == (mAdapterTopic.getCount() - 1) && mTopicals.size() > 0) {
                    getGameTopicals(mCurrentPage + 1);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; Android throws if it comes
        // later.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayout("gc_activity_game_home"));
        if (getIntent() != null) {
            mGameId = getIntent().getStringExtra("gameId");
            mGameName = getIntent().getStringExtra("gameName");
            mScoreType = new ScoreType(mGameId, "0", 0, ScoreType.TOTAL);
        }
        initTitle(getString(ResourcesUtil.getString("gc_game_title_home")));
        // initControl runs first because refreshGameInfo writes to the views it looks up.
        initControl();
        refreshGameInfo();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Handles the case where every row fits on screen: the list cannot scroll, so no idle
        // state may ever arrive. Example: 5 visible of 5 total runs the paging check; a list of a
        // single row does not.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

            updateAdapterState(false);
            // Once scrolling stops, the last visible row is recorded and getNextPage checks
            // whether it is the final row.
            mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            updateAdapterState(true);
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            updateAdapterState(true);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // The tab views are cleared before initControl builds them again for the new layout.
        // initControl also creates new adapters bound to the same lists, then reloads the stored
        // tab.
        mTabView.removeViews();
        initControl();
        refreshGameInfo();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    public void refresh() {
        fetchData();
    }

    @Override
    public void release() {
        // Empties all four tab lists and releases all four adapters, whichever tab is showing.
        mAchievementUsers.clear();
        mMovements.clear();
        mScores.clear();
        mTopicals.clear();
        mAdapterAchievementUser.release();
        mAdapterDynamic.release();
        mAdapterScore.release();
        mAdapterTopic.release();
    }
}
