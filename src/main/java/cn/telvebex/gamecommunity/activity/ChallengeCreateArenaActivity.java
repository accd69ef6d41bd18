/*
 * Builds and submits a form for creating a challenge. initControl binds the views, fills five
 * spinners from Util.getSubCategories lists and the cross-game spinner from DBHelper categories,
 * and wires listeners that show or hide form rows based on the selected challenge type and
 * arena-people value. Tapping the players field opens SearchUserActivity, and onActivityResult
 * stores the chosen ids and names, which onCreate first seeds from the launching intent. The
 * create button checks the try count and receivers, builds a Challenge, sends it through
 * Challenge.newChallengeArena, and then asks whether to start the challenge now.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.ListItem;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.List;

public class ChallengeCreateArenaActivity extends BaseActivity {
	private LinearLayout mLnlArenaName;
	private EditText mEdtArenaName;
	private EditText mEdtTimes;
	private Spinner mSpinnerType;
	private Spinner mSpinnerPeople;
	private Spinner mSpinnerLimits;
	private Spinner mSpinnerTime;
	private Spinner mSpinnerHonor;
	private Spinner mSpinnerCross;
	private LinearLayout mLnlPeopleLimits;
	private LinearLayout mLnlGameCross;
	private LinearLayout mLncArenaHonor;
	private EditText mEdtArenaPlayers;
	private LinearLayout mLnlArenaPlayers;
	private LinearLayout mLncArenaPeople;

	/**
	 * Set by the type spinner listener from the selected item's value, and 0 until that listener
	 * fires. 0 and 1 each get their own handling; anything greater than 1 goes down the arena
	 * path.
	 */
	private int mChallengeType;

	/**
	 * Ids of the chosen participants. They are passed to SearchUserActivity as "userIds" and
	 * copied into Challenge.receiverIds. When empty, creation is blocked whenever a receiver is
	 * required.
	 */
	private String mReceiverIds;
	/**
	 * Names of the chosen participants, shown in the players field and formatted into the success
	 * and failure messages.
	 */
	private String mReceiverNames;


	/**
	 * Loads the categories stored under key "-2". If there are none, the row is hidden and
	 * mSpinnerCross gets no adapter, so its selected item stays null. Otherwise it builds an array
	 * one longer than the list, with an "unrestricted" entry (empty key) first; for example, 3
	 * categories give 4 items, with the categories at indexes 1 to 3.
	 */
	private void getGameCross(){//跨游种挑战
		List<Category> list=DBHelper
				.getHelper(this).getCategories("-2");
		if(list==null||list.isEmpty())
			mLnlGameCross.setVisibility(View.GONE);
		else{
			ListItem[] items = new ListItem[list.size()+1];
			items[0] = new ListItem("", getString(ResourcesUtil.getString("gc_unrestricted")));
			// ai is incremented before each store, so the first category lands in slot 1 and slot
			// 0 keeps the unrestricted entry.
			int ai = 0;
			for(Category ca:list) {
				ai++;
				items[ai] = new ListItem(ca.getKey(), ca.getName());
			}
			ArrayAdapter<ListItem> adapter = new ArrayAdapter<ListItem>(this, android.R.layout.simple_spinner_item, items);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			this.mSpinnerCross.setAdapter(adapter);
			mLnlGameCross.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Also re-run from onUIResetedWhenLandscape, so it looks up every view again and rebuilds all
	 * adapters and listeners. It must run after setContentView and after mReceiverNames has been
	 * set.
	 */
	private void initControl() {
		this.mEdtArenaName=(EditText)this.findViewById(ResourcesUtil.getId("gcEdtArenaName"));
		// The default arena name is the format string filled with the current user's name.
		this.mEdtArenaName.setText(String.format(getString(ResourcesUtil.getString("gc_challenge_arena_name")),GameCommunityMain.getInstance().getCurrentUser().getName()));// 默认竞技场名称

		this.mEdtTimes=(EditText)this.findViewById(ResourcesUtil.getId("gcEdtTryCount"));
		// Puts the cursor at the end of any preset text.
		this.mEdtTimes.setSelection(this.mEdtTimes.getText().length());

		this.mEdtArenaPlayers = (EditText) this.findViewById(ResourcesUtil.getId("gcEdtArenaPlayers"));
		this.mEdtArenaPlayers.setText(this.mReceiverNames);
		// Reacts only on ACTION_UP. Returning false lets the EditText still handle the touch
		// itself.
		this.mEdtArenaPlayers.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent searchIntent = new Intent(ChallengeCreateArenaActivity.this, SearchUserActivity.class);
					// For type 0 the search is limited to one user. For other types the limit is
					// the limits spinner's value parsed as an integer.
					if (ChallengeCreateArenaActivity.this.mChallengeType == 0) {// 1vs1
						searchIntent.putExtra("searchUserCount", 1);
					}
					else {
						searchIntent.putExtra("searchUserCount", Integer.valueOf(((ListItem) ChallengeCreateArenaActivity.this.mSpinnerLimits.getSelectedItem()).getValue()));
					}
					searchIntent.putExtra("challengeType", ChallengeCreateArenaActivity.this.mChallengeType);
					searchIntent.putExtra("userIds", mReceiverIds);
					// The picked users come back through onActivityResult.
					startActivityForResult(searchIntent, 11);
				}
				return false;
			}
		});

		this.mSpinnerType = (Spinner) this.findViewById(ResourcesUtil.getId("gcSpinnerChallengeType"));
		this.mSpinnerPeople = (Spinner) this.findViewById(ResourcesUtil.getId("gcSpinnerArenaPeople"));
		this.mSpinnerLimits = (Spinner) this.findViewById(ResourcesUtil.getId("gcSpinnerLimits"));
		this.mSpinnerTime = (Spinner) this.findViewById(ResourcesUtil.getId("gcSpinnerTryTime"));
		this.mSpinnerHonor = (Spinner) this.findViewById(ResourcesUtil.getId("gcSinnerArenaHonor"));
		this.mSpinnerCross = (Spinner) this.findViewById(ResourcesUtil.getId("gcSpinnerGameCross"));
		this.mLnlPeopleLimits = (LinearLayout) this.findViewById(ResourcesUtil.getId("gcLnlArenaPlayerLimits"));
		// The player-limits row starts hidden; the spinner listeners below decide when to show it.
		mLnlPeopleLimits.setVisibility(View.GONE);

		this.mLnlGameCross=(LinearLayout)this.findViewById(ResourcesUtil.getId("gcLnlArenaGameCross"));

		this.mLnlArenaPlayers = (LinearLayout) this.findViewById(ResourcesUtil.getId("gcLnlArenaPlayers"));
		this.mLnlArenaPlayers.setVisibility(View.VISIBLE);
		this.mLncArenaHonor = (LinearLayout) this.findViewById(ResourcesUtil.getId("gcLnlArenaHonor"));

		this.mLncArenaPeople = (LinearLayout) this.findViewById(ResourcesUtil.getId("gcLnlArenaPeople"));

		mLnlArenaName = (LinearLayout) this.findViewById(ResourcesUtil.getId("gcLnlArenaName"));

		ArrayAdapter<ListItem> typeAdapter = new ArrayAdapter<ListItem>(this, android.R.layout.simple_spinner_item, Util.getSubCategories("ChallengeTypeNew", true));
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.mSpinnerType.setAdapter(typeAdapter);

		ArrayAdapter<ListItem> timeAdapter = new ArrayAdapter<ListItem>(this, android.R.layout.simple_spinner_item, Util.getSubCategories("ChallengeTime"));
		timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.mSpinnerTime.setAdapter(timeAdapter);

		ArrayAdapter<ListItem> honorAdapter = new ArrayAdapter<ListItem>(this, android.R.layout.simple_spinner_item, Util.getSubCategories("ChallengeHornor"));
		honorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.mSpinnerHonor.setAdapter(honorAdapter);

		ArrayAdapter<ListItem> limitsAdapter = new ArrayAdapter<ListItem>(this, android.R.layout.simple_spinner_item, Util.getSubCategories("ChallengePepole"));
		limitsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.mSpinnerLimits.setAdapter(limitsAdapter);

		ArrayAdapter<ListItem> peopleAdapter = new ArrayAdapter<ListItem>(this, android.R.layout.simple_spinner_item, Util.getSubCategories("ArenaType"));
		peopleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.mSpinnerPeople.setAdapter(peopleAdapter);
		// Preselects the first arena-people entry before its listener is attached.
		this.mSpinnerPeople.setSelection(0, true);
		// Selected value 4 shows the limits row and hides the invitation row; value 2 shows both;
		// any other value hides both. The type listener below also sets these two rows, so
		// whichever listener fires last decides their visibility.
		this.mSpinnerPeople.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (4 == Integer.parseInt(((ListItem) mSpinnerPeople.getSelectedItem()).getValue())) {

					mLnlPeopleLimits.setVisibility(View.VISIBLE);// 显示参赛人数
					mLnlArenaPlayers.setVisibility(View.GONE);// 不显示参赛者邀请

				} else if (2 == Integer.parseInt(((ListItem) mSpinnerPeople.getSelectedItem()).getValue())) {

					mLnlPeopleLimits.setVisibility(View.VISIBLE);// 显示参赛人数
					mLnlArenaPlayers.setVisibility(View.VISIBLE);// 显示参赛者邀请

				} else {
					mLnlPeopleLimits.setVisibility(View.GONE);
					mLnlArenaPlayers.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		this.mSpinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Type 0 shows only the players row. Type 1 shows the players and limits rows. Any
				// other value shows all five rows, including name, honor and people.
				mChallengeType = Integer.parseInt(((ListItem) mSpinnerType.getSelectedItem()).getValue());
				switch (mChallengeType) {
					case 0:
						mLnlArenaName.setVisibility(View.GONE);
						mLncArenaHonor.setVisibility(View.GONE);
						mLncArenaPeople.setVisibility(View.GONE);
						mLnlArenaPlayers.setVisibility(View.VISIBLE);
						mLnlPeopleLimits.setVisibility(View.GONE);
						break;
					case 1:
						mLnlArenaName.setVisibility(View.GONE);
						mLnlArenaPlayers.setVisibility(View.VISIBLE);
						mLncArenaHonor.setVisibility(View.GONE);
						mLnlPeopleLimits.setVisibility(View.VISIBLE);
						mLncArenaPeople.setVisibility(View.GONE);
						break;
					default:
						mLncArenaHonor.setVisibility(View.VISIBLE);
						mLnlPeopleLimits.setVisibility(View.VISIBLE);
						mLncArenaPeople.setVisibility(View.VISIBLE);
						mLnlArenaPlayers.setVisibility(View.VISIBLE);
						mLnlArenaName.setVisibility(View.VISIBLE);
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		Button createButton = (Button) this.findViewById(ResourcesUtil.getId("gcBtnCreate"));
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tryTimes = ChallengeCreateArenaActivity.this.mEdtTimes.getText().toString();
				// Empty text becomes 0, which the check below rejects along with any count under
				// 1.
				final int tryCount = TextUtils.isEmpty(tryTimes) ? 0 : Integer.parseInt(tryTimes);

				ListItem itemPeople = (ListItem) mSpinnerPeople.getSelectedItem();

				// 1vs1、1vN 或邀请参战时必须选择参赛者
				boolean isNeedInputReceiver = mChallengeType == 0 || 1 == mChallengeType || 2 == Integer.parseInt(itemPeople.getValue());

				// Checks run in order: try count first, then receivers. Receivers are required for
				// type 0 or 1, or when the people value is 2. For example, type 2 with people
				// value 4 skips the receiver check.
				if (TextUtils.isEmpty(tryTimes) || tryCount < 1) {
					Util.showMessage(ChallengeCreateArenaActivity.this, ResourcesUtil.getString("gc_challenge_need_avail_times"));
					return;
				} else if (TextUtils.isEmpty(mReceiverIds) && isNeedInputReceiver) {
					Util.showMessage(ChallengeCreateArenaActivity.this, ResourcesUtil.getString("gc_challenge_people_empty"));
					return;
				} else {
					// 提交服务器
					ListItem itemLimits = (ListItem) mSpinnerLimits.getSelectedItem();
					final Challenge challenge = new Challenge();
					challenge.setChallengeType(mChallengeType);
					// Arena types need a non-empty name. The type set just above is then replaced
					// by the people spinner's value, and the people count comes from the limits
					// spinner. Type 0 always sends 1 person, and type 1 sends the limits value.
					if (ChallengeCreateArenaActivity.this.mChallengeType > 1) {
						if (TextUtils.isEmpty(ChallengeCreateArenaActivity.this.mEdtArenaName.getText().toString())) {
							Util.showMessage(ChallengeCreateArenaActivity.this, ResourcesUtil.getString("gc_challenge_arena_name_empty"));
							return;
						}
						challenge.setChallengeType(Integer.valueOf(itemPeople.getValue()));
						challenge.setPeopleNum(Integer.valueOf(itemLimits.getValue()));
					} else if (ChallengeCreateArenaActivity.this.mChallengeType == 0) {
						challenge.setPeopleNum(1);
					} else {// 当mChallengeType为1时
						challenge.setPeopleNum(Integer.valueOf(itemLimits.getValue()));
					}
					challenge.setTryCount(tryCount);
					challenge.setTryTime(((ListItem) mSpinnerTime.getSelectedItem()).getValue());
					challenge.receiverIds = mReceiverIds;

					// Null when getGameCross found no categories; then no cross id is set.
					// Choosing the unrestricted entry sends its empty key.
					ListItem crossItem = (ListItem) mSpinnerCross.getSelectedItem();//是否能跨游
					if (crossItem != null)
						challenge.setChallengeCrossId(crossItem.getValue());

					challenge.setHonorPointsUse(Integer.parseInt(((ListItem) mSpinnerHonor.getSelectedItem()).getValue()));			//荣誉点消耗
					// Both callbacks close this dialog.
					showProgressDialog(ResourcesUtil.getString("gc_processing"));
					Challenge.newChallengeArena(challenge, new Challenge.NewChallengeCallback() {
						@Override
						public void onFailure(String message) {
							Util.showMessage(ChallengeCreateArenaActivity.this, message);
							closeProgressDialog();
						}

						@Override
						public void onSuccess(String msg, final Challenge returnChallenge) {
							closeProgressDialog();
							// A success callback with no challenge is still reported as a failure,
							// naming the receivers.
							if(returnChallenge == null){
								Util.showMessage(ChallengeCreateArenaActivity.this, String.format(getString(ResourcesUtil.getString("gc_challenge_faied")), mReceiverNames));
							}else{
								String s = "";
								// Arena types get a fixed prompt; types 0 and 1 get a prompt
								// formatted with the receiver names.
								if (mChallengeType > 1) {
									s = getString(ResourcesUtil.getString("gc_challenge_dialog_arena"));
								} else {
									s = String.format(getString(ResourcesUtil.getString("gc_challenge_dialog_1vn")), mReceiverNames);
								}

								// 询问是否立即挑战
								Util.showConfirmDialog(ChallengeCreateArenaActivity.this,
										s,
										ResourcesUtil.getString("gc_dialog_sure"),
										ResourcesUtil.getString("gc_dialog_process_later"),
										new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// Without a challenge id only a message is shown.
												// Otherwise the id and cross id are stored on the
												// shared GameCommunityMain instance, and the
												// challenge delegate runs if one is registered. This
												// branch does not close the activity.
												if(TextUtils.isEmpty(returnChallenge.getChallengeId())) {
													Util.showMessage(ChallengeCreateArenaActivity.this,ResourcesUtil.getString("gc_challenge_no_avail_challenge"));
												}else {
													GameCommunityMain.getInstance().setCurrentChallengeId(returnChallenge.getChallengeId());
													GameCommunityMain.getInstance().setCurrentChallengeCrossId(returnChallenge.getChallengeCrossId());
													if (GameCommunityMain.getInstance().getChallengeDelegate() != null)
														GameCommunityMain.getInstance().getChallengeDelegate().challenge();
												}
											}
										},new View.OnClickListener(){//不挑战,挑战结束

											@Override
											public void onClick(View v) {
												// Choosing to process later closes the form.
												finish();
											}});
							}
						}
					});
				}
			}
		});

		Button cancelButton = (Button) this.findViewById(ResourcesUtil.getId("gcBtnCancel"));
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChallengeCreateArenaActivity.this.finish();
			}
		});

		// Runs last, after mSpinnerCross and mLnlGameCross have been looked up.
		getGameCross();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 11 with non-null data replaces the receivers. Any other result
		// keeps the previous selection.
		switch (resultCode) {
			case 11:
				if (data != null) {
					this.mReceiverIds = data.getStringExtra("userIds");
					this.mReceiverNames = data.getStringExtra("userNames");
					this.mEdtArenaPlayers.setText(this.mReceiverNames);
					this.mEdtArenaPlayers.setSelection(this.mReceiverNames.length());
				}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(ResourcesUtil.getLayout("gc_activity_challenge_create_arena"));
		this.initTitle(this.getString(ResourcesUtil.getString("gc_challenge_pk_my_arena")));
		Intent challengeIntent = this.getIntent();
		// Seeds the receivers from the launching intent before initControl writes mReceiverNames
		// into the players field.
		this.mReceiverIds = challengeIntent.getStringExtra("userId");
		this.mReceiverNames = challengeIntent.getStringExtra("userName");
		this.initControl();
	}

	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		String arenaPlayers = this.mEdtArenaPlayers.getText().toString();
		String arenaName = this.mEdtArenaName.getText().toString();
		String arenaTimes = this.mEdtTimes.getText().toString();
		int spinnerArenaTypeSelectedPosition = this.mSpinnerType.getSelectedItemPosition();
		int spinnerTryTimeSelectedPosition = this.mSpinnerTime.getSelectedItemPosition();
		int spinnerArenaPeopleSelectedPosition = this.mSpinnerPeople.getSelectedItemPosition();
		int spinnerArenaLimitPosition = this.mSpinnerLimits.getSelectedItemPosition();
		int spinnerHonorSelectedPosition = this.mSpinnerHonor.getSelectedItemPosition();
		int spinnerGameCrosslectedPosition = this.mSpinnerCross.getSelectedItemPosition();
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.mEdtTimes.getWindowToken(), 0);// 重建界面前隐藏软键盘
		this.initControl();
		this.mEdtArenaPlayers.setText(arenaPlayers);
		this.mEdtArenaName.setText(arenaName);
		this.mEdtTimes.setText(arenaTimes);
		this.mSpinnerType.setSelection(spinnerArenaTypeSelectedPosition);
		this.mSpinnerType.setSelected(true);
		this.mSpinnerTime.setSelection(spinnerTryTimeSelectedPosition);
		this.mSpinnerCross.setSelection(spinnerGameCrosslectedPosition);
		this.mSpinnerHonor.setSelection(spinnerHonorSelectedPosition);
		this.mSpinnerPeople.setSelection(spinnerArenaPeopleSelectedPosition);
		this.mSpinnerLimits.setSelection(spinnerArenaLimitPosition);
	}

	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();

	}

}
