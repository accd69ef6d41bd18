/*
 * Activity that closes itself right after creation when its intent carries userCancelBilling as
 * true; without the extra, which defaults to false, it stays open.
 */
package cn.telvebex.gamebilling.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * 计费SDK的起始界面。用户确认退出后GameExitFinalActivity带userCancelBilling重新打开它（CLEAR_TOP清掉其上的界面），
 * 这时它自己也结束。
 */
public class GameOpenActivity extends Activity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("userCancelBilling", false)) {
            finish();
        }
    }

}
