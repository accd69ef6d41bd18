/*
 * Shows the account login screen, prefilled from the last logged-in user kept in the login
 * controller's preferences, and submits the typed account and password through that controller.
 * initCtrol binds the widgets, wires the login and register buttons and marks the controller as
 * being in the login screen. login shows a progress dialog, and its IHttpRsp callback then either
 * leaves for the community screen or finishes, or shows the error and clears the current user. The
 * in-login flag is shared controller state; it is set in initCtrol and cleared on success,
 * failure, the back key and finish. Orientation resets rebuild the controls but keep what was
 * typed.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.telvebex.gamecommunity.api.GameCommunityLogin;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.gamecommunity.utility.Util;

public class LoginActivity extends BaseActivity {

    private EditText account;
    private EditText password;
    private CheckBox remenberPassword;

    /**
     * 获取上次登陆账户,可能为<code>null</code>
     *
     * @return 上次登陆账户,可能为<code>null</code>
     */
    private User getLastLoggedUser() {
        User user;
        // The stored value is a hex string of the encrypted user name; it is turned into bytes and
        // decrypted with DESUtils before being parsed.
        SyncedStore.Reader reader = GameCommunityMain.getInstance().getLoginControllor().getPrefs()
                .read();
        String username = null;
        try {
            String encryptedUserName = reader.getString(
                    "last_logged_in_user", null);
            if (encryptedUserName != null) {
                byte[] encryptedUserNameData = DESUtils
                        .hexStringToBytes(encryptedUserName);
                username = DESUtils.decryptToString(encryptedUserNameData);
            }
        } finally {
            // complete() sits in finally so the reader is released even if decoding or decryption
            // throws.
            reader.complete();
        }
        // username stays null when nothing was stored; it is passed to Util.userFromString either
        // way, and initCtrol handles a null User.
        user = Util.userFromString(username);
        return user;
    }

    /**
     * 初始化控件
     */
    private void initCtrol() {
        // This flag is set to true here and set back to false on login failure and in finish, so
        // every way out of this screen clears it.
        GameCommunityMain.getInstance().getLoginControllor()
                .setInLoginActivity(true);
        account = (EditText) findViewById(ResourcesUtil.getId("gcEdtAccount"));
        password = (EditText) findViewById(ResourcesUtil
                .getId("gcEdtPassword"));
        remenberPassword = (CheckBox) findViewById(ResourcesUtil
                .getId("gcCkdRememberPwd"));
        Button btn = (Button) findViewById(ResourcesUtil.getId("gcBtnLogin"));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String username = account.getText().toString();
                String passwordText = password.getText().toString();
                // login() runs only when verifyLoginInfo accepts the typed account and password;
                // otherwise nothing is sent.
                if (GameCommunityLogin.verifyLoginInfo(LoginActivity.this,
                        username, passwordText)) {
                    login();
                }
            }
        });

        btn = (Button) findViewById(ResourcesUtil.getId("gcBtnRegister"));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,
                        UserRegisterActivity.class);
                startActivity(intent);
            }
        });

        // Prefill happens after the widgets are bound; with no stored user the fields keep their
        // layout defaults.
        User user = getLastLoggedUser();
        if (user != null) {
            account.setText(user.getAccount());
            account.setSelection(account.getText().length());
            password.setText(user.getPassword());
            remenberPassword.setChecked(user.isRememberPassword());
        }
    }

    /**
     * 调用登陆接口
     */
    private void login() {
        showProgressDialog(ResourcesUtil.getString("gc_logining"));

        // The fields are read again here, so the request carries the same text the click handler
        // just verified.
        String username = account.getText().toString();
        String passwordText = password.getText().toString();

        GameCommunityMain.getInstance().getLoginControllor()
                .loginByWlan(username, passwordText, null,
                        remenberPassword.isChecked(), new IHttpRsp() {

                            /**
                             * @see IHttpRsp#onSuccess(java.lang.Object)
                             */
                            @Override
                            public void onSuccess(Object data) {
                                closeProgressDialog();
                                BaseActivity.exit();
                                GameCommunityMain.getInstance()
                                        .getLoginControllor()
                                        .setInLoginActivity(false);
                                // isRedirectToMain picks the exit: true starts CommunityActivity,
                                // false only finishes this screen.
                                if (GameCommunityMain.getInstance()
                                        .getLoginControllor()
                                        .isRedirectToMain()) {
                                    Intent intent = new Intent(
                                            LoginActivity.this,
                                            CommunityActivity.class);
                                    startActivity(intent);
                                } else {
                                    finish();
                                }

                                // The welcome text appears only when the callback data is a User,
                                // formatting gc_login_success with that user's name.
                                if (data instanceof User) {

                                    String message = String
                                            .format(GameCommunityMain
                                                            .getRString(ResourcesUtil
                                                                    .getString("gc_login_success")),
                                                    ((User) data).getName());

                                    Util.showMessage(LoginActivity.this,
                                            message);
                                }

                            }

                            /**
                             * @see IHttpRsp#onFailure(java.lang.String)
                             */
                            @Override
                            public void onFailure(String error) {
                                closeProgressDialog();
                                Util.showMessage(LoginActivity.this, error);
                                GameCommunityMain.getInstance()
                                        .getLoginControllor()
                                        .setInLoginActivity(false);
                                // Clearing the current user means a failed attempt leaves no user
                                // set in the controller.
                                GameCommunityMain.getInstance()
                                        .getLoginControllor()
                                        .setCurrentUser(null);
                            }
                        });

    }

    /**
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_login"));
        initCtrol();
    }

    @Override
    public void finish() {
        GameCommunityMain.getInstance().getLoginControllor()
                .setInLoginActivity(false);
        super.finish();
    }

    /**
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                GameCommunityMain.getInstance().getLoginControllor()
                        .setInLoginActivity(false);
                break;
        }
        // Returning super's result keeps the normal back handling; other keys pass through
        // unchanged.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @see BaseActivity#onUIResetedWhenLandscape()
     */
    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();

        // The typed values are captured first because initCtrol rebinds the fields to the reloaded
        // layout and prefills them from the last logged user, which would replace what was typed.
        String lastUserName = account.getText().toString();
        String lastPwd = password.getText().toString();
        boolean isCheckedRemenberPass = remenberPassword.isChecked();

        // The keyboard is hidden through the old fields' window tokens before those fields are
        // replaced.
        InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(account.getWindowToken(), 0);
        manager.hideSoftInputFromWindow(password.getWindowToken(), 0);

        initCtrol();

        account.setText(lastUserName);
        password.setText(lastPwd);
        remenberPassword.setChecked(isCheckedRemenberPass);


    }


    /**
     * @see cn.telvebex.gamecommunity.activity.BaseActivity#onUIResetedWhenPortrait
     * ()
     */
    @Override
    protected void onUIResetedWhenPortrait() {
        /*
         * 和onUIResetedWhenLandscape()的处理一样
		 */
        onUIResetedWhenLandscape();
    }
}
