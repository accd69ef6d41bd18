/*
 * Builds a dropdown popup with three rows (switch account, refresh, help) and shows it at the
 * top-right corner, below the title bar and status bar. The constructor inflates the layout, loads
 * each row's icon and wires every listener once. After that, show() and
 * showWhenSaveInstanceState() only place the same PopupWindow. Each row's touch listener sends
 * events to changeBackground for highlighting and clicking, and each click listener dismisses the
 * popup before acting.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LoginActivity;
import cn.telvebex.gamecommunity.activity.SystemHelpActivity;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

/**
 * 弹出窗口View
 */
public class ToolMenuView {
	/**
	 * These may be null, and then getIcon looks the category up in the database by its type string
	 * instead.
	 */
	private Category mCgAccount;
	private Category mCgRefresh;
	private Category mCgHelp;
	private Context mContext;
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindow;
	private ImageView mIvChangeAccount;
	private ImageView mIvRefresh;
	private ImageView mIvHelp;
	/**
	 * Vertical offset in pixels for showAtLocation: title bar height plus status bar height, e.g.
	 * 48 + 25 = 73.
	 */
	private int mPopupWindowTop = 0;

	public ToolMenuView(Context ctx) {
		this.mContext = ctx;
		initPopup();
	}

	// 按下时高亮，抬起时恢复并触发点击
	private void changeBackground(View v, MotionEvent event) {
		// Rows consume their own touches, so the click fires only from here on ACTION_UP. CANCEL, or a
		// release outside the row, restores the background without clicking, so dragging off a row never triggers it.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			v.setBackgroundColor(Color.TRANSPARENT);
			if (event.getX() >= 0 && event.getX() < v.getWidth()
					&& event.getY() >= 0 && event.getY() < v.getHeight())
				v.performClick();
			break;
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Color.CYAN);
			break;

		case MotionEvent.ACTION_CANCEL:
			v.setBackgroundColor(Color.TRANSPARENT);
			break;
		default:
			break;
		}

	}

	/**
	 * Sets the default function image first so the row still has an icon if the lookup fails. A
	 * stored blob is decoded to a bitmap and wins; otherwise Category.getCategoryIcon fills the
	 * view. Reassigning category only changes the local parameter, not the field passed in.
	 */
	private void getIcon(Category category, ImageView iv, String type) {
		if (category == null)
			category = DBHelper.getHelper(mContext).getCategory(type);

		iv.setImageResource(Const.IMG_FUNC);
		if (category != null && category.getBlob() != null)
			iv.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
		else if (category != null)
			Category.getCategoryIcon(mContext, iv, category);
	}

	/**
	 * Runs from the constructor and must finish before show(), which dereferences mPopupWindow.
	 */
	public void initPopup() {

		mInflater = (LayoutInflater) mContext
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View v = mInflater.inflate(ResourcesUtil
				.getLayout("gc_list_item_popup"), null);

		LinearLayout lnSwitching = (LinearLayout) v
				.findViewById(ResourcesUtil.getId("gcLnSwitching"));
		LinearLayout lnRefresh = (LinearLayout) v
				.findViewById(ResourcesUtil.getId("gcLnRefresh"));
		LinearLayout lnHelp = (LinearLayout) v.findViewById(ResourcesUtil
				.getId("gcLnHelp"));
		mIvChangeAccount = (ImageView) v.findViewById(ResourcesUtil
				.getId("gcIvAccount"));
		mIvRefresh = (ImageView) v.findViewById(ResourcesUtil
				.getId("gcIvRefresh"));
		mIvHelp = (ImageView) v.findViewById(ResourcesUtil.getId("gcIvHelp"));

		getIcon(mCgAccount, mIvChangeAccount, "CHANGEACCOUNT");
		getIcon(mCgRefresh, mIvRefresh, "REFRESH");
		getIcon(mCgHelp, mIvHelp, "HELP");

		// Focusable popup sized to its content. The transparent background drawable below matters
		// because older Android versions only dismiss a PopupWindow on outside touches or the back
		// key when it has a background.
		mPopupWindow = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setAnimationStyle(ResourcesUtil.getStyle("PopupAnimation"));
		mPopupWindow.setOutsideTouchable(true);
		// Unclipped, so the negative x offset in show() can push the popup slightly past the
		// screen edge.
		mPopupWindow.setClippingEnabled(false);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Returning false intercepts nothing, so every touch reaches the row views normally.
		mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		mPopupWindowTop = mContext.getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("gc_title_bar_view_height"));
		mPopupWindowTop += mContext.getResources().getDimensionPixelSize(
				ResourcesUtil.getDimenId("gc_status_bar_height"));

		// Returning true consumes every touch, so the click listener below runs only through
		// changeBackground's performClick.
		lnSwitching.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeBackground(v, event);
				return true;
			}
		});

		lnSwitching.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing())
					mPopupWindow.dismiss();
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			}
		});
		lnRefresh.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeBackground(v, event);
				return true;
			}
		});
		lnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing())
					mPopupWindow.dismiss();
				// Refresh does nothing beyond dismissing unless the hosting context is a
				// CommunityActivity.
				if (mContext instanceof CommunityActivity)
					((CommunityActivity) mContext).fetchData();
			}
		});
		lnHelp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				changeBackground(v, event);
				return true;
			}
		});
		lnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindow.isShowing())
					mPopupWindow.dismiss();
				Intent intent = new Intent(mContext, SystemHelpActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * With RIGHT|TOP gravity the popup is anchored to the top-right of the view's window, x = -5
	 * shifts it 5 px past the right edge, and y drops it below the bars.
	 */
	public void show(int bgHeight, int width, View view) {
		mPopupWindow.showAtLocation(view, Gravity.RIGHT|Gravity.TOP, -5, mPopupWindowTop);
	}
	
	/**
	 * Only re-shows a popup that is currently visible: dismissing and showing again recomputes its
	 * position against the given view.
	 */
	public void showWhenSaveInstanceState(int bgHeight, int width, View view) {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			show(bgHeight, width, view);
		}
	}

}
