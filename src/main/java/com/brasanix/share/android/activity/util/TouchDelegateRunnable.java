/*
 * Installs a TouchDelegate on the parent covering the target's hit rectangle, widened by 10 pixels
 * up, down and left and by 0 to the right.
 */
package com.brasanix.share.android.activity.util;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

//extend touch area
final class TouchDelegateRunnable implements Runnable {

    final View target;

    final int top = 10;

    final int bottom = 10;

    final int left = 10;

    final int right = 0;

    final View parent;

    TouchDelegateRunnable(View target, View parent) {

        this.target = target;
        this.parent = parent;
    }

    @Override
    public final void run() {

        Rect rect = new Rect();
        target.getHitRect(rect);

        // Example: a hit rectangle with left, top, right, bottom of 100, 50, 140, 90 becomes 90,
        // 40, 140, 100.
        rect.top -= top;
        rect.bottom += bottom;
        rect.left -= left;
        rect.right += right;

        // A parent holds a single touch delegate, so this replaces any delegate set on it earlier.
        parent.setTouchDelegate(new TouchDelegate(rect, target));
    }
}
