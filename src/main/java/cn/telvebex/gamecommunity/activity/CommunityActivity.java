/*
 * Hosts the community home screen: three side-by-side containers inside a FlipLayout (interaction,
 * user and game, indexed 0 to 2), a bottom menu bar whose buttons open a grid popup of modules
 * read from DBHelper, and an advertisement banner refreshed on a timer. Feature views are built on
 * demand by getMainContentView and cached in the static sStateView map by key. mCurrentViewKey
 * records which key each screen currently shows, so onResume, onActivityResult and fetchData can
 * reach the visible view. The public changeView switches features: it picks the screen from the
 * module's parent key, swaps that container's child and flips to the screen. Pending offline
 * submissions stored in the database are replayed on a background thread whenever the activity
 * resumes.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.telvebex.gamecommunity.adapter.PopupGridViewAdapter;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.LeaderboardCategory;
import cn.telvebex.gamecommunity.resource.Module;
import cn.telvebex.gamecommunity.resource.PendingData;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.AchievementView;
import cn.telvebex.gamecommunity.view.AdvertisementView;
import cn.telvebex.gamecommunity.view.BaseView;
import cn.telvebex.gamecommunity.view.ChallengeView;
import cn.telvebex.gamecommunity.view.DynamicView;
import cn.telvebex.gamecommunity.view.FlipLayout;
import cn.telvebex.gamecommunity.view.FuncMenuView;
import cn.telvebex.gamecommunity.view.GameListView;
import cn.telvebex.gamecommunity.view.LeaderboardView;
import cn.telvebex.gamecommunity.view.MasterView;
import cn.telvebex.gamecommunity.view.MedalView;
import cn.telvebex.gamecommunity.view.MessageView;
import cn.telvebex.gamecommunity.view.ProfileView;
import cn.telvebex.gamecommunity.view.ScoreView;
import cn.telvebex.gamecommunity.view.ShareCategoryView;
import cn.telvebex.gamecommunity.view.TopicView;
import cn.telvebex.gamecommunity.view.UserFriendView;
import cn.telvebex.gamecommunity.view.UserGameView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CommunityActivity extends BaseActivity {
	/**
	 * Feature views keyed by feature key such as "USERDYNAMIC". The map is static, so it outlives
	 * one activity instance until release() clears it, and getMainContentView overwrites the entry
	 * whenever it builds a view for a key again.
	 */
	public static HashMap<String, BaseView> sStateView = new HashMap<String, BaseView>(); // 保存用过的View
	/**
	 * Filled by initCategory: top-level categories under their own key, child categories under the
	 * parent's key concatenated with the child's key.
	 */
	public static HashMap<String, Category> sCategory = new HashMap<String, Category>();

	private FlipLayout mFliperLayout; // 滑动视图
	private FuncMenuView mMenuBarView; // 菜单
	private LayoutInflater mInflater;
	private AdvertisementView mViewAd;
	private LinearLayout mMainContentInteraction;
	private LinearLayout mMainContentUser;
	private LinearLayout mMainContentGame;
	private LinearLayout mBottomLayout;

	private PopupGridViewAdapter mAdapter;
	private PopupWindow mPopupWindow;// 菜单弹窗

	private Timer mTimerFetchAd;

	/**
	 * Parity counter for popupWindow, where an odd value after the increment means show. It is
	 * reset to 0 when the popup is closed by a key, by changeView, or by a touch outside the three
	 * bands in dispatchTouchEvent.
	 */
	private int mButtonClickCount = 0; // 点击按钮的次数（用于弹窗菜单）
	/**
	 * Menu button index of the previous popup request; changeView also stores the screen it is
	 * leaving here.
	 */
	private int mLastScreen = 0;
	/**
	 * Screen index the flip layout shows: 0 interaction, 1 user, 2 game.
	 */
	private int mCurrentScreen = 0;

	/**
	 * Feature opened first. The "DefaultFunctionKey" intent extra overrides it, and an empty or
	 * missing extra falls back to "USERDYNAMIC".
	 */
	private String mDefaultFunctionKey = "USERDYNAMIC";

	/**
	 * Screen index to the feature key shown in that screen's container, used to find the visible
	 * view in sStateView.
	 */
	private Map<Integer, String> mCurrentViewKey = new HashMap<Integer, String>();
	/**
	 * Modules of the last menu group loaded. It is null until changePopupView or changeRootView
	 * loads a group, so the adapter first receives null.
	 */
	private List<Module> mModules;
	/**
	 * Leaderboard categories fetched once; a non-empty list lets getLeaderboardCategory skip the
	 * network request.
	 */
	private List<LeaderboardCategory> mCategories = new ArrayList<LeaderboardCategory>();

	/**
	 * Pixel height of the bottom menu bar, used as the popup's y offset from the bottom so the
	 * popup sits above the bar.
	 */
	private int mPopupWindowTop = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesUtil.getLayout("gc_activity_community_main"));
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initTitle(null);
		if (getIntent() != null) {
			mDefaultFunctionKey = getIntent().getStringExtra("DefaultFunctionKey");
			mDefaultFunctionKey = TextUtils.isEmpty(mDefaultFunctionKey) ? "USERDYNAMIC" : mDefaultFunctionKey;
		}
		// Order matters: initControl needs mInflater and creates mMenuBarView, which the popup's
		// dismiss listener uses, and initData needs the containers and flip layout that
		// initControl finds.
		initCategory();
		initControl();
		initPopup();
		initADView();
		initData();
	}

	/**
	 * 将数据库中读取出来的分类设置到sCategory中
	 */
	private void initCategory() {
		// Cleared first because the static map may still hold entries from a previous instance.
		sCategory.clear();
		List<Category> categories = DBHelper.getHelper(this).getCategories();
		for (Category category : categories) {
			// A parent id of "0" marks a top-level category. Each child scans the whole list for
			// its parent, so a child whose parent is absent is dropped, and the work grows with
			// the square of the category count.
			if ("0".equals(category.getParentId())) {
				sCategory.put(category.getKey(), category);
			} else {
				for (Category c : categories) {
					if (c.getCategoryId().equals(category.getParentId())) {
						sCategory.put(c.getKey() + category.getKey(), category);
					}
				}
			}
		}
	}

	/**
	 * 初始化主页面的视图
	 */
	private void initControl() {
		mMainContentInteraction = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlMainInteraction"));
		mMainContentUser = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlMainPersonal"));
		mMainContentGame = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlMainGame"));

		mFliperLayout = (FlipLayout) findViewById(ResourcesUtil.getId("gcFlipLayoutMain"));	// 主要的滑动视图
		// Fires when a fling lands on another screen: the bar highlights the new button, and
		// changeRootView fills the screen lazily on the first visit.
		mFliperLayout.setOnFlingChangedListener(new FlipLayout.OnFlingChangedListener() {
			public void onFlingChanged(View v, int index) {
				mCurrentScreen = index;
				mMenuBarView.changeBackground(index);
				changeRootView(index);
			}
		});

		// The bar is inflated without a parent, so explicit layout params are set before it is
		// added to gcLnlFuncMenu.
		mMenuBarView = (FuncMenuView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_func_menu"), null);
		mMenuBarView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mMenuBarView.initView();
		mMenuBarView.setFlipLayout(mFliperLayout);
		// Menu buttons post message 0 with the button index in arg1, which toggles the popup for
		// that group.
		mMenuBarView.setHandler(new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					popupWindow(msg.arg1);
				}
			}
		});

		mBottomLayout = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlFuncMenu"));
		mBottomLayout.addView(mMenuBarView);
	}

	/**
	 * 初始化首屏信息
	 */
	private void initData() {
		// The leaderboard may need a network fetch first, so it goes through
		// getLeaderboardCategory, which reaches changeView later and records the key there. Other
		// keys are built synchronously into screen 0.
		if ("LEADERBOARD".equals(mDefaultFunctionKey)) {
			getLeaderboardCategory();
		} else {
			mMainContentInteraction.addView(getMainContentView(mDefaultFunctionKey));
			mCurrentViewKey.put(0, mDefaultFunctionKey);
		}
		// Starts on screen 0 whatever the default key is; a later changeView moves to another
		// screen if the key's parent module says so.
		mFliperLayout.setToScreen(0);	// 设置到显示第一屏
	}

	/**
	 * 初始化菜单弹窗控件
	 */
	private void initPopup() {
		View view = mInflater.inflate(ResourcesUtil.getLayout("gc_popup_menu"), null);
		GridView subFunctionMenu = (GridView) view.findViewById(ResourcesUtil.getId("gcGvMenus"));

		mAdapter = new PopupGridViewAdapter(this);
		// mModules is still null here; the real items are loaded by changePopupView before each
		// show.
		mAdapter.setItems(mModules);
		mAdapter.setActivity(this);
		subFunctionMenu.setAdapter(mAdapter);

		// The popup is created focusable and then made non-focusable below. A non-focusable popup
		// leaves key events with the activity, which is why onKeyDown handles Menu and Back for
		// it.
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(false);
		mPopupWindow.setClippingEnabled(false);
		// A background drawable is needed so that touches outside can dismiss the popup; the
		// transparent colour keeps the layout's own look.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Returning false lets every touch reach the popup's content as usual.
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// After dismissal the bar highlight goes back to the current screen's button, since
		// popupWindow highlighted the pressed one.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mMenuBarView.changeBackground(mCurrentScreen);
			}
		});
		mPopupWindowTop = getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("gc_bottom_menu_bar_view_height"));
	}

	/**
	 * 点击菜单弹窗
	 * @param index
	 * 		点击的是哪个按钮
	 */
	private void popupWindow(int index){
		// Loads the pressed group's modules into the adapter before any show.
		changePopupView(index);
		// Pressing a different button restarts the count, so the first press on a new button shows
		// the popup.
		if (mLastScreen != index) {
			mButtonClickCount = 0;
		}
		// Toggle by parity: pressing button 1 three times gives counts 1, 2 and 3, so the popup is
		// shown on the first and third presses and not on the second.
		if (++mButtonClickCount % 2 == 1) {
			mPopupWindow.showAtLocation(mMenuBarView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, mPopupWindowTop);
			mMenuBarView.changeBackground(index);
		}
		// Remembered so the next call can tell a repeated press of the same button.
		mLastScreen = index;
	}

	/**
	 * 切换根视图
	 * @param index
	 * 		「互动首页」、「我的游戏圈」、「逛游戏城」
	 */
	private void changeRootView(int index) {
		// Runs each time a fling lands on a screen. A screen's container is filled only on the
		// first visit; later visits just restore the title of the view recorded in
		// mCurrentViewKey.
		switch (index) {
		case 0:
			if (mMainContentInteraction.getChildCount() == 0) {
				mCurrentViewKey.put(0, "USERDYNAMIC");
				mMainContentInteraction.addView(getMainContentView("USERDYNAMIC"));
			} else {
				setTitleText(sStateView.get(mCurrentViewKey.get(index)).getTitleText());
			}
			break;
		case 1:
			if (mMainContentUser.getChildCount() == 0) {
				mCurrentViewKey.put(1, "FRIEND");
				mMainContentUser.addView(getMainContentView("FRIEND"));
			} else {
				setTitleText(sStateView.get(mCurrentViewKey.get(index)).getTitleText());
			}
			break;
		case 2:
			if (mMainContentGame.getChildCount() == 0) {
				// The game screen opens the first STROLL module, in DBHelper's order, whose show
				// order is 1 or less. If none qualifies, the container stays empty and no key is
				// recorded.
				mModules = DBHelper.getHelper(this).getModules("STROLL");
				for (Module module : mModules) {
					if (module.getShowOrder() <= 1) {
						mCurrentViewKey.put(2, module.getKey());
						mMainContentGame.addView(getMainContentView(module.getKey()));
						break;
					}
				}
			} else {
				setTitleText(sStateView.get(mCurrentViewKey.get(index)).getTitleText());
			}
			break;
		default:
			break;
		}
	}
	
	

	
	/**
	 * 切换到指定功能对应的视图
	 * @param viewKey
	 */
	public void changeView(String viewKey) {
		// Choosing a feature from the popup closes it and resets the count, so the next menu press
		// shows the popup again.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mButtonClickCount = 0;
		}
		// Sharing opens as a dialog over the current screen and leaves the containers and keys
		// unchanged.
		if ("GAMESHARE".equals(viewKey)) {
			ShareCategoryView shareView = new ShareCategoryView(this);
			shareView.initView();
			shareView.initData(getCurrentGameId());
			shareView.showAsDialog(this);
			return;
		}
		// The leaderboard resolves to a category or score view after the fetch, which calls this
		// method again with that key.
		if ("LEADERBOARD".equals(viewKey)) {
			getLeaderboardCategory();
			return;
		}
		// The parent module decides the target screen: no parent or INTERACTION goes to 0,
		// USERHOME goes to 1, and any other parent goes to 2.
		Module parentModule = DBHelper.getHelper(this).getParentModule(viewKey);
		// A cached view is reused and refreshed. Otherwise getMainContentView builds and caches
		// one, returning null for keys it does not list.
		BaseView baseView = sStateView.get(viewKey);
		if (baseView == null) {
			baseView = (BaseView) getMainContentView(viewKey);
		} else {
			baseView.refresh();
		}

		setTitleText(baseView.getTitleText());
		// Saved before the target screen is chosen, so the comparison below can tell whether the
		// flip layout has to move.
		mLastScreen = mCurrentScreen;
		if(parentModule == null || "INTERACTION".equals(parentModule.getKey())){
			mCurrentScreen = 0;
			// Clearing first keeps one child per container and detaches a cached view that is
			// already here, since addView rejects a child that still has a parent.
			mMainContentInteraction.removeAllViews();
			mMainContentInteraction.addView(baseView);
		}else if("USERHOME".equals(parentModule.getKey())){
			mCurrentScreen = 1;
			mMainContentUser.removeAllViews();
			mMainContentUser.addView(baseView);
		}else{
			mCurrentScreen = 2;
			mMainContentGame.removeAllViews();
			mMainContentGame.addView(baseView);
		}
		// Both branches record the key; only a change of screen moves the flip layout.
		if (mLastScreen != mCurrentScreen) {
			mCurrentViewKey.put(mCurrentScreen, viewKey);
			mFliperLayout.setToScreen(mCurrentScreen);
			// The popup's dismiss above marked the screen left; the bar follows the new one.
			mMenuBarView.changeBackground(mCurrentScreen);
		} else {
			mCurrentViewKey.put(mCurrentScreen, viewKey);
		}
		
		// 释放旧视图持有资源
		BaseView view = sStateView.get(mCurrentViewKey.get(mLastScreen));
		if (view != null && !"GAMESHARE".equals(viewKey) && mLastScreen == mCurrentScreen && !viewKey.equals(mCurrentViewKey.get(mLastScreen))) {
			view.release();
		}
	}

	/**
	 * 根据按钮获得跳转到的View
	 * @param viewKey
	 * @return
	 */
	private View getMainContentView(String viewKey) {
		BaseView tempView = null;
		// Each branch inflates the layout for its key, passes this activity to the view,
		// initialises it and sets its title. The six game-list keys share one layout and differ
		// only in the GameType passed to initView.
		if ("USERDYNAMIC".equals(viewKey)) {
			// 用户动态
			DynamicView subview = (DynamicView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_dynamic"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_dynamic")));
			tempView = subview;
		} else if ("GAMECIRCLE".equals(viewKey)) {
			// 话题(游戏圈)
			TopicView subview = (TopicView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_topic"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_topic")));
			tempView = subview;
		} else if ("ACHIEVEMENT".equals(viewKey)) {
			// 成就
			AchievementView subview = (AchievementView) mInflater.inflate(ResourcesUtil
					.getLayout("gc_view_achievement"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_achievement")));
			tempView = subview;
		} else if ("CHALLENGER".equals(viewKey)) {
			// 挑战
			ChallengeView subview = (ChallengeView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_challenge"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_challenge")));
			tempView = subview;
		} else if ("LEADERBOARD_CATEGORY".equals(viewKey)) {
			// 地区排行榜
			LeaderboardView subview = (LeaderboardView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_leaderboard"), null);
			subview.setActivity(this);
			// The category view is built from the categories already fetched into mCategories.
			subview.initView(getCategories());
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_leaderboard")));
			tempView = subview;
		} else if ("LEADERBOARD_SCORE".equals(viewKey)) {
			// 我的分数
			ScoreView subview = (ScoreView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_score"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_itr_leaderboard")));
			tempView = subview;
		} else if ("MESSAGE".equals(viewKey)) {
			// 我的消息
			MessageView subview = (MessageView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_message"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_user_message")));
			tempView = subview;
		} else if ("USERGAME".equals(viewKey)) {
			// 我的游戏
			UserGameView subview = (UserGameView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_user_game"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_user_game")));
			tempView = subview;
		} else if ("FRIEND".equals(viewKey)) {
			// 发现好友
			UserFriendView subview = (UserFriendView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_user_friend"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_user_friend")));
			tempView = subview;
		} else if ("GAMEMASTER".equals(viewKey)) {
			// 游戏高手
			MasterView subview = (MasterView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_master"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_user_master")));
			tempView = subview;
		} else if ("USERMEDAL".equals(viewKey)) {
			// 我的勋章
			MedalView subview = (MedalView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_medal"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_user_medal")));
			tempView = subview;
		} else if ("USERACCOUNT".equals(viewKey)) {
			// 个人资料
			ProfileView subview = (ProfileView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_profile"), null);
			subview.setActivity(this);
			subview.initView();
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_user_profile")));
			tempView = subview;
		} else if ("GAMEBRAND".equals(viewKey)) {
			// 热门精品
			GameListView subview = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
			subview.setActivity(this);
			subview.initView(GameType.T_BRAND);
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_game_brand")));
			tempView = subview;
		} else if ("FRIENDGAME".equals(viewKey)) {
			// 好友正在玩
			GameListView subview = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
			subview.setActivity(this);
			subview.initView(GameType.T_FRIEND_PLAYING);
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_game_friend")));
			tempView = subview;
		} else if ("GUESSUSERLOVE".equals(viewKey)) {
			// 猜你也喜欢
			GameListView subview = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
			subview.setActivity(this);
			subview.initView(GameType.T_GUESS_YOU_LOVE);
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_game_guess")));
			tempView = subview;
		} else if ("USERLOVE".equals(viewKey)) {
			// 最爱游戏
			GameListView subview = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
			subview.setActivity(this);
			subview.initView(GameType.T_PLAYER_LOVEST);
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_game_lovest")));
			tempView = subview;
		} else if ("NEWGAME".equals(viewKey)) {
			// 新游预测
			GameListView subview = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
			subview.setActivity(this);
			subview.initView(GameType.T_NEWEST);
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_game_newest")));
			tempView = subview;
		} else if ("GAMERECOMMEND".equals(viewKey)) {
			// 热门推荐
			GameListView subview = (GameListView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_game_list"), null);
			subview.setActivity(this);
			subview.initView(GameType.T_TYPICAL);
			subview.setTitleText(getString(ResourcesUtil.getString("gc_title_game_typical")));
			tempView = subview;
		}
		// An unknown key leaves tempView null, so nothing is cached and null is returned.
		if (tempView != null) {
			tempView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// Building a view also sets the activity title, including when changeRootView builds
			// one for the screen just flung to.
			setTitleText(tempView.getTitleText());
			// Replaces any view cached earlier under the same key.
			sStateView.put(viewKey, tempView);
		}
		return tempView;
	}

	/**
	 * 初始化广告管理
	 */
	public void initADView() {
		mViewAd = (AdvertisementView) mInflater.inflate(ResourcesUtil.getLayout("gc_view_advertisement"), null, true);
		mTimerFetchAd = new Timer();
		mViewAd.initView();
		((LinearLayout) findViewById(ResourcesUtil.getId("gcLnlAdvertisement"))).addView(mViewAd);
		// The first fetch runs 3000 ms after scheduling and then every 2 * 60 * 1000 = 120000 ms.
		// The task runs on the Timer's own background thread, not the UI thread, until onDestroy
		// cancels it.
		mTimerFetchAd.schedule(new TimerTask() {
			@Override
			public void run() {
				mViewAd.getAdvertisementList();
			}
		}, 3000, 2 * 60 * 1000);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 10, 5 and 2 make the visible screen's view refresh; other codes are
		// ignored.
		if (resultCode == 10 || resultCode == 5 || resultCode == 2) {
			// The visible view is found through the key recorded for the current screen; if no
			// view is cached for it, nothing happens.
			String currentKey = mCurrentViewKey.get(mCurrentScreen);
			if (sStateView.get(currentKey) != null) {
				sStateView.get(currentKey).refresh();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and Back are consumed here; every other key goes to the superclass.
		boolean result = true;
		switch (keyCode) {
		// Menu toggles the popup for the visible screen's group.
		case KeyEvent.KEYCODE_MENU:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mButtonClickCount = 0;
			} else {
				popupWindow(mCurrentScreen);
			}
			break;
		// Back first closes an open popup; only a Back with no popup showing calls
		// BaseActivity.exit.
		case KeyEvent.KEYCODE_BACK:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mButtonClickCount = 0;
			} else {
				BaseActivity.exit();
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the periodic ad fetch and closes the banner. Both fields are null-checked and
		// cleared, so a second call does nothing.
		if (mTimerFetchAd != null) {
			mTimerFetchAd.cancel();
			mTimerFetchAd = null;
		}
		if (mViewAd != null) {
			mViewAd.close();
			mViewAd = null;
		}
	}
	
	@Override
	protected void onUIResetedWhenLandscape() {
		super.onUIResetedWhenLandscape();
		
		// The current feature views are kept and detached from the old containers, because a view
		// that still has a parent cannot be added to another.
		View interactionView = mMainContentInteraction.getChildAt(0);
		View userView = mMainContentUser.getChildAt(0);
		View gameView = mMainContentGame.getChildAt(0);
		
		mMainContentInteraction.removeAllViews();
		mMainContentUser.removeAllViews();
		mMainContentGame.removeAllViews();
		
		// initControl looks up the containers again and builds a new menu bar and fling listener.
		initControl();
		// The banner moves to the new layout as well.
		((ViewGroup) mViewAd.getParent()).removeView(mViewAd);
		((LinearLayout) findViewById(ResourcesUtil.getId("gcLnlAdvertisement"))).addView(mViewAd);
		
		if (interactionView != null) {
			mMainContentInteraction.addView(interactionView);
		}
		if (userView != null) {
			mMainContentUser.addView(userView);
		}
		if (gameView != null) {
			mMainContentGame.addView(gameView);
		}
		
		// The new bar and the flip layout are both set to the current screen, so the display stays
		// where the user was.
		mMenuBarView.changeBackground(mCurrentScreen);
		mFliperLayout.setToScreen(mCurrentScreen);
		
		// An open popup is dismissed and reopened for the last pressed group. The count reset to 0
		// makes the reopening press odd, so the popup shows again against the new bar.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mButtonClickCount = 0;
			popupWindow(mLastScreen);
		}
		
	}
	
	@Override
	protected void onUIResetedWhenPortrait() {
		super.onUIResetedWhenPortrait();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The view gets onResume for its own state and then refresh for changed data.
		String currentKey = mCurrentViewKey.get(mCurrentScreen);
		BaseView currentView = sStateView.get(currentKey);
		if (currentView != null) {
			currentView.onResume();	// 页面任何状态的刷新
			currentView.refresh();	// 数据变更导致的刷新
		}
		// Replays offline submissions each time the activity comes back; onStop turns saving back
		// on.
		commitPendingDatas();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GameCommunityMain.getInstance().setNeedSavePendingData(true);	// 已经离开游戏圈
	}
	
	@Override
	public void release() {
		// Clears the static caches, so the next instance rebuilds the categories and views from
		// scratch.
		sCategory.clear();
		sStateView.clear();
		mCurrentViewKey.clear();
		mCategories.clear();
		// 注销这三个容器持有的View
		BaseView interactionView = (BaseView) mMainContentInteraction.getChildAt(0);
		if (interactionView != null) {
			mMainContentInteraction.removeAllViews();
			interactionView.release();
		}
		BaseView userView = (BaseView) mMainContentUser.getChildAt(0);
		if (userView != null) {
			mMainContentUser.removeAllViews();
			userView.release();
		}
		BaseView gameView = (BaseView) mMainContentGame.getChildAt(0);
		if (gameView != null) {
			mMainContentGame.removeAllViews();
			gameView.release();
		}
	}
	
	/**
	 * 改变弹窗菜单的内容
	 * @param index
	 */
	private void changePopupView(int index) {
		// Group per screen: 0 INTERACTION, 1 USERHOME, 2 STROLL. Any other index returns before
		// the adapter is touched.
		switch (index) {
		case 0:
			mModules = DBHelper.getHelper(this).getModules("INTERACTION");
			break;
		case 1:
			mModules = DBHelper.getHelper(this).getModules("USERHOME");
			break;
		case 2:
			mModules = DBHelper.getHelper(this).getModules("STROLL");
			break;
		default:
			return;
		}
		// The adapter receives the new list and is told to redraw the grid.
		mAdapter.setItems(mModules);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 触摸点不在屏幕三等分区域内时，重置菜单按钮的点击次数
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Splits the width into thirds with integer division. A touch strictly inside a third
		// keeps the count, while one on a boundary or past the last third resets it. For example,
		// width 480 gives 160, so x=100 keeps the count and x=160 resets it. Every event still
		// goes on to the superclass.
		boolean intersept = false;
		int index = mScreenWidth / 3;
		for (int i = 0; i < 3; i++) {
			if (event.getX() > i * index && event.getX() < (i + 1) * index) {
				intersept = true;
			}
		}
		if (intersept) {
			return super.dispatchTouchEvent(event);
		}
		mButtonClickCount = 0;
		return super.dispatchTouchEvent(event);
	}

	public void fetchData() {
		// Asks the visible view to fetch its data; does nothing when no view is cached for the
		// current screen's key.
		String currentKey = mCurrentViewKey.get(mCurrentScreen);
		if (sStateView.get(currentKey) != null) {
			sStateView.get(currentKey).fetchData();
		}
	}
	
	private void commitPendingDatas(){
		// Rows are read and then deleted from the database before the thread starts, so each batch
		// is sent at most once.
		final List<PendingData> cacheDatas = DBHelper.getHelper(this).getPendingDatas();
		if(cacheDatas != null && !cacheDatas.isEmpty()){
			DBHelper.getHelper(this).deletePendingDatas();
			new Thread(){
				public void run() {
					try {
						// Saving is switched off while the activity is in the foreground; onStop
						// switches it on again.
						GameCommunityMain.getInstance().setNeedSavePendingData(false);
						for (PendingData cacheData : cacheDatas) {
							// Rows without a game id or a user id are skipped. An achievement id
							// takes precedence over a challenge id, and a row with neither is
							// committed as a leaderboard score.
							if(!TextUtils.isEmpty(cacheData.getGameId()) && !TextUtils.isEmpty(cacheData.getUserId())){
								if(!TextUtils.isEmpty(cacheData.getAchievementId())){
									GameCommunityMain.getInstance().openAchievement(cacheData.getAchievementId());
								}else if(!TextUtils.isEmpty(cacheData.getChallengeId())){
									// Long.valueOf throws on a non-numeric value; the catch below
									// then ends the loop, and later rows in the batch are not
									// sent.
									Challenge.submitScore(cacheData.getChallengeId(), cacheData.getGameCrossId(), Long.valueOf(cacheData.getValue()), null);
								}else{
									GameCommunityMain.getInstance().commitScore(cacheData.getLeaderboardId(), Long.valueOf(cacheData.getValue()), null);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	private void getLeaderboardCategory() {
		// Categories fetched earlier are reused without a new request.
		if (!getCategories().isEmpty()) {
			changeView("LEADERBOARD_CATEGORY");
			return;
		}
		// The progress dialog is shown only on the network path, and both callbacks close it.
		showProgressDialog();
		LeaderboardCategory.getLeaderboards(new LeaderboardCategory.LeaderboardCallback() {

			@Override
			public void onSuccess(List<LeaderboardCategory> leaderboardCategories) {
				closeProgressDialog();
				// A null or empty answer falls back to the user's own score view.
				if (leaderboardCategories == null || leaderboardCategories.isEmpty()) {
					changeView("LEADERBOARD_SCORE");
				} else {
					// Appended to the cached list, so later calls take the early return above.
					getCategories().addAll(leaderboardCategories);
					changeView("LEADERBOARD_CATEGORY");
				}
			}

			@Override
			public void onFailure(String message) {
				closeProgressDialog();
				Util.showMessage(CommunityActivity.this, message);
			}
		});
	}
	
	/**
	 * Replaces the list reference; getLeaderboardCategory and LeaderboardView then read and append
	 * through getCategories.
	 */
	public void setCategories(List<LeaderboardCategory> categories) {
		mCategories = categories;
	}
	
	public List<LeaderboardCategory> getCategories() {
		return mCategories;
	}
}
