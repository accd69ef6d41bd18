/*
 * A title bar that looks up its logo, title and menu-icon views by resource id inside itself, so
 * its layout must be inflated before initView. initView also creates the ToolMenuView and wires
 * the icon to open it with the stored window size; showToolMenu reopens it with a new size.
 * setTitleSytle toggles which parts are visible, and setText updates both the shown title and the
 * text getText returns.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class TitleBarView extends LinearLayout {

	private Context mContext;
	private LinearLayout mLnlLogo;
	private LinearLayout mLnlTitle;
	private ImageView mIvMenuTool;
	private TextView mTvTitle;
	private ToolMenuView mToolMenuView;
	private String mText;
	public static final int TB_DEFAULT = 1;
	public static final int TB_TITLE = 2;
	/**
	 * TB_DEFAULT shows logo, title and menu icon; TB_TITLE shows only the title.
	 */
	private int mTitleStyle = TB_DEFAULT;

	private int mWindowWidth;
	private int mWindowHeight;

	public TitleBarView(Context context) {
		super(context);
		mContext = context;
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public String getText() {
		return mText;
	}

	public int getTtleStyle() {
		return this.mTitleStyle;
	}

	public int getWindowHeight() {
		return mWindowHeight;
	}

	public int getWindowWidth() {
		return mWindowWidth;
	}

	/**
	 * setText, setTitleSytle and showToolMenu use the views and menu assigned here, so they need
	 * initView first.
	 */
	public void initView(int windowWidth, int windowHeight) {
		mWindowWidth = windowWidth;
		setWindowHeight(windowHeight);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		this.mLnlLogo = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlTitleBarLogo"));
		this.mLnlTitle = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlTitleBarTitle"));
		this.mIvMenuTool = (ImageView) findViewById(ResourcesUtil.getId("gcIvMenuTool"));
		this.mTvTitle = (TextView) findViewById(ResourcesUtil.getId("gcTvTitleBarText"));

		this.mToolMenuView = new ToolMenuView(mContext);

		this.mIvMenuTool.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the size at tap time, so later setWindowWidth or setWindowHeight calls
				// take effect.
				mToolMenuView.show(mWindowWidth, getWindowHeight(), mIvMenuTool);
			}
		});
		setTitleSytle(TB_DEFAULT);
	}

	public void setText(String text) {
		this.mTvTitle.setText(text);
		this.mText = text;
	}

	public void setTitleSytle(int viewStyle) {
		switch (viewStyle) {
			case TB_TITLE: {
				mLnlLogo.setVisibility(View.GONE);
				mIvMenuTool.setVisibility(View.GONE);
				mLnlTitle.setVisibility(View.VISIBLE);
				break;
			}
			case TitleBarView.TB_DEFAULT:
			// Any value other than TB_TITLE shows everything, yet the raw value is still stored in
			// mTitleStyle.
			default: {
				mLnlTitle.setVisibility(View.VISIBLE);
				mLnlLogo.setVisibility(View.VISIBLE);
				mIvMenuTool.setVisibility(View.VISIBLE);
				break;
			}
		}
		this.mTitleStyle = viewStyle;
	}

	public void setWindowHeight(int windowHeight) {
		this.mWindowHeight = windowHeight;
	}

	public void setWindowWidth(int windowWidth) {
		this.mWindowWidth = windowWidth;
	}

	/**
	 * Stores the size before reopening, so later taps on the icon use the same size.
	 */
	public void showToolMenu(int windowWidth, int windowHeight) {
		mWindowWidth = windowWidth;
		setWindowHeight(windowHeight);
		mToolMenuView.showWhenSaveInstanceState(windowWidth, windowHeight, mIvMenuTool);
	}

}
