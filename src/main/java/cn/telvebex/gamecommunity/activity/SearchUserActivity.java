/*
 * Lets the user pick one or more users from a paged list, on a friends tab and a players tab,
 * optionally narrowed by a nickname search, and returns the picks to the caller. Pages come from
 * User.getFriends or User.getGameUsers; each callback appends to the tab's list, re-applies
 * selection with checkItems and tells the tab's adapter whether another page exists. Scrolling to
 * the last row, or a list that fits on screen, calls getNextPage, which asks for page mCurrentPage
 * + 1. Selection lives in mSelectedItems keyed by user id, seeded from the ids passed in the
 * intent, and the OK button turns it into comma-joined ids and names. Per-tab fetching flags stop
 * fetchData and getNextPage from starting a second request while one is running.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.SearchUserListAdapter;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.User.UserListCallback;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.TabView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 类 SearchUserActivity.java的实现描述：赛事发起时选择应战玩家，查找功能
 */
public class SearchUserActivity extends BaseActivity implements OnScrollListener {

    /**
     * 每页个数
     */
    private static final int PAGE_SIZE = 10;

    /**
     * 应战人数
     */
    private int mChallengePeople;
    /**
     * 查找的用户ids
     */
    private String mUserIds;
    /**
     * 函数调用者类型 0:应战 1:提交成绩 2:零纪录证明
     */
    private int mFunctionUserType;

    private EditText mEdtNickName;
    private ListView mLvResults;

    private SearchUserListAdapter mAdapterFriend;
    private SearchUserListAdapter mAdapterPlayer;
    /**
     * Rows of each tab; callbacks append pages to these lists, and the tab's adapter is handed the
     * same list object through setItems.
     */
    private List<User> mUsersFriend = new ArrayList<User>();
    private List<User> mUsersPlayer = new ArrayList<User>();
    /**
     * 提供给外界的结果
     */
    private Map<String, User> mSelectedItems = new HashMap<String, User>();

    /**
     * Ids handed in through the "userIds" extra; checkItems moves a matching user into
     * mSelectedItems once that user appears in a loaded page, and unchecking a user drops its id
     * here so it is not ticked again later.
     */
    private List<String> mSelectedUserIds = new ArrayList<String>();

    /**
     * True while a request for the friends (or players) list is running; fetchData and getNextPage
     * do nothing for that tab while it is set, and every success and failure callback clears it.
     */
    private boolean mIsFetchingFriend;
    private boolean mIsFetchingPlayer;

    /** The name the shown list was searched by; null for the plain list. */
    private String mSearchName;

