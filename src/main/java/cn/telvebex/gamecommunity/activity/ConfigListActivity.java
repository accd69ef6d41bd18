/*
 * Shows a list of player settings as checkable rows and sends each toggle to the server. The
 * intent's categoryKey picks the mode: "USER_CFGDETAILS_LIST" uses Config items with
 * ConfigListAdapter, and any other key uses SynInstall items with SynInstallListAdapter. onCreate
 * splits categoryUrl into a request path and an argument string, initControl binds the list and
 * adapter, and refresh loads items through the matching static fetch. A click flips the item's
 * checked state at once and sends it, and a failed update flips it back.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.ConfigListAdapter;
import cn.telvebex.gamecommunity.adapter.SynInstallListAdapter;
import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.resource.PromptDialog;
import cn.telvebex.gamecommunity.resource.SynInstall;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.SynInstallView;

import java.util.ArrayList;
import java.util.List;

/**
 * 玩家个人配置
 */
public class ConfigListActivity extends BaseActivity {

    /**
     * List view shared by both modes; initControl looks it up again each time it runs.
     */
    private ListView mLvProfile;

    /**
     * Chooses the mode in fetchData and initControl, so it must be set before either runs.
     */
    private String mCategoryKey;

    /**
     * Item lists handed to the adapters; the fetch callbacks append to these same lists.
     */
    private List<Config> mCfgDetails = new ArrayList<Config>();
    private List<SynInstall> mSynInstalls = new ArrayList<SynInstall>();

    private ConfigListAdapter mAdapterConfig;
    private SynInstallListAdapter mAdapterSyn;
    private PromptDialog mPromptDialog;

    private String mRequestPath;
    private String mRequestArgs;
    /**
     * Set when a fetch starts and cleared in both callbacks, so fetchData skips a call while a
     * load is in flight.
     */
    private boolean mIsFetchingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_profile_personal_setting"));

        Intent intent = getIntent();
        if (null != intent) {
            String categoryTitle = intent.getStringExtra("categoryTitle");
            String categoryUrl = intent.getStringExtra("categoryUrl");
            mCategoryKey = intent.getStringExtra("categoryKey");

            // Expects a '?' in categoryUrl, since substring with an index of -1 throws. For
            // "list/cfg?uid=42&t=1", mRequestPath is "list/cfg" and mRequestArgs is "42&t=1",
            // which is everything after the first '=' that follows the '?'.
            int beginIndex = categoryUrl.indexOf("?", 0);
            int keyBeginIndex = categoryUrl.indexOf("=", beginIndex);
            mRequestPath = categoryUrl.substring(0, beginIndex);
            mRequestArgs = categoryUrl.substring(keyBeginIndex + 1);

            initTitle(categoryTitle);
            initControl();
        }

