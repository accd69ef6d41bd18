/*
 * Lists settings categories fetched from the server and opens a screen for the tapped one.
 * initView binds the adapter to mCategories and calls refresh. Refresh clears the list, hides the
 * header and starts a single fetch guarded by mIsFetchingData. The callback then refills the list
 * and redraws it. A tap routes by the category's request path: two fixed values open the profile
 * and password screens, and any other path opens a generic config list with that path as its URL.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.ConfigListActivity;
import cn.telvebex.gamecommunity.activity.UserProfileActivity;
import cn.telvebex.gamecommunity.activity.UserPwdSettingActivity;
import cn.telvebex.gamecommunity.adapter.ProfileCategoryAdapter;
import cn.telvebex.gamecommunity.resource.InstallCategory;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ProfileView extends BaseView {
	
	private List<InstallCategory> mCategories = new ArrayList<InstallCategory>();
	private ProfileCategoryAdapter mAdapterProfile;
	/**
	 * True from the start of a request until either callback runs. fetchData ignores calls while
	 * it is set.
	 */
	private boolean mIsFetchingData = false;
	private ListView mLvInstallCategories;

	public ProfileView(Context context) {
		super(context);
	}

	public ProfileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void fetchData() {
		// Clears the shown rows before requesting, so the list stays empty while loading.
		if (!mIsFetchingData) {
			mCategories.clear();
			mAdapterProfile.setShowHeader(false);
			mAdapterProfile.notifyDataSetChanged();
			getInstallCategoies();
		}
	}

	public void initView() {
		mLvInstallCategories = (ListView) findViewById(ResourcesUtil
				.getId("gcLvCategories"));
		mAdapterProfile = new ProfileCategoryAdapter(
				mContext);
		mAdapterProfile.setItems(mCategories);
		mLvInstallCategories.setAdapter(mAdapterProfile);
		mLvInstallCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				InstallCategory item = (InstallCategory) parent
						.getItemAtPosition(position);
				if (item != null) {
					// A request path equal to one of the two activity names opens that screen with
					// only the title. Every other path, including null, falls through to the
					// config list, which also gets the category key and the path.
					if ("UserProfileActivity".equals(item.getRequestPath())) {
						Intent intent = new Intent(mActivity,
								UserProfileActivity.class);
						intent.putExtra("categoryTitle", item.getTitle());
						mActivity.startActivity(intent);
					}else if("UserPwdSettingActivity".equals(item.getRequestPath())){
						Intent intent = new Intent(mActivity,
								UserPwdSettingActivity.class);
						intent.putExtra("categoryTitle", item.getTitle());
						mActivity.startActivity(intent);
					}else {
						Intent intent = new Intent(mActivity,
								ConfigListActivity.class);
						intent.putExtra("categoryTitle", item.getTitle());
						intent.putExtra("categoryKey", item.getCategoryKey());
						intent.putExtra("categoryUrl", item.getRequestPath());
						mActivity.startActivity(intent);
					}
				}
			}
		});
		// The first load starts as soon as the adapter is bound.
		refresh();
	}

	@Override
	public void refresh() {
		fetchData();
	}

	@Override
	public void release() {
		mCategories.clear();
		mAdapterProfile.release();
	}

	private void getInstallCategoies() {
		mIsFetchingData = true;
		InstallCategory.getInstallCategory(new InstallCategory.InstallCategoryCallback() {

			@Override
			public void onSuccess(List<InstallCategory> list) {
				mIsFetchingData = false;
				// Cleared again on success so only this response's categories remain, even if rows
				// were added since the request began.
				mCategories.clear();
				mCategories.addAll(list);
				mAdapterProfile.setShowHeader(true);
				mAdapterProfile.notifyDataSetChanged();
			}

			@Override
			public void onFailure(String errMsg) {
				mIsFetchingData = false;
				Util.showMessage(mContext, errMsg);
				// On failure the list is left empty, with the header shown and the error message
				// displayed.
				mCategories.clear();
				mAdapterProfile.setShowHeader(true);
				mAdapterProfile.notifyDataChanged(true);
			}
		});
	}
}
