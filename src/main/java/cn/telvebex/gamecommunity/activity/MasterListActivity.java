/*
 * Shows the masters of one type, loaded from a URL passed in the launching intent, and opens a
 * user's home page when an entry is tapped. fetchData clears the shared mMasters list and starts
 * getMasters, which fills the same list the adapter reads and hides the adapter header while a
 * request runs. mIsFetchingData stops a second load from starting until the callback arrives.
 * Tapping another user first fetches that user's info to check access before navigating, while
 * tapping oneself opens the home page directly.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.MasterListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 达人列表界面
 */
public class MasterListActivity extends BaseActivity {

    /**
     * 当前达人列表数据
     */
    private List<User> mMasters = new ArrayList<User>();
    private ListView mLvMaster;
    /**
     * 适配器
     */
    private MasterListAdapter mAdapter;
    /**
     * True from getMasters until its callback runs; fetchData does nothing while it is set.
     */
    private boolean mIsFetchingData = false;
    /**
     * 达人类型
     */
    private String mMasterType;
    /**
     * 达人类型名称
     */
    private String mMasterTypeName;
    /**
     * 请求数据的url
     */
    private String mMasterUrl;

    /**
     * 加载新数据
     */
    private void fetchData() {
        if (!mIsFetchingData) {
            // The list is cleared and the adapter notified before the request, so stale rows
            // vanish at once instead of after the response.
            mMasters.clear();
            // 刷新数据时把头部布局设置为不显示
            mAdapter.setShowHeader(false);
            mAdapter.notifyDataSetChanged();
            getMasters();
        }
    }

    /**
     * 加载达人数据
     */
    private void getMasters() {
        mIsFetchingData = true;
        // Everything comes from one request: the page numbers in the success callback are not used
        // and no further page is asked for.
        User.getMasters(mMasterUrl, new User.UserListCallback() {

            @Override
            public void onFailure(String error) {
                // 获取数据出错
                Util.showMessage(MasterListActivity.this, error);
                // 数据请求结束后重新显示头部布局
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataChanged(true);
                mIsFetchingData = false;
            }

            @Override
            public void onSuccess(List<User> data, int totalPage,
                                  int currentPage) {
                mIsFetchingData = false;
                // Results are appended to the list the adapter already holds, so a notify is
                // enough to show them.
                mMasters.addAll(data);
                // 数据请求结束后重新显示头部布局
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initControl() {
        mAdapter = new MasterListAdapter(this);
        // The adapter keeps the same mMasters instance, so rebuilding it after a layout reset
        // shows the loaded data without a new request.
        mAdapter.setItems(mMasters);
        mAdapter.setMasterType(mMasterType);
        mLvMaster = (ListView) findViewById(ResourcesUtil.getId("gcLvMaster"));
        mLvMaster.setAdapter(mAdapter);
        mLvMaster.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            /**
             * 达人列表项的点击处理
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                User master = (User) parent.getItemAtPosition(position);
                if (master != null) {
                    // A null item is ignored. equals is called on the item's id, so that id must
                    // be non-null; one's own entry skips the permission check.
                    if (master.getUserId().equals(getCurrentUserId())) {
                        // 点击项为当前用户本人，启动用户主页
                        startUserHome(master);
                    } else {
                        // 判断是否达成访问他人主页的条件，再决定是否允许访问
                        showProgressDialog(ResourcesUtil
                                .getString("gc_checking_access_permission"));
                        // Three outcomes: a User means access is granted, so it is saved through
                        // DBHelper and its home opens; a String success carries a server message
                        // and opens nothing; a failure shows the error.
                        User.getUserInfo(master.getUserId(), new User.LoadCallback() {

                            @Override
                            public void onSuccess(User user) {
                                closeProgressDialog();
                                if (user != null) {
                                    DBHelper.getHelper(MasterListActivity.this)
                                            .saveUser(user);
                                    startUserHome(user);
                                }
                            }

                            @Override
                            public void onSuccess(String message) {
                                closeProgressDialog();
                                Util.showMessage(MasterListActivity.this, message);
                            }

                            @Override
                            public void onFailure(String error) {
                                closeProgressDialog();
                                Util.showMessage(MasterListActivity.this, error);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refresh() {
        fetchData();
    }

    /**
     * 进入用户主页
     *
     * @param user 用户信息
     */
    private void startUserHome(User user) {
        Intent intent = new Intent(MasterListActivity.this,
                UserHomeActivity.class);
        intent.putExtra("userId", user.getUserId());
        intent.putExtra("userName", user.getName());
        startActivity(intent);
    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourcesUtil.getLayout("gc_activity_master_list"));

        // 获取达人类型、请求url，显示对应的达人数据
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave type, name and URL null, and the null URL is still passed to
            // User.getMasters.
            mMasterType = intent.getStringExtra("master_type");
            mMasterTypeName = intent
                    .getStringExtra("master_type_name");
            mMasterUrl = intent.getStringExtra("master_url");
        }

        initTitle(mMasterTypeName);

        initControl();
        refresh();

    }

    /**
     * @see BaseActivity#onUIResetedWhenLandscape()
     */
    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        initControl();
        // The header is shown directly because the reset starts no request.
        mAdapter.setShowHeader(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * @see cn.telvebex.gamecommunity.activity.BaseActivity#onUIResetedWhenPortrait
     * ()
     */
    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();

    }

    /**
     * @see BaseActivity#release()
     */
    @Override
    public void release() {
        // The shared list is emptied before the adapter frees its resources.
        mMasters.clear();
        // 处理adapter持有的item图片资源
        mAdapter.release();
    }
}
