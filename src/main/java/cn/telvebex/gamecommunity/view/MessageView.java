/*
 * Shows two paged message lists, the user's conversations and system messages, in one ListView
 * that a two-tab header switches between. Each tab keeps its own message list, adapter and
 * in-flight flag. The page counters and last-visible position are inherited from BaseView and
 * shared by both tabs, so only a response for the tab on screen updates them. A tab click swaps in
 * that tab's adapter and calls refresh, which clears the tab's list and loads page 1. Scrolling to
 * the last row then asks for the next page. initView must run before fetchData or release, because
 * it creates both adapters.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.MessageSendActivity;
import cn.telvebex.gamecommunity.activity.MessageSessionListActivity;
import cn.telvebex.gamecommunity.adapter.MessageListAdapter;
import cn.telvebex.gamecommunity.resource.Message;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class MessageView extends BaseView implements AbsListView.OnScrollListener{

	/**
	 * Number of messages requested per page in both tabs.
	 */
	private static final int PAGE_SIZE = 8;
	/**
	 * 0 is the conversation tab and 1 the system tab. fetchData also handles 2 by showing the
	 * create-message panel, but tab listeners are only set here for 0 and 1.
	 */
	private int mTabIndex = 0;
	private ListView mLvMessages;
	private LinearLayout mLnlCreateMessage;

	/**
	 * Pages for each tab build up here. The fetch callbacks append to these lists, and refresh or
	 * release clears them.
	 */
	private List<Message> mMessagesMy = new ArrayList<Message>();
	private List<Message> mMessagesSystem = new ArrayList<Message>();
	private MessageListAdapter mAdapterMy;
	private MessageListAdapter mAdapterSystem;

	/**
	 * Set while a request for that tab is running and cleared in both of its callbacks. fetchData
	 * and getNextPage start nothing while it is set, so a refresh and a scroll cannot both load
	 * the same tab.
	 */
	private boolean mIsFetchingMy = false;
	private boolean mIsFetchingSystem = false;

	public MessageView(Context context) {
		super(context);
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void fetchData() {
		// Restarts the current tab from page 1. The list is emptied and the adapter redrawn with
		// its header hidden before the request goes out, so old rows do not show while loading. If
		// a load for that tab is already running, the call does nothing.
		if (mTabIndex == 0) {
			if (!mIsFetchingMy) {
				mMessagesMy.clear();
				mAdapterMy.setShowHeader(false);
				mAdapterMy.notifyDataSetChanged();
				getMyMessages(1);
			}
		}else if(mTabIndex == 1){
			if (!mIsFetchingSystem) {
				mMessagesSystem.clear();
				mAdapterSystem.setShowHeader(false);
				mAdapterSystem.notifyDataSetChanged();
				getSystemMessage(1);
			}
		}else if(mTabIndex == 2){
			// Index 2 has no list; it only reveals the create-message panel.
			mLnlCreateMessage.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void getNextPage() {
		// Loads the next page only when pages remain, no load for the tab is running, and the last
		// visible row is the adapter's last row. For example, after page 2 of 5 has arrived,
		// reaching the last row requests page 3. An mPosition of -1 means no position has been
		// recorded yet.
		if (mCurrentPage < mPageCount) {
			if (mTabIndex == 0) {
				if (!mIsFetchingMy && mAdapterMy != null
						&& mPosition != -1
						&& mPosition == (mAdapterMy.getCount() - 1)) {
					// An empty list means page 1 has not arrived yet, so no later page is
					// requested ahead of it.
					if (mMessagesMy.size() > 0) {
						getMyMessages(mCurrentPage + 1);
					}
				}
			} else if(mTabIndex == 1){
				if(!mIsFetchingSystem && mAdapterSystem != null
						&& mPosition != -1
						&& mPosition == (mAdapterSystem.getCount() - 1)){
					if(mMessagesSystem.size() > 0){
						getSystemMessage(mCurrentPage + 1);
					}
				}
			}
		}
	}

	public void initView() {

		// Wires up the list, the create button and the tabs, then selects tab 0. That tab's
		// listener triggers the first load, so both adapters must exist before the click.
		mAdapterMy = new MessageListAdapter(mActivity);
		mAdapterSystem = new MessageListAdapter(mActivity);

		mLvMessages = (ListView) findViewById(ResourcesUtil.getId("gcLvMessages"));
		mLvMessages.setOnScrollListener(this);
		mLvMessages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Message item = (Message) parent.getItemAtPosition(position);
				// A null row item is ignored.
				if(item != null){
					// Only conversation rows open the session screen, passing the sender's id and
					// name. Request code 12 returns the result to the hosting activity.
					if(mTabIndex == 0){
						Intent intent = new Intent(mActivity, MessageSessionListActivity.class); 
						intent.putExtra("messagefromId",item.getMessageFromId()); 
						intent.putExtra("messageFrom", item.getMessageFrom());
						mActivity.startActivityForResult(intent, 12);
					}
				}
			}
		});
		mLvMessages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Returning true consumes the long press, so a conversation does not also open behind
				// its delete dialog. It returns false only for a system message, which has no dialog.
				boolean delete = false;
				Message item = (Message) parent.getItemAtPosition(position);
				if(item == null){
					delete = true;
				}else{
					if (mTabIndex == 0) {
						Util.showConfirmDialog(mContext,
								mContext.getString(ResourcesUtil
										.getString("gc_message_confirm_delete")),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Deletion runs only after the user confirms. The captured
										// position indexes mMessagesMy.
										deleteMessageSession(position);
									}
								}, null);
						delete = true;
					}
				}
				return delete;
			}
		});

		Button btnCreate = (Button)findViewById(ResourcesUtil.getId("gcBtnCreateMessage"));
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				Intent intent = new Intent(mActivity, MessageSendActivity.class);
				mActivity.startActivity(intent);
			}
		});
		
		TabView tabView = (TabView) findViewById(ResourcesUtil.getId("gcTabView"));
		tabView.initView(new int[]{ResourcesUtil.getString("gc_message_my"), 
				ResourcesUtil.getString("gc_message_system")});
		
		// Selecting a tab points its adapter at its own list, turns count display on for
		// conversations and off for system messages, and swaps that adapter into the shared
		// ListView. It then releases the other tab's adapter and reloads the selected tab from
		// page 1.
		tabView.setListener(0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabIndex = 0;
				mAdapterMy.setItems(mMessagesMy);
				mAdapterMy.setShowCount(true);
				mLvMessages.setAdapter(mAdapterMy);
				mAdapterSystem.release();
				refresh();
			}
		});
		tabView.setListener(1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mTabIndex = 1;
				mAdapterSystem.setItems(mMessagesSystem);
				mAdapterSystem.setShowCount(false);
				mLvMessages.setAdapter(mAdapterSystem);
				mAdapterMy.release();
				refresh();
			}
		});
		tabView.click(0); //默认第一个 
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// When every row fits on screen, no scroll happens to reach onScrollStateChanged, so the
		// next page is checked here instead. Lists with 0 or 1 rows are skipped.
		if ((visibleItemCount == totalItemCount) && totalItemCount>1) {
			mPosition = view.getLastVisiblePosition();
			getNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// During a touch scroll or fling, the conversation adapter is marked busy. On idle that
		// mark is cleared and the list redrawn, and the last visible position is recorded to check
		// for another page.
		switch (scrollState) {
		case SCROLL_STATE_IDLE: 
			if (mTabIndex == 0) {
				mAdapterMy.setBusy(false);
				mAdapterMy.notifyDataSetChanged();
			}
			mPosition = view.getLastVisiblePosition();
			getNextPage();
			break;
		case SCROLL_STATE_TOUCH_SCROLL:
		case SCROLL_STATE_FLING:
			if (mTabIndex == 0) {
				mAdapterMy.setBusy(true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh() {
		fetchData();
	}

	@Override
	public void release() {
		// Empties both lists and releases both adapters; initView must have run first.
		mMessagesMy.clear();
		mMessagesSystem.clear();
		mAdapterMy.release();
		mAdapterSystem.release();
	}

	private void getMyMessages(int pageNo){
		
		// Marks the conversation tab as loading and requests one page. Success appends the rows
		// and failure shows the error; both clear the flag.
		mIsFetchingMy = true;
		Message.receiveMessages(pageNo, PAGE_SIZE,
				new Message.ReceiveCallback() {

					@Override
					public void onSuccess(List<Message> list, int pageCount,
							int pageNumber) {
						// The page counters take this response's values only while its tab is
						// shown.
						if (mTabIndex == 0) {
							mPageCount = pageCount;
							mCurrentPage = pageNumber;
						}
						mIsFetchingMy = false;
						mMessagesMy.addAll(list);
						mAdapterMy.setShowHeader(true);
						// Tells the adapter whether more pages follow: page 2 of 5 gives true, and
						// page 5 of 5 gives false.
						mAdapterMy.setHasNextPage(pageNumber < pageCount);
						mAdapterMy.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String errMsg) {
						mAdapterMy.setShowHeader(true);
						mAdapterMy.notifyDataChanged(true);
						Util.showMessage(mActivity, errMsg);
						mIsFetchingMy = false;
					}
				});
	}

	private void getSystemMessage(int pageNo){
		// Same flow as getMyMessages, but for the system tab with its own list, adapter and flag.
		mIsFetchingSystem = true;
		Message.getSystemMessages(pageNo, PAGE_SIZE,
				new Message.ReceiveCallback() {

					@Override
					public void onSuccess(List<Message> list, int pageCount,
							int pageNumber) {
						if (mTabIndex == 1) {
							mPageCount = pageCount;
							mCurrentPage = pageNumber;
						}
						mIsFetchingSystem = false;
						mMessagesSystem.addAll(list);
						mAdapterSystem.setShowHeader(true);
						mAdapterSystem.setHasNextPage(pageNumber < pageCount);
						mAdapterSystem.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String errMsg) {
						mAdapterSystem.setShowHeader(true);
						mAdapterSystem.notifyDataChanged(true);
						Util.showMessage(mActivity, errMsg);
						mIsFetchingSystem = false;
					}
				});
	}

	private void deleteMessageSession(final int position){
		// Deletes the whole conversation with the sender of the row at position. A progress dialog
		// stays up until the server replies, and on success that row is removed from the list.
		final Message item = mMessagesMy.get(position);
		if(item != null){
			mActivity.showProgressDialog(ResourcesUtil.getString("gc_processing"));
			Message.deleteMessageSession(item.getMessageFromId(), new Message.DeleteCallback() {
				@Override
				public void onSuccess(String msg) {
					mActivity.closeProgressDialog();
					// Removes the row by the index captured when the long press happened.
					mMessagesMy.remove(position);
					
					mAdapterMy.notifyDataSetChanged();
					Util.showMessage(mActivity, msg);
				}
				
				@Override
				public void onFailure(final String errMsg) {
					Util.showMessage(mActivity, errMsg);
					mActivity.closeProgressDialog();
				}
			});
		}
	}
}
