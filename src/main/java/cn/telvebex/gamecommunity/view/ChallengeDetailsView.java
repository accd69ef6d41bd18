/*
 * Builds the panel that shows one challenge's details inside an AlertDialog. getInstance inflates
 * the layout, initView fills the text and wires the four buttons for the Challenge at position in
 * the adapter's list, and showAsDialog wraps the view in a dialog. Button handlers read mDialog
 * only when tapped, so showAsDialog must have run before the user can press anything. A successful
 * cancel or end removes the entry from the shared list and refreshes the adapter, so the list
 * screen updates without reloading.
 */
package cn.telvebex.gamecommunity.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.ChallengeSituationActivity;
import cn.telvebex.gamecommunity.adapter.ChallengeArenaAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ChallengeDetailsView extends LinearLayout {
	private Button mBtnChallenge;
	private Button mBtnCancel;
	private Button mBtnSituation;
	private Button mBtnBack;
	private TextView mTvContent;
	private Context mContext;
	/**
	 * Created by showAsDialog and dismissed by every button handler; each showAsDialog call
	 * replaces it with a new dialog.
	 */
	private AlertDialog mDialog;

	public ChallengeDetailsView(Context context) {
		super(context);
	}

	public ChallengeDetailsView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}

	/**
	 * Inflates with a null parent, so the layout's root element must be a ChallengeDetailsView or
	 * the cast throws ClassCastException.
	 */
	public static ChallengeDetailsView getInstance(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ChallengeDetailsView view = (ChallengeDetailsView) layoutInflater.inflate(
				ResourcesUtil.getLayout("gc_view_challenge_details"), null);
		return view;
	}

	public void initView(final Context context, final int position, final List<Challenge> list, final ChallengeArenaAdapter adapter) {
		mContext = context;
		// An empty list returns before any view lookup, leaving the text blank and the buttons
		// without listeners; position is not checked against the list size.
		if (list.size() == 0) {
			return;
		}
		final Challenge challenge = list.get(position);
		mTvContent = (TextView) this.findViewById(ResourcesUtil.getId("gcTvContent"));
		mBtnChallenge = (Button) this.findViewById(ResourcesUtil.getId("gcBtnChallenge"));
		mBtnCancel = (Button) this.findViewById(ResourcesUtil.getId("gcBtnCancel"));
		mBtnSituation = (Button) this.findViewById(ResourcesUtil.getId("gcBtnSituation"));
		mBtnBack = (Button) this.findViewById(ResourcesUtil.getId("gcBtnBack"));

		StringBuilder sb = new StringBuilder();
		int resId = 0;
		// cmdType picks the cancel path (5 calls cancelChallenge, 6 calls endChallenge) and action
		// picks the main button label; a challenge type outside 0 to 5 keeps 5 and 1 and leaves
		// resId at 0.
		int cmdType = 5;
		//action = 1 去挑战，2 接受挑战，3加入
		int action = 1;
		// Comparing the current user with the sender decides whether the user owns the challenge,
		// which drives most of the branches below.
		String userId = GameCommunityMain.getInstance().getCurrentUser().getUserId();
		// Example: type 1 viewed by someone other than the sender gives cmdType 6 and action 2, so
		// the main button reads accept and the cancel button becomes ignore or end, depending on
		// uploadNum.
		switch(challenge.getChallengeType()){
			case 0:
				resId = ResourcesUtil.getString("gc_challenge_pk_1v1");
				mBtnSituation.setVisibility(View.GONE);
				mBtnCancel.setVisibility(View.VISIBLE);
				if(userId.equals(challenge.getSenderId())){
					cmdType = 5;
					action = 1;
				}else{
					cmdType = 6;
					action = 2;
				}
				break;
			case 1:
				resId = ResourcesUtil.getString("gc_challenge_pk_1vN");
				mBtnSituation.setVisibility(View.VISIBLE);
				mBtnCancel.setVisibility(View.VISIBLE);
				if(userId.equals(challenge.getSenderId())){
					cmdType = 5;
					action = 1;
				}else{
					cmdType = 6;
					action = 2;
				}
				break;
			case 2:
				resId = ResourcesUtil.getString("gc_challenge_pk_my_arena");
				mBtnSituation.setVisibility(View.VISIBLE);
				if(!userId.equals(challenge.getSenderId())){
					cmdType = 6;
					action = 3;
					mBtnCancel.setVisibility(View.GONE);
				}else{
					cmdType = 5;
					action = 1;
					mBtnCancel.setVisibility(View.VISIBLE);
				}
				break;
			// Types 3 and 4 hide the cancel button first, but the inner branch then sets its
			// visibility again by ownership.
			case 3:
			case 4:
				resId = ResourcesUtil.getString("gc_challenge_pk_my_arena");
				mBtnSituation.setVisibility(View.VISIBLE);
				mBtnCancel.setVisibility(View.GONE);
				if(!userId.equals(challenge.getSenderId())){
					cmdType = 6;
					action = 3;
					mBtnCancel.setVisibility(View.GONE);
				}else{
					cmdType = 5;
					action = 1;
					mBtnCancel.setVisibility(View.VISIBLE);
				}
				break;
			// The system arena always uses cancel mode and the join label, whoever the sender is,
			// and the cancel button stays hidden.
			case 5:
				resId = ResourcesUtil.getString("gc_challenge_pk_sys_arena");
				mBtnSituation.setVisibility(View.VISIBLE);
				mBtnCancel.setVisibility(View.GONE);
				cmdType = 5;
				action = 3;
				break;
		}
		// The description lines are appended in this order, which is the order they appear in the
		// text view.
		sb.append(String.format(mContext.getString(ResourcesUtil.getString("gc_challenge_desc_type")), mContext.getString(resId)));
		// An empty cross id or "0" means no category line; when the local lookup finds no named
		// category, the raw id is shown instead.
		if (!TextUtils.isEmpty(challenge.getChallengeCrossId()) && !"0".equals(challenge.getChallengeCrossId())) {
			Category category = DBHelper.getHelper(mContext).getCategory(challenge.getChallengeCrossId(), "-2");
			String categoryName;
			if (category != null && category.getName() != null) {
				categoryName = category.getName();
			} else {
				categoryName = challenge.getChallengeCrossId();
			}
			sb.append(String.format(mContext.getString(ResourcesUtil.getString("gc_challenge_desc_cross")), categoryName));
		}
		//如果每轮人数大于0并且challengeType不为0且challengeFlag=9，显示每轮人数和已参与人数，否则不显示
		if(challenge.getPeopleNum()>0 && challenge.getChallengeType()!=0 && challenge.getChallengeFlag() == 9){
			sb.append(String.format(mContext.getString(ResourcesUtil.getString("gc_challenge_desc_people")), challenge.getPeopleNum()));
			sb.append(String.format(mContext.getString(ResourcesUtil.getString("gc_challenge_desc_people_join")), challenge.getParticipantNum()));
		}
		// Only non-senders see the try limit, formatted from the upload count and the try count
		// passed as strings.
		if (challenge.getTryCount() > 0 && !userId.equals(challenge.getSenderId())) {
			sb.append(Util.format(mContext.getString(ResourcesUtil.getString("gc_challenge_desc_limit_times")), challenge.getUploadNum() + "", challenge.getTryCount() + ""));
		}
		if (challenge.getHonorPointsUse() > 0) {
			sb.append(String.format(mContext.getString(ResourcesUtil.getString("gc_challenge_desc_reward")), challenge.getHonorPointsUse()));
		}
		if (!TextUtils.isEmpty(challenge.getAvailTime())) {
			sb.append(String.format(mContext.getString(ResourcesUtil.getString("gc_challenge_desc_state_end")), challenge.getAvailTime()));
		}
		// For types 0 and 1 a non-sender sees the score as the sender's score; in every other case
		// it is labelled the highest score.
		if (challenge.getCurBestScore() > 0) {
			if (challenge.getChallengeType() < 2 && !userId.equals(challenge.getSenderId())) {
				sb.append(String.format(mContext.getString(ResourcesUtil.getString("gc_challenge_desc_his_score")), challenge.getCurBestScore()));
			} else {
				sb.append(String.format(mContext.getString(ResourcesUtil.getString("gc_challenge_desc_highest_score")), challenge.getCurBestScore()));
			}
		}
		mTvContent.setText(sb.toString());
		//状态为终止时，去挑战和终止按钮隐藏
		if(challenge.getChallengeFlag()==9){
			mBtnChallenge.setVisibility(View.GONE);
			mBtnCancel.setVisibility(View.GONE);
		}

		//我发起的挑战且没有人上传成绩 查看战况隐藏
		if(userId.equals(challenge.getSenderId()) && challenge.getUploadNum() == 0){
			mBtnSituation.setVisibility(View.GONE);
		}

		// Example: action 3, set for a non-owner of an arena, labels the button join.
		if(action == 1){
			mBtnChallenge.setText(mContext.getString(ResourcesUtil.getString("gc_challenge_continue")));
		}else if(action == 2){
			mBtnChallenge.setText(mContext.getString(ResourcesUtil.getString("gc_challenge_accept")));
		}else{
			mBtnChallenge.setText(mContext.getString(ResourcesUtil.getString("gc_challenge_join")));
		}

		mBtnChallenge.setOnClickListener(new View.OnClickListener() {
			/**
			 * 接受挑战，跳转到挑战按钮关联的接口继续玩游戏
			 */
			@Override
			public void onClick(View v) {
				// The current challenge and cross ids are stored on the shared GameCommunityMain
				// instance before the delegate's challenge() runs; with no delegate set, tapping
				// only stores the ids.
				mDialog.dismiss();
				if (TextUtils.isEmpty(challenge.getChallengeId())) {
					Util.showMessage(mContext, ResourcesUtil.getString("gc_challenge_no_avail_challenge"));
				} else {
					GameCommunityMain.getInstance().setCurrentChallengeId(challenge.getChallengeId());
					GameCommunityMain.getInstance().setCurrentChallengeCrossId(challenge.getChallengeCrossId());
					if (GameCommunityMain.getInstance().getChallengeDelegate() != null) {
						GameCommunityMain.getInstance().getChallengeDelegate().challenge();
					}
				}
			}
		});

		// Copied into a final local so the anonymous listeners can capture it, as they do with
		// confirmMsg.
		final int cmd = cmdType;
		String confirmMsg;
		if(cmdType == 5){
			//显示“取消”
			mBtnCancel.setText(mContext.getString(ResourcesUtil.getString("gc_challenge_cancel")));
			confirmMsg = mContext.getString(ResourcesUtil.getString("gc_challenge_confirm_cancel"));
		}else{
			// For cmdType 6, no uploaded scores means ignore and any uploads mean end; both labels
			// lead to endChallenge.
			if(challenge.getUploadNum()== 0){
				mBtnCancel.setText(mContext.getString(ResourcesUtil.getString("gc_challenge_ignore")));
				confirmMsg = mContext.getString(ResourcesUtil.getString("gc_challenge_confirm_ignore"));
			}else{
				mBtnCancel.setText(mContext.getString(ResourcesUtil.getString("gc_challenge_end")));
				confirmMsg = mContext.getString(ResourcesUtil.getString("gc_challenge_confirm_end"));
			}
		}

		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			/**
			 * 放弃挑战，终止挑战 （点击之后弹出二次确认框，点击确定之后，弹出结果框（成功或者失败原因），点击确定之后 ，如果成功从挑战列表中移除,失败不移除）
			 */
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// The chosen confirm message is shown first, and the cancel or end request is sent
				// only after the user confirms.
				Util.showConfirmDialog(mContext, confirmMsg, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String challengeId = challenge.getChallengeId();
						if(cmd == 5){
							Challenge.cancelChallenge(challengeId, new Challenge.CancelChallengeCallback() {
								@Override
								public void onFailure(String message) {
									Util.showMessage(mContext, message);
								}

								@Override
								public void onSuccess(String message) {
									Util.showMessage(mContext, message);
									// On success, the item at the position captured in initView is
									// removed from the adapter's list before notifying the
									// adapter; on failure the list is left unchanged and only the
									// message is shown.
									list.remove(position);
									adapter.notifyDataSetChanged();
								}
							});
						}else{
							Challenge.endChallenge(challengeId, new Challenge.EndChallengeCallback() {
								@Override
								public void onFailure(String message) {
									Util.showMessage(mContext, message);
								}

								@Override
								public void onSuccess(String message) {
									Util.showMessage(mContext, message);
									list.remove(position);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				}, null);
			}
		});
		mBtnSituation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// A 1v1 challenge (type 0) only closes the dialog; other types open the situation
				// screen with the type and id as extras.
				if (challenge.getChallengeType() != 0) {
					Intent intent = new Intent(mContext, ChallengeSituationActivity.class);
					intent.putExtra("challengeType", challenge.getChallengeType());
					intent.putExtra("challengeId", challenge.getChallengeId());
					mContext.startActivity(intent);
				}
			}
		});
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses only when a dialog exists and is still showing.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}

	/**
	 * 显示挑战详情的Dialog
	 * @param context
	 */
	public void showAsDialog(final Context context) {
		// The dialog is cancelable, so the back key also closes it without any button handler
		// running.
		mDialog = new AlertDialog.Builder(context)
				.setTitle(ResourcesUtil.getString("gc_challenge_arena_processing"))
				.setView(this)
				.setCancelable(true)
				.create();
		mDialog.show();
	}
}
