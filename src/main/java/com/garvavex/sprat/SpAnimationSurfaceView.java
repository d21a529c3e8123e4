/*
 * Hosts a GLSurfaceView in a black frame so native code can draw an animation through
 * SpAnimationRenderer. The GL view is built in the constructor, but it joins the frame only once
 * setNativeObjectRef__N hands the renderer its native handle. hideBeforeAnimation removes and
 * drops the GL view. showAfterAnimation then builds a new one on the UI thread with the same
 * renderer, so the native handle carries over. Position, visibility, elevation, animation and
 * touch go through AndroidUI helpers.
 */
package com.garvavex.sprat;

import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

public class SpAnimationSurfaceView extends FrameLayout implements SurfaceHolder.Callback, AndroidUI.WithAnimatable, AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithGesture {

    private GLSurfaceView surfaceView;
    /**
     * One renderer instance serves every GL view this frame creates, which keeps the native handle
     * across hide and show.
     */
    SpAnimationRenderer renderer = new SpAnimationRenderer();
    private SpratAndroidActivity spratAndroid;

    private boolean touchEnable;
    private boolean parentTouchEnable;

    private AndroidUI.EventNativeBridge jniEvents;

    public SpAnimationSurfaceView (SpratAndroidActivity context) {
        super(context);

        spratAndroid = context;

        FrameLayout.LayoutParams layoutParams;
        // Black shows wherever the centered GL view does not cover the frame, or while the GL view
        // is absent.
        setBackgroundColor(Color.BLACK);


        // The GL view wraps its content and is centered in the frame; it is not added here, so
        // nothing renders until a native handle is set.
        if(surfaceView == null) {
            surfaceView = new GLSurfaceView(spratAndroid);

            surfaceView.setRenderer(renderer);
            surfaceView.getHolder().addCallback(this);
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            layoutParams = new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER);

            surfaceView.setLayoutParams(layoutParams);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }
    }
    public void setNativeObjectRef__N(long objRef) {
        if(renderer!= null){
            renderer.setNativeObjectRef__N(objRef);

        }
        // The GL view renders the native animation object, so it is shown once it has one.
        addForAnim();
    }

    @Override
    public void setPosition__N(int x, int y, int w, int h, int pivotX, int pivotY) {
        AndroidUI.setPosition(this, x, y, w, h, pivotX, pivotY);
    }

    @Override
    public void setVisible__N(boolean visible, boolean userInteractionEnabled, boolean fade) {
        AndroidUI.setVisible(this, visible, userInteractionEnabled, fade);
    }

    @Override
    public void setElevation__N(float elevation) {
        AndroidUI.setElevation(this, elevation);
    }

    @Override
    public void addGesture__N(String gestureId, String type, String direction, int numberOfFingers, int requiredTaps) {

    }

    @Override
    public void removeGesture__N(String gestureId) {
    }

    @Override
    public void enableEvent__N(long ref, int enable) {
        // Every ref, -1 included, is passed to AndroidUI to build or update the handler.
        jniEvents =  AndroidUI.createEventHandler(spratAndroid,this,jniEvents,ref, enable);
    }

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public void setPinchEnabled(boolean value) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only handling touches if allowed via touch
        if(touchEnable && parentTouchEnable)
            return super.onTouchEvent(event);
        else
            return false;
    }
    /* enable or disable touch events for this object */
    @Override
    public void enableTouch__N(boolean enable, boolean enableForSubviews) {
        // onTouchEvent passes touches to the frame only while both flags are true; otherwise it
        // returns false and leaves the touch unconsumed.
        parentTouchEnable = enableForSubviews;
        touchEnable = enable;
        jniEvents = AndroidUI.enableTouch(this, jniEvents, enable && enableForSubviews);
    }


    @Override
    public void animate__N(long uiObject, String property, String endValue, int ease, int duration, long eventJniRef) {
        AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
    }

    @Override
    public void revealAnimate__N(long uiObject, String property, int revealCenterX, int revealCenterY, int startRadius, int endRadius, long eventJniRef) {
        AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, startRadius, endRadius, eventJniRef);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    public void addForAnim(){
        // The parent check stops the GL view from being added twice, since addView throws for a
        // child that already has a parent. A null view, left by hideBeforeAnimation, is skipped.
        if(surfaceView != null && surfaceView.getParent() == null)
            addView(surfaceView);
    }

    public void hideBeforeAnimation() {
        if(surfaceView != null) {
            surfaceView.setVisibility(View.GONE);

            if (surfaceView.getParent() != null)
                removeView(surfaceView);

        }
        // Dropping the view makes showAfterAnimation build a fresh one, because a GLSurfaceView
        // accepts setRenderer only once.
        surfaceView = null;
    }

    public void showAfterAnimation(){
        // The view changes are posted to the UI thread, because Android allows changes to the view
        // hierarchy only there.
        spratAndroid.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams;
                // A new GL view gets the same renderer, so when its surface is created the native
                // init runs again with the stored handle.
                if(surfaceView == null) {
                    surfaceView = new GLSurfaceView(spratAndroid);

                    surfaceView.setRenderer(renderer);
                    surfaceView.getHolder().addCallback(SpAnimationSurfaceView.this);
                    surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                    layoutParams = new FrameLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT,
                            Gravity.CENTER);

                    surfaceView.setLayoutParams(layoutParams);
                }

                // The view is attached only when it has no parent, so calling this while it is
                // already shown adds nothing.
                if(surfaceView.getParent() == null)
                    addView(surfaceView);
                surfaceView.setVisibility(View.VISIBLE);
            }
        });
    }
}
