/*
 * Shows one topic, with header details passed in through the launching Intent, and a paged list of
 * its replies loaded through ReplyTopical; users can post, delete and open replies. Pages arrive
 * one at a time: fetchData empties the list and asks for page 1, and the scroll callbacks call
 * getNextPage, which appends the next page when the last row is visible and more pages remain.
 * Every path that requests data shares the flag mIsFetchingReply, so only one request runs at a
 * time. Posting a reply, or certain results from other screens, reloads from page 1.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.adapter.ReplyListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.ReplyTopical;
import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class TopicalReplyListActivity extends BaseActivity implements AbsListView.OnScrollListener {

    /**
     * These are copied from the launching Intent in onCreate, and initControl reads them, so they
     * must be set before it runs.
     */
    private String mTopicalId;
    private String mName;
    private String mContent;
    private int mResponseNum;
    private String mUserId;
    private String mCreateDate;

    private TextView mTvResponseNum;
    private TextView mTvCreateDate;
    private Button mBtReply;
    private EditText mEtContent;

    /**
     * The adapter shares this list through setItems. Pages are appended to it, it is cleared on
     * reload, and deletions remove from it directly.
     */
    private List<ReplyTopical> mReplyList = new ArrayList<ReplyTopical>();
    private ReplyListAdapter mAdapterReply;
    private ListView mLvreply;

    /**
     * Number of replies asked for in each request.
     */
    private static final int PAGE_SIZE = 8;

    /**
     * Set before each request and cleared in both callbacks. While it is true, reloads and
     * next-page requests are ignored, so repeated scroll events cannot fetch the same page twice.
     */
    private boolean mIsFetchingReply = false;

    /**
     * Empties the list and hides the header before asking for page 1, so old replies vanish at
     * once. If a request is already running, the whole reload is skipped rather than queued.
     */
    private void fetchData() {
        if (!mIsFetchingReply) {
            mReplyList.clear();
            mAdapterReply.setShowHeader(false);
            mAdapterReply.notifyDataSetChanged();
            getReplyTopicals(1);
        }
    }

    private void getNextPage() {
        // Asks for the next page only when more pages remain, nothing is loading, the last visible
        // row is the adapter's last row and at least one reply is loaded. For example, with
        // mCurrentPage 1 and mPageCount 3 it requests page 2.
        if (mCurrentPage < mPageCount && !mIsFetchingReply && mAdapterReply != null && mPosition != -1
                && mPosition == mAdapterReply.getCount() - 1 && mReplyList.size() > 0) {
            getReplyTopicals(mCurrentPage + 1);
        }
    }

    private void getReplyTopicals(int pageIndex) {
        mIsFetchingReply = true;
        ReplyTopical.getReplyTopicals(mTopicalId, pageIndex, PAGE_SIZE, new ReplyTopical.GetReplyTopicalCallback() {

            @Override
            public void onFailure(String message) {
                mIsFetchingReply = false;
                Util.showMessage(TopicalReplyListActivity.this, message);
                // The header is shown again so the topic details stay visible after a failed load.
                mAdapterReply.setShowHeader(true);
                mAdapterReply.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(Topical topical, List<ReplyTopical> list, int pageCount, int currentPage,
                    long totalRows) {
                mIsFetchingReply = false;
                // The server's page counters replace the local ones, so the next getNextPage call
                // continues from the page that actually arrived.
                mPageCount = pageCount;
                mCurrentPage = currentPage;
                mTotalRows = totalRows;
                // Appends rather than replaces: page 1 lands in the list that fetchData just
                // emptied, and later pages extend it.
                mReplyList.addAll(list);
                if (topical != null) {
                    // The reply count comes from the server's topic, but the date still uses the
                    // Intent value mCreateDate.
                    mTvResponseNum.setText(String.format(getString(ResourcesUtil.getString("gc_topical_response_num")),
                            topical.getResponseNum()));
                    mTvCreateDate.setText(String.format(getString(ResourcesUtil.getString("gc_topical_create_date")),
                            Util.getCnDate(mCreateDate)));
                }
                mAdapterReply.setShowHeader(true);
                // For example, page 2 of 3 gives true and page 3 of 3 gives false.
                mAdapterReply.setHasNextPage(mCurrentPage < mPageCount);
                mAdapterReply.notifyDataSetChanged();
            }

        });
    }

    private void initControl() {
        TextView tvCreator = (TextView) findViewById(ResourcesUtil.getId("gcTvCreator"));
        TextView tvContent = (TextView) findViewById(ResourcesUtil.getId("gcTvContent"));
        ImageView ivUserIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
        mTvResponseNum = (TextView) findViewById(ResourcesUtil.getId("gcTvReplyCount"));
        mTvCreateDate = (TextView) findViewById(ResourcesUtil.getId("gcTvCreateDate"));
        mBtReply = (Button) findViewById(ResourcesUtil.getId("gcBtnReply"));
        mEtContent = (EditText) findViewById(ResourcesUtil.getId("gcEdtReply"));

        // Sets the default icon first. It is replaced only when the creator is found in the local
        // database with a stored profile image.
        ivUserIcon.setBackgroundResource(Const.IMG_USER);
        if (!TextUtils.isEmpty(mUserId)) {
            User user = DBHelper.getHelper(this).getUserById(mUserId);
            if (user != null && user.getProfileBlob() != null) {
                ivUserIcon.setImageBitmap(Util.getBitmapFromBytes(user.getProfileBlob()));
            }
        }
        tvCreator.setText(mName);
        tvContent.setText(mContent);
        // Shows the count from the Intent until the first successful load overwrites it.
        mTvResponseNum.setText(String.format(getString(ResourcesUtil.getString("gc_topical_response_num")),
                mResponseNum));
        mTvCreateDate.setText(String.format(getString(ResourcesUtil.getString("gc_topical_create_date")),
                Util.getCnDate(mCreateDate)));

        // Each run builds a new adapter over the same mReplyList, so replies already loaded
        // survive a landscape reset.
        mAdapterReply = new ReplyListAdapter(this);
        mAdapterReply.setItems(mReplyList);
        mLvreply = (ListView) findViewById(ResourcesUtil.getId("gcLvReplies"));
        mLvreply.setAdapter(mAdapterReply);

        mLvreply.setOnScrollListener(this);
        mBtReply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = mEtContent.getText().toString();
                // Rejects empty and whitespace-only input. The text that is sent is not trimmed.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    Util.showMessage(TopicalReplyListActivity.this,
                            ResourcesUtil.getString("gc_reply_need_content"));
                } else {
                    // Disabled until a callback fires, so a second post cannot start while the
                    // first is pending. Both callbacks enable it again.
                    mBtReply.setEnabled(false);
                    showProgressDialog(ResourcesUtil.getString("gc_processing"));
                    // 回复主题
                    ReplyTopical.replyTopical(mTopicalId, "0", content,
                            new ReplyTopical.ReplyTopicalCallback() {

                                @Override
                                public void onFailure(String message) {
                                    Util.showMessage(TopicalReplyListActivity.this, message);
                                    closeProgressDialog();
                                    mBtReply.setEnabled(true);
                                }

                                @Override
                                public void onSuccess(String message) {
                                    closeProgressDialog();
                                    mBtReply.setEnabled(true);
                                    mEtContent.setText("");
                                    Util.showMessage(TopicalReplyListActivity.this, message);
                                    // Reloads from page 1 so the new reply appears. If a page load
                                    // is still running, fetchData does nothing.
                                    refresh();
                                }
                            });
                }
            }

        });
    }

    private void onItemListener() {
        mLvreply.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReplyTopical topical = (ReplyTopical) parent.getItemAtPosition(position);
                // A plain tap on one's own reply does nothing.
                if (topical != null && !getCurrentUserId().equals(topical.getUserId())) {
                    viewReplyComment(topical);
                }
            }

        });

        // 长按自己的回帖可删除，长按他人的回帖则查看评论
        mLvreply.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                ReplyTopical topical = (ReplyTopical) parent.getItemAtPosition(position);
                // The long press is always consumed, so the click does not open the comment screen too.
                if (topical != null) {
                    // Replies are matched to the current user by user id, and the user must
                    // confirm in a dialog before deletion starts.
                    if (getCurrentUserId().equals(topical.getUserId())) {
                        Util.showConfirmDialog(TopicalReplyListActivity.this,
                                getString(ResourcesUtil.getString("gc_reply_confirm_delete")),
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        deleteReply(position);
                                    }

                                }, null);
                    } else {
                        viewReplyComment(topical);
                    }
                }
                return true;
            }

        });
    }

    private void refresh() {
        fetchData();
    }

    /**
     * The position indexes mReplyList directly, and on success the reply found at that index is
     * removed by reference, so later changes to the list do not shift which row is removed.
     */
    public void deleteReply(final int position) {
        // ArrayList.get throws IndexOutOfBoundsException when position is past the end of
        // mReplyList.
        final ReplyTopical replyTopical = mReplyList.get(position);
        if (replyTopical != null) {
            ReplyTopical.deleteReply(replyTopical.getReplyTopicalId(), new ReplyTopical.DeleteReplyCallback() {

                @Override
                public void onFailure(String message) {
                    // The failure text is the localized prefix followed by the server's message.
                    Util.showMessage(TopicalReplyListActivity.this,
                            getString(ResourcesUtil.getString("gc_topical_delete_failed")) + message);
                }

                @Override
                public void onSuccess(String message) {
                    // Only the local list changes. No page is fetched again, so the page counters
                    // stay as they were.
                    mReplyList.remove(replyTopical);
                    mAdapterReply.notifyDataSetChanged();
                    Util.showMessage(TopicalReplyListActivity.this, message);
                }

            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either of these result codes reloads the list from page 1. The request code is not
        // checked.
        if (resultCode == 6 || resultCode == 14) {
            fetchData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_topical_list"));

        // If the Intent is missing, every string field stays null and mResponseNum stays 0. A
        // missing responseNum extra also reads as 0.
        Intent intent = getIntent();
        if (intent != null) {
            mTopicalId = intent.getStringExtra("topicalId");
            mName = intent.getStringExtra("name");
            mContent = intent.getStringExtra("content");
            mResponseNum = intent.getIntExtra("responseNum", 0);
            mUserId = intent.getStringExtra("userId");
            mCreateDate = intent.getStringExtra("createDate");
        }
        initTitle(getString(ResourcesUtil.getString("gc_topical_reply_list")));
        // The order matters: initControl needs the extras, onItemListener needs mLvreply from
        // initControl, and refresh needs the adapter.
        initControl();
        onItemListener();
        refresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This fires when every row fits on screen. In that case no scroll-to-idle event follows,
        // so without this check the next page would never load.
        if (visibleItemCount == totalItemCount && totalItemCount > 1) {
            mPosition = view.getLastVisiblePosition();
            getNextPage();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // The adapter is marked busy while the list moves and cleared at rest, then redrawn.
            // The idle state also checks whether the last row is visible and loads more if so.
            mAdapterReply.setBusy(false);
            mAdapterReply.notifyDataSetChanged();
            mPosition = view.getLastVisiblePosition();
            getNextPage();
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            mAdapterReply.setBusy(true);
            break;
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            mAdapterReply.setBusy(true);
            break;
        }
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // 保存没发送的文本内容
        String content = mEtContent.getText().toString();
        // 关闭软件键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the current edit field's window token, before the views are
        // looked up again.
        imm.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);

        // 重新加载控件
        initControl();
        onItemListener();

        mEtContent.setText(content);
        // The header is shown directly because no fetch runs here and the existing list is reused.
        mAdapterReply.setShowHeader(true);
        mAdapterReply.notifyDataSetChanged();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

    @Override
    public void release() {
        // Drops the loaded replies and lets the adapter release its own resources.
        mReplyList.clear();
        mAdapterReply.release();
    }

    public void viewReplyComment(ReplyTopical replyTopical) {
        if (replyTopical != null) {
            Intent intent = new Intent(TopicalReplyListActivity.this, ReplyCommentActivity.class);
            intent.putExtra("topicalId", mTopicalId);
            intent.putExtra("replyTopicalId", replyTopical.getReplyTopicalId());
            intent.putExtra("reply_date", replyTopical.getReplyDate());
            intent.putExtra("userName", replyTopical.getName());
            intent.putExtra("content", replyTopical.getContent());
            intent.putExtra("userId", replyTopical.getUserId());
            // Started for a result so that returning from the comment screen reaches
            // onActivityResult, which reloads on result code 6 or 14.
            startActivityForResult(intent, 14);
        }
    }

}
