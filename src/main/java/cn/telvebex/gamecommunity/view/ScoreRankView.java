/*
 * Shows the player's score and rank above a leaderboard list, and can present itself inside an
 * alert dialog. Callers get an instance from getInstance, which inflates the layout, then call
 * initView with the data, then showAsDialog. The dialog's positive button opens the community
 * screen on the leaderboard. Closing the dialog releases the list adapter.
 */
package cn.telvebex.gamecommunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.adapter.ScoreListAdapter;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class ScoreRankView extends LinearLayout {

    private Context mContext;
    private ScoreListAdapter mAdapter;

    public ScoreRankView(Context context) {
        super(context);
        mContext = context;
    }

    public ScoreRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 依据Context获取ScoreRankView实例
     */
    public static ScoreRankView getInstance(Context context) {
        // Inflates without a parent, so the returned view can be passed to a dialog through
        // setView. The layout's root must be a ScoreRankView, or the cast fails.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (ScoreRankView) layoutInflater.inflate(ResourcesUtil.getLayout("gc_view_score_rank"), null);
    }

    /**
     * 初始化视图
     *
     * @param scoreList 排行榜数据
     * @param myScore   我的排行与积分数据
     */
    public void initView(Context context, List<Score> scoreList, Score myScore) {
        // Replaces the constructor's context; the dialog builder and the button intent later use
        // this one.
        mContext = context;

        TextView tvScoreRank = (TextView) findViewById(ResourcesUtil.getId("gcTvScoreRank"));
        if (myScore != null) {
            String scoreTextHtml = context.getString(ResourcesUtil.getString("gc_leaderboard_score_rsp"));
            // The localized template holds {0} and {1}, which are replaced with the score and the
            // rank wrapped in colored font tags. For score 120 and rank 3, both numbers appear
            // colored in that sentence. With no myScore, the layout's own text stays.
            scoreTextHtml = scoreTextHtml.replace("{0}", "<font color='#4996C8'>" + myScore.getScore() + "</font>");
            scoreTextHtml = scoreTextHtml.replace("{1}", "<font color='#4996C8'>" + myScore.getRank() + "</font>");
            tvScoreRank.setText(Html.fromHtml(scoreTextHtml));
        }

        ListView listView = (ListView) findViewById(ResourcesUtil.getId("gcLvScore"));
        mAdapter = new ScoreListAdapter(context);
        // The list shows rank numbers without icons, always with its header.
        mAdapter.setShowRankIcon(false);// 不显示排名小图标
        mAdapter.setItems(scoreList);
        mAdapter.setShowHeader(true);
        listView.setAdapter(mAdapter);
    }

    /**
     * 以Dialog形式显示积分与排行信息
     */
    public void showAsDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                    .setTitle(ResourcesUtil.getString("gc_leaderboard_score_rsp_title"))
                    .setPositiveButton(mContext.getString(ResourcesUtil.getString("gc_leaderboard_score_rsp_more")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(mContext, CommunityActivity.class);
                            // Opens the community activity with the leaderboard as its default
                            // function. SINGLE_TOP reuses that activity if it is already on top
                            // instead of stacking another copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("DefaultFunctionKey", "LEADERBOARD");
                            mContext.startActivity(intent);
                        }
                    }).setNegativeButton(mContext.getString(ResourcesUtil.getString("gc_dialog_cancel")), null).setView(this);
            AlertDialog dialog = builder.create();
            dialog.show();
            // Set after show, this listener releases the adapter on any close: a button, back, or
            // an outside touch. The null check covers a dialog shown before initView.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (mAdapter != null) {
                        mAdapter.release();// 释放适配器资源
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while building or showing the dialog is printed instead of passed to
            // the caller.
            e.printStackTrace();
        }
    }

}
