/*
 * Shows a list of nested games and opens a game's details URL in Util.openUrl when its row is
 * tapped. onResume fetches the list, passing the current login state, only while nothing has been
 * loaded. Once games are present, later resumes just show the header and redraw. A landscape reset
 * builds a new adapter around the same game list, so loaded games reappear without a new request.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.GameListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏嵌套
 */
public class GameNestingActivity extends BaseActivity {
    private ListView mLvNestingGames;

    private GameListAdapter mNestingGameListAdapter;
    /**
     * The same list is handed to the adapter by setItems. Only a successful fetch fills it, and
     * release clears it.
     */
    private List<Game> mGames = new ArrayList<Game>();

    private void getGameList(boolean isLoggedIn) {
        Game.getNestedGames(isLoggedIn, new Game.GameListCallback() {

            @Override
            public void onFailure(String msg) {
                Util.showMessage(GameNestingActivity.this, msg);
                mNestingGameListAdapter.setShowHeader(true);
                mNestingGameListAdapter.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List<Game> games) {
                // A null or empty reply leaves the list as it is, but the header is shown again
                // either way.
                if (games != null && !games.isEmpty()) {
                    mGames.addAll(games);
                }
                mNestingGameListAdapter.setShowHeader(true);
                mNestingGameListAdapter.notifyDataSetChanged();
            }
        });
    }

    private void initControl() {
        mNestingGameListAdapter = new GameListAdapter(this);
        mNestingGameListAdapter.setGameType(GameType.T_CONTENT_NESTED);
        mNestingGameListAdapter.setItems(mGames);
        mLvNestingGames = (ListView) findViewById(ResourcesUtil.getId("gcLvGames"));
        mLvNestingGames.setAdapter(mNestingGameListAdapter);
        mLvNestingGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Game game = (Game) parent.getItemAtPosition(position);
                if (game != null) {
                    Util.openUrl(GameNestingActivity.this, game.getGameDetailsUrl());
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_game_nested"));
        initTitle(getString(ResourcesUtil.getString("gc_recommend_game")));
        initControl();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only while no games are loaded. If the first reply was empty, every later resume
        // asks again; once games are present, a resume only redraws.
        if (mGames == null || mGames.isEmpty()) {
            mNestingGameListAdapter.setShowHeader(false);
            mNestingGameListAdapter.notifyDataSetChanged();
            getGameList(GameCommunityMain.getInstance().getLoginControllor().isUserLoggedIn());
        } else {
            mNestingGameListAdapter.setShowHeader(true);
            mNestingGameListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // initControl creates a new adapter over the existing mGames, so games already fetched are
        // shown without another request.
        initControl();
        mNestingGameListAdapter.setShowHeader(true);
        mNestingGameListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release() {
        mGames.clear();
        mNestingGameListAdapter.release();
    }
}
