/*
 * Shows one conversation with a single sender as a paged list and lets the user reply to it or
 * delete messages from it. onCreate reads the sender id and name from the intent and wires the
 * views. onResume and each successful reply reload from page 1, while reaching the last row loads
 * the next page. mMessages is shared with the adapter, so each change to it is followed by a
 * notify call. mIsFetchingData keeps a second page request from starting while one is still
 * running.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.MessageListAdapter;
import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class MessageSessionListActivity extends BaseActivity implements OnScrollListener {

	private static final int PAGE_SIZE = 10;

	private String mMsgFromId; // 发信人id
	private String mMsgFrom; // 发信人名称
	private ListView mLvMessages;
	private EditText mEdtReply;
	private Button mBtnReply;

	/**
	 * Backing list handed to the adapter in initControl; a refresh clears it, page results are
	 * appended to it and deletes remove from it.
	 */
	private List<Message> mMessages = new ArrayList<Message>();
	private MessageListAdapter mAdapterMessage;
	/**
	 * True while a getMessageSession request is outstanding; it is set before the call and cleared
	 * in both callbacks, so fetchData and getNextPage do nothing in between.
	 */
	private boolean mIsFetchingData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_message_session_list"));
		Intent intent = getIntent();
		if (intent != null) {
			mMsgFromId = intent.getStringExtra("messagefromId");
			mMsgFrom = intent.getStringExtra("messageFrom");
			initControl();
		}
		// The title is built after the intent is read so that the sender name fills the format
		// placeholder.
		String msgFrom = String.format(getString(ResourcesUtil.getString("gc_message_session")), mMsgFrom);
		initTitle(msgFrom);
	}

	/**
	 * Looks up the views and attaches the listeners and a new adapter over the same mMessages
	 * list; it runs again after a landscape UI reset.
	 */
	private void initControl() {
		mEdtReply = (EditText) findViewById(ResourcesUtil.getId("gcEdtReply"));
		mBtnReply = (Button) findViewById(ResourcesUtil.getId("gcBtnReply"));
		mBtnReply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				replyMessage();
			}
		});
		mAdapterMessage = new MessageListAdapter(this);
		mAdapterMessage.setItems(mMessages);
		mAdapterMessage.setShowCount(false);
		mLvMessages = (ListView) findViewById(ResourcesUtil.getId("gcLvMessages"));
		mLvMessages.setAdapter(mAdapterMessage);
		mLvMessages.setOnScrollListener(this);
		mLvMessages.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				Message message = (Message) parent.getItemAtPosition(position);
				// A null item ends the long-click with true and no confirm dialog.
				if (message == null)
					return true;
				Util.showConfirmDialog(MessageSessionListActivity.this,
						getString(ResourcesUtil.getString("gc_message_confirm_delete")), new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The long-clicked list position is used directly as the index
								// into mMessages.
								deleteMessage(position);
							}
						}, null);
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the whole conversation from page 1 each time the activity resumes.
		refresh();
	}

	private void replyMessage() {
		String message = mEdtReply.getText().toString();
		// Empty or whitespace-only text is rejected with a prompt and nothing is sent; when text
		// is accepted, it is sent untrimmed.
		if (TextUtils.isEmpty(message) || TextUtils.isEmpty(message.trim())) {
			Util.showMessage(this, ResourcesUtil.getString("gc_message_alert_need_content"));
			return;
		}
		// The button stays disabled until a callback re-enables it, which blocks duplicate sends.
		mBtnReply.setEnabled(false);
		showProgressDialog(ResourcesUtil.getString("gc_processing"));
		Message.sendMessage(mMsgFromId, message, new Message.SendCallback() {
			@Override
			public void onSuccess(String message) {
				closeProgressDialog();
				mBtnReply.setEnabled(true);
				mEdtReply.setText("");
				// Reloading after a successful send brings the new reply into the list.
				refresh();
				Util.showMessage(MessageSessionListActivity.this, message);
			}
			@Override
			public void onFailure(String message) {
				Util.showMessage(MessageSessionListActivity.this, message);
				closeProgressDialog();
				mBtnReply.setEnabled(true);
			}
		});
	}

	private void refresh() {
		fetchData();
	}

	private void fetchData() {
		// Skipped while a request is running; otherwise the list is emptied and the header hidden
		// before page 1 is requested, so stale rows do not stay on screen.
		if (!mIsFetchingData) {
			mMessages.clear();
			mAdapterMessage.setShowHeader(false);
			mAdapterMessage.notifyDataSetChanged();
			getMessageSession(1);
		}
	}

	private void getNextPage() {
		// Requests the next page only when no fetch is running, more pages remain, rows are loaded
		// and the last visible position is the adapter's last row; e.g. with page 1 of 3 and an
		// adapter count of 10, a last visible position of 9 requests page 2.
		if (!mIsFetchingData && mCurrentPage < mPageCount && mAdapterMessage != null && mPosition != -1
				&& mPosition == mAdapterMessage.getCount() - 1 && mMessages.size() > 0) {
			getMessageSession(mCurrentPage + 1);
		}
	}

	private void getMessageSession(int page) {
		// The flag is set before the asynchronous call so scroll events arriving meanwhile cannot
		// start another fetch.
		mIsFetchingData = true;
		Message.getMessageSession(mMsgFromId, page, PAGE_SIZE, new Message.ReceiveCallback() {
			@Override
			public void onSuccess(List<Message> list, int pageCount, int currentPage) {
				// Page totals come from the response and drive setHasNextPage: page 2 of 3 gives
				// true, page 3 of 3 gives false.
				mPageCount = pageCount;
				mCurrentPage = currentPage;
				mIsFetchingData = false;
				// Results are appended, so page 1 after a refresh fills the cleared list and later
				// pages extend it.
				mMessages.addAll(list);
				mAdapterMessage.setShowHeader(true);
				mAdapterMessage.setHasNextPage(mCurrentPage < mPageCount);
				mAdapterMessage.notifyDataSetChanged();
			}
			@Override
			public void onFailure(String message) {
				Util.showMessage(MessageSessionListActivity.this, message);
				mAdapterMessage.setShowHeader(true);
				mAdapterMessage.notifyDataChanged(true);
				mIsFetchingData = false;
			}
		});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			// While the list moves the adapter is marked busy; once it stops it is redrawn and the
			// last visible position is checked for paging.
			mAdapterMessage.setBusy(false);
			mAdapterMessage.notifyDataSetChanged();
			// 停止滑动时检查是否到达列表末尾以加载下一页
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		case OnScrollListener.SCROLL_STATE_FLING:
			mAdapterMessage.setBusy(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A list whose rows all fit on screen cannot be scrolled, so paging is checked here when
		// every row is visible and there is more than one.
		if (visibleItemCount == totalItemCount && totalItemCount > 1) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	@Override
	public void release() {
		mMessages.clear();
		mAdapterMessage.release();
	}

	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		// The typed reply is saved and the keyboard hidden before the controls are re-bound to the
		// reset layout; the text is then restored and the header shown again.
		String replyContent = mEdtReply.getText().toString();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEdtReply.getWindowToken(), 0); // 强制隐藏键盘
		initControl();
		mEdtReply.setText(replyContent);
		mAdapterMessage.setShowHeader(true);
		mAdapterMessage.notifyDataSetChanged();
	}

	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
	}

	private void deleteMessage(final int position) {
		// On success the same index is removed from mMessages and result code 2 is set for the
		// caller.
		final Message message = mMessages.get(position);
		if (message != null) {
			showProgressDialog(ResourcesUtil.getString("gc_processing"));
			Message.deleteMessage(message.getMessageId(), new Message.DeleteCallback() {
				@Override
				public void onSuccess(String message) {
					closeProgressDialog();
					mMessages.remove(position);
					mAdapterMessage.notifyDataSetChanged();
					Util.showMessage(MessageSessionListActivity.this, message);
					setResult(2);
				}

				@Override
				public void onFailure(String message) {
					Util.showMessage(MessageSessionListActivity.this, message);
					closeProgressDialog();
				}
			});
		}
	}
}
