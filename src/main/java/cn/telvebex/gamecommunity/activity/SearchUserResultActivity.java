/*
 * Runs a user search with criteria taken from the launching Intent and shows the matches in a
 * paged list with an add-friend option. onCreate copies tel, name, province, city and sex into a
 * condition User, sets up the adapter over mUserItems and requests page 1 through findUsers. Each
 * response appends its users and updates mCurrentPage and mPageCount. The scroll callbacks call
 * getNextPage to fetch the following page once the last row is visible, and mIsFethingData keeps
 * requests from overlapping. A failed request, or a response with no users, shows a message and
 * closes the screen.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.SearchUserResultListAdapter;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class SearchUserResultActivity extends BaseActivity implements OnScrollListener {

    private static final int PAGE_SIZE = 10;

    private ListView mLvResults;

    private SearchUserResultListAdapter mSearchUserResultListAdapter;

    /**
     * Search criteria built once in onCreate and reused for every page request.
     */
    private User mConditionUser;
    /**
     * Stays 0 until the first response, so with mCurrentPage at 1 the check 1 < 0 keeps
     * getNextPage from loading before page 1 arrives.
     */
    private int mPageCount;
    private int mCurrentPage = 1;
    private boolean mIsFethingData = false;
    /**
     * Last visible position from the scroll callbacks; -1 never triggers a load.
     */
    private int mPosition;

    private List<User> mUserItems = new ArrayList<User>();

    /**
     * Marks a request as running, then asks for the given page with the stored criteria; both
     * callbacks clear the flag.
     */
    private void findUsers(int page) {
        mIsFethingData = true;
        User.findUser(mConditionUser, page, PAGE_SIZE, new User.UserListCallback() {

            @Override
            public void onSuccess(List<User> users, int pageCount, int currentPage) {
                mPageCount = pageCount;
                mCurrentPage = currentPage;
                mIsFethingData = false;

                // A null or empty result shows the empty-search message and closes the screen, and
                // this check runs for every page, not only the first.
                if (users != null && !users.isEmpty()) {
                    mUserItems.addAll(users);
                    mSearchUserResultListAdapter.setShowHeader(true);
                    // Example: currentPage 1 of pageCount 4 sets the flag to true; 4 of 4 sets it
                    // to false.
                    mSearchUserResultListAdapter.setHasNextPage(mCurrentPage < mPageCount ? true : false);
                    mSearchUserResultListAdapter.notifyDataSetChanged();
                }
                else {
                    Util.showMessage(SearchUserResultActivity.this, ResourcesUtil.getString("gc_search_user_empty"));
                    finish();
                }
            }

            @Override
            public void onFailure(String error) {
                // A failure shows the error and closes the screen without changing the counters.
                Util.showMessage(SearchUserResultActivity.this, error);
                mIsFethingData = false;
                finish();
            }
        });
    }

    /**
     * Requests page mCurrentPage + 1 only when nothing is loading, more pages remain and the last
     * visible row is the adapter's final one; with getCount() of 10, mPosition must be 9.
     */
    private void getNextPage() {
        if (!mIsFethingData && mCurrentPage < mPageCount && mSearchUserResultListAdapter != null) {
            if (mPosition != -1 && mPosition == mSearchUserResultListAdapter.getCount() - 1) {
                if (mUserItems.size() > 0) {
                    findUsers(mCurrentPage + 1);
                }
            }
        }
    }

    /**
     * Run again after a landscape reset to look up the ListView and reattach the listener and
     * adapter.
     */
    private void initControl() {
        mLvResults = (ListView) findViewById(ResourcesUtil.getId("gcLvResults"));
        mLvResults.setOnScrollListener(this);
        mLvResults.setAdapter(mSearchUserResultListAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_user_search_result"));
        initTitle(getString(ResourcesUtil.getString("gc_friend_title_search_result")));

        Intent intent = getIntent();
        mConditionUser = new User();
        // A missing extra arrives from getStringExtra as null and is stored on the criteria as
        // null.
        mConditionUser.setTel(intent.getStringExtra("tel"));
        mConditionUser.setName(intent.getStringExtra("name"));
        mConditionUser.setProvince(intent.getStringExtra("province"));
        mConditionUser.setCity(intent.getStringExtra("city"));
        mConditionUser.setSex(intent.getStringExtra("sex"));

        mUserItems.clear();
        mSearchUserResultListAdapter = new SearchUserResultListAdapter(this);
        mSearchUserResultListAdapter.setItems(mUserItems);
        // Enables the adapter's add-friend button option for the result rows.
        mSearchUserResultListAdapter.setShowButtonForAddFriend(true);

        initControl();

        // mCurrentPage is still 1 here, so the first request is for page 1.
        findUsers(mCurrentPage);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Covers results that all fit on screen, where no scroll reaches an idle state; a single
        // row never triggers it.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch and fling mark the adapter busy; idle clears the flag, redraws the rows and checks
        // for the next page.
        switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                mSearchUserResultListAdapter.setBusy(false);
                mSearchUserResultListAdapter.notifyDataSetChanged();
                mPosition = view.getLastVisiblePosition();
                getNextPage();
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            case OnScrollListener.SCROLL_STATE_FLING:
                mSearchUserResultListAdapter.setBusy(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // Rebinds the list through initControl after the base handling.
        initControl();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    /**
     * Empties the results and lets the adapter release what it holds.
     */
    public void release() {
        mUserItems.clear();
        mSearchUserResultListAdapter.release();
    }

}