        refresh();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        initControl();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        // Portrait only runs the base behaviour and keeps the current adapter.
        super.onUIResetedWhenPortrait();
    }

    private void fetchData() {
        if (!mIsFetchingData) {
            // Hides the adapter header while loading; the success and failure callbacks both show
            // it again.
            if ("USER_CFGDETAILS_LIST".equals(mCategoryKey)) {
                mAdapterConfig.setShowHeader(false);
                mAdapterConfig.notifyDataSetChanged();
                getProfileList();
            } else {
                mAdapterSyn.setShowHeader(false);
                mAdapterSyn.notifyDataSetChanged();
                getSynInstallList();
            }
        }
    }

    private void getProfileList() {
        mIsFetchingData = true;
        Config.getCfgDetails(mRequestArgs, mRequestPath, new Config.ListCallback() {
            @Override
            public void onSuccess(List<Config> cfgDetails) {
                mIsFetchingData = false;
                // Appends to the existing list without clearing it first.
                mCfgDetails.addAll(cfgDetails);
                mAdapterConfig.setShowHeader(true);
                for (Config config : cfgDetails) {
                    // 根据配置值初始化选中状态
                    config.isChecked = config.getConfigValue() != 0;
                }
                // A config value of 0 leaves a row unchecked, and any other value, such as 2,
                // checks it.
                mAdapterConfig.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mIsFetchingData = false;
                Util.showMessage(ConfigListActivity.this, msg);
                mAdapterConfig.setShowHeader(true);
                // On failure no items are added; the message is shown and the header comes back.
                mAdapterConfig.notifyDataChanged(true);
            }
        });
    }

    private void getSynInstallList() {
        mIsFetchingData = true;
        SynInstall.getSynInstallList(mRequestArgs, mRequestPath, new SynInstall.SynInstallCallback() {
            @Override
            public void onSuccess(List<SynInstall> synInstalls) {
                mIsFetchingData = false;
                mSynInstalls.addAll(synInstalls);
                mAdapterSyn.setShowHeader(true);
                for (SynInstall synInstall : synInstalls) {
                    // 根据配置值初始化选中状态
                    synInstall.isChecked = synInstall.getConfigValue() != 0;
                }
                mAdapterSyn.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String msg) {
                mIsFetchingData = false;
                Util.showMessage(ConfigListActivity.this, msg);
                mAdapterSyn.setShowHeader(true);
                mAdapterSyn.notifyDataChanged(true);
            }
        });
    }

    private void initControl() {
        // Each mode binds its own adapter and click listener, so only one of mAdapterConfig and
        // mAdapterSyn is created.
        mLvProfile = (ListView) findViewById(ResourcesUtil.getId("gcLvSetting"));
        if ("USER_CFGDETAILS_LIST".equals(mCategoryKey)) {
            mAdapterConfig = new ConfigListAdapter(this);
            mAdapterConfig.setItems(mCfgDetails);
            mLvProfile.setAdapter(mAdapterConfig);
            mLvProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Config config = (Config) parent.getItemAtPosition(position);
                    if (config != null) {
                        // The checkbox is flipped locally before the server call; a failed update
                        // restores the previous state.
                        config.isChecked = !config.isChecked;
                        mAdapterConfig.notifyDataSetChanged();
                        updateConfig(config);
                    }
                }
            });
        } else {
            mAdapterSyn = new SynInstallListAdapter(this);
            mAdapterSyn.setItems(mSynInstalls);
            mLvProfile.setAdapter(mAdapterSyn);
            mLvProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SynInstall synInstall = (SynInstall) parent.getItemAtPosition(position);
                    if (synInstall != null) {
                        // Flipped before the update, as in the config branch, but updateSyn may
                        // show a dialog instead of sending the value.
                        synInstall.isChecked = !synInstall.isChecked;
                        mAdapterSyn.notifyDataSetChanged();
                        updateSyn(synInstall);
                    }
                }
            });
        }
    }


    private void refresh() {
        fetchData();
    }

    /**
     * The config is final so that the callback can flip the same object back if the update fails.
     */
    private void updateConfig(final Config config) {
        // Sends the new checked state as 1 or 0; on failure the checkbox is restored and the
        // message is shown.
        Config.UpdateConfig(config.getConfigId(), config.isChecked ? 1 : 0, new Config.UpdateCallback() {
            @Override
            public void onSuccess(String msg) {
                Util.showMessage(ConfigListActivity.this, msg);
            }

            @Override
            public void onFailure(String msg) {
                config.isChecked = !config.isChecked;
                mAdapterConfig.notifyDataSetChanged();
                Util.showMessage(ConfigListActivity.this, msg);
            }
        });
    }

    /**
     * The stored prompt dialog decides the path. Without one, the new value is sent at once. With
     * one, a SynInstallView dialog built from the config id and the prompt is shown, and no value
     * is sent from here, while the row keeps its flipped state.
     */
    private void updateSyn(final SynInstall synInstall) {
        mPromptDialog = synInstall.getPromptDialog();
        if (mPromptDialog == null) {
            updateSynValue(synInstall);
        } else {
            SynInstallView view = new SynInstallView(this);
            view.initView(synInstall.getConfigId(), mPromptDialog);
            view.showAsDialog(this);
        }
    }

    private void updateSynValue(final SynInstall synInstall) {
        // SynInstall rows are saved through Config.UpdateConfig with the same 1 or 0 encoding as
        // config rows.
        Config.UpdateConfig(synInstall.getConfigId(), synInstall.isChecked ? 1 : 0, new Config.UpdateCallback() {
            @Override
            public void onSuccess(String msg) {
                Util.showMessage(ConfigListActivity.this, msg);
            }

            @Override
            public void onFailure(String msg) {
                // A second flip undoes the click, so a row turned on returns to unchecked when the
                // server rejects the change.
                synInstall.isChecked = !synInstall.isChecked;
                mAdapterSyn.notifyDataSetChanged();
                Util.showMessage(ConfigListActivity.this, msg);
            }
        });
    }
}
