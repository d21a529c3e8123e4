package com.garvavex.sprat;

import android.widget.ImageView;

/**
 * The picture control, with what the repeat box asks of it: while its list scrolls, a picture
 * defers redrawing until it is reloaded.
 */
public class SpPicture extends ImageView {

    private boolean scrolling;

    public SpPicture(SpratAndroidActivity activity) {
        super(activity);
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    public void reloadForRepeatBox() {
        if (!scrolling) {
            invalidate();
        }
    }

    /** The image is set at once; there is no load or download under way to cancel. */
    public void cancelTask() {
    }

    public void cancelDownloadTask() {
    }

    public void cancelAnimatinOnce() {
        clearAnimation();
    }
}
