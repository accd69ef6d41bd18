/*
 * Lets the user post a new topic for the current game. initControl wires a submit button that
 * rejects blank or whitespace-only text, then disables itself and shows progress while
 * Topical.ReleaseTopicals runs. On success the screen sets result code 5 and closes; on failure it
 * shows the error and enables the button again. The back button empties the field and closes
 * without a result, and a landscape reset keeps the typed text across a fresh initControl.
 */
package cn.telvebex.gamecommunity.activity;

import android.app.Service;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.telvebex.gamecommunity.resource.Topical;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public class TopicalReleaseActivity extends BaseActivity {

    private EditText mEtContent;
    private Button mBtnRelease;
    private Button mBtnReturn;
    /**
     * Text read from the field on each submit tap and sent with the request.
     */
    private String mContent;

    /**
     * Also run after a landscape reset, so it looks up the views and attaches the listeners again.
     */
    public void initControl() {
        mEtContent = (EditText) findViewById(ResourcesUtil.getId("gcEdtContent"));

        mBtnRelease = (Button) findViewById(ResourcesUtil.getId("gcBtnSubmit"));
        mBtnRelease.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent = mEtContent.getText().toString();
                // The trimmed check rejects input made only of spaces, such as three blanks, while
                // the first check catches an empty field.
                if (TextUtils.isEmpty(mContent) || TextUtils.isEmpty(mContent.trim())) {
                    Util.showMessage(TopicalReleaseActivity.this, ResourcesUtil.getString("gc_comment_need_content"));
                }
                else {
                    mBtnRelease.setEnabled(false);
                    showProgressDialog(ResourcesUtil.getString("gc_processing"));
                    // The topic is posted under getCurrentGameId(), not under an id taken from the
                    // Intent.
                    Topical.ReleaseTopicals(getCurrentGameId(), mContent, new Topical.ReleaseTopicalCallback() {
                        @Override
                        public void onSuccess(String result) {
                            closeProgressDialog();
                            mBtnRelease.setEnabled(true);
                            Util.showMessage(TopicalReleaseActivity.this, result);
                            // Result code 5 is set only on success, right before the screen
                            // closes.
                            setResult(5);
                            finish();
                        }

                        @Override
                        public void onFailure(String error) {
                            // On failure the typed text stays in the field so it can be sent
                            // again.
                            Util.showMessage(TopicalReleaseActivity.this, error);
                            closeProgressDialog();
                            mBtnRelease.setEnabled(true);
                        }
                    });
                }
            }

        });

        mBtnReturn = (Button) findViewById(ResourcesUtil.getId("gcBtnBack"));
        mBtnReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEtContent.setText("");
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_topical_release"));
        initTitle(getString(ResourcesUtil.getString("gc_new_topic")));

        initControl();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // Saves the text and hides the keyboard before initControl rebinds the views, then puts
        // the text back into the new field.
        String content = mEtContent.getText().toString();
        InputMethodManager im = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(mEtContent.getWindowToken(), 0);

        initControl();

        mEtContent.setText(content);
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

}
