/*
 * Shows the achievements of one user in one game, with the user id, user name and game id taken
 * from the launching intent. onCreate binds an adapter to the shared mAchievements list and sets
 * the title, then refresh starts a single request. The callback appends the results to that list,
 * turns the adapter header back on and notifies the adapter. mIsFetchingData blocks a second
 * request while one is pending, and initControl must have created the adapter before fetchData
 * touches it.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.AchievementListAdapter;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class AchievementOfUserActivity extends
		BaseActivity{

	private String mUserName;
	private String mUserId;
	private ListView mLvFriendAchievements; 
	private String mGameId;
	/**
	 * The adapter is given this same list instance, so clearing or appending here and then
	 * notifying the adapter is how the rows on screen change.
	 */
	private List<Achievement> mAchievements = new ArrayList<Achievement>();
	private AchievementListAdapter mAchievementListAdapter;
	/**
	 * Set when a request starts and cleared in both callbacks, so calls to fetchData during a
	 * pending request do nothing.
	 */
	private boolean mIsFetchingData = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_achievement_of_user"));
		Intent intent = getIntent();
		if (intent != null) {
			mUserId = intent.getStringExtra("userId");
			mUserName = intent.getStringExtra("userName");
			mGameId = intent.getStringExtra("gameId");
			initControl();
		}	
		// The user name from the intent fills the placeholder in the title format string.
		initTitle(String.format(getString(ResourcesUtil.getString("gc_achievement_title_of_user")), mUserName));
		refresh();
	}
	
	private void fetchData(){
		if(!mIsFetchingData){
			// Old rows are dropped and the header hidden before the request, so the list shows
			// empty while loading.
			mAchievements.clear();
			mAchievementListAdapter.setShowHeader(false);
			mAchievementListAdapter.notifyDataSetChanged();
			getFriendAchievements();
		}
	}
	
	private void getFriendAchievements(){
		mIsFetchingData = true;
		Achievement.getUserAchievements(mGameId, mUserId, 
				new Achievement.ListCallback() {
					@Override
					public void onSuccess(List<Achievement> achievemtns) {
						mIsFetchingData = false;
						// Results are appended to the list that fetchData just cleared, so after
						// one fetch the list holds exactly this response.
						mAchievements.addAll(achievemtns);
						mAchievementListAdapter.setShowHeader(true);
						mAchievementListAdapter.notifyDataSetChanged();
					}
					@Override
					public void onFailure(String msg) {
						Util.showMessage(AchievementOfUserActivity.this, msg);
						// On failure the list stays as fetchData left it (empty), but the header
						// is shown again so the screen does not stay in its loading state.
						mAchievementListAdapter.setShowHeader(true);
						mAchievementListAdapter.notifyDataChanged(true);
						mIsFetchingData = false;
					}
				});
	}

	private void initControl() {
		mAchievementListAdapter = new AchievementListAdapter(this);
		mAchievementListAdapter.setItems(mAchievements);
		mLvFriendAchievements = (ListView) findViewById(ResourcesUtil.getId("gcLvAchievements"));
		mLvFriendAchievements.setAdapter(mAchievementListAdapter);
	}
	
	private void refresh(){
		fetchData();
	}

	@Override
	public void release() {
		// Called from BaseActivity.onDestroy after this activity leaves the shared registry.
		mAchievements.clear();
		mAchievementListAdapter.release();
	}
	
	@Override
	protected void onUIResetedWhenPortrait() {
		// The base version calls onUIResetedWhenLandscape, which dispatches to this class's
		// override, so a switch to portrait also rebuilds the controls.
		super.onUIResetedWhenPortrait();
	}

	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		// BaseActivity.onConfigurationChanged has just re-applied the layout, so the old ListView
		// is gone; a new adapter over the same mAchievements list is bound to the new ListView,
		// and already loaded rows reappear without another request.
		initControl();
		mAchievementListAdapter.setShowHeader(true);
		mAchievementListAdapter.notifyDataSetChanged();
	}
	
}
