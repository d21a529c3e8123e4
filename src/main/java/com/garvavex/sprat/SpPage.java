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

    /** DrawOrder.changeOnTop removes and adds a child again: it is kept once. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        for (int i = 0; i < drawOrder.getSize(); i++) {
            if (drawOrder.get(i) == child) {
                return;
            }
        }
        drawOrder.addSubView(child);
    }
}
