/*
 * Lists the available master categories in a list view and opens MasterListActivity for the tapped
 * one. initView creates the adapter over mCategories and then calls refresh. Every refresh calls
 * fetchData, which clears the rows and requests the categories, because no cache is kept. The
 * request callbacks refill the same list and redraw it, and mIsFetchingData stops overlapping
 * requests.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.MasterListActivity;
import cn.telvebex.gamecommunity.adapter.MasterCategoryAdapter;
import cn.telvebex.gamecommunity.resource.MasterCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class MasterView extends BaseView implements AbsListView.OnScrollListener {

    private ListView mLvMasterCategories;
    private MasterCategoryAdapter mAdapter;
    /**
     * True from the start of a request until either callback runs; while it is set, fetchData does
     * nothing.
     */
    private boolean mIsFetchingData = false;

    private List<MasterCategory> mCategories = new ArrayList<MasterCategory>();

    public MasterView(Context context) {
        super(context);
    }

    public MasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run before refresh, fetchData or release, because they all use mAdapter. The click
     * handler passes the tapped category's key, title and request path to MasterListActivity as
     * extras.
     */
    public void initView() {
        mLvMasterCategories = (ListView) this.findViewById(ResourcesUtil.getId("gcLvCategories"));

        mCategories.clear();

        mAdapter = new MasterCategoryAdapter(mContext);
        mAdapter.setItems(mCategories);
        mLvMasterCategories.setAdapter(mAdapter);

        mLvMasterCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                MasterCategory category = (MasterCategory) adapter.getItemAtPosition(position);
                if (category != null) {
                    Intent intent = new Intent(mContext, MasterListActivity.class);
                    intent.putExtra("master_type", category.getCategoryKey());
                    intent.putExtra("master_type_name", category.getTitle());
                    intent.putExtra("master_url", category.getRequestPath());
                    mContext.startActivity(intent);
                }
            }
        });
        refresh();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
    }

    @Override
    public void refresh() {
        // Every refresh discards the current rows and requests the categories again.
        fetchData();
    }

    @Override
    public void fetchData() {
        // A refresh made while a request is pending is dropped rather than queued.
        if (!mIsFetchingData) {
            mCategories.clear();
            mAdapter.setShowHeader(false);
            mAdapter.notifyDataSetChanged();
            getMasterCategoies();
        }
    }

    @Override
    public void release() {
        mCategories.clear();
        mAdapter.release();
    }

    private void getMasterCategoies() {
        mIsFetchingData = true;
        MasterCategory.getMasterCategor(new MasterCategory.MasterCategoryCallback() {

            @Override
            public void onSuccess(List<MasterCategory> categories) {
                mIsFetchingData = false;
                // Clearing again before adding keeps exactly one copy of the returned categories
                // in the list.
                mCategories.clear();
                mCategories.addAll(categories);
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataSetChanged();

            }

            @Override
            public void onFailure(String msg) {
                mIsFetchingData = false;
                Util.showMessage(mContext, msg);

                // After a failure the list stays empty, and the error message is the only
                // feedback.
                mCategories.clear();
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataChanged(true);
            }
        });

    }
}
