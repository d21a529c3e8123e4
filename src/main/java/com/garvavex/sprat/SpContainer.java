/*
 * A thin adapter: each position, visibility, elevation and background call is forwarded to the
 * matching static AndroidUI helper with this view as the target, so these calls behave as they do
 * for the other controls that use those helpers; the pinch and gesture members of
 * AndroidUI.WithGesture are answered here without calling AndroidUI.
 */
package com.garvavex.sprat;

import android.widget.AbsoluteLayout;

/**
 * A container control: the engine places its children at absolute positions.
 */
public class SpContainer extends AbsoluteLayout implements AndroidUI.WithGeometry, AndroidUI.WithBackground,
        AndroidUI.WithGesture {

    boolean touchEnable;
    boolean parentTouchEnable;

    public SpContainer(SpratAndroidActivity activity) {
        super(activity);
    }

    @Override
    public void setPosition__N(int x, int y, int width, int height, int pivotX, int pivotY) {
        AndroidUI.setPosition(this, x, y, width, height, pivotX, pivotY);
    }

    @Override
    public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop) {
        AndroidUI.setVisible(this, visible, enabled, showOnTop);
    }

    @Override
    public void setElevation__N(float elevation) {
        AndroidUI.setElevation(this, elevation);
    }

    @Override
    public void setBackground__N(boolean transparent, float alpha, float roundedEdge, float strokeWidth, int normalFillColor,
            int normalStrokeColor, int activeFillColor, int activeStrokeColor, int horizontalPad, int verticalPad) {
        // AndroidUI.setBackground takes the two colours before transparent, alpha and the edge
        // values, so the arguments are reordered here; keep this mapping in step if either
        // signature changes.
        AndroidUI.setBackground(this, normalFillColor, normalStrokeColor, transparent, alpha, roundedEdge, strokeWidth,
                horizontalPad, verticalPad);
    }

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public void setPinchEnabled(boolean enable) {
    }

    @Override
    public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {
    }

    @Override
    public void removeGesture__N(String gestureId) {
    }
}
