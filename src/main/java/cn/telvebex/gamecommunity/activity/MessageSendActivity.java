/*
 * Composes and sends a private message to a receiver passed in the launching intent or chosen
 * through SearchUserForMessageActivity. The receiver's id and name live in mUserId and
 * mReceiverName, set from the intent or the picker's result, and the name is also re-read from its
 * field on send. The message goes to mUserId with the typed content. A landscape reset rebuilds
 * the controls and restores the typed content.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

/**
 * 发送新消息界面
 * 
 */
public class MessageSendActivity extends BaseActivity {

	/**
	 * 收件人输入框
	 */
	private EditText mEdtUserName;
	/**
	 * 消息内容
	 */
	private EditText mEdtContent;
	private String mUserId;
	private String mReceiverName;
	private String mContent;

	/**
	 * 初始化控件
	 * 
	 */
	private void initControl() {
		mEdtUserName = (EditText) findViewById(ResourcesUtil
				.getId("gcEdtSendTo"));
		mEdtUserName.requestFocus();
		// The name is prefilled only when both id and name are present.
		if (!TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(mReceiverName)) {
			mEdtUserName.setText(mReceiverName);
			mEdtUserName.setSelection(mReceiverName.length());
		}
		mEdtUserName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On ACTION_UP the picker opens with request code 15, the code onActivityResult
				// checks; returning false lets the EditText still handle the touch itself.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 选择收信人
					Intent intent = new Intent(MessageSendActivity.this,
							SearchUserForMessageActivity.class);
					startActivityForResult(intent, 15);
				}
				return false;
			}
		});
		mEdtContent = (EditText) findViewById(ResourcesUtil
				.getId("gcEdtMessageContent"));
		final Button btnSend = (Button) findViewById(ResourcesUtil.getId("gcBtnSend"));
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mReceiverName = mEdtUserName.getText().toString();
				// 判断收信人是否选择
				if (TextUtils.isEmpty(mReceiverName) || TextUtils.isEmpty(mReceiverName.trim())) {
					Util.showMessage(MessageSendActivity.this, ResourcesUtil
							.getString("gc_message_alert_need_select_receiver"));
					return;
				}
				mContent = mEdtContent.getText().toString();
				// 判断消息内容是否输入
				if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mContent.trim())) {
					Util.showMessage(MessageSendActivity.this, ResourcesUtil
							.getString("gc_message_alert_need_content"));
					return;
				}

				// The button stays disabled until either callback runs, so repeated taps cannot
				// start a second send while one is pending.
				btnSend.setEnabled(false);
				showProgressDialog(ResourcesUtil.getString("gc_message_sending"));
				// The message is addressed by mUserId; the name field is only checked for being
				// non-empty.
				Message.sendMessage(mUserId, mContent,
						new Message.SendCallback() {

							@Override
							public void onSuccess(String error) {
								closeProgressDialog();
								btnSend.setEnabled(true);
								// 发送成功，提示并退出此次发送
								Util.showMessage(MessageSendActivity.this, error);
								// Success shows the callback's string and closes the screen;
								// failure keeps the screen open with its content.
								finish();
							}

							@Override
							public void onFailure(String error) {
								btnSend.setEnabled(true);
								closeProgressDialog();
								Util.showMessage(MessageSendActivity.this, error);
							}
						});
				return;
			}
		});
		Button btnReset = (Button) findViewById(ResourcesUtil.getId("gcBtnReset"));
		btnReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 清空消息输入框
				mEdtContent.setText("");
			}
		});
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 用户选择返回
		if (requestCode == 15 && data != null) {
			// 获取被选中用户的id和name
			mUserId = data.getStringExtra("userId");
			// Any result code is accepted as long as data came back; an empty name leaves the
			// field unchanged even though mUserId is replaced.
			mReceiverName = data.getStringExtra("userName");
			if (!TextUtils.isEmpty(mReceiverName)) {
				mEdtUserName.setText(mReceiverName);
				mEdtUserName.setSelection(mReceiverName.length());
			}
		}
	}

	/**
	 * @see cn.telvebex.gamecommunity.activity.BaseActivity#onCreate(android
	 *      .os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_message_send"));

		initTitle(getString(ResourcesUtil.getString("gc_message_title_create")));

		Intent intent = getIntent();
		if (intent != null) {
			mUserId = intent.getStringExtra("userId");
			mReceiverName = intent.getStringExtra("userName");
		}

		initControl();

	}

	/**
	 * @see cn.telvebex.gamecommunity.activity.BaseActivity#onUIResetedWhenLandscape
	 *      ()
	 */
	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();

		// Content is saved before initControl rebinds mEdtContent to the reloaded layout; the
		// receiver name is refilled by initControl from mReceiverName when both it and mUserId are
		// set.
		String lastSendContent = mEdtContent.getText().toString();
		InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		manager.hideSoftInputFromWindow(mEdtContent.getWindowToken(), 0);
		initControl();
		mEdtContent.setText(lastSendContent);

	}

	/**
	 * @see cn.telvebex.gamecommunity.activity.BaseActivity#onUIResetedWhenPortrait
	 *      ()
	 */
	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
	}
}