    /**
     * Finds the views, creates fresh adapters for both tabs and wires the buttons, list and tabs;
     * it runs from onCreate and again after a landscape reset, while the lists, the selection and
     * mTabIndex stay in fields.
     */
    private void initControl() {
        mEdtNickName = (EditText) findViewById(ResourcesUtil.getId("gcEdtName"));
        Button btnSerch = (Button) findViewById(ResourcesUtil.getId("gcBtnSearch"));
        btnSerch.requestFocus();
        btnSerch.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search goes to the shown tab: tab 0 searches friends, tab 1 all players,
                // each into its own adapter and list.
                if (getTabIndex() == 0) {
                    mAdapterFriend.setShowShare(false);
                    findGameUsers(true, mAdapterFriend, mUsersFriend);
                } else {
                    mAdapterPlayer.setShowShare(false);
                    findGameUsers(false, mAdapterPlayer, mUsersPlayer);
                }
            }
        });
        mAdapterFriend = new SearchUserListAdapter(this);
        mAdapterPlayer = new SearchUserListAdapter(this);
        // Scores are shown only in challenge mode (type 0).
        if (mFunctionUserType == 0) {
            mAdapterFriend.setShowScore(true);
            mAdapterPlayer.setShowScore(true);
        }

        Button btnOK = (Button) findViewById(ResourcesUtil.getId("gcBtnOK"));
        btnOK.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A limit of zero or less, including the -1 default when no "searchUserCount"
                // extra is given, means no limit; e.g. with a limit of 2, picking 3 users shows
                // the limit message formatted with 2 and keeps the screen open.
                if (mSelectedItems.size() <= mChallengePeople || mChallengePeople <= 0) {
                    StringBuilder sbUserIds = new StringBuilder();
                    StringBuilder sbUserNames = new StringBuilder();
                    // Ids and names are built in the same loop, so the nth id and the nth name
                    // belong to the same user, e.g. "7,9" and "Ann,Bo", although the HashMap gives
                    // no fixed order between users.
                    for (Entry<String, User> entry : mSelectedItems.entrySet()) {
                        sbUserIds.append(entry.getKey() + ",");
                        sbUserNames.append(entry.getValue().getName() + ",");
                    }
                    // Drops the trailing comma; with nothing selected both strings stay empty.
                    if (sbUserIds.length() > 0) {
                        sbUserIds.deleteCharAt(sbUserIds.length() - 1);
                    }
                    if (sbUserNames.length() > 0) {
                        sbUserNames.deleteCharAt(sbUserNames.length() - 1);
                    }
                    Intent result = new Intent(SearchUserActivity.this, ChallengeCreateArenaActivity.class);
                    result.putExtra("userIds", sbUserIds.toString());
                    result.putExtra("userNames", sbUserNames.toString());
                    // Result code 11 is the code the caller receives together with the two
                    // strings.
                    setResult(11, result);
                    finish();
                } else {
                    Util.showMessage(SearchUserActivity.this,
                            String.format(getString(ResourcesUtil.getString("gc_challenge_people_limit")), mChallengePeople));
                }
            }
        });
        Button btnBack = (Button) findViewById(ResourcesUtil.getId("gcBtnBack"));
        btnBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by Back clears the selection and sets no result.
                mSelectedItems.clear();
                finish();
            }
        });
        mLvResults = (ListView) findViewById(ResourcesUtil.getId("gcLvGameUsers"));
        mLvResults.setOnScrollListener(SearchUserActivity.this);
        mLvResults.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) parent.getItemAtPosition(position);
                if (user != null) {
                    // Toggles the tapped row and mirrors the new state in mSelectedItems.
                    user.isChecked = !user.isChecked;
                    if (user.isChecked) {
                        mSelectedItems.put(user.getUserId(), user);
                    } else {
                        mSelectedItems.remove(user.getUserId());
                        // Without this, the id passed in by the caller would make checkItems tick
                        // the user again on the next page load.
                        mSelectedUserIds.remove(user.getUserId());
                    }
                    // 类型为listview的，最好用notifyDataSetChanged方法
                    if (getTabIndex() == 0) {
                        mAdapterFriend.notifyDataSetChanged();
                    } else {
                        mAdapterPlayer.notifyDataSetChanged();
                    }
                }
            }
        });

        TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
        // Tab 0 is the friends list, tab 1 the players list.
        tabView.initView(new int[] { ResourcesUtil.getString("gc_friend_my"), ResourcesUtil.getString("gc_friend_player") },
                true);
        tabView.setListener(0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching tabs clears the search box, points the list at the chosen tab's
                // adapter and list, releases the other tab's adapter and reloads the chosen tab
                // from page 1 through refresh.
                setTabIndex(0);
                mEdtNickName.setText("");
                mAdapterFriend.setItems(mUsersFriend);
                mLvResults.setAdapter(mAdapterFriend);

                mAdapterPlayer.release();
                refresh();
            }
        });
        tabView.setListener(1, new OnClickListener() {

            @Override
            public void onClick(View v) {
                setTabIndex(1);
                mEdtNickName.setText("");
                mAdapterPlayer.setItems(mUsersPlayer);
                mLvResults.setAdapter(mAdapterPlayer);

                mAdapterFriend.release();
                refresh();
            }
        });
        // Clicked only after both listeners are set, using mTabIndex, which keeps its value when
        // initControl runs again.
        tabView.click(mTabIndex);
        // Types 1 and 2 hide the tabs; for them fetchData loads only the friends list.
        if (mFunctionUserType == 1 || mFunctionUserType == 2) {
            tabView.setVisibility(View.GONE);
        } else {
            tabView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 恢复
     */
    private void checkItems() {
        // Re-ticks rows of the shown tab's list: a user already in mSelectedItems is marked
        // checked; otherwise a match in mSelectedUserIds marks it checked and adds it to
        // mSelectedItems, so ids from the intent join the result only once that user has been
        // loaded.
        List<User> users = getTabIndex() == 0 ? mUsersFriend : mUsersPlayer;
        for (User user : users) {
            if (mSelectedItems.containsKey(user.getUserId())) {
                user.isChecked = true;
                continue;
            } else {
                for (String userId : mSelectedUserIds) {
                    if (user.getUserId().equals(userId)) {
                        user.isChecked = true;
                        mSelectedItems.put(userId, user);
                        break;
                    }
                }
            }
        }
    }

    private void setTabIndex(int tabIndex) {
        this.mTabIndex = tabIndex;
    }

    private int getTabIndex() {
        return mTabIndex;
    }

    private int mTabIndex;

    /**
     * Reloads the shown list from page 1 with no name filter; each branch is skipped while that
     * list is already being fetched, and the list is emptied and its header hidden before the
     * request.
     */
    private void fetchData() {
        // Clearing the name makes later pages from getGameUsers unfiltered again.
        mSearchName = null;
        // Types 1 and 2 use the friends request whatever the tab; type 0 loads friends or players
        // according to the tab.
        if (mFunctionUserType != 0) {// 零纪录、提交
            if (!mIsFetchingFriend) {
                mUsersFriend.clear();
                mAdapterFriend.setShowHeader(false);
                mAdapterFriend.notifyDataSetChanged();
                getFriends(1);
            }
        } else {// 应战
            if (getTabIndex() == 0) {
                if (!mIsFetchingFriend) {
                    mUsersFriend.clear();
                    mAdapterFriend.setShowHeader(false);
                    mAdapterFriend.notifyDataSetChanged();
                    mAdapterFriend.setShowShare(true);

                    getGameUsers(true, 1, mAdapterFriend, mUsersFriend);
                }
            } else {
                if (!mIsFetchingPlayer) {
                    mUsersPlayer.clear();
                    mAdapterPlayer.setShowHeader(false);
                    mAdapterPlayer.notifyDataSetChanged();

                    getGameUsers(false, 1, mAdapterPlayer, mUsersPlayer);
                }
            }
        }
    }

    /**
     * Starts a name search on page 1 into the given list; an empty or blank name only shows a
     * message and leaves the list as it was.
     */
    private void findGameUsers(boolean isFriendUser, final SearchUserListAdapter adapter, final List<User> users) {
        String name = mEdtNickName.getEditableText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Util.showMessage(this, ResourcesUtil.getString("gc_search_need_name"));
            return;
        }
        users.clear();
        // Kept so getNextPage fetches further pages of the same search.
        mSearchName = name;
        if (getTabIndex() == 0) {
            mIsFetchingFriend = true;
        } else {
            mIsFetchingPlayer = true;
        }
        showProgressDialog();
        User.getGameUsers(isFriendUser, getCurrentGameId(), name, 1, PAGE_SIZE,
                new UserListCallback() {

                    @Override
                    public void onFailure(String message) {
                        closeProgressDialog();
                        Util.showMessage(SearchUserActivity.this, message);
                        if (getTabIndex() == 0) {
                            mIsFetchingFriend = false;
                        } else {
                            mIsFetchingPlayer = false;
                        }
                        // Any failure closes the screen after showing the message.
                        finish();
                    }

                    @Override
                    public void onSuccess(List<User> userList, int pageCount, int currentPage) {
                        closeProgressDialog();
                        mPageCount = pageCount;
                        mCurrentPage = currentPage;
                        if (getTabIndex() == 0) {
                            mIsFetchingFriend = false;
                        } else {
                            mIsFetchingPlayer = false;
                        }
                        String userId = getCurrentUserId();
                        // Drops the signed-in user from the page; the loop must stop right after
                        // remove, since a for-each iterator cannot go on over a list changed under
                        // it.
                        for (User user : userList) {
                            if (user.getUserId().equals(userId)) {
                                userList.remove(user);
                                break;
                            }
                        }
                        users.addAll(userList);
                        checkItems();
                        adapter.setShowHeader(true);
                        // Another page exists while the current page is below the page count, e.g.
                        // page 1 of 3 gives true, page 3 of 3 false.
                        adapter.setHasNextPage(mCurrentPage >= mPageCount ? false : true);
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * 获得好友时满足分页条件
     * @param page
     */
    private void getFriends(int page) {
        // Loads one page of friends for types 1 and 2 and appends it to mUsersFriend; unlike the
        // game-user loads it keeps the signed-in user in the list.
        mIsFetchingFriend = true;
        User.getFriends(null, page, PAGE_SIZE, new UserListCallback() {

            @Override
            public void onFailure(String message) {
                Util.showMessage(SearchUserActivity.this, message);
                mIsFetchingFriend = false;
                // Any failure closes the screen after showing the message.
                finish();
            }

            @Override
            public void onSuccess(List<User> userList, int pageCount, int currentPage) {
                mPageCount = pageCount;
                mCurrentPage = currentPage;
                mIsFetchingFriend = false;
                mUsersFriend.addAll(userList);
                checkItems();
                mAdapterFriend.setShowHeader(true);
                mAdapterFriend.setHasNextPage(mCurrentPage >= mPageCount ? false : true);
                mAdapterFriend.notifyDataSetChanged();
            }
        });
    }

    /**
     * Loads one page of friends (isFriendUser true) or players into the given adapter and list,
     * both for the plain list and for further pages of a name search; the flag it sets and clears
     * is chosen by isFriendUser, not by the shown tab.
     */
    private void getGameUsers(final boolean isFriendUser, int page, final SearchUserListAdapter adapter,
            final List<User> users) {
        if (isFriendUser) {
            mIsFetchingFriend = true;
        } else {
            mIsFetchingPlayer = true;
        }
        // The plain list has no name filter; a name search's later pages send its name and game id
        // again, as findGameUsers did.
        User.getGameUsers(isFriendUser, mSearchName == null ? null : getCurrentGameId(), mSearchName, page, PAGE_SIZE, new UserListCallback() {

            @Override
            public void onFailure(String message) {
                Util.showMessage(SearchUserActivity.this, message);
                if (isFriendUser) {
                    mIsFetchingFriend = false;
                } else {
                    mIsFetchingPlayer = false;
                }
                finish();
            }

            @Override
            public void onSuccess(List<User> userList, int pageCount, int currentPage) {
                // The shared page counters change only when the response is for the tab now shown,
                // so a late reply for the other tab cannot alter the paging of the visible one.
                if (isFriendUser == (getTabIndex() == 0)) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                if (isFriendUser) {
                    mIsFetchingFriend = false;
                } else {
                    mIsFetchingPlayer = false;
                }
                String userId = getCurrentUserId();
                for (User user : userList) {
                    if (user.getUserId().equals(userId)) {
                        userList.remove(user);
                        break;
                    }
                }
                users.addAll(userList);
                checkItems();
                adapter.setShowHeader(true);
                // Uses this response's own counts, since the shared counters may have been left
                // unchanged above.
                adapter.setHasNextPage(currentPage >= pageCount ? false : true);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取下一页
     */
    private void getNextPage() {
        // Does nothing once the last known page is reached; otherwise it asks the shown tab for
        // page mCurrentPage + 1, e.g. page 3 after page 2 of 4.
        if (mCurrentPage < mPageCount) {
            if (getTabIndex() == 0) {
                if (!mIsFetchingFriend && mAdapterFriend != null && mPosition != -1) {
                    // Loads only when the last visible row is the adapter's last row and the list
                    // holds users; an mPosition of -1 is already skipped above.
                    if (mPosition == mAdapterFriend.getCount() - 1 && mUsersFriend.size() > 0) {
                        // Types 1 and 2 page through friends; type 0 pages through game users.
                        if (mFunctionUserType != 0) getFriends(mCurrentPage + 1);
                        else getGameUsers(true, mCurrentPage + 1, mAdapterFriend, mUsersFriend);
                    }
                }
            } else {
                if (!mIsFetchingPlayer && mAdapterPlayer != null && mPosition != -1) {
                    if (mPosition == mAdapterPlayer.getCount() - 1 && mUsersPlayer.size() > 0) {
                        getGameUsers(false, mCurrentPage + 1, mAdapterPlayer, mUsersPlayer);
                    }
                }
            }
        }
    }

    /**
     * 刷新处理
     */
    private void refresh() {
        // Reloads the shown tab from page 1 by way of fetchData.
        fetchData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_user_select"));
        initTitle(getString(ResourcesUtil.getString("gc_friend_title_search_player")));
        if (getIntent() != null) {
            // "searchUserCount" caps the picks (-1 when absent, meaning no cap), "userIds" is a
            // comma-separated list of ids already chosen, and "userFuncType" picks the mode,
            // defaulting to 0, the challenge mode.
            mChallengePeople = getIntent().getIntExtra("searchUserCount", -1);
            mUserIds = getIntent().getStringExtra("userIds");
            mFunctionUserType = getIntent().getIntExtra("userFuncType", 0);
            mSelectedUserIds.clear();
            if (!TextUtils.isEmpty(mUserIds)) {
                // E.g. "3,8" gives the ids "3" and "8", which checkItems later matches against
                // loaded users.
                String[] userIds = mUserIds.split(",");
                for (String userId : userIds) {
                    mSelectedUserIds.add(userId);
                }
            }
        }

        initControl();
    }

    /**
     * 当页面发生滚动时
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every item fits on screen, as with a first page too short to scroll, the user
        // cannot scroll to the end, so the next page is requested here; e.g. 10 of 10 items
        // visible.
        if (visibleItemCount == totalItemCount && visibleItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // When scrolling stops, the adapter's busy flag is cleared and the rows are redrawn, then
        // the last visible row is checked for paging.
        case OnScrollListener.SCROLL_STATE_IDLE:// 滑动状态停止
            if (getTabIndex() == 0) {
                mAdapterFriend.setBusy(false);
                mAdapterFriend.notifyDataSetChanged();
            } else {
                mAdapterPlayer.setBusy(false);
                mAdapterPlayer.notifyDataSetChanged();
            }
            mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手指拖动时滑动
            // While dragging or flinging, the shown tab's adapter is marked busy.
            if (getTabIndex() == 0) {
                mAdapterFriend.setBusy(true);
            } else {
                mAdapterPlayer.setBusy(true);
            }
            break;
        case OnScrollListener.SCROLL_STATE_FLING:// 滑动的惯性滑动状态，表示手指离开了屏幕，由于惯性，屏幕继续滚动。
            if (getTabIndex() == 0) {
                mAdapterFriend.setBusy(true);
            } else {
                mAdapterPlayer.setBusy(true);
            }
            break;
        }
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // Hides the keyboard from the search box before the controls are rebuilt.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdtNickName.getWindowToken(), 0);

        // Rebuilds the views and creates new adapters; lists, selection and tab index are kept in
        // fields.
        initControl();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release() {
        // Empties both lists and releases both adapters.
        mUsersFriend.clear();
        mUsersPlayer.clear();

        mAdapterFriend.release();
        mAdapterPlayer.release();
    }

}
