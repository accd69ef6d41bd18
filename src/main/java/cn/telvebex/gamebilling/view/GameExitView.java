/*
 * Full-screen exit dialog painted on a canvas, with a question image above the centre and two
 * image buttons below it. Touch handling records which button went down, and a release over the
 * same button calls choose. choose either moves from the more-games question to the exit question
 * or reports to the GameExitCallback. The static more-games flag is copied into each new view, so
 * setMoreGameAsk must be called before the view is built. All offsets scale with
 * OpeningAnimation.sRatio.
 */
package cn.telvebex.gamebilling.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import cn.telvebex.gamebilling.api.GameInterface;

import java.io.IOException;

/**
 * 退出确认界面：询问是否退出游戏（是/否），把选择交给GameExitCallback。
 * 打开“更多游戏”询问时先显示它：确定转到退出询问，退出直接确认退出。
 */
public class GameExitView extends View {

    /**
     * Read only in the constructor, so changing it later does not affect views that already exist.
     */
    private static boolean sMoreGameAsk = false;

    private GameInterface.GameExitCallback mCallback;
    /**
     * True while the more-games question is showing; it is cleared once that question's left
     * button is chosen.
     */
    private boolean mAskingMore;
    /** 按下的按钮：-1无，0左，1右 */
    private int mPressed = -1;
    private Image mBg, mExitAsk, mMoreAsk, mYes, mYesHl, mNo, mNoHl, mOk, mOkHl, mExit, mExitHl;

    public GameExitView(Context context, GameInterface.GameExitCallback callback) {
        super(context);
        mCallback = callback;
        mAskingMore = sMoreGameAsk;
        mBg = load("g_bg_exit");
        mExitAsk = load("g_exit_ask");
        mMoreAsk = load("g_more_ask");
        mYes = load("g_yes");
        mYesHl = load("g_yes_hl");
        mNo = load("g_no");
        mNoHl = load("g_no_hl");
        mOk = load("g_ok");
        mOkHl = load("g_ok_hl");
        mExit = load("g_exit");
        mExitHl = load("g_exit_hl");
    }

    public static void setMoreGameAsk(boolean ask) {
        sMoreGameAsk = ask;
    }

    private Image load(String name) {
        Context c = getContext();
        // getIdentifier returns 0 when no drawable has this name in the app's package. In that
        // case, or when reading the image fails, the image is null.
        int id = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
        try {
            return id == 0 ? null : Image.createImage(c.getResources().openRawResource(id));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Button 0 is OK or Yes and button 1 is Exit or No, each shown in its highlighted form while
     * it is held down.
     */
    private Image button(int which) {
        if (mAskingMore) {
            return which == 0 ? (mPressed == 0 ? mOkHl : mOk) : (mPressed == 1 ? mExitHl : mExit);
        }
        return which == 0 ? (mPressed == 0 ? mYesHl : mYes) : (mPressed == 1 ? mNoHl : mNo);
    }

    /** 按钮左上角：左按钮在中线左边，右按钮在中线右边，都在中线下方 */
    private int buttonX(int which) {
        // Both positions use mYes's width for every button image. Example with view width 480,
        // mYes width 100 and ratio 1: the left button's x is 240-10-100=130 and the right button's
        // x is 250.
        int gap = (int) (10 * OpeningAnimation.sRatio);
        return which == 0 ? getWidth() / 2 - gap - mYes.getWidth() : getWidth() / 2 + gap;
    }

    private int buttonY() {
        return getHeight() / 2 + (int) (10 * OpeningAnimation.sRatio);
    }

    private int hit(float x, float y) {
        for (int i = 0; i < 2; i++) {
            // The hit box is mYes's size at each button's position, matching buttonX and buttonY.
            // The result is 0, 1, or -1 when the touch is outside both.
            if (x >= buttonX(i) && x < buttonX(i) + mYes.getWidth() && y >= buttonY() && y < buttonY() + mYes.getHeight()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Graphics g = new Graphics(canvas, null);
        int cx = getWidth() / 2, cy = getHeight() / 2;
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(mBg, cx - mBg.getWidth() / 2, cy - mBg.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        Image ask = mAskingMore ? mMoreAsk : mExitAsk;
        // The question's bottom edge sits the scaled 10 px above the centre, mirroring the
        // buttons, which start the scaled 10 px below it.
        g.drawImage(ask, cx - ask.getWidth() / 2, cy - (int) (10 * OpeningAnimation.sRatio) - ask.getHeight(), Graphics.LEFT | Graphics.TOP);
        g.drawImage(button(0), buttonX(0), buttonY(), Graphics.LEFT | Graphics.TOP);
        g.drawImage(button(1), buttonX(1), buttonY(), Graphics.LEFT | Graphics.TOP);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int which = hit(event.getX(), event.getY());
        // A button fires only when the finger goes up over the same button it went down on, so
        // sliding off and releasing does nothing. Move events leave mPressed unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mPressed = which;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (which != -1 && which == mPressed) {
                choose(which);
            }
            mPressed = -1;
        }
        invalidate();
        return true;
    }

    private void choose(int which) {
        // In the more-games question, the left button (OK) switches to the exit question without a
        // callback and the right button (Exit) confirms exit. In the exit question, Yes confirms
        // and No cancels.
        if (mAskingMore && which == 0) {
            mAskingMore = false;
        } else if (which == 0 || mAskingMore) {
            mCallback.onConfirmExit();
        } else {
            mCallback.onCancelExit();
        }
    }

    /**
     * 释放界面的图片
     */
    public void destroySplash() {
        // Images that load left as null are skipped.
        for (Image image : new Image[] { mBg, mExitAsk, mMoreAsk, mYes, mYesHl, mNo, mNoHl, mOk, mOkHl, mExit, mExitHl }) {
            if (image != null) {
                image.recycle();
            }
        }
    }

}
