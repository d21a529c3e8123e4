package com.garvavex.sprat;

import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * A page: the engine places its controls on it at absolute positions. Every child is kept in the
 * draw order, which show-on-top rearranges.
 */
public class SpPage extends AbsoluteLayout implements AndroidUI.HasDrawOrder {

    /** Whether the page content starts below an overlaid action bar. */
    public static boolean shiftObjectsDown;

    /** 1 while the status bar is translucent over the page, 2 once it is opaque again. */
    public int transparentStatusBar;

    private final AndroidUI.DrawOrder drawOrder = new AndroidUI.DrawOrder();

    public SpPage(SpratAndroidActivity activity) {
        super(activity);
    }

    @Override
    public AndroidUI.DrawOrder getDrawOrder() {
        return drawOrder;
    }

    /**
     * DrawOrder.changeOnTop removes and adds a child again: it is kept once. A slider drawer
     * becomes the page's drawer and gets its layout.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof SpSliderDrawer) {
            SpratAndroidActivity.getInstance().pageSliderDrawer = (SpSliderDrawer) child;
            ((SpSliderDrawer) child).addDrawerFragment(true);
            SpratAndroidActivity.getInstance().firstSliderDrawer = false;
        }
        for (int i = 0; i < drawOrder.getSize(); i++) {
            if (drawOrder.get(i) == child) {
                return;
            }
        }
        drawOrder.addSubView(child);
    }

    /** A removed slider drawer takes its layout away: viewAnimator is the content view again. */
    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child instanceof SpSliderDrawer) {
            SpratAndroidActivity.getInstance().pageSliderDrawer = null;
            ((SpSliderDrawer) child).addDrawerFragment(false);
            SpratAndroidActivity.getInstance().firstSliderDrawer = true;
        }
    }
}
