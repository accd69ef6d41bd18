/*
 * Shows the signed-in user's profile from the shared CurrentUser object: icon, name, region,
 * level, title, city, province and an experience bar with a percentage. onCreate reads the page
 * title and an optional user title from the intent, sets up the inflater, then calls initControl,
 * which binds views through initUserInfo and wires the nickname button and the title picker. The
 * nickname button toggles between edit and confirm modes, using its own label as the mode flag. On
 * confirm it checks the text and sends it through CurrentUser.modifyName. updateUserTitle is
 * public and writes a title into both title views.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.CircularProgressBar;
import cn.telvebex.gamecommunity.view.MedalView;

public class UserProfileActivity extends BaseActivity {

	private CircularProgressBar mPbExperience;
	private TextView mTvExperience;
	private ImageView mIcon;
	// 个人信息
	private TextView mTvUserTitle;
	private EditText mEdtChange;
	private TextView mTvChangeNick;
	private TextView mTvChangeTitle;
	/**
	 * Title from the intent extra "userTitle"; when non-empty it takes priority over the user's
	 * stored title in initUserInfo.
	 */
	private String mUserTitle;
	private TextView mTvName;
	private TextView mTvNickName;
	private TextView mTvTitle;
	// data
	private CurrentUser mCurrentUser = GameCommunityMain.getInstance().getCurrentUser();

	/**
	 * init control
	 */
	private void initControl() {
		// Runs first because the click handler below reads mTvNickName and mTvName, which are
		// bound there.
		initUserInfo();

		mEdtChange = (EditText) findViewById(ResourcesUtil.getId("gcEdtNickName"));
		mTvChangeNick = (TextView) findViewById(ResourcesUtil.getId("gcTvChangeNick"));
		mTvChangeNick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label acts as the mode flag: if it reads the "change" text, this click
				// enters edit mode; any other label means the click is a confirm.
				if (mTvChangeNick.getText().toString().equals(getString(ResourcesUtil.getString("gc_profile_change")))) {
					mTvNickName.setVisibility(View.GONE);
					mEdtChange.setVisibility(View.VISIBLE);

					// The field is cleared on every edit, so confirming without typing counts as a
					// cancel and restores the stored name.
					mEdtChange.setText("");
					mEdtChange.setHint(ResourcesUtil.getString("gc_profile_new_nick"));
					mEdtChange.requestFocus();
					mTvChangeNick.setText(ResourcesUtil.getString("gc_profile_affirm"));
				}
				else {
					// Display mode is restored before validation, so a rejected nickname still
					// returns the screen to showing the unchanged name.
					final String newNick = mEdtChange.getEditableText().toString();
					mTvNickName.setVisibility(View.VISIBLE);
					mEdtChange.setVisibility(View.GONE);
					mTvChangeNick.setText(ResourcesUtil.getString("gc_profile_change"));

					if (TextUtils.isEmpty(newNick)) {
						mTvNickName.setText(mCurrentUser.getName());
					}
					else {
						// Only space, CR and LF are rejected; a tab or other whitespace passes
						// this check.
						if (newNick.indexOf(' ') > -1 || newNick.indexOf('\r') > -1 || newNick.indexOf('\n') > -1) {
							Util.showMessage(UserProfileActivity.this, ResourcesUtil.getString("gc_friend_nickname_have_special_char"));
							return;
						}
						// Length is counted in bytes of the default charset, not characters; with
						// UTF-8, "abcd" is 4 bytes and passes, one CJK character is 3 bytes and
						// fails, and two are 6 bytes and pass.
						byte[] bytes = newNick.getBytes();
						if (bytes.length < 4 || bytes.length > 16) {
							Util.showMessage(UserProfileActivity.this, ResourcesUtil.getString("gc_friend_modify_nick_name_error"));
							return;
						}
						// Both callbacks close this dialog, so it never stays open after the
						// request ends.
						showProgressDialog(ResourcesUtil.getString("gc_processing"));
						CurrentUser.modifyName(newNick, new CurrentUser.UpdateInfoCallback() {
							@Override
							public void onSuccess(String info) {
								closeProgressDialog();
								mTvNickName.setText(newNick);
								mTvName.setText(newNick);
								Util.showMessage(UserProfileActivity.this, ResourcesUtil.getString("gc_friend_nickname_modified_ok"));
								// Updates the globally held user as well as the views, so later
								// reads of getCurrentUser see the new name.
								GameCommunityMain.getInstance().getCurrentUser().setName(newNick);
							}

							@Override
							public void onFailure(String info) {
								closeProgressDialog();
								Util.showMessage(UserProfileActivity.this, info);
							}
						});
					}
				}
			}
		});
		mTvChangeTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvChangeTitle"));
		mTvChangeTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new medal view is inflated on each click and given this activity before it is
				// shown as a dialog.
				MedalView medalView = (MedalView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_medal"), null);
				medalView.setActivity(UserProfileActivity.this);
				medalView.initView(true);
				medalView.showAsDialog(UserProfileActivity.this);
			}
		});
	}

	/**
	 * 初始化用户信息
	 */
	private void initUserInfo() {
		mPbExperience = (CircularProgressBar) findViewById(ResourcesUtil.getId("gcPbExperience"));
		// The bar is sized from its layout params before progress and max are set further down.
		mPbExperience.init(mPbExperience.getLayoutParams().width, mPbExperience.getLayoutParams().height);
		mTvExperience = (TextView) findViewById(ResourcesUtil.getId("gcTvExperience"));
		mIcon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
		User.getUserIcon(UserProfileActivity.this, mCurrentUser, mIcon);

		mTvName = (TextView) findViewById(ResourcesUtil.getId("gcTvUserName"));
		mTvName.setText(mCurrentUser.getName());
		((TextView) findViewById(ResourcesUtil.getId("gcTvUserInfo"))).setText(mCurrentUser.getRegion());

		mTvUserTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvUserTitle"));
		TextView tvLevel = (TextView) findViewById(ResourcesUtil.getId("gcTvLevel"));
		// An empty level leaves the layout's default text in this view; gcTvUserLevel below is set
		// unconditionally.
		if (!TextUtils.isEmpty(mCurrentUser.getLevel())) {
			tvLevel.setText(mCurrentUser.getLevel());
		}
		mTvNickName = (TextView) findViewById(ResourcesUtil.getId("gcTvNickName"));
		mTvNickName.setText(mCurrentUser.getName());

		mTvTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvUserMedal"));
		// Title order: intent title, then stored title, then the "no title" string; with no intent
		// title and an empty stored title, both views show "no title".
		String title = mUserTitle;
		if (TextUtils.isEmpty(mUserTitle)) {
			if (TextUtils.isEmpty(mCurrentUser.getUserTitle())) {
				title = getString(ResourcesUtil.getString("gc_profile_no_title"));
			}
			else {
				title = mCurrentUser.getUserTitle();
			}
		}
		mTvTitle.setText(title);
		mTvUserTitle.setText(title);
		((TextView) findViewById(ResourcesUtil.getId("gcTvUserLevel"))).setText(mCurrentUser.getLevel());
		((TextView) findViewById(ResourcesUtil.getId("gcTvUserCity"))).setText(mCurrentUser.getCity());
		((TextView) findViewById(ResourcesUtil.getId("gcTvUserProvince"))).setText(mCurrentUser.getProvince());

		mPbExperience.setProgress(mCurrentUser.getCurrentExp());
		mPbExperience.setMax(mCurrentUser.getLevelExp());
		// Skipped when max is zero or less, which avoids dividing by zero and leaves the
		// percentage text unchanged.
		if (mPbExperience.getMax() > 0) {
			// Integer division truncates: progress 45 and max 120 give 4500 / 120 = 37, shown as
			// "37%".
			int x = (int)(100 * mPbExperience.getProgress() / mPbExperience.getMax());
			mTvExperience.setText(String.valueOf(x) + "%");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_profile_basicinfo"));
		//intent
		Intent i = getIntent();
		if (i != null) {
			String title = i.getStringExtra("categoryTitle");
			mUserTitle = i.getStringExtra("userTitle");
			initTitle(title);
		}

		// Must be set before initControl, because the title click handler inflates through it.
		mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initControl();
	}

	@Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // The typed nickname is saved before initControl rebinds every view and listener, then put
        // back into the newly bound field.
        String nickName = mEdtChange.getText().toString();
        ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEdtChange.getWindowToken(), 0);
        initControl();
        mEdtChange.setText(nickName);
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

	/**
	 * update user title
	 * @param title
	 */
	public void updateUserTitle(String title) {
		// Needs initControl to have run first, since both fields are bound there.
		mTvTitle.setText(title);
		mTvUserTitle.setText(title);
	}
}
