/*
 * Toggle button with no on or off label that shrinks its look to fit sizes smaller than its
 * background needs. setPosition__N restores the padding saved at construction, places the view,
 * then adjustPadding works out a scale from the new size against the background's minimum size and
 * the text height. draw and onDraw apply that scale through the canvas density. Checked-state and
 * background changes are posted to the UI thread, and touches pass through only while both touch
 * flags are on.
 */
package com.garvavex.sprat;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ToggleButton;

public class SpToggle extends ToggleButton implements
        AndroidUI.WithAnimatable, AndroidUI.WithBackground,
        AndroidUI.WithEffects, AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithGesture {

    /**
     * Padding as first created, restored before each resize so scaling starts from these values;
     * the minimum size comes from the background drawable.
     */
    private int paddingLeft, paddingTop, paddingRight, paddingBottom, densityDpi, minimumWidth, minimumHeight;
    /**
     * Drawing scale: 1 when the view is large enough, below 1 when padding and drawing shrink to
     * fit.
     */
    private float currentScale;
    private SpratAndroidActivity spratActivity;
    private AndroidUI.EventNativeBridge jniEvents;
    private boolean touchEnable, parentTouchEnable;

    public SpToggle(SpratAndroidActivity spratActivity) {
        super(spratActivity);
        this.spratActivity = spratActivity;

        this.paddingLeft = this.getPaddingLeft();
        this.paddingTop = this.getPaddingTop();
        this.paddingRight = this.getPaddingRight();
        this.paddingBottom = this.getPaddingBottom();

        Drawable backgroundDrawable = this.getBackground();
        // Null slots in the background's state list are filled with one empty BitmapDrawable, so
        // each state index holds a drawable.
        if(backgroundDrawable instanceof StateListDrawable)
        {
            StateListDrawable stateListDrawable = (StateListDrawable)backgroundDrawable;

            Drawable.ConstantState constantState = stateListDrawable.getConstantState();
            if(constantState instanceof DrawableContainer.DrawableContainerState)
            {
                DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState)constantState;
                Drawable[] children = containerState.getChildren();
                BitmapDrawable emptyDrawable = new BitmapDrawable(this.getResources());
                for(int i = 0, count = children.length; i < count; ++i)
                {
                    if(children[i] == null)
                    {
                        children[i] = emptyDrawable;
                    }
                }
            }
        }
        // Display density, used when the canvas reports none and for onDraw.
        this.densityDpi = spratActivity.getResources().getDisplayMetrics().densityDpi;

        this.minimumWidth = backgroundDrawable.getMinimumWidth();
        this.minimumHeight = backgroundDrawable.getMinimumHeight();

        // Empty on and off texts leave only the background to show the state.
        this.setTextOff("");
        this.setTextOn("");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            this.setStateListAnimator(null);
        }
    }

    public void setPosition__N(int left, int top, int width, int height, int pivotX, int pivotY) {
        // Restoring first matters because adjustPadding multiplies the current padding; without
        // it, two shrinking resizes in a row would scale the padding twice.
        this.restorePadding(width, height);
        AndroidUI.setPosition(this, left, top, width, height, pivotX, pivotY);
        this.adjustPadding(width, height);
    }

    public void setThumbColor__N(int color){
    }

    public void setTrackColor__N(int color){
    }

    public void setBorder__N(float alpha, float strokeWidth, int normalFillColor, int normalStrokeColor)
    {
    }

    public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop)
    {
        AndroidUI.setVisible(this, visible, enabled, showOnTop);
    }

    public void setElevation__N(float elevation)
    {
        AndroidUI.setElevation(this, elevation);
    }

    public void setAlpha__N(float alpha){
    }

    public void enableEvent__N(long jni, int eventType)
    {
        this.jniEvents = AndroidUI.createEventHandler(this.spratActivity, this, this.jniEvents, jni, eventType);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Both flags stored by enableTouch__N must be on; otherwise false leaves the event
        // unconsumed.
        if (this.touchEnable && this.parentTouchEnable) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void enableTouch__N(boolean touchEnable, boolean parentTouchEnable){
        this.parentTouchEnable = parentTouchEnable;
        this.touchEnable = touchEnable;

        this.jniEvents = AndroidUI.enableTouch(this, this.jniEvents, touchEnable && parentTouchEnable);
    }

    public void setBackground__N(final boolean transparent, final float alpha, final float roundedEdge,
            final float strokeWidth, final int normalFillColor, final int normalStrokeColor,
            final int activeFillColor, final int activeStrokeColor, final int horizontalPad, final int verticalPad){

        // The background is applied on the UI thread, so this may be called from any thread.
        this.spratActivity.runOnUiThread(new Runnable() {
            public void run() {
                AndroidUI.setBackground(SpToggle.this, normalFillColor, normalStrokeColor, transparent, alpha, roundedEdge, strokeWidth, horizontalPad, verticalPad);
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        int canvasDensity = canvas.getDensity();
        // While scaled, the canvas density becomes the scale times the canvas's own density, or
        // the display density when the canvas reports 0: scale 0.5 on a 480 dpi canvas gives 240.
        // The old density is put back after drawing.
        if(this.currentScale != 1) {
            int baseDensity = canvasDensity != 0 ? canvasDensity : densityDpi;
            int density = (int)(this.currentScale * baseDensity);
            canvas.setDensity(density);
        }
        super.draw(canvas);
        if(this.currentScale != 1) {
            canvas.setDensity(canvasDensity);
        }
    }

    public void onDraw(Canvas canvas) {
        if(this.currentScale != 1) {
            // Content drawn by onDraw uses the display density, not the scaled one set in draw.
            canvas.setDensity(densityDpi);
        }
        super.onDraw(canvas);
    }

    private void restorePadding(int width, int height)
    {
        // Zero or negative sizes leave padding unchanged, matching adjustPadding, which then keeps
        // the old scale.
        if(height > 0  && width > 0)
        {
            this.setPadding(this.paddingLeft, this.paddingTop, this.paddingRight, this.paddingBottom);
        }
    }

    private void adjustPadding(int width, int height)
    {
        int textSize = (int) this.getTextSize();
        // The height needed is the larger of vertical padding plus text size and the background's
        // minimum height.
        int minHeight = Math.max(this.paddingTop + this.paddingBottom + textSize, this.minimumHeight);
        if(height > 0 && width > 0)
        {
            if(height >= minHeight && width >= this.minimumWidth)
            {
                this.currentScale = 1.0f;
            }
            else
            {
                // Example: padding 10 and 10, text 20 and background minimum height 30 give
                // minHeight 40; at height 20, width 100 and minimum width 50, the scales are 0.5
                // and 2, so the scale is 0.5 and each padding is halved.
                float scaleHeight = (float)height / minHeight;
                float scaleWidth = (float)width / this.minimumWidth;
                this.currentScale = Math.min(scaleWidth, scaleHeight);
                this.setPadding((int)(this.getPaddingLeft() * this.currentScale), (int)(this.getPaddingTop() * this.currentScale),
                    (int)(this.getPaddingRight() * this.currentScale), (int)(this.getPaddingBottom() * this.currentScale));
            }
        }
    }

    @Override
    public void animate__N(long uiObject, String property,
            String endValue, int ease, int duration, long eventJniRef)
    {
        AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
    }

    @Override
    public void revealAnimate__N(long uiObject, String property,
            int revealCenterX, int revealCenterY, int from, int to, long eventJniRef)
    {
        AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, from, to,
                eventJniRef);
    }

    public void setChecked(final boolean checked){

        // May be called from any thread; the change is posted to the UI thread through the
        // activity instance.
        SpratAndroidActivity.getInstance().runOnUiThread(
                new Runnable() {
                    public void run() {
                        SpToggle.this.setThisChecked(checked);
                    }
                });

    }

    private void setThisChecked(boolean checked){
        // Calling super directly avoids re-entering the overridden setChecked, which would only
        // post again.
        super.setChecked(checked);
    }

    public void setRippleEffectColor__N(int color)
    {
        AndroidUI.setRippleEffectColor(color);
    }

    public void setRippleEffectEnabled__N(boolean enabled)
    {
        AndroidUI.setRippleEffectEnabled(this, enabled);
    }

    public void setRippleEffectMask__N(String mask)
    {
        AndroidUI.setRippleEffectMask(mask);
    }

	@Override
	public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {
	}

	@Override
	public void removeGesture__N(String gestureId) {
	}

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public void setPinchEnabled(boolean value) {
    }
}
