/*
 * Lets the user write a share message about a game and send it to chosen users through Game.share.
 * onCreate takes the game id, name and URL from the Intent, with fallbacks for an empty id or
 * name. initControl binds the views, fills in a missing game URL from the local database or the
 * server, and builds the title text. Tapping the recipient field opens SearchUserActivity for a
 * result, and onActivityResult stores the returned ids and shows the names. The Share button
 * requires recipients and content, stays disabled while the request runs, and clears the form on
 * success.
 */
package cn.telvebex.gamecommunity.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public class ShareCreateActivity extends BaseActivity {

    private TextView mTvShareTitle;
    private EditText mEdtContent;
    private EditText mEdtShareTo;
    /**
     * Game details link; while it is empty the title uses the short template without a link.
     */
    private String mGameUrl;
    /**
     * Recipient ids from the picker; sent back to the picker on each tap, passed to Game.share as
     * they are, and cleared after a successful share.
     */
    private String mIdsShareTo;
    private String mNamesShareTo;
    /**
     * Game id from the Intent, or the current game id when the extra is absent or empty.
     */
    private String mGameId;
    private String mGameName;

    /**
     * Also run after a landscape reset, so the URL lookup happens again only if mGameUrl is still
     * empty.
     */
    private void initControl() {
        mEdtShareTo = (EditText) findViewById(ResourcesUtil.getId("gcEdtShareTo"));
        mEdtContent = (EditText) findViewById(ResourcesUtil.getId("gcEdtShareContent"));
        mTvShareTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvShareTitle"));

        // The URL is taken from the Intent extra first, then from the locally stored game, and
        // last from a server request whose callback redraws the title.
        if (TextUtils.isEmpty(mGameUrl)) {
            Game game = DBHelper.getHelper(this).getGameById(mGameId);
            if (game != null && !TextUtils.isEmpty(game.getGameDetailsUrl()))
                mGameUrl = game.getGameDetailsUrl();
            else
                refreshGameInfo();
        }
        // If the URL is still empty here, the title is built in its short form until
        // refreshGameInfo's callback redraws it.
        refreshShareTitle();

        mEdtShareTo.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the picker on ACTION_UP and returns false, so the EditText still handles
                // the touch itself.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(ShareCreateActivity.this, SearchUserActivity.class);
                    intent.putExtra("userFuncType", 1);
                    intent.putExtra("userIds", mIdsShareTo);
                    intent.putExtra("searchUserCount", 5);
                    // The picker gets the current ids, type 1 and a count of 5, and is started
                    // with request code 11.
                    startActivityForResult(intent, 11);
                }
                return false;
            }
        });

        final Button btnShare = (Button) findViewById(ResourcesUtil.getId("gcBtnShare"));
        btnShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recipients are checked before content, so only the first missing field is
                // reported.
                if (TextUtils.isEmpty(mIdsShareTo)) {
                    Util.showMessage(ShareCreateActivity.this, ResourcesUtil.getString("gc_share_to_is_not_null"));
                }
                else if (TextUtils.isEmpty(mEdtContent.getText().toString())) {
                    Util.showMessage(ShareCreateActivity.this, ResourcesUtil.getString("gc_share_content_is_not_null"));
                }
                else {
                    // The button stays disabled until one of the callbacks runs, so a second tap
                    // cannot send while a request is pending.
                    btnShare.setEnabled(false);
                    showProgressDialog(ResourcesUtil.getString("gc_share_sending"));
                    Game.share(mGameId, mIdsShareTo, mEdtContent.getText().toString(), new SimpleCallback() {
                        @Override
                        public void onSuccess(String result) {
                            closeProgressDialog();
                            btnShare.setEnabled(true);
                            // Only the recipients and content are cleared; the game data and title
                            // stay for another share.
                            mEdtShareTo.setText("");
                            mIdsShareTo = null;
                            mEdtContent.setText("");
                            Util.showMessage(ShareCreateActivity.this, result);
                        }

                        @Override
                        public void onFailure(String error) {
                            closeProgressDialog();
                            btnShare.setEnabled(true);
                            Util.showMessage(ShareCreateActivity.this, error);
                        }
                    });
                }
            }
        });

        Button cancel = (Button) findViewById(ResourcesUtil.getId("gcBtnCancel"));
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fetches the game from the server, stores its URL, redraws the title and saves the game
     * through DBHelper so later lookups find it locally; a failure shows the error and closes the
     * screen.
     */
    private void refreshGameInfo() {
        Game.getGameInfo(mGameId, new Game.LoadCallback() {
            public void onSuccess(Game game) {
                mGameUrl = game.getGameDetailsUrl();
                refreshShareTitle();
                if (game != null) {
                    DBHelper helper = DBHelper.getHelper(ShareCreateActivity.this);
                    helper.saveGame(game);
                }
            }

            public void onFailure(String error) {
                Util.showMessage(ShareCreateActivity.this, error);
                finish();
            }
        });
    }

    /**
     * Appends the names of the AlertInfoType1 category, and of AlertInfoType2 when a URL exists,
     * from CommunityActivity.sCategory to the gc_share_content text, then uses the result as a
     * format string. Without a URL it is filled with the game name alone, with a URL with the name
     * then the URL, so the placeholders in the combined text must match that count. Both
     * categories must already be in the map.
     */
    private void refreshShareTitle() {
        Category category1 = CommunityActivity.sCategory.get("AlertInfoType1");
        Category category2 = CommunityActivity.sCategory.get("AlertInfoType2");
        if (TextUtils.isEmpty(mGameUrl)) {
            String content = getString(ResourcesUtil.getString("gc_share_content")) + category1.getName();
            mTvShareTitle.setText(String.format(content, mGameName));
        }
        else {
            String content = getString(ResourcesUtil.getString("gc_share_content")) + category1.getName() + category2.getName();
            mTvShareTitle.setText(String.format(content, mGameName, mGameUrl));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker's data is accepted by result code 11, not by request code; the names are
        // shown in the field with the cursor placed after the last character.
        if (resultCode == 11 && data != null) {
            mIdsShareTo = data.getStringExtra("userIds");
            mNamesShareTo = data.getStringExtra("userNames");
            mEdtShareTo.setText(mNamesShareTo);
            mEdtShareTo.setSelection(mNamesShareTo.length());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_share_create"));
        initTitle(getString(ResourcesUtil.getString("gc_share_title")));

        // Set before the Intent check so mGameId has a value even when getIntent() returns null.
        mGameId = getCurrentGameId();
        if (getIntent() != null) {
            mGameId = getIntent().getStringExtra("gameId");
            mGameId = TextUtils.isEmpty(mGameId) ? getCurrentGameId() : mGameId;
            mGameName = getIntent().getStringExtra("gameName");
            mGameName = TextUtils.isEmpty(mGameName) ? GameCommunityMain.getInstance().getAppName() : mGameName;
            mGameUrl = getIntent().getStringExtra("gameUrl");
        }

        initControl();
    }

    /**
     * Saves both fields' text, hides the keyboard for each, rebinds the views, then puts the text
     * back; the chosen ids stay in mIdsShareTo across the reset.
     */
    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        String shareTo = mEdtShareTo.getText().toString();
        String content = mEdtContent.getText().toString();
        InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mEdtShareTo.getWindowToken(), 0);
        im.hideSoftInputFromWindow(mEdtContent.getWindowToken(), 0);

        initControl();

        mEdtShareTo.setText(shareTo);
        mEdtContent.setText(content);
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

}
