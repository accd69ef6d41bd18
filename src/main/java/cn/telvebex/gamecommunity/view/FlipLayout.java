/*
 * ViewGroup that shows its children as full-size pages laid left to right, scrolled so that one
 * page fills the view. Touches reach a GestureDetector during both interception and touch
 * handling, and a mostly horizontal fling steps mCurScreen by one page and tells the listener.
 * Interception begins once a move drifts past the touch slop, taking the gesture away from the
 * child.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pages of the size of this view, side by side; a horizontal fling moves one page.
 */
public class FlipLayout extends ViewGroup {

	public interface OnFlingChangedListener {
		void onFlingChanged(View v, int index);
	}

	private int mCurScreen;
	private float mDownX;
	private final int mTouchSlop;
	private final GestureDetector mDetector;
	private OnFlingChangedListener mListener;

	public FlipLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings whose vertical speed is at least the horizontal speed are not handled.
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// A leftward fling (negative velocityX) goes to the next page and a rightward one
				// to the previous. At either end the page stays, but the fling is still consumed.
				int next = mCurScreen + (velocityX < 0 ? 1 : -1);
				if (next >= 0 && next < getChildCount()) {
					setToScreen(next);
					if (mListener != null) {
						mListener.onFlingChanged(FlipLayout.this, next);
					}
				}
				return true;
			}
		});
	}

	public void setOnFlingChangedListener(OnFlingChangedListener listener) {
		mListener = listener;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	public void setToScreen(int which) {
		// Clamps to a valid page: with 3 children, 5 gives 2 and -1 gives 0. With no children, min
		// gives -1 and max turns it into 0.
		mCurScreen = Math.max(0, Math.min(which, getChildCount() - 1));
		scrollTo(mCurScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every child is forced to this view's exact size, so a page is always exactly one
			// view wide.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Scrolling again after layout keeps the current page in view when the width changes.
		scrollTo(mCurScreen * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		// Example: with a slop of 16 and a press at x 100, a move to x 120 is intercepted, while a
		// move to x 110 is left to the child.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mDetector.onTouchEvent(ev);
		return true;
	}
}
