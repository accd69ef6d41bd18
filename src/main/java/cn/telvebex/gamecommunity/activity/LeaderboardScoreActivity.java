/*
 * Hosts one ScoreView showing a leaderboard's scores, chosen by the type and id passed in the
 * launching intent. onCreate inflates the view, hands it the activity, type and id, and adds it to
 * the gcLnlMainScore container. A landscape reset moves that same view instance into the reloaded
 * layout instead of rebuilding it, and release forwards cleanup to it.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.view.ScoreView;

/**
 * 排行榜分数界面
 */
public class LeaderboardScoreActivity extends BaseActivity {

    /**
     * 排行榜类型
     */
    private int mLeaderboardType;
    /**
     * 排行榜Id
     */
    private String mLeaderboardId;
    private ScoreView mScoreView;
    private LinearLayout mLnlMainScore;

    /**
     * @see Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourcesUtil.getLayout("gc_activity_leaderboard_score"));

        initTitle(getString(ResourcesUtil.getString("gc_leaderboard_title_score")));

        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave the type at 0 and the id null; both go to initView below
            // unchanged.
            mLeaderboardType = intent.getIntExtra("leaderboard_type", 0);
            mLeaderboardId = intent.getStringExtra("leaderboard_id");
        }

        // Inflated with a null parent so it can get explicit MATCH_PARENT params and be added by
        // hand; the field keeps the instance so it can be moved or released later.
        mScoreView = (ScoreView) mInflater.inflate(ResourcesUtil
                .getLayout("gc_view_score"), null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mScoreView.setLayoutParams(params);
        mScoreView.setActivity(this);
        mScoreView.initView(mLeaderboardType, mLeaderboardId);
        mLnlMainScore = (LinearLayout) findViewById(ResourcesUtil
                .getId("gcLnlMainScore"));

        mLnlMainScore.addView(mScoreView);

    }

    /**
     * @see BaseActivity#onUIResetedWhenLandscape()
     */
    @Override
    protected void onUIResetedWhenLandscape() {

        super.onUIResetedWhenLandscape();

        // 把已有的分数视图移到重新加载的布局中
        ScoreView tempView = (ScoreView) mLnlMainScore.getChildAt(0);
        // The view must leave its old parent before addView, since Android throws
        // IllegalStateException when a view that still has a parent is added elsewhere.
        mLnlMainScore.removeAllViews();
        // Looked up again because the reset reloads the layout, so the old container reference no
        // longer points at the displayed one.
        mLnlMainScore = (LinearLayout) findViewById(ResourcesUtil
                .getId("gcLnlMainScore"));
        mLnlMainScore.addView(tempView);

    }

    /**
     * @see cn.telvebex.gamecommunity.activity.BaseActivity#onUIResetedWhenPortrait
     * ()
     */
    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();

    }

    /**
     * @see BaseActivity#release()
     */
    @Override
    public void release() {

        mScoreView.release();

    }
}
