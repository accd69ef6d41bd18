/*
 * Drives a three-item bottom menu whose slots, in order, show the INTERACTION, USERHOME and STROLL
 * categories at positions 0, 1 and 2. initView must run after the layout is inflated, because it
 * looks up the child views by resource id and installs the touch listeners. setHandler and
 * setFlipLayout must also be called before any touch arrives, because a release reads the flip
 * layout's current screen and posts a message to that handler. Icons come from the shared category
 * cache in CommunityActivity; a missing image is downloaded on a worker thread and handed back
 * through mHandlerRefreshIcon, which sets the bitmap according to the category key.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class FuncMenuView extends LinearLayout {

    /**
     * Suffix appended to a category key to look up its highlighted icon variant, so INTERACTION
     * becomes INTERACTION_FOCUS.
     */
    private static final String PREFIX = "_FOCUS";
    private FlipLayout mFlipLayout;
    /**
     * Outside handler given through setHandler; the touch listeners send it a message with what 0
     * and arg1 equal to the tapped slot index.
     */
    private Handler handler;
    private LinearLayout mLnlInteraction;
    private LinearLayout mLnlUser;
    private LinearLayout mLnlGame;
    private ImageView mImgInteraction;
    private ImageView mImgUser;
    private ImageView mImgGame;
    /**
     * Slot containers in display order, filled by initView; a slot's index in this list is the
     * position that changeBackground takes.
     */
    private List<View> views = new ArrayList<View>();
    private Context mContext;

    public FuncMenuView(Context context) {
        super(context);
        this.mContext = context;
    }

    public FuncMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * Shows the normal or highlighted icon for a key by decoding the bytes stored in the category
     * cache. If the entry or its bytes are absent, it calls fetchIcon instead and leaves the
     * current image in place until a download is posted back.
     */
    private void getImgIcon(String key, ImageView img, boolean isHL) {
        if (isHL) {
            // 根据key获得高亮的图标
            Category category = CommunityActivity.sCategory.get(key + PREFIX);
            if (category == null || category.getBlob() == null) {
                // 如果本地查询不到，则远程获取
                fetchIcon(key);
            } else {
                Bitmap icon = Util.getBitmapFromBytes(category.getBlob());
                img.setImageBitmap(icon);
            }
        } else {
            Category category = CommunityActivity.sCategory.get(key);
            if (category == null || category.getBlob() == null) {
                fetchIcon(key);
            } else {
                Bitmap icon = Util.getBitmapFromBytes(category.getBlob());
                img.setImageBitmap(icon);
            }
        }
    }

    /**
     * Created while the view is constructed, so messages are handled on the looper of the
     * constructing thread. The worker thread in fetchIcon passes its results here instead of
     * touching the image views itself.
     */
    private Handler mHandlerRefreshIcon = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Expects a Category in msg.obj; the image view is chosen by the category's key, and
            // any other key is ignored.
            if (msg.obj != null && msg.obj instanceof Category) {
                Category category = (Category) msg.obj;
                if ("INTERACTION".equals(category.getKey())) {
                    mImgInteraction.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
                } else if ("USERHOME".equals(category.getKey())) {
                    mImgUser.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
                } else if ("STROLL".equals(category.getKey())) {
                    mImgGame.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
                }
            }
        }
    };

    /**
     * Marks one slot as selected. An out-of-range position leaves every background untouched, and
     * any position other than 0, 1 or 2 also skips the icon update. For example, position 1 gives
     * the USERHOME slot the selected drawable, clears the other two backgrounds, loads the focused
     * USERHOME icon and shows the other two icons in their normal form.
     */
    public void changeBackground(int position) {
        if (position > -1 && position < views.size()) {
            for (int i = 0; i < views.size(); i++) {
                if (position == i) {
                    views.get(i).setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
                } else {
                    views.get(i).setBackgroundDrawable(null);
                }
            }
        }
        switch (position) {
        case 0:
            getImgIcon("INTERACTION", mImgInteraction, true);
            getImgIcon("USERHOME", mImgUser, false);
            getImgIcon("STROLL", mImgGame, false);
            break;
        case 1:
            getImgIcon("INTERACTION", mImgInteraction, false);
            getImgIcon("USERHOME", mImgUser, true);
            getImgIcon("STROLL", mImgGame, false);
            break;
        case 2:
            getImgIcon("INTERACTION", mImgInteraction, false);
            getImgIcon("USERHOME", mImgUser, false);
            getImgIcon("STROLL", mImgGame, true);
            break;
        }
    }

    /**
     * Downloads both variants of a key on a new thread, but only for entries already in the cache
     * that have no bytes yet; a key missing from the cache requests nothing. Each downloaded
     * category is delivered to mHandlerRefreshIcon.
     */
    public void fetchIcon(final String key) {
        new Thread() {
            @Override
            public void run() {
                Category categoryNor = CommunityActivity.sCategory.get(key);
                if (categoryNor != null && categoryNor.getBlob() == null) {
                    Category.getCategoryIcon(mContext, mHandlerRefreshIcon, categoryNor);
                }
                Category categoryHL = CommunityActivity.sCategory.get(key + PREFIX);
                if (categoryHL != null && categoryHL.getBlob() == null) {
                    Category.getCategoryIcon(mContext, mHandlerRefreshIcon, categoryHL);
                }
            }
        }.start();
    }

    /**
     * The game slot's icon is used as the size of every item; the value is zero before layout, and
     * a NullPointerException is thrown if initView has not run.
     */
    public int getChildHeight() {
        return mImgGame.getHeight();
    }

    public int getChildWidth() {
        return mImgGame.getWidth();
    }

    public FlipLayout getFlipLayout() {
        return mFlipLayout;
    }

    /**
     * Overrides View.getHandler to return the handler given to setHandler rather than the view's
     * own, so any caller of getHandler gets the menu's outgoing handler.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * Clearing first keeps a repeated call from adding the three slots to the list twice.
     */
    public void initView() {
        views.clear();
        mLnlInteraction = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlInteraction"));
        mLnlUser = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlUser"));
        mLnlGame = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlGame"));
        mImgInteraction = (ImageView) findViewById(ResourcesUtil.getId("gcIvInteraction"));
        mImgUser = (ImageView) findViewById(ResourcesUtil.getId("gcIvUser"));
        mImgGame = (ImageView) findViewById(ResourcesUtil.getId("gcIvGame"));
        views.add(mLnlInteraction);
        views.add(mLnlUser);
        views.add(mLnlGame);
        // A press shows the pressed drawable. A release restores the selected or plain look,
        // depending on whether the flip layout already shows this slot's screen, and then asks the
        // outer handler for screen 0. Returning true consumes every event, so no click listener on
        // the slot fires.
        mLnlInteraction.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLnlInteraction.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_hl"));
                    break;
                case MotionEvent.ACTION_UP:
                    // The check runs before the message is sent, so it sees the screen that was
                    // shown before this tap.
                    if (getFlipLayout().getCurScreen() == 0) {
                        getImgIcon("INTERACTION", mImgInteraction, true);
                        mLnlInteraction.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
                    } else {
                        getImgIcon("INTERACTION", mImgInteraction, false);
                        mLnlInteraction.setBackgroundDrawable(null);
                    }
                    // arg1 carries the slot index; this throws if setHandler was never called.
                    handler.sendMessage(handler.obtainMessage(0, 0, 0));
                    break;
                }
                return true;
            }
        });
        // Same press and release handling as the first slot, but for screen 1 and the USERHOME
        // icon.
        mLnlUser.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLnlUser.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_hl"));
                    break;
                case MotionEvent.ACTION_UP:
                    if (getFlipLayout().getCurScreen() == 1) {
                        getImgIcon("USERHOME", mImgUser, true);
                        mLnlUser.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
                    } else {
                        getImgIcon("USERHOME", mImgUser, false);
                        mLnlUser.setBackgroundDrawable(null);
                    }
                    handler.sendMessage(handler.obtainMessage(0, 1, 0));
                    break;
                }
                return true;
            }
        });
        // Same press and release handling as the first slot, but for screen 2 and the STROLL icon.
        mLnlGame.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLnlGame.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_hl"));
                    break;
                case MotionEvent.ACTION_UP:
                    if (getFlipLayout().getCurScreen() == 2) {
                        getImgIcon("STROLL", mImgGame, true);
                        mLnlGame.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
                    } else {
                        getImgIcon("STROLL", mImgGame, false);
                        mLnlGame.setBackgroundDrawable(null);
                    }
                    handler.sendMessage(handler.obtainMessage(0, 2, 0));
                    break;
                }
                return true;
            }
        });
    }

    public void setFlipLayout(FlipLayout flipLayout) {
        mFlipLayout = flipLayout;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
