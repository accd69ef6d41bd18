/*
 * Shows the current user's medals in one of two modes, which initView chooses. In one mode every
 * medal is listed, and a tap opens the players who hold that medal. In the other mode only
 * unlocked medals are listed, and a tap sets that medal as the user's title. Each refresh clears
 * both lists and fetches the medals again, guarded by mIsFetchingData. A successful fetch saves
 * every medal to the database, fills both lists and redraws. The view can be shown inside a
 * dialog, which a successful title change closes.
 */
package cn.telvebex.gamecommunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.MedalPlayerActivity;
import cn.telvebex.gamecommunity.activity.UserProfileActivity;
import cn.telvebex.gamecommunity.adapter.MedalListAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class MedalView extends BaseView {

    /**
     * Every medal from the last successful fetch, listed in the default mode.
     */
    private List<Achievement> mMedals = new ArrayList<Achievement>();
    /**
     * The medals from the same response whose isUnlocked is true, listed when the user picks a
     * title.
     */
    private List<Achievement> mUnLockMedals = new ArrayList<Achievement>();
    private MedalListAdapter mAdapterMedal;

    private boolean mIsFetchingData = false;

    /**
     * Set only by showAsDialog; it stays null when the view is not shown as a dialog, and the
     * title callback checks for that before dismissing.
     */
    private AlertDialog mDialog;
    /**
     * Read once from the shared instance when the view is constructed; a successful title change
     * writes the new title into this object.
     */
    private CurrentUser mCurrentUser = GameCommunityMain.getInstance().getCurrentUser();

    private ListView mLvMedals;

    public MedalView(Context context) {
        super(context);
    }

    public MedalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The dialog uses this view as its content and is kept in mDialog so the title handler can
     * close it later.
     */
    public void showAsDialog(Context context) {
        mDialog = new AlertDialog.Builder(context)
                .setTitle(ResourcesUtil.getString("gc_medal_mine")).setView(this).setCancelable(true)
                .create();
        mDialog.show();
    }

    public void initView() {
        initView(false);
    }

    /**
     * Both branches give the adapter its list before refresh runs, because fetchData uses
     * mAdapterMedal; the adapter is built with the host activity rather than the plain context.
     */
    public void initView(boolean showUnLockMedals) {
        mLvMedals = (ListView) this.findViewById(ResourcesUtil.getId("gcLvMedals"));
        mAdapterMedal = new MedalListAdapter(mActivity);
        if (showUnLockMedals) {
            mAdapterMedal.setItems(mUnLockMedals);
            mAdapterMedal.setIsShowUnlocked(true);
            mLvMedals.setAdapter(mAdapterMedal);
            updateUserTitle();
        } else {
            mAdapterMedal.setItems(mMedals);
            mAdapterMedal.setIsShowUnlocked(false);
            mLvMedals.setAdapter(mAdapterMedal);
            viewPlayersMedals();
        }
        refresh();
    }

    private void updateUserTitle() {
        mLvMedals.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                final Achievement item = (Achievement) adapter.getItemAtPosition(position);
                if (item != null) {
                    mActivity.showProgressDialog(ResourcesUtil.getString("gc_processing"));
                    // The progress dialog shown here is closed in both callbacks, whether or not
                    // the title change succeeds.
                    User.setTitle(item.getAchievementId(), new User.SetTitleCallback() {

                        @Override
                        public void onFailure(String msg) {
                            // 关闭进度对话框，并提示信息
                            mActivity.closeProgressDialog();
                            Util.showMessage(mContext, msg);
                        }

                        @Override
                        public void onSuccess(String msg) {
                            // 关闭进度对话框，刷新ui
                            Util.showMessage(mContext, msg);
                            mActivity.closeProgressDialog();
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            // The medal's title is copied into the shared current user, and into
                            // UserProfileActivity when that activity is the host, only after the
                            // server reports success.
                            mCurrentUser.setUserTitle(item.getTitle());
                            if (mActivity instanceof UserProfileActivity) {
                                UserProfileActivity activity = (UserProfileActivity) mActivity;
                                activity.updateUserTitle(item.getTitle());
                            }
                        }
                    });
                }
            }
        });
    }

    private void viewPlayersMedals() {
        mLvMedals.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Achievement achievement = (Achievement) adapter.getItemAtPosition(position);
                if (achievement != null) {
                    Intent intent = new Intent(mActivity, MedalPlayerActivity.class);
                    intent.putExtra("achievementId", achievement.getAchievementId());
                    mActivity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void refresh() {
        fetchData();
    }

    @Override
    public void fetchData() {
        // Both lists are cleared before a fetch, so a refresh does not repeat the unlocked medals.
        if (!mIsFetchingData) {
            mMedals.clear();
            mUnLockMedals.clear();
            mAdapterMedal.setShowHeader(false);
            mAdapterMedal.notifyDataSetChanged();
            getMyMedals();
        }
    }

    @Override
    public void release() {
        mMedals.clear();
        mAdapterMedal.release();
    }

    private void getMyMedals() {
        mIsFetchingData = true;
        Achievement.getUserMedals(null, new Achievement.ListCallback() {

            @Override
            public void onSuccess(List<Achievement> achievements) {
                mIsFetchingData = false;
                // Unlocked medals are collected before all medals are added, so both lists come
                // from the same response; fetchData has already emptied them.
                for (Achievement achievement : achievements) {
                    if (achievement.isUnlocked()) {
                        mUnLockMedals.add(achievement);
                    }
                }
                // Every fetched medal is written to the database before the medals are shown.
                saveMedals(achievements);
                mMedals.addAll(achievements);
                mAdapterMedal.setShowHeader(true);
                mAdapterMedal.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mIsFetchingData = false;
                Util.showMessage(mActivity, msg);

                // After a failure both lists stay as fetchData left them, which is empty.
                mAdapterMedal.setShowHeader(true);
                mAdapterMedal.notifyDataChanged(true);
            }
        });
    }

    /**
     * Sets type 1 on each medal and then saves it, one at a time, through the DBHelper returned
     * for the host activity; an empty list saves nothing.
     */
    public void saveMedals(List<Achievement> achievements) {
        for (Achievement achievement : achievements)
        {
            achievement.setType(1);
            DBHelper.getHelper(mActivity).saveAchievement(achievement);
        }

    }
}
