/*
 * Shows the friend list from User.getFriends in a paged list so that one entry can be picked as a
 * message receiver. onCreate builds the adapter over mUsers, wires the ListView, then loads page 1
 * through refresh, fetchData and getFriends. Each successful response appends its users to mUsers
 * and updates mCurrentPage and mPageCount. The scroll callbacks record the last visible row and
 * call getNextPage, which asks for the following page once that row is the adapter's final one.
 * mIsFetchingData keeps requests from overlapping, and tapping a user returns its id and name to
 * the caller under result code 15.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.UserListAdapter;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.MessageView;

import java.util.ArrayList;
import java.util.List;

public class SearchUserForMessageActivity extends BaseActivity implements OnScrollListener {

    /**
     * Page size sent with every User.getFriends request, for the first page and each later one.
     */
    private static final int PAGE_SIZE = 10;

    private ListView mLvUsers;

    /**
     * Rows shown by the adapter; pages are appended here, and fetchData empties it to start again
     * from page 1.
     */
    private List<User> mUsers = new ArrayList<User>();
    /**
     * Both counters start at 1, so getNextPage sees no further page until the first response
     * replaces them with the server's values.
     */
    private int mPageCount = 1;
    private int mCurrentPage = 1;
    /**
     * Set when a request starts and cleared in both callbacks; fetchData and getNextPage return
     * early while it is set.
     */
    private boolean mIsFetchingData = false;
    /**
     * Last visible position from the scroll callbacks; -1 is ListView's invalid position and never
     * triggers a load.
     */
    private int mPosition = 0;

    private UserListAdapter mAdapterUser;

    /**
     * Skips while a request is pending, then empties the data, hides the header and redraws before
     * asking for page 1, so old rows are not shown during the reload.
     */
    private void fetchData() {
        if (mIsFetchingData)
            return;
        mUsers.clear();
        mAdapterUser.setShowHeader(false);
        mAdapterUser.notifyDataSetChanged();
        getFriends(1);
    }

    private void getFriends(int page) {
        mIsFetchingData = true;
        User.getFriends(null, page, PAGE_SIZE, new User.UserListCallback() {
            // Example: pageCount 3 and currentPage 2 set the next-page flag to true; currentPage 3
            // of 3 sets it to false.
            public void onSuccess(List<User> users, int pageCount, int currentPage) {
                mPageCount = pageCount;
                mCurrentPage = currentPage;
                mIsFetchingData = false;
                mUsers.addAll(users);
                mAdapterUser.setShowHeader(true);
                mAdapterUser.setHasNextPage(mCurrentPage < mPageCount ? true : false);
                mAdapterUser.notifyDataSetChanged();
            }

            // The page counters are left unchanged here, so the next idle scroll asks for the same
            // next page again.
            public void onFailure(String error) {
                Util.showMessage(SearchUserForMessageActivity.this, error);
                mAdapterUser.setShowHeader(true);
                mAdapterUser.notifyDataChanged(true);
                mIsFetchingData = false;
            }
        });
    }

    /**
     * Requests page mCurrentPage + 1 only when nothing is loading, more pages remain and the
     * recorded position is the adapter's last row; with getCount() of 10, mPosition must be 9.
     */
    private void getNextPage() {
        if (!mIsFetchingData && mCurrentPage < mPageCount && mAdapterUser != null) {
            if (mPosition != -1 && mPosition == mAdapterUser.getCount() - 1) {
                // With no users loaded yet, no further page is requested.
                if (mUsers.size() > 0) {
                    getFriends(mCurrentPage + 1);
                }
            }
        }
    }

    /**
     * Also run after a landscape reset, so it looks the ListView up again and reattaches the
     * adapter and listeners each time.
     */
    private void initControl() {
        mLvUsers = (ListView) findViewById(ResourcesUtil.getId("gcLvUsers"));
        mLvUsers.setOnScrollListener(this);

        mLvUsers.setAdapter(mAdapterUser);

        mLvUsers.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) parent.getItemAtPosition(position);
                // A row with no User closes the picker without setting a result.
                if (user == null) {
                    finish();
                } else {
                    Intent intent = new Intent(SearchUserForMessageActivity.this, MessageView.class);
                    intent.putExtra("userId", user.getUserId());
                    intent.putExtra("userName", user.getName());
                    // The caller reads userId and userName from this Intent under result code 15.
                    setResult(15, intent);
                    finish();
                }
            }
        });
    }

    private void refresh() {
        fetchData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_message_user_select"));
        initTitle(getString(ResourcesUtil.getString("gc_message_receiver")));
        mUsers.clear();

        mAdapterUser = new UserListAdapter(this);
        mAdapterUser.setActivity(this);
        mAdapterUser.setItems(mUsers);

        initControl();
        refresh();
    }

    /**
     * Covers a list whose rows all fit on screen: it cannot be scrolled to reach an idle state, so
     * this check starts the next page instead; a single row never triggers it.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch and fling mark the adapter busy; idle clears the flag, redraws the rows and checks
        // whether the last row is visible to load more.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                mAdapterUser.setBusy(false);
                mAdapterUser.notifyDataSetChanged();
                mPosition = view.getLastVisiblePosition();
                getNextPage();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                mAdapterUser.setBusy(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // Rebinds the list and its listeners through initControl after the base handling.
        initControl();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    /**
     * Empties the rows and lets the adapter release what it holds.
     */
    public void release() {
        mUsers.clear();
        mAdapterUser.release();
    }

}
