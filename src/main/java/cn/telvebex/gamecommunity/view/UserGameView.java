/*
 * Shows two tabs of games in one ListView: the current user's games and games shared by friends. A
 * tab click sets mGameType, binds that tab's list and adapter, releases the other adapter and
 * calls refresh. refresh reads the tab's games from the local database and calls fetchData when
 * none are cached. fetchData clears that tab's cache and list and asks the server again; a
 * successful reply replaces the list and writes the games back to the database. Neither tab pages,
 * so each request returns the whole list.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.GameListAdapter;
import cn.telvebex.gamecommunity.adapter.GameOfUserAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.UserGame;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class UserGameView extends BaseView {

    private ListView mLvGames = null;
    private GameOfUserAdapter mAdapterMy = null;
    private GameListAdapter mAdapterFriendShared = null;

    /**
     * 0 selects the user's games; every other value selects friend-shared games, because the
     * branches test only for 0.
     */
    private int mGameType = 0;
    private List<UserGame> mGamesMy = new ArrayList<UserGame>();
    private List<Game> mGamesFriendShared = new ArrayList<Game>();

    /**
     * These flags keep each tab from starting a second request while one is still running.
     */
    private boolean mIsFetchingMy = false;
    private boolean mIsFetchingFriendShared = false;

    public UserGameView(Context context) {
        super(context);
    }

    public UserGameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化View
     */
    public void initView() {

        mLvGames = (ListView) findViewById(ResourcesUtil.getId("gcLvGames"));

        // 初始化Adapter
        mAdapterMy = new GameOfUserAdapter(mActivity);
        mAdapterFriendShared = new GameListAdapter(mActivity);

        // Marks the shared-games adapter with game type FRIEND_SHARED, the same value used as the
        // cache type for friend-shared games.
        mAdapterFriendShared.setGameType(GameType.FRIEND_SHARED);

        TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
        tabView.initView(new int[] { ResourcesUtil.getString("gc_game_tab_my"), ResourcesUtil.getString("gc_game_tab_friend_shared") }, true);
        tabView.setListener(0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mGameType = 0;
                mAdapterMy.setItems(mGamesMy);
                mLvGames.setAdapter(mAdapterMy);
                // Switching tabs releases the adapter that is no longer shown.
                mAdapterFriendShared.release();
                refresh();
            }
        });
        tabView.setListener(1, new OnClickListener() {

            @Override
            public void onClick(View v) {
                mGameType = 1;
                mAdapterFriendShared.setItems(mGamesFriendShared);
                mLvGames.setAdapter(mAdapterFriendShared);
                mAdapterMy.release();
                refresh();
            }
        });
        // Starts the view on the user's own games.
        tabView.click(0);
    }

    /**
     * 刷新列表
     */
    @Override
    public void refresh() {
        if (mGameType == 0) {
            // Joins each cached user game to its cached game by game id, so every row carries its
            // game details; a user game with no matching game keeps whatever gameInfo it already
            // had.
            List<UserGame> list = DBHelper.getHelper(mContext).getUserGamesByUser(mCurrentUserId);
            List<Game> games = DBHelper.getHelper(mContext).getGamesByUser(mCurrentUserId);
            if (list != null && !list.isEmpty()) {
                for (UserGame userGame : list) {
                    for (Game game : games) {
                        if (userGame.getGameId().equals(game.getGameId())) {
                            userGame.gameInfo = game;
                        }
                    }
                }
                // Replaces the list rather than appending, so repeated refreshes do not duplicate
                // rows.
                mGamesMy.clear();
                mGamesMy.addAll(list);
                mAdapterMy.setShowHeader(true);
                mAdapterMy.notifyDataSetChanged();
            } else {
                fetchData();
            }
        } else {
            List<Game> list = DBHelper.getHelper(mContext).getGames(GameType.FRIEND_SHARED);
            if (list != null && !list.isEmpty()) {
                mGamesFriendShared.clear();
                mGamesFriendShared.addAll(list);
                mAdapterFriendShared.setShowHeader(true);
                mAdapterFriendShared.notifyDataSetChanged();
            } else {
                fetchData();
            }
        }
    }

    /**
     * 获取线上资源列表
     */
    @Override
    public void fetchData() {
        if (mGameType == 0) {
            // Only the current user's user-game rows are removed here; the saved game rows are
            // left in place.
            DBHelper.getHelper(mActivity).deleteUserGamesByUser(mCurrentUserId);
            mGamesMy.clear();
            mAdapterMy.setShowHeader(false);
            mAdapterMy.notifyDataSetChanged();
            getMyGames();
        } else {
            // Clears cached friend-shared games (cache type FRIEND_SHARED) before reloading.
            DBHelper.getHelper(mActivity).deleteGames(GameType.FRIEND_SHARED);
            mGamesFriendShared.clear();
            mAdapterFriendShared.setShowHeader(false);
            mAdapterFriendShared.notifyDataSetChanged();
            getFriendSharedGames();
        }
    }

    /**
     * 获取我的游戏和资源
     */
    public void getMyGames() {
        // A call made while a request is running does nothing.
        if (!mIsFetchingMy) {
            mIsFetchingMy = true;
            UserGame.getUserGames(null, new UserGame.UserGameListCallback() {

                @Override
                public void onSuccess(List<UserGame> list) {
                    mIsFetchingMy = false;
                    mGamesMy.clear();
                    mGamesMy.addAll(list);
                    for (UserGame matchUserGame : list) {
                        // Stamping the current user's id lets the next refresh find these rows
                        // through getUserGamesByUser.
                        matchUserGame.setUserId(mCurrentUserId);
                        // Each game is saved next to its user-game row so the join in refresh can
                        // match them by game id.
                        DBHelper.getHelper(mContext).saveGame(matchUserGame.gameInfo);
                        DBHelper.getHelper(mContext).saveUserGame(matchUserGame);
                    }
                    mAdapterMy.setShowHeader(true);
                    mAdapterMy.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String errorMessage) {
                    Util.showMessage(mContext, errorMessage);
                    mAdapterMy.setShowHeader(true);
                    mAdapterMy.notifyDataChanged(true);
                    mIsFetchingMy = false;
                }
            });
        }
    }

    /**
     * 获取好友分享的游戏
     */
    public void getFriendSharedGames() {
        // A call made while a request is running does nothing.
        if (!mIsFetchingFriendShared) {
            mIsFetchingFriendShared = true;
            Game.getGamesOfFriendShared(null, new Game.GameListCallback() {

                @Override
                public void onSuccess(List<Game> list) {
                    mIsFetchingFriendShared = false;
                    mGamesFriendShared.clear();
                    mGamesFriendShared.addAll(list);
                    for (Game game : list) {
                        // Tags each game with cache type FRIEND_SHARED so getGames and deleteGames
                        // with that type select only friend-shared games.
                        game.setCacheType(GameType.FRIEND_SHARED);
                        // The id returned by insertGame is stored on the game object.
                        long id = DBHelper.getHelper(mContext).insertGame(game);
                        game.setId(id);
                    }
                    mAdapterFriendShared.setShowHeader(true);
                    mAdapterFriendShared.notifyDataSetChanged();
                }

                @Override
                public void onFailure(String message) {
                    Util.showMessage(mContext, message);
                    mAdapterFriendShared.setShowHeader(true);
                    mAdapterFriendShared.notifyDataChanged(true);
                    mIsFetchingFriendShared = false;
                }
            });
        }
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Drops both in-memory lists and releases both adapters.
        mGamesMy.clear();
        mGamesFriendShared.clear();
        mAdapterMy.release();
        mAdapterFriendShared.release();
    }
}
