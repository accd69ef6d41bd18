/*
 * Shows a game's topics under three tabs (all, friends', own), each with its own list, adapter and
 * loading flag, swapped onto one ListView. mTopicType selects the active tab. fetchData clears
 * that tab's list and requests page 1, and scroll callbacks call getNextPage to append the next
 * page once the last row is visible. A reply can arrive after the user switched tabs: it still
 * appends to its own tab's list, but it updates the shared page counters only if its tab is still
 * active. initView must run first because it creates the adapters that every other method uses.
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
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.TopicalReleaseActivity;
import cn.telvebex.gamecommunity.activity.TopicalReplyListActivity;
import cn.telvebex.gamecommunity.adapter.TopicalListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class TopicView extends BaseView implements
    AbsListView.OnScrollListener {
  /**
   * Rows requested per page.
   */
  private static final int PAGE_SIZE = 8;
  private TopicalListAdapter mAdapterAll, mAdapterFriend, mAdapterMy;
  private Button mBtNewTopic;
  private ListView mLvTopic;
  private TextView mTvTotalCount;
  /**
   * fetchData treats any value other than 0 or 1 as the own-topics tab.
   */
  private int mTopicType = 0; // 0表示看所有，1表示好友，2表示自己
  /**
   * Each tab's list lives until fetchData or release clears it.
   */
  private List<Topical> mAllTopics = new ArrayList<Topical>();
  private List<Topical> mMyTopics = new ArrayList<Topical>();
  private List<Topical> mFriendTopics = new ArrayList<Topical>();
  // 是否正在加载
  private boolean mIsFetchingAll = false;
  /**
   * Separate flags, so a slow load in one tab does not block loading in another.
   */
  private boolean mIsFetchingMy = false;
  private boolean mIsFetchingFriend = false;

  public TopicView(Context context) {
    super(context);
  }
  
  public TopicView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Shows a progress dialog and asks the server to delete the topic. On failure it shows the
   * prefixed error and closes the dialog. On success it removes the row at pos, redraws, lowers
   * the total and rewrites the count text.
   */
  private void deleteTopical(final int pos, final List<Topical> topicals, final TopicalListAdapter adapter) {
    final Topical topical = topicals.get(pos);
    if (topical == null)
      return;

    // 显示加载条
    mActivity.showProgressDialog(ResourcesUtil.getString("gc_deleting"));
    Topical.DeleteTopicals(topical.getTopicalId(), new Topical.DeleteCallback() {

      @Override
      public void onFailure(String msg) {
        Util.showMessage(mActivity, mActivity
            .getString(ResourcesUtil.getString("gc_topical_delete_failed")) + msg);
        mActivity.closeProgressDialog();
      }

      @Override
      public void onSuccess(String msg) {
        mActivity.closeProgressDialog();
        topicals.remove(pos);
        adapter.notifyDataSetChanged();
        Util.showMessage(mActivity, msg);
        // Keeps the count from going negative: a total of 0 stays 0.
        if (mTotalRows > 0)
          mTotalRows--;
        mTvTotalCount.setText(String.format(mActivity
            .getString(ResourcesUtil.getString("gc_topic_count")), mTotalRows));
      }
    });
  }

  private void getAllTopicals(int pageIndex) {
    // Set before the request so fetchData and getNextPage skip duplicate loads until a callback
    // clears it.
    mIsFetchingAll = true;
    Topical.getAllTopicals(mCurrentGameId, pageIndex, PAGE_SIZE, new Topical.GetTopicalCallback() {

      @Override
      public void onFailure(String msg) {
        mIsFetchingAll = false;
        Util.showMessage(mActivity, msg);
        mAdapterAll.setShowHeader(true);
        mAdapterAll.notifyDataChanged(true);
      }

      @Override
      public void onSuccess(List<Topical> topicals, int pageCount, int pageIndex, long totalRows) {
        // Page counters are shared by all tabs, so they are only taken from this reply if the
        // all-topics tab is still showing. mTotalRows and the count text are updated whichever tab
        // is active.
        if (mTopicType == 0) {
          mPageCount = pageCount;
          mCurrentPage = pageIndex;
        }
        mTotalRows = totalRows;
        mIsFetchingAll = false;
        mAllTopics.addAll(topicals);
        mAdapterAll.setShowHeader(true);
        // E.g. page 2 of 3 leaves a next page, and page 3 of 3 does not.
        mAdapterAll.setHasNextPage(pageIndex < pageCount);
        mAdapterAll.notifyDataSetChanged();
        mTvTotalCount.setText(String.format(mActivity
            .getString(ResourcesUtil.getString("gc_topic_count")), mTotalRows));
      }
    });
  }

  /**
   * Same flow as getAllTopicals, but asks getUserTopicals for friends' topics (true) and owns tab
   * 1's counters.
   */
  private void getFriendTopicals(int pageIndex) {
    mIsFetchingFriend = true;
    Topical.getUserTopicals(true, pageIndex, PAGE_SIZE, new Topical.GetTopicalCallback() {

      @Override
      public void onFailure(String msg) {
        mIsFetchingFriend = false;
        Util.showMessage(mActivity, msg);
        mAdapterFriend.setShowHeader(true);
        mAdapterFriend.notifyDataChanged(true);
      }

      @Override
      public void onSuccess(List<Topical> topicals, int pageCount, int pageIndex, long totalRows) {
        if (mTopicType == 1) {
          mPageCount = pageCount;
          mCurrentPage = pageIndex;
        }
        mTotalRows = totalRows;
        mIsFetchingFriend = false;
        mFriendTopics.addAll(topicals);
        mAdapterFriend.setShowHeader(true);
        mAdapterFriend.setHasNextPage(pageIndex < pageCount);
        mAdapterFriend.notifyDataSetChanged();
        mTvTotalCount.setText(String.format(mActivity
            .getString(ResourcesUtil.getString("gc_topic_count")), mTotalRows));
      }
    });
  }

  /**
   * Same flow again with false for the user's own topics, and owns tab 2's counters.
   */
  private void getMyTopicals(int pageIndex) {
    mIsFetchingMy = true;
    Topical.getUserTopicals(false, pageIndex, PAGE_SIZE, new Topical.GetTopicalCallback() {

      @Override
      public void onFailure(String msg) {
        mIsFetchingMy = false;
        Util.showMessage(mActivity, msg);
        mAdapterMy.setShowHeader(true);
        mAdapterMy.notifyDataChanged(true);
      }

      @Override
      public void onSuccess(List<Topical> topicals, int pageCount, int pageIndex, long totalRows) {
        if (mTopicType == 2) {
          mPageCount = pageCount;
          mCurrentPage = pageIndex;
        }
        mTotalRows = totalRows;
        mIsFetchingMy = false;
        mMyTopics.addAll(topicals);
        mAdapterMy.setShowHeader(true);
        mAdapterMy.setHasNextPage(pageIndex < pageCount);
        mAdapterMy.notifyDataSetChanged();
        mTvTotalCount.setText(String.format(mActivity
            .getString(ResourcesUtil.getString("gc_topic_count")), mTotalRows));
      }
    });
  }

  /**
   * Marks the active tab's adapter busy while the list scrolls or flings. When idle it clears the
   * flag and notifies the adapter so rows redraw.
   */
  private void updateAdapterState(boolean isBusy) {
    switch (mTopicType) {
      case 0:
        mAdapterAll.setBusy(isBusy);
        if (!isBusy)
          mAdapterAll.notifyDataSetChanged();
        break;

      case 1:
        mAdapterFriend.setBusy(isBusy);
        if (!isBusy)
          mAdapterFriend.notifyDataSetChanged();
        break;

      case 2:
        mAdapterMy.setBusy(isBusy);
        if (!isBusy)
          mAdapterMy.notifyDataSetChanged();
        break;

      default:
        break;
    }
  }

  private void viewDetailTopical(Topical topical) {
    // Passes the topic's fields to the reply screen as extras under these string keys.
    Intent intent = new Intent(mActivity, TopicalReplyListActivity.class);
    intent.putExtra("topicalId", topical.getTopicalId());
    intent.putExtra("content", topical.getContent());
    intent.putExtra("name", topical.getName());
    intent.putExtra("userId", topical.getUserId());
    intent.putExtra("responseNum", topical.getResponseNum());
    intent.putExtra("createDate", topical.getCreateDate());
    mActivity.startActivity(intent);
  }

  @Override
  public void fetchData() {
    // Restarts the active tab from page 1: clears its list, hides the header and redraws empty,
    // then requests. It is skipped entirely while that tab is already loading, so repeated
    // refreshes during a load do nothing.
    if (mTopicType == 0) {
      if (!mIsFetchingAll) {
        mAllTopics.clear();
        mAdapterAll.setShowHeader(false);
        mAdapterAll.notifyDataSetChanged();
        getAllTopicals(1);
      }
    } else if (mTopicType == 1) {
      if (!mIsFetchingFriend) {
        mFriendTopics.clear();
        mAdapterFriend.setShowHeader(false);
        mAdapterFriend.notifyDataSetChanged();
        getFriendTopicals(1);
      }
    } else {
      if (!mIsFetchingMy) {
        mMyTopics.clear();
        mAdapterMy.setShowHeader(false);
        mAdapterMy.notifyDataSetChanged();
        getMyTopicals(1);
      }
    }
  }

  @Override
  public void getNextPage() {
    // Loads the next page only when more pages exist, the tab is idle, the list is non-empty and
    // the last visible position is the adapter's last row. mPosition of -1 is
    // AdapterView.INVALID_POSITION. Example: adapter count 9, last visible 8, page 1 of 3 requests
    // page 2.
    if (mCurrentPage < mPageCount) {
      if (mTopicType == 0) {
        if (!mIsFetchingAll && mAdapterAll != null && mPosition != -1 && mPosition == mAdapterAll.getCount() - 1 && mAllTopics.size() > 0)
          getAllTopicals(mCurrentPage + 1);
      } else if (mTopicType == 2) {
        if (!mIsFetchingMy && mAdapterMy != null && mPosition != -1 && mPosition == mAdapterMy.getCount() - 1 && mMyTopics.size() > 0)
          getMyTopicals(mCurrentPage + 1);
      } else if (mTopicType == 1) {
        if (!mIsFetchingFriend && mAdapterFriend != null && mPosition != -1 && mPosition == mAdapterFriend.getCount() - 1 && mFriendTopics.size() > 0)
          getFriendTopicals(mCurrentPage + 1);
      }
    }
  }

  /**
   * Wires the header, list listeners, adapters and tabs, then selects the first tab, which
   * triggers the first load.
   */
  public void initView() {
    ((TextView) findViewById(ResourcesUtil.getId("gcTvGameName"))).setText(GameCommunityMain
        .getInstance().getAppName());
    List<ResolveInfo> apps = Util.getLocalApps(mActivity);
    ResolveInfo app = Util.findApp(GameCommunityMain.getInstance().getPackageName(), apps);
    ImageView iv = (ImageView) findViewById(ResourcesUtil.getId("gcIvGameIcon"));
    // Uses the installed app's icon if the game's package is among the local apps; otherwise falls
    // back to the built-in game image as the background.
    if (app != null) {
      iv.setImageDrawable(app.activityInfo.loadIcon(mActivity.getPackageManager()));
    } else {
      iv.setBackgroundResource(Const.IMG_GAME);
    }

    mTvTotalCount = (TextView) findViewById(ResourcesUtil.getId("gcTvTotalCount"));
    mTvTotalCount.setText(String
        .format(mActivity.getString(ResourcesUtil.getString("gc_topic_count")), 0));

    mLvTopic = (ListView) findViewById(ResourcesUtil.getId("gcLvTopics"));
    mLvTopic.setOnScrollListener(this);
    mLvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Topical topical = (Topical) parent.getItemAtPosition(position);
        // Rows whose item is null do not open anything.
        if (topical != null)
          viewDetailTopical(topical);
      }
    });
    mLvTopic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final Topical topical = (Topical) parent.getItemAtPosition(position);
        // A null item consumes the press with no action. Returning false for the friends' tab or
        // another user's topic leaves the press unconsumed.
        if (topical == null)
          return true;

        // 他人的话题无法删除
        if (mTopicType == 1 || !topical.getUserId().equals(mCurrentUserId))
          return false;

        // 弹出提示对话框
        Util.showConfirmDialog(mActivity,
            mActivity.getString(ResourcesUtil.getString("gc_topical_confirm_delete")),
            new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                // Reads mTopicType when the user confirms and deletes from that tab's list at the
                // long-pressed position.
                if (mTopicType == 0)
                  deleteTopical(position, mAllTopics, mAdapterAll);
                else if (mTopicType == 1)
                  deleteTopical(position, mFriendTopics, mAdapterFriend);
                else
                  deleteTopical(position, mMyTopics, mAdapterMy);
              }
            }, null);
        // The long press is consumed once the dialog is shown, so the click does not open the topic too.
        return true;
      }
    });

    // The adapters must exist before tabView.click(0) below, because each tab listener touches all
    // three.
    mAdapterAll = new TopicalListAdapter(mActivity);
    mAdapterAll.setActivity(mActivity);
    mAdapterMy = new TopicalListAdapter(mActivity);
    mAdapterMy.setActivity(mActivity);
    mAdapterFriend = new TopicalListAdapter(mActivity);
    mAdapterFriend.setActivity(mActivity);

    TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
    tabView.initView(new int[] { ResourcesUtil.getString("gc_topical_all"),
        ResourcesUtil.getString("gc_topical_friends"), ResourcesUtil.getString("gc_topical_myself") });
    tabView.setListener(0, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Sets the type before refresh() so the reload targets this tab, attaches this tab's
        // adapter and releases the other two. Each switch reloads the tab from page 1 unless it is
        // already loading.
        mTopicType = 0;
        mAdapterAll.setItems(mAllTopics);
        mLvTopic.setAdapter(mAdapterAll);
        // 释放其它的资源
        mAdapterFriend.release();
        mAdapterMy.release();
        refresh();
      }
    });
    tabView.setListener(1, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mTopicType = 1;
        mAdapterFriend.setItems(mFriendTopics);
        mLvTopic.setAdapter(mAdapterFriend);
        // 释放其它的资源
        mAdapterAll.release();
        mAdapterMy.release();
        refresh();
      }
    });
    tabView.setListener(2, new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        mTopicType = 2;
        mAdapterMy.setItems(mMyTopics);
        mLvTopic.setAdapter(mAdapterMy);
        // 释放其它的资源
        mAdapterAll.release();
        mAdapterFriend.release();
        refresh();
      }
    });
    // Selecting the first tab programmatically starts the initial load of all topics.
    tabView.click(0);

    mBtNewTopic = (Button) findViewById(ResourcesUtil.getId("btnCreateTopic"));
    mBtNewTopic.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent intent = new Intent(mActivity, TopicalReleaseActivity.class);
        // Request code 5 identifies this launch in the activity's result callback.
        mActivity.startActivityForResult(intent, 5);
      }
    });

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // 所有条目都可见时直接尝试加载下一页
    if (visibleItemCount == totalItemCount && totalItemCount > 1) {
      mPosition = view.getLastVisiblePosition();
      getNextPage();
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Scrolling and flinging only mark the adapter busy. Going idle clears it, records the last
    // visible row and tries the next page.
    switch (scrollState) {
      case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        updateAdapterState(false);
        mPosition = view.getLastVisiblePosition();
        getNextPage();
        break;
      case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
      case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
        updateAdapterState(true);
        break;
    }
  }

  @Override
  public void refresh() {
    fetchData();
  }

  /**
   * Empties all three lists and releases every adapter, so a later fetchData is needed to show
   * topics again.
   */
  @Override
  public void release() {
    mAllTopics.clear();
    mMyTopics.clear();
    mFriendTopics.clear();
    mAdapterMy.release();
    mAdapterFriend.release();
    mAdapterAll.release();
  }
}
