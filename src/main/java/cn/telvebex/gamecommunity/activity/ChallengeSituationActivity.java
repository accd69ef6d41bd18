/*
 * Shows how each user is doing in one challenge. onCreate reads the challenge id and type, picks
 * the 1vN adapter for type 1 and the arena adapter otherwise, and initControl binds the shared
 * mGameUsers list to it. refresh loads page 1 through GameUser.getSituations, PAGE_SIZE rows at a
 * time. The callback fills the list and updates the paging state, and a failure shows the message
 * and closes the activity.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.BaseListAdapter;
import cn.telvebex.gamecommunity.adapter.ChallengeSituation1vNAdapter;
import cn.telvebex.gamecommunity.adapter.ChallengeSituationArenaAdapter;
import cn.telvebex.gamecommunity.resource.GameUser;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ChallengeSituationActivity extends BaseActivity {
	private static final int PAGE_SIZE = 10;// 每页条数
	private BaseListAdapter mAdapter;
	private ListView mLvChallengeSituations;
	private List<GameUser> mGameUsers = new ArrayList<GameUser>();
	private String mChallengeId;
	private int mChallengeType;	// 挑战类型
	private boolean mIsFetchingData = false;

	/**
	 * Runs only when mIsFetchingData is false. It empties the list and hides the header before
	 * requesting page 1, so old rows are not shown while the request is pending.
	 */
	private void fetchData() {
		if(!this.mIsFetchingData) {// 没有正在抓取数据
			mGameUsers.clear();
			mAdapter.setShowHeader(false);
			this.mAdapter.notifyDataSetChanged();
			this.getSituations(1);
		}
	}

	private void getSituations(final int page) {
		// The list is cleared on every call, so after onSuccess it holds only the page just
		// fetched.
		this.mGameUsers.clear();
		GameUser.getSituations(this.mChallengeId, page, ChallengeSituationActivity.PAGE_SIZE, new GameUser.ChallengeSituationCallback() {

			@Override
			public void onFailure(String message) {
				Util.showMessage(ChallengeSituationActivity.this, message);
				ChallengeSituationActivity.this.finish();
			}

			@Override
			public void onSuccess(List<GameUser> items, int pageCount, int curPage) {
				ChallengeSituationActivity.this.mPageCount = pageCount;
				ChallengeSituationActivity.this.mCurrentPage = curPage;
				ChallengeSituationActivity.this.mGameUsers.addAll(items);
				mAdapter.setShowHeader(true);
				// A next page exists while curPage is below pageCount; for example, page 1 of 3
				// gives true and page 3 of 3 gives false.
				ChallengeSituationActivity.this.mAdapter.setHasNextPage(ChallengeSituationActivity.this.mCurrentPage < ChallengeSituationActivity.this.mPageCount);
				ChallengeSituationActivity.this.mAdapter.notifyDataSetChanged();
			}

		});
	}

	private void initControl() {
		this.mLvChallengeSituations = (ListView) this.findViewById(ResourcesUtil.getId("gcLvSituations"));
		// This cast repeats the type test from onCreate, so mAdapter must already be built for the
		// same type.
		if(this.mChallengeType == 1)
			((ChallengeSituation1vNAdapter) this.mAdapter).setItems(this.mGameUsers);
		else
			((ChallengeSituationArenaAdapter) this.mAdapter).setItems(this.mGameUsers);
		this.mLvChallengeSituations.setAdapter(this.mAdapter);
	}

	private void refresh() {
		this.fetchData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(ResourcesUtil.getLayout("gc_activity_challenge_situation"));
		if(this.getIntent() != null) {
			this.mChallengeId = this.getIntent().getStringExtra("challengeId");
			// A missing type extra defaults to 5, which selects the arena adapter and title.
			this.mChallengeType = this.getIntent().getIntExtra("challengeType", 5);
		}
		if(this.mChallengeType == 1)
			this.mAdapter = new ChallengeSituation1vNAdapter(this);
		else
			this.mAdapter = new ChallengeSituationArenaAdapter(this);
		if(this.mChallengeType == 1)
			this.initTitle(this.getString(ResourcesUtil.getString("gc_challenge_title_1vn")));
		else
			this.initTitle(this.getString(ResourcesUtil.getString("gc_challenge_title_arena")));
		this.initControl();
		this.refresh();
	}

	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		// Rebinds the re-found list view to the same adapter and list, and turns the header back
		// on.
		this.initControl();
		this.mAdapter.setShowHeader(true);
		this.mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
	}

	@Override
	public void release() {
		this.mGameUsers.clear();
		this.mAdapter.release();
	}
}
