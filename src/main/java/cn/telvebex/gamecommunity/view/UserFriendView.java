/*
 * Shows the user's friends and pending friend applications as two tabs sharing one ListView,
 * swapping adapters when the tab changes. A tab click sets mUserType and calls initListView, which
 * binds that tab's adapter and then calls refresh. For friends, refresh uses rows cached in the
 * local database when there are any; otherwise, and always for applications, it calls fetchData,
 * which clears the list and requests page 1 from the server. Scroll callbacks record the last
 * visible position and call getNextPage, which asks for the following page once the last row is
 * reached and no request for that tab is running. Fetched friends are written to the database with
 * their paging status, while applications are kept only in memory.
 */
package cn.telvebex.gamecommunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.MessageSendActivity;
import cn.telvebex.gamecommunity.activity.SearchUserConditionActivity;
import cn.telvebex.gamecommunity.activity.UserHomeActivity;
import cn.telvebex.gamecommunity.adapter.ApplyListAdapter;
import cn.telvebex.gamecommunity.adapter.UserListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.UserType;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class UserFriendView extends BaseView implements AbsListView.OnScrollListener {
    /**
     * Number of users asked for in each page request, for both the friends list and the
     * applications list.
     */
    private static final int PAGE_SIZE = 10;

    private ListView mLvFriends = null;
    private UserListAdapter mUserListAdapter = null;
    private ApplyListAdapter mApplyListAdapter = null;

    /**
     * Stays 0 until a tab is clicked, and every method branches only on 1 or 2, so with 0 refresh,
     * fetchData and getNextPage do nothing.
     */
    private int mUserType = 0; // 1:好友，2:好友申请
    private List<User> mFriends = new ArrayList<User>();
    private List<User> mApplies = new ArrayList<User>();

    /**
     * Each flag is set when a request starts and cleared in both its callbacks; fetchData and
     * getNextPage check it so the same tab never has two requests running at once.
     */
    private boolean mIsFetchingFriends = false;
    private boolean mIsFetchingApplies = false;

    public UserFriendView(Context context) {
        super(context);
    }

    public UserFriendView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * 初始化TabView
     */
    public void initView() {
        // The find button opens the user search screen.
        Button btnFind = (Button) findViewById(ResourcesUtil.getId("gcBtnFindFriend"));
        btnFind.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, SearchUserConditionActivity.class));
            }
        });

        mLvFriends = (ListView) findViewById(ResourcesUtil.getId("gcLvFriends"));
        // The view listens to its own list's scrolling so that reaching the end of the list can
        // load the next page.
        mLvFriends.setOnScrollListener(UserFriendView.this);
        // Click listeners start cleared; initListView installs an item click handler only for the
        // friends tab.
        mLvFriends.setOnItemClickListener(null);
        mLvFriends.setOnItemLongClickListener(null);
        // 初始化Adapter
        mUserListAdapter = new UserListAdapter(mActivity);
        mApplyListAdapter = new ApplyListAdapter(mActivity);

        TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
        // Tab index 0 is the friends list and index 1 is the applications list; the listeners
        // below use the same indices.
        tabView.initView(new int[] { ResourcesUtil.getString("gc_friend_my"), ResourcesUtil.getString("gc_friend_applies") });
        tabView.setListener(0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mUserType = 1;
                initListView();
            }
        });
        tabView.setListener(1, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mUserType = 2;
                // 设置布局
                initListView();
            }
        });
        // Starts the view on tab 0, the friends list.
        tabView.click(0);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        if (mUserType == 1) {
            mUserListAdapter.setItems(mFriends);
            mLvFriends.setAdapter(mUserListAdapter);
            mLvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // A row whose item is not a User opens no dialog.
                    final User user = (User) parent.getItemAtPosition(position);
                    if (user != null) {
                        // 弹出对话框
                        new AlertDialog.Builder(mContext).setTitle(ResourcesUtil.getString("gc_friend_dialog_title"))
                                .setItems(ResourcesUtil.getArray("gc_array_friend_dialog"), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // which is the index of the chosen entry in
                                        // gc_array_friend_dialog, so the array's order must match
                                        // cases 0 (view), 1 (message) and 2 (delete).
                                        switch (which) {
                                            // 查看信息
                                            case 0:
                                                // A friend counts as joined when their level is
                                                // non-empty; for example, a level of "" gives false,
                                                // and the message is shown instead of the home page.
                                                user.setIsJoinOpenGame(!TextUtils.isEmpty(user.getLevel()));
                                                if (user.isJoinOpenGame()) {
                                                    Intent intent = new Intent(mActivity, UserHomeActivity.class);
                                                    intent.putExtra("userId", user.getUserId());
                                                    intent.putExtra("userName", user.getName());
                                                    mActivity.startActivity(intent);
                                                } else {
                                                    Util.showMessage(mContext, ResourcesUtil.getString("gc_friend_not_join"));
                                                }
                                                break;
                                            // 发送消息
                                            case 1:
                                                Intent intent = new Intent(mContext, MessageSendActivity.class);
                                                intent.putExtra("userId", user.getUserId());
                                                intent.putExtra("userName", user.getName());
                                                mContext.startActivity(intent);
                                                break;
                                            // 删除好友
                                            case 2:
                                                // The friend's name fills the confirmation text, and
                                                // deleteFriend runs from the listener passed here
                                                // with the clicked row's position.
                                                Util.showConfirmDialog(mActivity, String.format(mActivity.getString(ResourcesUtil.getString("gc_friend_confirm_delete")),
                                                        user.getName()), new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        deleteFriend(position);
                                                    }
                                                }, null);
                                                break;
                                        }

                                    }
                                }).create().show();
                    }
                }
            });
        } else if (mUserType == 2) {
            // The applications tab takes no item clicks and drops the context menu registration
            // before its adapter is bound.
            mLvFriends.setOnItemClickListener(null);
            mActivity.unregisterForContextMenu(mLvFriends);
            mApplyListAdapter.setItems(mApplies);
            mLvFriends.setAdapter(mApplyListAdapter);
            // 释放另外一个Adapter资源
            mUserListAdapter.release();

        }
        // Loads data for whichever tab was just bound.
        refresh();
    }

    /**
     * Looks the user up in mFriends by list position, shows a progress dialog and asks the server
     * to delete them. On success the same index is removed from mFriends, the user is deleted from
     * the local database and the list is redrawn; on failure the error is shown. Both paths close
     * the progress dialog.
     */
    private void deleteFriend(final int position) {
        final User user = mFriends.get(position);
        if (user != null) {
            mActivity.showProgressDialog(ResourcesUtil.getString("gc_deleting"));
            User.deleteFriend(user.getUserId(), new User.DeleteFriendCallback() {

                @Override
                public void onFailure(String errorMessage) {
                    Util.showMessage(mActivity, errorMessage);
                    mActivity.closeProgressDialog();
                }

                @Override
                public void onSuccess() {
                    mFriends.remove(position);
                    DBHelper.getHelper(mActivity).deleteUsers(user.getUserId());
                    mUserListAdapter.notifyDataSetChanged();
                    mActivity.closeProgressDialog();
                }
            });
        }

    }

    /**
     * 刷新列表
     */
    @Override
    public void refresh() {
        if (mUserType == 1) {
            // Cleared first so cached rows are not added a second time to rows already shown.
            mFriends.clear();
            List<User> list = DBHelper.getHelper(mActivity).getUsers(1);
            if (list != null && !list.isEmpty()) {
                // Paging status is looked up under the friends filter key before mCurrentPage and
                // mPageCount are compared below.
                getStatus(mActivity, UserType.getFilterKey(1));
                mFriends.addAll(list);
                mUserListAdapter.setShowHeader(true);
                // For example, with mCurrentPage 1 and mPageCount 3 the adapter is told another
                // page exists.
                mUserListAdapter.setHasNextPage(mCurrentPage < mPageCount);
                mUserListAdapter.notifyDataSetChanged();
            } else {
                fetchData();
            }
        } else if (mUserType == 2) {
            // Applications are never cached, so this tab always reloads from the server.
            fetchData();
        }
    }

    /**
     * 获取下一页
     */
    @Override
    public void getNextPage() {
        // mCurrentPage and mPageCount are shared by both tabs; each reply sets them only while
        // its tab is shown.
        if (mCurrentPage < mPageCount) {
            // Asks for a page only when the last visible row is the adapter's last row, the list
            // is non-empty and no request is running; for example, with 10 rows, page 1 of 3 and
            // mPosition 9, page 2 is requested.
            if (mUserType == 1) {
                if (!mIsFetchingFriends && mUserListAdapter != null && mPosition != -1 && mPosition == (mUserListAdapter.getCount() - 1)
                        && mFriends.size() > 0) {
                    getFriends(mCurrentPage + 1);
                }
            } else if (mUserType == 2) {
                if (!mIsFetchingApplies && mApplyListAdapter != null && mPosition != -1 && mPosition == (mApplyListAdapter.getCount() - 1)
                        && mApplies.size() > 0) {
                    getFriendApplies(mCurrentPage + 1);
                }
            }
        }
    }

    /**
     * 通过网络获取数据
     */
    @Override
    public void fetchData() {
        if (mUserType == 1) {
            // Wipes the cached friends and their saved paging status, then reloads from page 1, so
            // a full reload never mixes old and new rows.
            if (!mIsFetchingFriends) {
                DBHelper.getHelper(mActivity).deleteUsers(1);
                DBHelper.getHelper(mActivity).deleteListStatus(UserType.getFilterKey(1));
                mFriends.clear();
                mUserListAdapter.setShowHeader(false);
                mUserListAdapter.notifyDataSetChanged();
                getFriends(1);
            }
        } else if (mUserType == 2) {
            if (!mIsFetchingApplies) {
                mApplies.clear();
                // The header stays hidden until a reply arrives; both callbacks show it again.
                mApplyListAdapter.setShowHeader(false);
                mApplyListAdapter.notifyDataSetChanged();
                getFriendApplies(1);
            }
        }
    }

    /**
     * 获取游戏好友
     */
    private void getFriends(final int page) {
        // Sets the busy flag without checking it; callers make that check before calling.
        mIsFetchingFriends = true;
        User.getFriends(null, page, PAGE_SIZE, new User.UserListCallback() {

            @Override
            public void onSuccess(List<User> users, int pageCount, int currentPage) {
                // Page counters change only if the friends tab is still shown when the reply
                // arrives.
                if (mUserType == 1) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mIsFetchingFriends = false;
                // saveUsers stores this reply's page and page count as the list status.
                saveUsers(users, currentPage, pageCount);
                // Each reply is appended, so page 2 follows page 1 in the list.
                mFriends.addAll(users);
                mUserListAdapter.setShowHeader(true);
                // For example, a reply for page 2 of 2 tells the adapter there is no next page.
                mUserListAdapter.setHasNextPage(currentPage < pageCount);
                mUserListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMessage) {
                Util.showMessage(mActivity, errorMessage);
                mUserListAdapter.setShowHeader(true);
                mUserListAdapter.notifyDataChanged(true);
                mIsFetchingFriends = false;
            }
        });
    }

    /**
     * 保存用户信息
     */
    private void saveUsers(List<User> list, int currentPage, int pageCount) {
        // Saves the paging status, then marks each user as a friend, saves them and keeps the
        // database id returned on the same object.
        DBHelper.getHelper(mActivity).saveListStatus(UserType.getFilterKey(1), currentPage, pageCount);
        for (User user : list) {
            user.setIsMyFriend(true);
            long userId = DBHelper.getHelper(mActivity).saveUser(user);
            user.setId(userId);
        }
    }

    /**
     * 获取好友申请列表
     */
    private void getFriendApplies(final int page) {
        mIsFetchingApplies = true;
        User.getFriendApplyList(page, PAGE_SIZE, new User.UserListCallback() {

            @Override
            public void onSuccess(List<User> users, int pageCount, int currentPage) {
                // Counters change only if the applications tab is still shown when the reply
                // arrives.
                if (mUserType == 2) {
                    mPageCount = pageCount;
                    mCurrentPage = currentPage;
                }
                mIsFetchingApplies = false;
                // Applications are appended in memory and never written to the database.
                mApplies.addAll(users);
                mApplyListAdapter.setShowHeader(true);
                mApplyListAdapter.setHasNextPage(currentPage < pageCount);
                mApplyListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMessage) {
                Util.showMessage(mActivity, errorMessage);
                mApplyListAdapter.setShowHeader(true);
                mApplyListAdapter.notifyDataChanged(true);
                mIsFetchingApplies = false;
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging is checked only after scrolling stops, using the last visible row at that moment.
        switch (scrollState) {
            // 当不滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // 是否翻页
                if (mUserType == 1) {
                    mUserListAdapter.setBusy(false);
                    mUserListAdapter.notifyDataSetChanged();
                }
                mPosition = view.getLastVisiblePosition();
                getNextPage();
                break;
            // 正在滚动时
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                if (mUserType == 1) {
                    // Only the friends adapter is marked busy while the list moves; it is marked
                    // idle again once scrolling stops.
                    mUserListAdapter.setBusy(true);
                }
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every row fits on screen, no scrolling takes place, so paging is checked here
        // instead; for example, 5 of 5 rows visible. A list of one row or less is skipped, and
        // only the friends tab pages this way.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            if (mUserType == 1) {
                // 设置ListView的位置
                mPosition = view.getLastVisiblePosition();
                getNextPage();
            }
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Drops both in-memory lists and releases both adapters.
        mFriends.clear();
        mApplies.clear();
        mApplyListAdapter.release();
        mUserListAdapter.release();
    }
}
