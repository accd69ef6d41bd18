/*
 * Lets the signed-in user change their password. initControl binds the old, new and confirm fields
 * and the save button. The click handler checks the input in a fixed order, and the first failing
 * check shows its message and stops. If every check passes, it sends the old and new passwords
 * through CurrentUser.modifyPwd, with a progress dialog that either callback closes.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public class UserPwdSettingActivity extends BaseActivity {
	
	private Button mBtnSave;
	private EditText mEdtOld, mEdtNew, mEdtAffirm;
	//data
	private User mCurrentUser = GameCommunityMain.getInstance().getCurrentUser();
	
	/**
	 * init control
	 */
	private void initControl() {
		mEdtOld = (EditText)findViewById(ResourcesUtil.getId("gcEdtOld"));
    	mEdtNew = (EditText)findViewById(ResourcesUtil.getId("gcEdtNew"));
    	mEdtAffirm = (EditText)findViewById(ResourcesUtil.getId("gcEdtAffirm"));
    	mBtnSave = (Button)findViewById(ResourcesUtil.getId("gcBtnSavePwd"));
    	// Read once for each initControl call and captured by the handler; the new password is
    	// compared against this value, not against the old-password field.
    	final String currentPassword = mCurrentUser.getPassword();
    	mBtnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd  = mEdtOld.getText().toString();
				String newPwd  = mEdtNew.getText().toString();
				String affirmPwd  = mEdtAffirm.getText().toString();
				// Checks run in order: empty fields, same as stored, forbidden characters, length,
				// confirmation match; "abc 1234" stops at the space check before length is tested.
				if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(affirmPwd)) {
					Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_password_null"));
					return;
				}
				if (newPwd.equals(currentPassword)) {
					Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_new_password_error"));
					return;
				}
				if (newPwd.indexOf(' ') > -1 || newPwd.indexOf('\r') > -1 || newPwd.indexOf('\n') > -1) {
					Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_login_need_avail_password"));
					return;
				}
				// Counted in characters, 6 to 8 inclusive: "abcdef" passes, "abcdefghi" (9) fails.
				if (newPwd.length() < 6 || newPwd.length() > 8) {
					Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_new_password_length"));
					return;
				}
				if (!newPwd.equals(affirmPwd)) {
					Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_different_password"));
					return;
				}
				showProgressDialog(ResourcesUtil.getString("gc_processing"));
				// Apart from being non-empty, the old password is not checked here; modifyPwd's
				// callbacks report the outcome.
				CurrentUser.modifyPwd(oldPwd, newPwd, new CurrentUser.UpdateInfoCallback() {
					@Override
					public void onSuccess(String info) {
						closeProgressDialog();
						// On success the fields keep their text and the screen stays open.
						Util.showMessage(UserPwdSettingActivity.this, ResourcesUtil.getString("gc_profile_update_pwd_ok"));
					}
					
					@Override
					public void onFailure(String info) {
						closeProgressDialog();
						Util.showMessage(UserPwdSettingActivity.this, info);
					}
				});
			}
		});
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_profile_change_password"));
        //intent
        Intent i = getIntent();
        if (i != null) {
        	String title = i.getStringExtra("categoryTitle");
        	
        	initTitle(title);
        }
        
        initControl();
    }
    
    @Override
    protected void onUIResetedWhenLandscape() {
    	super.onUIResetedWhenLandscape();
    	//save text
    	String oldPwd = mEdtOld.getText().toString();
    	String newPwd = mEdtNew.getText().toString();
    	String affirmPwd = mEdtAffirm.getText().toString();
    	//hide IM
    	InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	im.hideSoftInputFromWindow(mEdtOld.getWindowToken(), 0);
    	im.hideSoftInputFromWindow(mEdtAffirm.getWindowToken(), 0);
    	//init
    	initControl();
    	//set back text
    	mEdtOld.setText(oldPwd);
    	mEdtNew.setText(newPwd);
    	mEdtAffirm.setText(affirmPwd);
    }
    
    @Override
    protected void onUIResetedWhenPortrait() {
    	super.onUIResetedWhenPortrait();
    }
}
