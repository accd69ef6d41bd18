/*
 * A horizontal tab strip that builds one button per title string resource, each wrapped in an
 * equal-weight LinearLayout. A tap, or click(index), restyles every button so only that one looks
 * selected. It then calls the listener stored for that index with a null view. setListener works
 * only after initView, because initView creates the listener array. initView appends children
 * without clearing old ones, so removeViews must run before building the strip again.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * 本控件用于实现 TAB 切换
 */
public class TabView extends LinearLayout {

    private Context mContext;
    /**
     * Parallel arrays indexed by tab position; null until initView, and replaced on every initView
     * call.
     */
    private Button[] mButtons;
    private OnClickListener[] mListeners;

    public TabView(Context context) {
        super(context);
        this.mContext = context;
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * 改变按钮风格，如背景，文字颜色之类
     */
    private void changeButtonStyle(int index) {
        // The chosen button gets the selected drawable and color 4. All others get a transparent
        // background and color 3, the same color they start with.
        for (int i = 0; i < mButtons.length; i++) {
            if (i == index) {
                mButtons[i].setBackgroundResource(ResourcesUtil.getDrawableId("gc_icon_tab_selected"));
                mButtons[i].setTextColor(getResources().getColor(ResourcesUtil.getColor("gc_font_color_4")));
            } else {
                mButtons[i].setBackgroundColor(getResources()
                    .getColor(ResourcesUtil.getColor("gc_transparent")));
                mButtons[i].setTextColor(getResources().getColor(ResourcesUtil.getColor("gc_font_color_3")));
            }
        }
    }

    /**
     * 程序触发 TAB 点击事件
     */
    public void click(int index) {
        // Ignored before initView and for out-of-range indexes, e.g. 3 with three tabs.
        // performClick takes the same path as a tap, restyle included.
        if (mButtons == null) return;
        if (index > -1 && index < mButtons.length) {
            mButtons[index].performClick();
        }
    }

    public void initView(int[] titles) {
        initView(titles, false);
    }

    /**
     * isAppView only adds a top margin; height and side margins come from dimension resources
     * either way.
     */
    public void initView(int[] titles, boolean isAppView) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final int viewLeftRightMargin = mContext.getResources().getDimensionPixelSize(
            ResourcesUtil.getDimenId("gc_common_margin_2.5"));
        params.height = mContext.getResources().getDimensionPixelSize(
            ResourcesUtil.getDimenId("gc_normal_banner_height"));
        params.leftMargin = viewLeftRightMargin;
        params.rightMargin = viewLeftRightMargin;

        if (isAppView) {
            params.topMargin = mContext.getResources().getDimensionPixelSize(ResourcesUtil.getDimenId("gc_common_margin_2"));
        } else {
            params.topMargin = 0;
        }
        setLayoutParams(params);
        // The side margin is also used as padding, so the tabs sit in from the parent edges by
        // margin plus padding.
        setPadding(viewLeftRightMargin, 0, viewLeftRightMargin, 0);
        setGravity(Gravity.BOTTOM);
        setBackgroundResource(ResourcesUtil.getDrawableId("gc_normal_banner_background"));

        mButtons = new Button[titles.length];
        mListeners = new OnClickListener[titles.length];
        // Already in pixels, so it is applied with COMPLEX_UNIT_PX below to avoid a second
        // scaling.
        float buttonSize = mContext.getResources().getDimensionPixelSize(
            ResourcesUtil.getDimenId("gc_button_text_size_m"));
        int color = getResources().getColor(ResourcesUtil.getColor("gc_font_color_3"));

        // These two params objects are shared by every wrapper and every button. Weight 1 splits
        // the width equally, e.g. three tabs each take a third.
        LayoutParams layoutParamsForLinearLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams layoutParamsForButton = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsForLinearLayout.weight = 1;
        layoutParamsForLinearLayout.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParamsForButton.gravity = Gravity.CENTER_HORIZONTAL;

        for (int i = 0; i < titles.length; i++) {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setLayoutParams(layoutParamsForLinearLayout);
            
            Button button = new Button(mContext);
            button.setText(titles[i]);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
            button.setTextColor(color);
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(layoutParamsForButton);
            // Copies the loop index so each handler keeps its own position.
            final int pos = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeButtonStyle(pos);
                    if (mListeners != null && mListeners[pos] != null) {
                        // Listeners get null instead of the button, so they cannot rely on the
                        // view argument.
                        mListeners[pos].onClick(null);
                    }
                }
            });
            mButtons[i] = button;
            linearLayout.addView(button);
            
            addView(linearLayout);
        }

    }

    /**
     * 本控件的子视图随时随刻可能会被移除掉
     */
    public void removeViews() {
        // Only child views are dropped. mButtons and mListeners still hold the old buttons, so
        // click still fires them until initView runs again.
        removeAllViews();
    }

    /**
     * 根据下标，设置 TAB 的监听器
     */
    public void setListener(int index, OnClickListener listener) {
        // Ignored before initView and for out-of-range indexes; a later initView allocates a new
        // array, which drops listeners set here.
        if (mListeners == null) return;
        if (index > -1 && index < mListeners.length) {
            mListeners[index] = listener;
        }
    }

}
