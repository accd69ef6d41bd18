/*
 * Registers the user by sending an SMS from the device. The confirm button checks for a usable SIM
 * card, disables itself and shows progress. It then sends a text made of the app key plus
 * "|smsAutoLogin" to a fixed address, with 15000 passed as the timeout. Every outcome closes the
 * dialog and re-enables the button, and success also finishes the activity. The back button just
 * finishes.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.sms.SmsUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

public class UserRegisterActivity extends BaseActivity {
	
	private Button mBtnConfirm, mBtnBack;
	
	/**
	 * init control
	 */
	private void initControl() {
    	mBtnConfirm = (Button)findViewById(ResourcesUtil.getId("gcBtnOK"));
    	mBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Util.isSimcardAvailable(UserRegisterActivity.this)) {
					Util.showMessage(UserRegisterActivity.this, ResourcesUtil.getString("gc_error_no_sim_card"));
					return;
				}
				showProgressDialog(ResourcesUtil.getString("gc_processing"));
				// Disabled so a second send cannot start while one is pending; all three callbacks
				// enable it again.
				mBtnConfirm.setEnabled(false);
				final String appKey = GameCommunityMain.getInstance().getAppKey();
				// For an app key "k1" the body is "k1|smsAutoLogin"; 15000 is the wait SmsUtils is
				// given before onTimeout.
				SmsUtils.sendMessage(UserRegisterActivity.this, "1069000000", appKey + "|smsAutoLogin", new SmsSendCallback(UserRegisterActivity.this) {
					@Override
					public void onSendSuccess(String address, String content) {
						closeProgressDialog();
						mBtnConfirm.setEnabled(true);
						Util.showMessage(UserRegisterActivity.this, ResourcesUtil.getString("gc_register_user_ok"));
						finish();
					}
					
					@Override
					public void onSendFailure(String address, String content) {
						closeProgressDialog();
						mBtnConfirm.setEnabled(true);
						Util.showMessage(UserRegisterActivity.this, ResourcesUtil.getString("gc_register_user_failure"));
					}
					
					@Override
					public void onTimeout() {
						closeProgressDialog();
						mBtnConfirm.setEnabled(true);
						// The button background is reset here and in no other outcome.
						mBtnConfirm.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bg_button_mid"));
						Util.showMessage(UserRegisterActivity.this, ResourcesUtil.getString("gc_register_user_time_out"));
					}
				}, 15000);
			}
		});
    	mBtnBack = (Button)findViewById(ResourcesUtil.getId("gcBtnBack"));
    	mBtnBack.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			finish();
    		}
    	});
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView; Android throws if this call
        // comes later.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // layout
        setContentView(ResourcesUtil.getLayout("gc_activity_register"));
        //title
        initTitle(getString(ResourcesUtil.getString("gc_register_find_pwd")));
        //init
        initControl();
    }
    
    @Override
    protected void onUIResetedWhenLandscape() {
    	super.onUIResetedWhenLandscape();
    	// After a landscape reset the buttons are looked up and wired again; the portrait reset
    	// only calls super.
    	initControl();
    }
    
    @Override
    protected void onUIResetedWhenPortrait() {
    	super.onUIResetedWhenPortrait();
    }
}
