/*
 * Grows a view's touch area by posting a TouchDelegateRunnable on its parent, so the hit bounds
 * are read after layout has placed the view.
 */
package com.brasanix.share.android.activity.util;

import android.view.View;

/**
 * 设置View的点击区域Util
 *
 */
public final class TouchAreaUtil {

    /**
     * 扩大点击区域
     */
    public static void expandTouchArea(final View view) {
        final View parent = (View) view.getParent();
        parent.post(new TouchDelegateRunnable(view, parent));
    }
}
