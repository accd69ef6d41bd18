/*
 * Shows another user's profile page: header details read from the local database, an add-friend
 * button, and one list view whose content switches among four tabs (movements, games, friends and
 * medals). Choosing a tab binds that tab's list to its adapter, releases the other three adapters
 * and reloads the tab from page one through a callback-based request. Scroll events store the last
 * visible position and call getNextPage, which appends further pages on the movement and friend
 * tabs. Per-tab fetching flags and the shared current-page and page-count fields keep requests
 * from overlapping, and a callback writes those shared counters only while its own tab is shown.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.GameOfUserAdapter;
import cn.telvebex.gamecommunity.adapter.MedalListAdapter;
import cn.telvebex.gamecommunity.adapter.MovementListAdapter;
import cn.telvebex.gamecommunity.adapter.UserListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.Movement;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.TabView;

import java.util.ArrayList;
import java.util.List;

public class UserHomeActivity extends BaseActivity implements AbsListView.OnScrollListener {

    private ImageView mIvUserIcon;
    private TextView mTvUserName;
    private TextView mTvUserRegion;
    private TextView mTvUserTitle;
    private TextView mTvUserLevel;
    private Button mBtnAddFriend;

    private ListView mLvInfo;
    /**
     * Read from the "userId" intent extra; keys the local database lookup, every server request
     * and the add-friend call.
     */
    private String mUserId;
    /**
     * Read from the "userName" intent extra and shown both in the title and in the name field, in
     * place of the name stored in the database.
     */
    private String mUserName;
    /** 当前选中的选项卡 **/
    private int mTabIndex = 0;

    /**
     * Rows requested per page by the movement and friend requests; the game and medal requests
     * take no page size.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Each list backs one tab: the tab's click handler passes it to its adapter, and that tab's
     * fetch callbacks fill it.
     */
    private List<Movement> mMovements = new ArrayList<Movement>();
    private List<UserGame> mGames = new ArrayList<UserGame>();
    private List<User> mFriends = new ArrayList<User>();
    private List<Achievement> mMedals = new ArrayList<Achievement>();

    private MovementListAdapter mAdapterDynamic;
    private GameOfUserAdapter mAdapterGame;
    private UserListAdapter mAdapterFriend;
    private MedalListAdapter mAdapterMedal;

    /**
     * Each flag is set just before its tab's request and cleared in both its callbacks, so
     * fetchData and getNextPage never start a second request for a tab while one is pending.
     */
    private boolean mIsFetchingDynamic = false;
    private boolean mIsFetchingGame = false;
    private boolean mIsFetchingFriend = false;
    private boolean mIsFetchingMedal = false;

    /** 刷新数据 **/
    public void refresh() {
        fetchData();
    }

    @Override
    public void release() {
        mMovements.clear();
        mFriends.clear();
        mMedals.clear();
        mGames.clear();
        mAdapterDynamic.release();
        mAdapterFriend.release();
        mAdapterGame.release();
        mAdapterMedal.release();
    }

    public void fetchData() {
        // Only the shown tab is reloaded; the others keep whatever their lists held until they are
        // chosen again.
        switch (mTabIndex) {
        case 0:
            // While a request is pending nothing is cleared, so a late callback cannot append onto
            // a list that was just emptied and restarted.
            if (!mIsFetchingDynamic) {
                // 清除原数据
                mMovements.clear();
                // The header stays hidden while the list is empty and loading; the success and
                // failure callbacks both turn it back on.
                mAdapterDynamic.setShowHeader(false);
                mAdapterDynamic.notifyDataSetChanged();
                // The list was just emptied, so the request always starts again at page 1.
                getHisDynamic(1);
            }
            break;
        case 1:
            if (!mIsFetchingGame) {
                mGames.clear();
                mAdapterGame.setShowHeader(false);
                mAdapterGame.notifyDataSetChanged();
                getHisGames(1);
            }
            break;
        case 2:
            if (!mIsFetchingFriend) {
                mFriends.clear();
                mAdapterFriend.setShowHeader(false);
                mAdapterFriend.notifyDataSetChanged();
                getHisFriends(1);
            }

            break;
        case 3:
            if (!mIsFetchingMedal) {
                mMedals.clear();
                mAdapterMedal.setShowHeader(false);
                mAdapterMedal.notifyDataSetChanged();
                getHisMedals(1);
            }
            break;
        default:
            break;
        }
    }

    public void getNextPage() {
        // mCurrentPage and mPageCount are shared by every tab. The dynamic and friend callbacks
        // set them from the server, and the game callback marks its whole list as one page, each
        // only while its tab is shown, so this guard uses the shown tab's counts. Once the last
        // page is reached, no tab asks for more.
        if (mCurrentPage >= mPageCount) {
            return;
        }
        switch (mTabIndex) {
        case 0:
            // All five conditions must hold: no pending request, an adapter, a recorded position,
            // a non-empty list, and the last visible row being the adapter's final row; if the
            // adapter reports 9 rows, the position must be 8. The medal tab has no case here, so
            // it never pages.
            if (!mIsFetchingDynamic && mAdapterDynamic != null && mPosition != -1
                    && mPosition == mAdapterDynamic.getCount() - 1 && mMovements.size() > 0) {
                getHisDynamic(mCurrentPage + 1);
            }
            break;
        case 1:
            if (!mIsFetchingGame && mAdapterGame != null && mPosition != -1
                    && mPosition == mAdapterGame.getCount() - 1 && mGames.size() > 0) {
                getHisGames(mCurrentPage + 1);
            }
            break;
        case 2:
            if (!mIsFetchingFriend && mAdapterFriend != null && mPosition != -1
                    && mPosition == mAdapterFriend.getCount() - 1 && mFriends.size() > 0) {
                getHisFriends(mCurrentPage + 1);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts a window feature request before content is set, so this call must
        // come before setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourcesUtil.getLayout("gc_activity_user_home"));
        if (getIntent() != null) {
            mUserId = getIntent().getStringExtra("userId");
            mUserName = getIntent().getStringExtra("userName");
        }
        initTitle(String.format(getString(ResourcesUtil.getString("gc_friend_title_home")), mUserName));
        initControl();
        showUserInfo();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        initControl();
        showUserInfo();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    /** 初始化控件 */
    private void initControl() {
        mIvUserIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
        mIvUserIcon.setBackgroundResource(Const.IMG_USER);
        mTvUserName = (TextView) findViewById(ResourcesUtil.getId("gcTvUserName"));
        mTvUserRegion = (TextView) findViewById(ResourcesUtil.getId("gcTvUserRegion"));
        mTvUserTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvUserTitle"));
        mTvUserLevel = (TextView) findViewById(ResourcesUtil.getId("gcTvUserLevel"));
        mBtnAddFriend = (Button) findViewById(ResourcesUtil.getId("gcBtnAddFriend"));
        // The progress dialog is closed on both the success and the failure path, so a failed
        // request does not leave it showing.
        mBtnAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(ResourcesUtil.getString("gc_processing"));
                CurrentUser.beFriend(mUserId, new CurrentUser.BefriendCallback() {
                    @Override
                    public void onSuccess() {
                        Util.showMessage(UserHomeActivity.this, ResourcesUtil.getString("gc_add_friend_success"));
                        closeProgressDialog();
                    }

                    @Override
                    public void onFailure(String m) {
                        Util.showMessage(UserHomeActivity.this, m);
                        closeProgressDialog();
                    }
                });
            }
        });
        mLvInfo = (ListView) findViewById(ResourcesUtil.getId("gcLvInfo"));
        mLvInfo.setOnScrollListener(this);
        mLvInfo.setOnItemClickListener(null);
        mLvInfo.setOnItemLongClickListener(null);
        // Adapters are created here rather than in a constructor, so each UI reset replaces them
        // with fresh ones.
        mAdapterDynamic = new MovementListAdapter(this);
        mAdapterDynamic.setContentClickable(false);
        mAdapterGame = new GameOfUserAdapter(this);
        mAdapterFriend = new UserListAdapter(this);
        mAdapterMedal = new MedalListAdapter(this);
        // For this page the medal adapter is told not to show unlocked state.
        mAdapterMedal.setIsShowUnlocked(false);

        TabView view = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
        view.initView(new int[] { ResourcesUtil.getString("gc_friend_tab_dynamic"),
                ResourcesUtil.getString("gc_friend_tab_game"), ResourcesUtil.getString("gc_friend_tab_friend"),
                ResourcesUtil.getString("gc_friend_tab_medal") });
        view.setListener(0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab index is set before refresh because fetchData switches on it and the
                // callbacks compare it before writing the shared page counters.
                mTabIndex = 0;
                mAdapterDynamic.setItems(mMovements);
                mLvInfo.setAdapter(mAdapterDynamic);
                // Releasing the three hidden adapters leaves only the chosen tab's adapter active
                // on the list view.
                mAdapterFriend.release();
                mAdapterGame.release();
                mAdapterMedal.release();
                refresh();
            }
        });
        view.setListener(1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabIndex = 1;
                mAdapterGame.setItems(mGames);
                mLvInfo.setAdapter(mAdapterGame);
                mAdapterFriend.release();
                mAdapterDynamic.release();
                mAdapterMedal.release();
                refresh();
            }
        });
        view.setListener(2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabIndex = 2;
                mAdapterFriend.setItems(mFriends);
                mLvInfo.setAdapter(mAdapterFriend);
                mAdapterDynamic.release();
                mAdapterGame.release();
                mAdapterMedal.release();
                refresh();
            }
        });
        view.setListener(3, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabIndex = 3;
                mAdapterMedal.setItems(mMedals);
                mLvInfo.setAdapter(mAdapterMedal);
                mAdapterFriend.release();
                mAdapterGame.release();
                mAdapterDynamic.release();
                refresh();
            }
        });
        // Runs the handler for the stored tab, 0 on first creation, which binds the list and
        // issues the first request.
        view.click(mTabIndex);
    }

    /** 显示用户信息 */
    private void showUserInfo() {
        DBHelper helper = DBHelper.getHelper(this);
        // Profile details come only from the local database; if no record matches the id, a
        // message is shown and the header fields keep their layout defaults.
        User user = helper.getUserById(mUserId);
        if (user == null) {
            Util.showMessage(this, ResourcesUtil.getString("gc_friend_no_information"));
        } else {
            User.getUserIcon(this, user, mIvUserIcon);
            mTvUserName.setText(mUserName);
            mTvUserRegion.setText(user.getRegion());
            // An empty or null title is replaced by the "no title" string, so the field is never
            // left blank.
            mTvUserTitle.setText(TextUtils.isEmpty(user.getUserTitle()) ? getString(ResourcesUtil
                    .getString("gc_profile_no_title")) : user.getUserTitle());
            // With no level the field keeps its layout text instead of showing a formatted empty
            // value.
            if (!TextUtils.isEmpty(user.getLevel()))
                mTvUserLevel.setText(String.format(getString(ResourcesUtil.getString("gc_profile_level_2")),
                        user.getLevel()));
            // The add-friend button is hidden on the user's own page and for an existing friend,
            // and shown in every other case.
            if (mUserId.equals(getCurrentUserId())) {
                mBtnAddFriend.setVisibility(View.GONE);
            } else {
                mBtnAddFriend.setVisibility(user.isMyFriend() ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // Once scrolling stops, the adapter is marked idle and redrawn, then the last visible
        // position is stored for getNextPage.
        case SCROLL_STATE_IDLE:
            updateAdapterState(false);
            mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            // Touch scrolls and flings both mark the shown adapter busy until the list is idle
            // again.
            updateAdapterState(true);
            break;
        case SCROLL_STATE_FLING:
            updateAdapterState(true);
            break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every row fits on screen the list cannot be scrolled to trigger the idle path, so
        // paging is tried here; for 3 rows all visible, 3 equals 3 and 3 is greater than 1. A
        // single row is skipped.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            // The medal tab is excluded here, and getNextPage has no medal case either.
            if (mTabIndex != 3) {
                mPosition = view.getLastVisiblePosition();
                getNextPage();
            }
        }
    }

    /**
     * Only the shown tab's adapter changes state; a busy flag of false also forces a redraw.
     */
    private void updateAdapterState(boolean isBusy) {
        switch (mTabIndex) {
        case 0:
            mAdapterDynamic.setBusy(isBusy);
            if (!isBusy)
                mAdapterDynamic.notifyDataSetChanged();
            break;
        case 1:
            mAdapterGame.setBusy(isBusy);
            if (!isBusy)
                mAdapterGame.notifyDataSetChanged();
            break;
        case 2:
            mAdapterFriend.setBusy(isBusy);
            if (!isBusy)
                mAdapterFriend.notifyDataSetChanged();
            break;
        case 3:
            mAdapterMedal.setBusy(isBusy);
            if (!isBusy)
                mAdapterMedal.notifyDataSetChanged();
            break;
        default:
            break;
        }
    }

    /** 获取他的动态 **/
    private void getHisDynamic(int page) {
        mIsFetchingDynamic = true;
        Movement.getUserMovement(mUserId, page, PAGE_SIZE, new Movement.MovementListCallback() {
            @Override
            public void onSuccess(List<Movement> movements, int pageCount, int currentPage) {
                // The page counters are shared by all tabs, so they are written only if the
                // movement tab is still shown when the response arrives.
                if (mTabIndex == 0) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mIsFetchingDynamic = false;
                // Pages are appended, so page 2 follows page 1's rows; fetchData is what clears
                // the list for a fresh start.
                mMovements.addAll(movements);
                mAdapterDynamic.setShowHeader(true);
                // For page 2 of 3, 2 < 3 gives true; for page 3 of 3 it gives false, so the
                // adapter stops offering another page.
                mAdapterDynamic.setHasNextPage(currentPage < pageCount);
                mAdapterDynamic.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                // Clearing the flag lets a later scroll or tab click try again; the rows already
                // loaded are kept.
                mIsFetchingDynamic = false;
                Util.showMessage(UserHomeActivity.this, message);
                mAdapterDynamic.setShowHeader(true);
                mAdapterDynamic.notifyDataChanged(true);
            }
        });
    }

    /** 获取他的游戏 **/
    private void getHisGames(int page) {
        mIsFetchingGame = true;
        UserGame.getUserGames(mUserId, new UserGame.UserGameListCallback() {
            @Override
            public void onSuccess(List<UserGame> games) {
                // The whole game list arrives in one response, so page 1 of 1 makes the
                // getNextPage guard return at once.
                if (mTabIndex == 1) {
                    mPageCount = 1;
                    mCurrentPage = 1;
                }
                mIsFetchingGame = false;
                // The list is cleared before adding, so a repeated response replaces the games
                // rather than duplicating them.
                mGames.clear();
                mGames.addAll(games);
                mAdapterGame.setShowHeader(true);
                mAdapterGame.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String m) {
                mIsFetchingGame = false;
                Util.showMessage(UserHomeActivity.this, m);
                mAdapterGame.setShowHeader(true);
                mAdapterGame.notifyDataChanged(true);
            }
        });
    }

    /** 获取他的好友 **/
    private void getHisFriends(int page) {
        mIsFetchingFriend = true;
        User.getFriends(mUserId, page, PAGE_SIZE, new User.UserListCallback() {
            @Override
            public void onSuccess(List<User> friends, int pageCount, int currentPage) {
                if (mTabIndex == 2) {
                    // Written only while the friend tab is shown, for the same reason as in the
                    // movement callback.
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mIsFetchingFriend = false;
                // Friends are appended page by page; setHasNextPage below uses the same comparison
                // as the movement tab.
                mFriends.addAll(friends);
                mAdapterFriend.setShowHeader(true);
                mAdapterFriend.setHasNextPage(currentPage < pageCount);
                mAdapterFriend.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message) {
                Util.showMessage(UserHomeActivity.this, message);
                mAdapterFriend.setShowHeader(true);
                mAdapterFriend.notifyDataChanged(true);
                // The flag is cleared after the message and redraw, leaving the tab ready for
                // another request.
                mIsFetchingFriend = false;
            }
        });
    }

    /** 获取他的勋章 **/
    private void getHisMedals(int page) {
        mIsFetchingMedal = true;
        // Medals arrive in one response and the callback leaves the shared page counters
        // unchanged, so they keep the values of the last paged tab shown.
        Achievement.getUserMedals(mUserId, new Achievement.ListCallback() {
            @Override
            public void onSuccess(List<Achievement> achievements) {
                mIsFetchingMedal = false;
                // Clearing first makes each response replace the medal list instead of adding to
                // it.
                mMedals.clear();
                mMedals.addAll(achievements);
                mAdapterMedal.setShowHeader(true);
                mAdapterMedal.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String m) {
                mIsFetchingMedal = false;
                // The failure message is shown and the header restored, while medals already in
                // the list stay as they are.
                Util.showMessage(UserHomeActivity.this, m);
                mAdapterMedal.setShowHeader(true);
                mAdapterMedal.notifyDataChanged(true);
            }
        });
    }
}
