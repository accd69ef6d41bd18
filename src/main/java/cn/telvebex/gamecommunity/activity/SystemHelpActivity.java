/*
 * Shows the help screen: a title from gc_system_help_title with its {0} token removed and a fixed
 * version string appended, and a body rendered as HTML from gc_system_help_content.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.Window;
import android.widget.TextView;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class SystemHelpActivity extends BaseActivity {

    private void initControl() {
        TextView title = (TextView) findViewById(ResourcesUtil.getId("gcTvTitle"));
        // The {0} token is removed, not filled in, so the version text directly follows the title.
        title.setText(getString(ResourcesUtil.getString("gc_system_help_title")).replace("{0}", "") + "2.0.0.4");

        // The resource text is turned into a plain String so Html.fromHtml can parse the markup it
        // contains.
        String content = getText(ResourcesUtil.getString("gc_system_help_content")).toString();
        TextView tvContent = (TextView) findViewById(ResourcesUtil.getId("gcTvContent"));
        tvContent.setText(Html.fromHtml(content));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏窗口标题栏
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The content view is set after requestFeature, because Android only accepts window
        // features that are requested before content is added.
        setContentView(ResourcesUtil.getLayout("gc_activity_system_help"));

        initTitle(getString(ResourcesUtil.getString("gc_help")));
        initControl();
    }

    @Override
    protected void onUIResetedWhenLandscape() {
        super.onUIResetedWhenLandscape();
        // Rebuilds the title and body through initControl after the base handling.
        initControl();
    }

    @Override
    protected void onUIResetedWhenPortrait() {
        super.onUIResetedWhenPortrait();
    }

}
