/*
 * Shows one category of games as a paged list backed by a local database cache. initView binds the
 * list and adapter and then calls refresh, which shows cached rows or, if this type has none
 * cached, clears the cache and downloads page 1. Later pages are requested PAGE_SIZE rows at a
 * time when the last row becomes visible, either after scrolling stops or when every row already
 * fits on screen. mIsFetchingData keeps fetchData and getNextPage from starting a second request
 * while one is running. Each downloaded game is appended in memory and also stored in the
 * database, tagged with this type.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.GameHomeActivity;
import cn.telvebex.gamecommunity.adapter.GameListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Game.GameTypicalCallback;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class GameListView extends BaseView implements OnScrollListener {

    // 列表根据类别缓存，每次只获取8条记录，滑动到列表尾再获取
    private static final int PAGE_SIZE = 8;
    private ListView mLvGames;
    private GameListAdapter mAdapter;
    // 数据的箱子，控制操作的最大单位
    private List<Game> mGames = new ArrayList<Game>();
    // 是否已经进入“获取数据”的线程中
    private boolean mIsFetchingData = false;
    /**
     * Category type given to initView; it selects which cached rows and which list status are read
     * and deleted.
     */
    private int mGameType = 0;

    public GameListView(Context context) {
        super(context);
    }

    public GameListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Full reload: drops this type's cached rows and stored list status, empties the shown list
     * and hides the header, then requests page 1. Nothing happens while a request is already
     * running.
     */
    @Override
    public void fetchData() {
        if (!mIsFetchingData) {
            // 删除数据
            DBHelper.getHelper(mActivity).deleteGames(mGameType);
            // 删除状态
            DBHelper.getHelper(mActivity).deleteListStatus(GameType.getFilterKey(mGameType));
            // 清空内存
            mGames.clear();
            // 清空状态
            mAdapter.setShowHeader(false);
            mAdapter.notifyDataSetChanged();
            // 重新获取
            getGames(1);
        }
    }

    /**
     * The busy flag is set before the request, and each callback clears it so that the next page
     * can be requested.
     */
    public void getGames(int page) {
        mIsFetchingData = true;
        Game.getGameList(mGameType, page, PAGE_SIZE, new GameTypicalCallback() {

            @Override
            public void onFailure(String message) {
                mIsFetchingData = false;
                Util.showMessage(mContext, message);
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List<Game> games, int pageCount, int currentPage) {
                mPageCount = pageCount;
                mCurrentPage = currentPage;
                mIsFetchingData = false;
                // 追加到内存
                mGames.addAll(games);
                // 存储到数据库
                for (Game game : games) {
                    // 缓存类型
                    game.setCacheType(mGameType);
                    // The database id returned by the insert is stored on the same game object
                    // that mGames holds.
                    long id = DBHelper.getHelper(mContext).insertGame(game);
                    game.setId(id);
                }
                mAdapter.setShowHeader(true);
                // A next page exists only while currentPage is below pageCount; with a pageCount
                // of 3, page 2 allows more and page 3 does not.
                mAdapter.setHasNextPage((mCurrentPage >= mPageCount) ? false : true);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only loads when a later page exists, no request is running, the list is non-empty and the
     * last visible row is the adapter's last row; an mPosition of -1 means no position has been
     * recorded.
     */
    @Override
    public void getNextPage() {
        // 不足一屏自动加载；滑到列表尾，加载下一页数据
        if (mCurrentPage < mPageCount && !mIsFetchingData && mAdapter != null && mPosition != -1
                && mPosition == mAdapter.getCount() - 1 && mGames.size() > 0) {
            getGames(mCurrentPage + 1);
        }
    }

    public void initView(int type) {
        mGameType = type;
        mAdapter = new GameListAdapter(mActivity);
        mAdapter.setGameType(mGameType);
        mAdapter.setItems(mGames);
        mLvGames = (ListView) findViewById(ResourcesUtil.getId("gcLvGames"));
        mLvGames.setAdapter(mAdapter);
        mLvGames.setOnScrollListener(this);
        mLvGames.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows with no Game item return null and are ignored; any other row opens the game
                // home page with that game's id and name.
                Game game = (Game) parent.getItemAtPosition(position);
                if (game != null) {
                    Intent intent = new Intent(mContext, GameHomeActivity.class);
                    intent.putExtra("gameId", game.getGameId());
                    intent.putExtra("gameName", game.getGameName());
                    mContext.startActivity(intent);
                }
            }
        });
        refresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When every row fits on screen, no scroll-idle event follows, so paging is triggered here
        // instead; a list with 0 or 1 rows is skipped.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case OnScrollListener.SCROLL_STATE_IDLE:
            // The adapter is marked busy during touch scrolling and flinging. When scrolling goes
            // idle, it is redrawn and the last visible row is checked for paging.
            mAdapter.setBusy(false);
            mAdapter.notifyDataSetChanged();
            mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mAdapter.setBusy(true);
            break;
        case OnScrollListener.SCROLL_STATE_FLING:
            mAdapter.setBusy(true);
            break;
        }
    }

    @Override
    public void refresh() {
        // 数据库有缓存则直接显示，否则从网络获取
        List<Game> games = DBHelper.getHelper(mActivity).getGames(mGameType);
        if (games == null || games.isEmpty()) {
            fetchData();
        } else {
            // 获取状态
            getStatus(mActivity, GameType.getFilterKey((mGameType)));
            mGames.clear();
            mGames.addAll(games);
            mAdapter.setShowHeader(true);
            mAdapter.setHasNextPage((mCurrentPage >= mPageCount) ? false : true);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void release() {
        mGames.clear();
        mAdapter.release();
    }
}
