/*
 * Provides a container that draws one stretched background image across its whole area and passes
 * event and touch settings to the native side through AndroidUI helpers. Touch handling reads the
 * inherited touchEnable and parentTouchEnable flags, which enableTouch__N sets. enableEvent__N
 * stores the native pointer and builds the event handler that enableTouch__N later passes back to
 * the helper.
 */
package com.garvavex.sprat;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

public class SpNavigationBar extends SpContainer implements AndroidUI.WithBitmap, AndroidUI.WithEvents {

    private SpratAndroidActivity spratAndroid;
    private AndroidUI.EventNativeBridge jniEvents;
    private ImageView background;
    long jni = 0;

    public SpNavigationBar(SpratAndroidActivity android) {
        super(android);
        this.spratAndroid = android;
        // The background fills the bar in both directions, and FIT_XY stretches the bitmap to
        // those bounds whatever its aspect ratio. It is added first, so children added later draw
        // above it.
        background = new ImageView(spratAndroid);
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        ViewGroup.LayoutParams imageParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(background, imageParams);
    }

    @Override
    public void setImages__N(float alpha, int drawMode, int drawPosition, String normal, String active, String pressed, String disabled, boolean force, int repeatBoxContainedRowIndex) {
        // Loads the bitmap named by normal and shows it as the stretched background.
        Bitmap normalBitmap = this.spratAndroid.getBitmap(normal, 0, 0);
        background.setImageBitmap(normalBitmap);
    }

    @Override
    public void setPosition__N(int left, int top, int width, int height, int pivotX, int pivotY) {
        super.setPosition__N(left, top, width, height, pivotX, pivotY);
    }


    @Override
    public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop) {
        AndroidUI.setVisible(this, visible, enabled, showOnTop);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean value = false;

        if (!touchEnable) {
            value = super.onInterceptTouchEvent(ev);
        } else {
            // When touch is enabled, asks the parent not to intercept, so gestures that start here
            // stay with the bar. The interception result itself still comes from the superclass.
            getParent().requestDisallowInterceptTouchEvent(true);
            value = super.onInterceptTouchEvent(ev);
        }

        return value;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes touches only when both flags are set; otherwise it returns false, so the event
        // goes back up the view tree.
        return (touchEnable && parentTouchEnable) ? super.onTouchEvent(event) : false;
    }

    @Override
    public void enableEvent__N(long longPointer, int mask) {
        // The pointer is stored even when it is -1, but a handler is built only for other values.
        // The current handler is passed in, and whatever the helper returns replaces it.
        this.jni = longPointer;
        if (jni != -1)
            this.jniEvents = AndroidUI.createEventHandler(this.spratAndroid, this, jniEvents, this.jni, mask);
    }

    @Override
    public void enableTouch__N(boolean touchEnable, boolean parentTouchEnable) {
        // The flags are stored before calling the helper, so the touch methods above see the new
        // values; the helper receives only their combined value.
        this.parentTouchEnable = parentTouchEnable;
        this.touchEnable = touchEnable;
        jniEvents = AndroidUI.enableTouch(this, jniEvents, (touchEnable && parentTouchEnable));
    }


}
