/*
 * Shows leaderboard categories in a list view, with top-level rows built from a flat list by
 * matching each entry's parent id. initView seeds the cache and wires clicks, then refresh either
 * rebuilds the rows from the cached list or, if the cache is empty, runs fetchData, which calls
 * getLeaderboards. A successful fetch replaces the cache and rebuilds the rows through
 * displayCategory. mIsFetchingData is shared by fetchData and both callbacks so that only one
 * request runs at a time. Tapping a row either opens the scores for that leaderboard or toggles
 * the row's expanded flag, depending on its leaf-node value.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LeaderboardScoreActivity;
import cn.telvebex.gamecommunity.adapter.LeaderboardCategoryAdapter;
import cn.telvebex.gamecommunity.adapter.LeaderboardCategoryChildAdapter;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardView extends BaseView implements AbsListView.OnScrollListener {

    /**
     * Full flat list of categories, both roots and children; initView copies entries into it,
     * while a successful fetch replaces it with the list the callback returns.
     */
    private List<LeaderboardCategory> mCategories = new ArrayList<LeaderboardCategory>();

    /**
     * Only the top-level categories; the main adapter is given this list, and displayCategory
     * rebuilds it from scratch before each redraw.
     */
    private List<LeaderboardCategory> mCategoriesDisplayed = new ArrayList<LeaderboardCategory>();

    private ListView mLvLeaderboardCategories;
    private LeaderboardCategoryAdapter mAdapter;
    /**
     * Set while a request is pending and cleared in both callbacks, so fetchData ignores calls
     * made during a fetch.
     */
    private boolean mIsFetchingData = false;

    public LeaderboardView(Context context) {
        super(context);
    }

    public LeaderboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<LeaderboardCategory> getCategories() {
        return mCategories;
    }

    public void setCategories(List<LeaderboardCategory> categories) {
        mCategories = categories;
    }

    /**
     * Must run before refresh, fetchData or release, since they use mAdapter and the list view
     * found here. Because the given categories are copied in first, a non-empty list is shown at
     * once by refresh without any request.
     */
    public void initView(List<LeaderboardCategory> categories) {
        mLvLeaderboardCategories = (ListView) this.findViewById(ResourcesUtil
                .getId("gcLvCategories"));

        mCategories.clear();
        mCategories.addAll(categories);

        mAdapter = new LeaderboardCategoryAdapter(mContext);
        mAdapter.setItems(mCategoriesDisplayed);
        mLvLeaderboardCategories.setAdapter(mAdapter);

        mLvLeaderboardCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                LeaderboardCategory category = (LeaderboardCategory) adapter
                        .getItemAtPosition(position);
                if (category != null) {
                    // A leaf-node value of zero opens the score screen for that leaderboard's type
                    // and id; any other value only flips the expanded flag and redraws the list.
                    if (category.getLeafNode() == 0) {
                        // 子类
                        Intent intent = new Intent(mContext, LeaderboardScoreActivity.class);
                        intent.putExtra("leaderboard_type", category.getLeaderboardType());
                        intent.putExtra("leaderboard_id", category.getLeaderboardId());
                        mContext.startActivity(intent);
                    } else {
                        // 分类
                        category.setIsExpanse(!category.isExpanse());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        refresh();
    }

    /**
     * For example, with A (parent "-1", leaf node 1, id "10"), B (parent "10", leaf node 0) and C
     * (parent "-1", leaf node 0), the displayed rows are A and C. A gets a child adapter over [B],
     * and C gets none.
     */
    private void displayCategory(List<LeaderboardCategory> categories) {
        mCategoriesDisplayed.clear();
        List<LeaderboardCategory> rootCategories = getChildCategories(categories, "-1");
        if (rootCategories != null) {
            mCategoriesDisplayed.addAll(rootCategories);
        }
        for (LeaderboardCategory item : mCategoriesDisplayed) {
            // 子排行分类
            if (item.getLeafNode() != 0) {
                item.setAdapter(new LeaderboardCategoryChildAdapter(mContext));
                // Children are looked up in the full cached list rather than in the argument, so
                // every non-leaf root gets an adapter over the entries whose parent equals its
                // leaderboard id.
                item.getAdapter().setItems(
                        getChildCategories(getCategories(), item.getLeaderboardId()));
                item.getAdapter().setShowHeader(true);
            }
        }
        mAdapter.setShowHeader(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the entries whose parent equals the given id, in list order, or null rather than an
     * empty list when categories is null or empty; an entry with a null parent never matches.
     */
    private List<LeaderboardCategory> getChildCategories(List<LeaderboardCategory> categories,
            String leaderboardId) {
        List<LeaderboardCategory> ret = null;
        if (categories != null && !categories.isEmpty()) {
            ret = new ArrayList<LeaderboardCategory>();
            for (LeaderboardCategory item : categories) {
                if (leaderboardId.equals(item.getParent())) {
                    ret.add(item);
                }
            }
        }
        return ret;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void refresh() {
        // A null or empty cache triggers a request; otherwise the rows are rebuilt from the cache
        // without any network call.
        if (getCategories() == null || getCategories().isEmpty()) {
            fetchData();
        } else {
            displayCategory(getCategories());
        }
    }

    @Override
    public void fetchData() {
        // Both lists are cleared and the header is hidden before the request, so the list stays
        // empty while data loads.
        if (!mIsFetchingData) {
            mCategories.clear();
            mCategoriesDisplayed.clear();
            mAdapter.setShowHeader(false);
            mAdapter.notifyDataSetChanged();
            getLeaderboards();
        }
    }

    @Override
    public void release() {
        mCategories.clear();
        mCategoriesDisplayed.clear();
        mAdapter.release();
    }

    private void getLeaderboards() {
        mIsFetchingData = true;
        LeaderboardCategory.getLeaderboards(new LeaderboardCategory.LeaderboardCallback() {

            @Override
            public void onSuccess(List<LeaderboardCategory> categories) {
                mIsFetchingData = false;
                // The returned list itself becomes the cache before the rows are built from it,
                // and it is then mirrored into CommunityActivity's list when that activity is the
                // host.
                setCategories(categories);
                displayCategory(categories);

                if (mActivity instanceof CommunityActivity) {
                    CommunityActivity communityActivity = (CommunityActivity) mActivity;
                    communityActivity.getCategories().clear();
                    communityActivity.getCategories().addAll(categories);
                }
            }

            @Override
            public void onFailure(String msg) {
                mIsFetchingData = false;
                Util.showMessage(mContext, msg);

                // Emptying the cache on failure makes the next refresh request the data again.
                getCategories().clear();
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataChanged(true);
            }
        });

    }
}
