/*
 * Builds a dialog listing share categories fetched through ClientMenu.getClientMenuCategory.
 * Callers may call initData to store game details, then must call initView to inflate the list and
 * start the fetch, and then showAsDialog. Item clicks dismiss mDialog, so showAsDialog must run
 * before any click. A category whose request path is "ShareCreateActivity" opens that activity,
 * and any other category opens a ShareLoginView dialog with its menu key and prompt.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.ShareCreateActivity;
import cn.telvebex.gamecommunity.adapter.ShareCategoryAdapter;
import cn.telvebex.gamecommunity.resource.ClientMenu;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ShareCategoryView {

	/**
	 * The adapter gets this same list through setItems, so the callbacks change it in place and
	 * then notify.
	 */
	private List<ClientMenu> mClientMenus = new ArrayList<ClientMenu>();
	private Context mContext;
	private ShareCategoryAdapter mAdapterShare;
	private ListView mLvShare;
	private View shareView;
	private ShareLoginView shareDialog;
	private boolean mIsFetchingData = false;
	private Dialog mDialog;
	private String mGameId;
	private String mGameName;
	private String mGameDetailUrl;

	public ShareCategoryView(Context context) {
		this.mContext = context;
	}

	/**
	 * A call made while a request is pending does nothing.
	 */
	private void fetchData() {
		if (!mIsFetchingData) {
			mClientMenus.clear();
			mAdapterShare.setShowHeader(false);
			mAdapterShare.notifyDataSetChanged();
			getClientMenu();
		}
	}

	private void getClientMenu() {
		mIsFetchingData = true;
		ClientMenu.getClientMenuCategory(new ClientMenu.MenuCategoryCallback() {

			@Override
			public void onSuccess(List<ClientMenu> menuList) {
				mIsFetchingData = false;
				// Cleared again so a reply replaces the list rather than appending to it.
				mClientMenus.clear();
				mClientMenus.addAll(menuList);
				mAdapterShare.setShowHeader(true);
				mAdapterShare.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String error) {
				mIsFetchingData = false;
				Util.showMessage(mContext, error);
				// On failure the list is left empty, and the header is still shown once the
				// message appears.
				mClientMenus.clear();
				mAdapterShare.setShowHeader(true);
				mAdapterShare.notifyDataChanged(true);
			}
		});
	}

	/**
	 * Leaves mGameName and mGameDetailUrl unchanged.
	 */
	public void initData(String gameId) {
		this.mGameId = gameId;
	}

	public void initData(String gameId, String gameName, String gameDetailUrl) {
		this.mGameId = gameId;
		this.mGameName = gameName;
		this.mGameDetailUrl = gameDetailUrl;
	}

	public void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		shareView = inflater.inflate(ResourcesUtil.getLayout("gc_dialog_share_category"), null);
		mLvShare = (ListView) shareView.findViewById(ResourcesUtil.getId("gcLvShareCategory"));
		mAdapterShare = new ShareCategoryAdapter(mContext);
		mAdapterShare.setItems(mClientMenus);
		mLvShare.setAdapter(mAdapterShare);
		mLvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClientMenu clientMenu = (ClientMenu) parent.getItemAtPosition(position);
				if (clientMenu != null) {
					if ("ShareCreateActivity".equals(clientMenu.getRequestPath())) {
						mDialog.dismiss();
						// Without a game id the activity opens with no extras; otherwise it gets
						// the id, name and detail url.
						if (TextUtils.isEmpty(mGameId)) {
							mContext.startActivity(new Intent(mContext, ShareCreateActivity.class));
						} else {
							Intent intent = new Intent(mContext, ShareCreateActivity.class);
							intent.putExtra("gameId", mGameId);
							intent.putExtra("gameName", mGameName);
							intent.putExtra("gameUrl", mGameDetailUrl);
							mContext.startActivity(intent);
						}
					} else {
						mDialog.dismiss();
						// A new ShareLoginView is built on each click, with mGameId passed even
						// when empty.
						shareDialog = new ShareLoginView(mContext);
						shareDialog.initView(mGameId, clientMenu.getMenuKey(),
								clientMenu.getPromptDialog());
						shareDialog.showAsDialog(mContext);
					}
				}
			}
		});
		// The fetch starts last, after mAdapterShare exists, because both callbacks use it.
		fetchData();
	}

	/**
	 * shareView comes from initView, so initView must run first; touching outside the dialog
	 * cancels it.
	 */
	public void showAsDialog(Context context) {
		mDialog = new Dialog(context, ResourcesUtil.getStyle("dialog"));
		mDialog.setContentView(shareView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}
}
