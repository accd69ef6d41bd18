/*
 * Builds a share dialog that asks for an account and password, sends a share request for a game,
 * and can remember the credentials for each share type. initView inflates dialogView, labels it
 * from the PromptDialog params and fills in any stored pair through isAvailableAccount. Its share
 * button runs the value-state and input checks and then calls Game.shareGame. The callback closes
 * the progress dialog, then saves or clears the stored pair. initView must run before
 * showAsDialog, and the click handlers dismiss the mDialog that showAsDialog creates.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.api.GameCommunityLogin;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.Param;
import cn.telvebex.gamecommunity.resource.PromptDialog;
import cn.telvebex.gamecommunity.resource.ValueState;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.gamecommunity.utility.Util;

public class ShareLoginView {

    private Context mContext;
    private Dialog mDialog;
    private View dialogView;
    private ProgressDialog mProgressDialog;
    private SyncedStore mPrefs;
    /**
     * Decrypted pair, filled only by a successful isAvailableAccount call; initView reads them
     * right after that call returns true.
     */
    private String mSavedAccount;
    private String mSavedPassword;
    private String mRequestPath;
    /**
     * Value of the order-3 param, passed unchanged to Game.shareGame; stays null when the params
     * carry no order-3 entry.
     */
    private String mSource;

    /**
     * Protected, so instances come from this package or from subclasses.
     */
    protected ShareLoginView(Context context) {
        mContext = context;
    }

    /**
     * "share_sina" has its own keys, and every other type, null included, uses the "last_renren_*"
     * keys. The commit sits in finally, so the removals are written even if a later step throws.
     */
    private void clearAccount(String type) {
        SyncedStore.Editor editor = getPrefs().edit();
        try {
            if ("share_sina".equals(type)) {
                editor.remove("last_sina_account");
                editor.remove("last_sina_password");
            } else {
                editor.remove("last_renren_account");
                editor.remove("last_renren_password");
            }
        } finally {
            editor.commit();
        }
    }

    /**
     * Nulling the field after dismiss lets showProgressDialog build a fresh dialog next time; does
     * nothing when no dialog is open.
     */
    private void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Looks up the category cached under "LoginType" plus the key, e.g. key "2" gives
     * "LoginType2". A stored blob is decoded directly, otherwise Category.getCategoryIcon loads
     * the icon; with no match the image view keeps what the layout gave it.
     */
    private void getTypeIcon(String iconKey, ImageView imageView) {
        final Category mCategory = CommunityActivity.sCategory.get("LoginType" + iconKey);
        if (mCategory != null) {
            if (mCategory.getBlob() != null) {
                imageView.setImageBitmap(Util.getBitmapFromBytes(mCategory.getBlob()));
            } else {
                Category.getCategoryIcon(mContext, imageView, mCategory);
            }
        }
    }

    /** 替换地址栏中的@applicationId@存储 */
    private String replaceCurrentApplicationId(String url) {
        // Finds the first pair of '@' markers, e.g. "a/@appId@/b" becomes "a/" + app id + "/b".
        // With no '@' or only one, indexEnd is -1 and the URL is used unchanged.
        int indexStart = url.indexOf("@");
        int indexEnd = url.indexOf("@", indexStart + 1);
        if (indexStart >= 0 && indexEnd > indexStart) {
            // String.replace swaps every occurrence of that exact span, markers included, not only
            // the first one.
            mRequestPath = url.replace(url.substring(indexStart, indexEnd + 1),
                    GameCommunityMain.getInstance().getAppID());
        } else {
            mRequestPath = url;
        }
        return mRequestPath;
    }

    /**
     * Encrypts the UTF-8 bytes of both values and stores them under the type's keys. If encryption
     * throws, no put has happened yet, so the finally commit writes nothing new and the exception
     * is only printed.
     */
    private void saveAccount(String type, String account, String password) {
        SyncedStore.Editor editor = getPrefs().edit();
        try {
            String encryptedUN = DESUtils.encryptToString(account.getBytes("UTF-8"));
            String encryptedPW = DESUtils.encryptToString(password.getBytes("UTF-8"));
            if ("share_sina".equals(type)) {
                editor.putString("last_sina_account", encryptedUN);
                editor.putString("last_sina_password", encryptedPW);
            } else {
                editor.putString("last_renren_account", encryptedUN);
                editor.putString("last_renren_password", encryptedPW);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            editor.commit();
        }
    }

    /**
     * Builds a new cancelable dialog only when none is showing, so repeated calls don't stack
     * dialogs; a dismissed but still referenced one is replaced.
     */
    private void showProgressDialog(int resId) {
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage(mContext.getString(resId));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
    }

    /**
     * Caches the login controller's store on first use; every later call returns that same
     * instance.
     */
    public SyncedStore getPrefs() {
        if (mPrefs == null) {
            mPrefs = GameCommunityMain.getInstance().getLoginControllor().getPrefs();
        }
        return mPrefs;
    }

    /**
     * type selects which stored key pair is read and written, and gameId goes into both the
     * value-state check and the share request.
     */
    public void initView(final String gameId, final String type, final PromptDialog promptDialog) {
        LayoutInflater mLayoutInflater = ((LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        dialogView = mLayoutInflater.inflate(ResourcesUtil.getLayout("gc_dialog_login_share"),
                null);
        ImageView gcIvShareLogo = (ImageView) dialogView.findViewById(ResourcesUtil
                .getId("gcIvShareLogo"));
        final EditText gcEdtAccount = (EditText) dialogView.findViewById(ResourcesUtil
                .getId("gcEdtAccount"));
        final EditText gcEdtPassword = (EditText) dialogView.findViewById(ResourcesUtil
                .getId("gcEdtPassword"));
        final CheckBox gcCkdRememberPwd = (CheckBox) dialogView.findViewById(ResourcesUtil
                .getId("gcCkdRememberPwd"));
        Button gcBtnShare = (Button) dialogView.findViewById(ResourcesUtil.getId("gcBtnShare"));
        Button gcBtnReturn = (Button) dialogView.findViewById(ResourcesUtil.getId("gcBtnReturn"));
        TextView gcTvAccount = (TextView) dialogView.findViewById(ResourcesUtil.getId("gcTvAccount"));
        TextView gcTvPassword = (TextView) dialogView.findViewById(ResourcesUtil
                .getId("gcTvPassword"));

        getTypeIcon(promptDialog.getIconKey(), gcIvShareLogo);

        // Params are routed by order number: 1 labels the account and may prefill it, 2 labels the
        // password, 3 sets mSource, 5 and 6 label the buttons. Any other number, such as 4, is
        // skipped.
        for (Param queryResult : promptDialog.getParams()) {
            switch (queryResult.getOrderNum()) {
            case 1: {
                gcTvAccount.setText(queryResult.getCname());
                if (!TextUtils.isEmpty(queryResult.getValue())) {
                    gcEdtAccount.setText(queryResult.getValue());
                    gcEdtAccount.setSelection(queryResult.getValue().length());
                }
                break;
            }
            case 2: {
                gcTvPassword.setText(queryResult.getCname());
                break;
            }
            case 3: {
                mSource = queryResult.getValue();
                break;
            }
            case 5: {
                gcBtnShare.setText(queryResult.getCname());
                break;
            }
            case 6: {
                gcBtnReturn.setText(queryResult.getCname());
                break;
            }
            }
        }

        // A stored pair overrides any order-1 prefill above and ticks the remember box, so keeping
        // the pair stays the default.
        if (isAvailableAccount(type)) {
            gcEdtAccount.setText(mSavedAccount);
            gcEdtAccount.setSelection(mSavedAccount.length());
            gcEdtPassword.setText(mSavedPassword);
            gcEdtPassword.setSelection(mSavedPassword.length());
            gcCkdRememberPwd.setChecked(true);
        }
        gcBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String mDialogAccount = gcEdtAccount.getText().toString();
                final String mDialogPassword = gcEdtPassword.getText().toString();

                // The value-state check runs before input verification; if either fails, the click
                // does nothing and the dialog stays open.
                if (GameCommunityMain.isAvailableValueState(
                        "key_of_values_state_share",
                        new ValueState(GameCommunityMain.getInstance().getAppID(),
                                GameCommunityMain.getInstance().getCurrentUser().getUserId(),
                                mDialogAccount, gameId))) {

                    if (GameCommunityLogin.verifyLoginInfo(mContext, mDialogAccount,
                            mDialogPassword)) {
                        // The login dialog closes before the request, so only the progress dialog
                        // shows while it runs.
                        mDialog.dismiss();
                        showProgressDialog(ResourcesUtil.getString("gc_share_sending"));
                        Game.shareGame(replaceCurrentApplicationId(promptDialog.getAction()),
                                mDialogAccount, mDialogPassword, mSource, gameId, new SimpleCallback() {
                                    @Override
                                    public void onSuccess(String message) {
                                        // Credentials are saved or cleared only after a successful
                                        // share, so a failed attempt leaves the stored pair as it
                                        // was.
                                        closeProgressDialog();
                                        // 存储用户信息
                                        if (gcCkdRememberPwd.isChecked()) {
                                            saveAccount(type, mDialogAccount, mDialogPassword);
                                        } else {
                                            clearAccount(type);
                                        }
                                        Util.showMessage(mContext, message);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        // Only the message is shown; the login dialog is already
                                        // closed, so retrying needs the dialog opened again.
                                        closeProgressDialog();
                                        Util.showMessage(mContext, message);
                                    }
                                });
                    }
                }
            }
        });
        gcBtnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /** 检查分享账户是否有效 */
    public boolean isAvailableAccount(String type) {
        // Returns true only when both stored strings exist and decrypt. As a side effect it fills
        // mSavedAccount and mSavedPassword.
        SyncedStore.Reader reader = getPrefs().read();
        try {
            String un, pw;
            if ("share_sina".equals(type)) {
                un = reader.getString("last_sina_account", null);
                pw = reader.getString("last_sina_password", null);
            } else {
                un = reader.getString("last_renren_account", null);
                pw = reader.getString("last_renren_password", null);
            }
            if (un == null || pw == null)
                return false;
            // Stored values are hex text, so they are turned back into bytes before decryption;
            // any exception on the way makes the method return false.
            mSavedAccount = DESUtils.decryptToString(DESUtils.hexStringToBytes(un));
            mSavedPassword = DESUtils.decryptToString(DESUtils.hexStringToBytes(pw));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // complete() runs on every exit, including the early return for missing values.
            reader.complete();
        }
        return true;
    }

    /**
     * Creates a fresh dialog on each call using this context. The progress dialog and messages use
     * the constructor's context instead.
     */
    public void showAsDialog(Context context) {
        mDialog = new Dialog(context, ResourcesUtil.getStyle("loginDialog"));
        mDialog.setContentView(dialogView);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

}
