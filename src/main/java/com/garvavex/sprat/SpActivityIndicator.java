/*
 * ProgressBar that native code controls through the AndroidUI interfaces. Geometry, visibility,
 * ripple, elevation and animation calls are passed straight to static AndroidUI helpers, and event
 * handling is kept in the jniEvents bridge. Touches reach the ProgressBar only when both its own
 * touch flag and its parent's touch flag are on, and both stay false until enableTouch__N is
 * called. The gesture, pinch and style methods are empty or return fixed values.
 */
package com.garvavex.sprat;

import android.os.Build;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class SpActivityIndicator extends ProgressBar implements AndroidUI.WithEvents,
        AndroidUI.WithGesture,
        AndroidUI.WithEffects,
        AndroidUI.WithGeometry,
        AndroidUI.WithAnimatable {

    private long objectJniRef = 0;
    private AndroidUI.EventNativeBridge jniEvents;
    private SpratAndroidActivity spratActivity;
    private boolean touchEnable;
    private boolean parentTouchEnable;

    /**
     * Removes the default state-list animator on API 21 and above, so state changes such as
     * pressing run no built-in animation.
     */
    public SpActivityIndicator(SpratAndroidActivity a) {
        super(a);
        spratActivity = a;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }
    }

    // AndroidUI.WithGeometry {
    public void setPosition__N(final int left, final int top, final int width, final int height, final int pivotX, final int pivotY) {
        AndroidUI.setPosition(this, left, top, width, height, pivotX, pivotY);
    }

    public void setVisible__N(final boolean visible, final boolean enabled, final boolean showOnTop) {
        AndroidUI.setVisible(this, visible, enabled, showOnTop);
    }
    // AndroidUI.WithGeometry }

    // AndroidUI.WithEvents {
    public void enableEvent__N(long jniRef, int eventType) {
        // The handler from any earlier call is passed back in, and whatever AndroidUI returns
        // replaces it.
        jniEvents = AndroidUI.createEventHandler(spratActivity, this, jniEvents, jniRef, eventType);
    }
    // AndroidUI.WithEvents }


    // AndroidUI.WithEffects {
    public void setRippleEffectColor__N(final int color) {
        AndroidUI.setRippleEffectColor(color);
    }

    public void setRippleEffectEnabled__N(final boolean state) {
        AndroidUI.setRippleEffectEnabled(this, state);
    }

    public void setRippleEffectMask__N(final String mask) {
        AndroidUI.setRippleEffectMask(mask);
    }

    public void setElevation__N(final float value) {
        AndroidUI.setElevation(this, value);
    }
    // AndroidUI.WithEffects }


    // AndroidUI.WithGesture {
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both flags start as false, so touches are ignored until enableTouch__N turns them on.
        // Returning false leaves the event unconsumed, so it can go to other views.
        if(touchEnable && parentTouchEnable) {
            return super.onTouchEvent(event);
        }
        else {
            return false;
        }
    }

    @Override
    public void addGesture__N(final String gestureId,
                              final String type,
                              final String direction,
                              final int requiredTouches,
                              final int requiredTaps) {

    }

    public void removeGesture__N(final String gestureId) {

    }

    /**
     * Both flags are stored separately for onTouchEvent, while AndroidUI receives only their
     * combined value.
     */
    public void enableTouch__N(final boolean isEnable, boolean inherit) {
        parentTouchEnable = inherit;
        touchEnable = isEnable;
        jniEvents = AndroidUI.enableTouch(this, jniEvents, (isEnable && inherit) );
    }

    public boolean isPinchEnabled() {
        return false;
    }

    public void setPinchEnabled(boolean isEnabled) {

    }
    // AndroidUI.WithGesture }


    public void setStyle__N(int val) {

    }


    // AndroidUI.WithAnimatable {
    public void animate__N(final long nativeObjectRef, final String animationProperty, final String enteredValue, final int ease, final int duration, final long jniSelectedRef) {
        AndroidUI.animate(this, nativeObjectRef, animationProperty, enteredValue, ease, duration, jniSelectedRef);
    }

    public void revealAnimate__N(long nativeObjectRef, String animationProperty, final int revealCenterX, final int revealCenterY, final int startRadius, final int endRadius, long jniSelectedRef) {
        AndroidUI.revealAnimate(this, nativeObjectRef, animationProperty, revealCenterX, revealCenterY, startRadius, endRadius, jniSelectedRef);
    }
    // AndroidUI.WithAnimatable }

    public void setNativeObjectRef__N(final long objectRef) {
        objectJniRef = objectRef;
    }
}
