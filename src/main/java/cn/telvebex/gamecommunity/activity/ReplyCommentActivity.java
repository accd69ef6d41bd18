/*
 * Shows a single comment (author, avatar, date and text) and sends a reply to it. onCreate reads
 * the topic id, reply id, author and comment data from the intent, then initControl binds them to
 * the views and wires the reply and cancel buttons. The text sent is the input hint, which names
 * the author and ends with a colon, followed by what the user typed. On success the activity sets
 * result code 14 and finishes; cancel clears the input and finishes.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.Date;

public class ReplyCommentActivity extends BaseActivity {

	private ImageView mIvIcon;
	private TextView mTvName;
	private TextView mTvDate;
	private TextView mTvContent;
	private EditText mEtReply;
	private Button mBtnCancel;
	private Button mBtnReply;

	private String mUserName;
	private String mUserId;
	private Date mReplyDate;
	private String mReplyContent;
	private String mTopicalId;
	private String mReplyId;
	private String mNewContent;

	/**
	 * Binds the fields set in onCreate to freshly looked-up views, so it must run after those
	 * fields are read; it also runs again after a landscape UI reset.
	 */
	public void initControl() {
		mIvIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
		mTvName = (TextView) findViewById(ResourcesUtil.getId("gcTvUserName"));
		mTvDate = (TextView) findViewById(ResourcesUtil.getId("gcTvReplyTime"));
		mTvContent = (TextView) findViewById(ResourcesUtil.getId("gcTvReplyContent"));
		mEtReply = (EditText) findViewById(ResourcesUtil.getId("gcEdtContent"));
		mBtnReply = (Button) findViewById(ResourcesUtil.getId("gcBtnReply"));
		mBtnCancel = (Button) findViewById(ResourcesUtil.getId("gcBtnCancel"));

		// The default user image is set first and is replaced only when the local database holds a
		// profile blob for mUserId.
		mIvIcon.setBackgroundResource(Const.IMG_USER);
		// 从本地找寻头像
		if (!TextUtils.isEmpty(mUserId)) {
			User user = DBHelper.getHelper(this).getUserById(mUserId);
			if (user != null && user.getProfileBlob() != null)
				mIvIcon.setImageBitmap(Util.getBitmapFromBytes(user.getProfileBlob()));
		}

		mTvName.setText(mUserName);
		mTvDate.setText(Const.DATE_SHORT.format(mReplyDate));
		mTvContent.setText(mReplyContent);
		// The hint is reused as the reply prefix in the click handler, so changing its format
		// changes the text that is sent.
		mEtReply.setHint(String.format(getString(ResourcesUtil.getString("gc_reply_who")), mUserName) + ":");

		mBtnReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mNewContent = mEtReply.getText().toString();
				// Example: if the hint reads "Reply Alex:" and the user types "hi", the text sent
				// is "Reply Alex:hi"; only the typed part is checked for emptiness.
				String temp = mEtReply.getHint() + mNewContent;
				if (TextUtils.isEmpty(mNewContent) || TextUtils.isEmpty(mNewContent.trim())) {
					Util.showMessage(ReplyCommentActivity.this, ResourcesUtil.getString("gc_reply_need_content"));
					return;
				}

				// The button stays disabled until a callback answers, which prevents duplicate
				// replies.
				mBtnReply.setEnabled(false);
				showProgressDialog(ResourcesUtil.getString("gc_processing"));
				ReplyTopical.replyTopical(mTopicalId, mReplyId, temp, new ReplyTopical.ReplyTopicalCallback() {
					@Override
					public void onSuccess(String message) {
						closeProgressDialog();
						mBtnReply.setEnabled(true);
						Util.showMessage(ReplyCommentActivity.this, message);
						// Result code 14 is returned to the caller only after a successful reply.
						setResult(14);
						finish();
					}

					@Override
					public void onFailure(String message) {
						Util.showMessage(ReplyCommentActivity.this, message);
						closeProgressDialog();
						mBtnReply.setEnabled(true);
					}
				});
			}
		});

		// 点击取消事件
		mBtnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mEtReply.setText("");
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_reply_comment"));
		Intent intent = getIntent();
		if (intent != null) {
			mTopicalId = intent.getStringExtra("topicalId");
			mReplyId = intent.getStringExtra("replyTopicalId");
			mUserName = intent.getStringExtra("userName");
			mUserId = intent.getStringExtra("userId");
			// The date arrives as a Serializable Date and is formatted with Const.DATE_SHORT in
			// initControl.
			mReplyDate = (Date) intent.getSerializableExtra("reply_date");
			mReplyContent = intent.getStringExtra("content");
			initControl();
		}
		// The title uses the same gc_reply_who format as the input hint, without the trailing
		// colon.
		String title = String.format(getString(ResourcesUtil.getString("gc_reply_who")), mUserName);
		initTitle(title);
	}

	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		// Typed text survives the layout reset: it is read out, the keyboard hidden, the views
		// re-bound by initControl, and then the text is written back.
		String replyContent = mEtReply.getText().toString();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtReply.getWindowToken(), 0); // 强制隐藏键盘
		initControl();
		mEtReply.setText(replyContent);
	}

	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
	}
}
