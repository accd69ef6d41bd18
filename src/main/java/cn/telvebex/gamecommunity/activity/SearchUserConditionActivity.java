/*
 * Collects search conditions for finding users (nickname, phone number, province, city and sex)
 * and opens SearchUserResultActivity with them as extras. The sex choices come from
 * Util.getSubCategories("UserSexType") and are shown in a spinner. After a landscape reset, the
 * typed values and the spinner position are carried over to the views that are found again.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import cn.telvebex.gamecommunity.resource.ListItem;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

/**
 * 类 SearchUserConditionActivity.java的实现描述：查找界面,赛事发起时选择应战玩家时
 */
public class SearchUserConditionActivity extends BaseActivity {

    private EditText mEdtPhoneNumber;
    private EditText mEdtNickName;
    private EditText mEdtProvince;
    private EditText mEdtCity;
    private Spinner mSpinnerSex;

    /**
     * Finds the form views and wires Search and Back; it runs from onCreate and again after a
     * landscape reset.
     */
    private void initControl() {
        mEdtPhoneNumber = (EditText) findViewById(ResourcesUtil.getId("gcEdtPhoneNumber"));
        mEdtNickName = (EditText) findViewById(ResourcesUtil.getId("gcEdtNickName"));
        mEdtProvince = (EditText) findViewById(ResourcesUtil.getId("gcEdtProvince"));
        mEdtCity = (EditText) findViewById(ResourcesUtil.getId("gcEdtCity"));
        mSpinnerSex = (Spinner) findViewById(ResourcesUtil.getId("gcSpinnerSex"));
        // Each spinner item is a ListItem, and its getValue is what gets sent as "sex".
        ArrayAdapter<ListItem> sexAdapter = new ArrayAdapter<ListItem>(this, android.R.layout.simple_spinner_item,
                Util.getSubCategories("UserSexType"));
        sexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSex.setAdapter(sexAdapter);

        Button btnSubmit = (Button) findViewById(ResourcesUtil.getId("gcBtnSearch"));
        btnSubmit.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent(SearchUserConditionActivity.this, SearchUserResultActivity.class);
                // Text is sent as typed, without trimming, and empty fields go as empty strings.
                result.putExtra("name", mEdtNickName.getText().toString());
                result.putExtra("tel", mEdtPhoneNumber.getText().toString());
                result.putExtra("province", mEdtProvince.getText().toString());
                result.putExtra("city", mEdtCity.getText().toString());
                ListItem item = (ListItem) mSpinnerSex.getSelectedItem();
                result.putExtra("sex", item.getValue());
                // Uses startActivity rather than a result, and does not finish, so this form stays
                // beneath the results screen.
                startActivity(result);
            }
        });

        Button btnBack = (Button) findViewById(ResourcesUtil.getId("gcBtnBack"));
        btnBack.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_user_search_condition"));
        initTitle(getString(ResourcesUtil.getString("gc_friend_title_search")));

        initControl();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // Values are read before initControl finds the views again and are written back after it,
        // so the user's input survives the reset.
        String tel = mEdtPhoneNumber.getText().toString();
        String name = mEdtNickName.getText().toString();
        String province = mEdtProvince.getText().toString();
        String city = mEdtCity.getText().toString();
        int selectSex = mSpinnerSex.getSelectedItemPosition();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Only the phone and nickname fields have the keyboard hidden from them.
        imm.hideSoftInputFromWindow(mEdtPhoneNumber.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEdtNickName.getWindowToken(), 0);

        initControl();

        mEdtPhoneNumber.setText(tel);
        mEdtNickName.setText(name);
        mEdtProvince.setText(province);
        mEdtCity.setText(city);
        mSpinnerSex.setSelection(selectSex);
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

}
