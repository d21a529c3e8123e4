/*
 * Draws a row of equal-width text segments, each with an image or a generated gradient background,
 * and tracks one selected index that native code can set or read. setSegments__N rebuilds the
 * Segment children from parallel arrays; clearDefaultDrawable gives each its plain background, and
 * showSelection adds a multiply color filter to the selected one. Tapping an enabled segment
 * updates selectedIndex and fires the change event with the reference kept by enableEvent__N.
 * height from setPosition__N, tintColor and style from setProperties__N, and alpha from
 * setBackground__N are read only when backgrounds or text sizes are built, so they must be set
 * before then to take effect.
 */
package com.garvavex.sprat;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SpSegmentedControl extends LinearLayout implements AndroidUI.WithEvents, AndroidUI.WithAnimatable, AndroidUI.WithBackground, AndroidUI.WithEffects, AndroidUI.WithGeometry {

    private ArrayList<Segment> segments;

    private int selectedIndex;
    private SpratAndroidActivity sprat;
    private AndroidUI.EventNativeBridge nativeBridge;
    /**
     * Handle for the change event fired on taps; it is kept apart from nativeBridge.
     */
    private long onChangeEventJniRef;
    private int style;
    private int tintColor;
    private boolean momentary;
    private int height;
    private boolean touchEnabled;
    private boolean parentTouchEnable;
    /**
     * Opacity factor from setBackground__N, scaled by 255 into the alpha byte of the gradient
     * colors.
     */
    private float alpha;
    private RectF oval;
    /**
     * Divider paint for the right edge of every segment but the last.
     */
    private Paint line = new Paint();

    public SpSegmentedControl(SpratAndroidActivity sprat) {
        super(sprat);
        this.sprat = sprat;
        segments = new ArrayList<Segment>();
        oval = new RectF();
        line.setColor(Color.GRAY);
        line.setStyle(Paint.Style.FILL);
    }

    @Override
    public void animate__N(long animationCallbackId, String propertyName, String valueString, int time, int delay, long controller) {
        AndroidUI.animate(this, animationCallbackId, propertyName, valueString, time, delay, controller);
    }

    @Override
    public void revealAnimate__N(long animationCallbackId, String color, int centerX, int centerY, int startRadius, int endRadius, long controller) {
        AndroidUI.revealAnimate(this, animationCallbackId, color, centerX, centerY, startRadius, endRadius, controller);
    }

    @Override
    public void enableEvent__N(long jniRef, int eventType) {
        switch (eventType) {
            case 14:
                // Event type 14 is only stored and fired directly by Segment taps; every other
                // type goes to the shared bridge.
                this.onChangeEventJniRef = jniRef;
                break;
            default:
                nativeBridge = AndroidUI.createEventHandler(sprat,this,nativeBridge, jniRef, eventType);
                break;
        }
    }

    @Override
    public void enableTouch__N(boolean enable, boolean enableChilds) {
        this.parentTouchEnable = enableChilds;
        this.touchEnabled = enable;
        // The bridge only gets enable, while Segment taps also need enableChilds to be true.
        nativeBridge = AndroidUI.enableTouch(this,nativeBridge, enable);
    }

    public void setSegments__N(final String[] titles, final String[] imagePaths, final boolean[] enabled, final int[] xOffsets, final int[] yOffsets) {
        SpratAndroidActivity.runUiOperation(new Runnable() {
            @Override
            public void run() {
                setOrientation(HORIZONTAL);
                SpSegmentedControl.this.removeAllViews();
                segments.clear();
                // imagePaths, enabled, xOffsets and yOffsets are indexed like titles, so each must
                // have at least titles.length entries.
                for (int i = 0; i < titles.length; i++) {
                    Segment segment = new Segment();
                    segment.title = titles[i];
                    segment.image = imagePaths[i];
                    segment.enabled = enabled[i];
                    segment.xOffset = xOffsets[i];
                    segment.yOffset = yOffsets[i];
                    segment.index = i;
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.weight = 1.0f;
                    segment.setLayoutParams(params);
                    if(i == 0){
                        segment.first = true;
                    }
                    if (i == titles.length-1) {
                        segment.last = true;
                    }
                    segment.setSingleLine(false);
                    segment.setGravity(Gravity.CENTER);
                    segment.setText(segment.title);
                    // Text size is half the height from the last setPosition__N, or 0 if it has
                    // not yet been called.
                    segment.setTextSize(height/2);
                    segments.add(segment);
                    addView(segment);
                }
                // Backgrounds are built only after all segments are added, because the corner
                // choice depends on segments.size().
                for(int i = 0; i < segments.size(); i++) {
                    Segment segment = segments.get(i);
                    clearDefaultDrawable(segment);
                }
                // Passing -1 as the old index skips clearing and only tints the kept
                // selectedIndex, if it is in range.
                showSelection(-1, selectedIndex);
            }
        });
    }

    private Drawable getDefaultColoredBackground(Segment forSegment) {

        // Masks off the tint's alpha, so Color.alpha(bgColor) below is always 0 and the alpha
        // comes only from alphaAdd.
        int bgColor = 0xFFFFFF & tintColor;
        int componentAdd = 32;

        if (!forSegment.enabled) {
            // c1 lightens each channel by 32, or by 64 for a disabled segment, capped at 255.
            componentAdd = componentAdd * 2;
        }

        int alphaAdd = (int) (alpha * 255f);
        alphaAdd = alphaAdd << 24;

        int a = (Color.alpha(bgColor) + 0) << 24;
        int r = (Math.min(255, Color.red(bgColor) + componentAdd)) << 16;
        int g = (Math.min(255, (Color.green(bgColor) + componentAdd))) << 8;
        int b = Math.min(255, (Color.blue(bgColor) + componentAdd));
        int c1 = a | r | g | b | alphaAdd;

        // For an enabled segment c2 darkens each channel by 32, floored at 0; for a disabled one
        // componentAdd becomes -32, so c2 lightens by 32 instead. For example, an enabled tint of
        // 0xFF3366CC with alpha 1.0 gives c1 0xFF5386EC and c2 0xFF1346AC.
        if (!forSegment.enabled) {
            componentAdd = -32;
        }
        a = (Color.alpha(bgColor) + 0) << 24;
        r = (Math.min(255, Math.max(0, (Color.red(bgColor) - componentAdd)))) << 16;
        g = (Math.min(255, Math.max(0, (Color.green(bgColor) - componentAdd)))) << 8;
        b = Math.min(255, Math.max(0, (Color.blue(bgColor) - componentAdd)));
        int c2 = a | r | g | b | alphaAdd;

        int cornerRadius = height / 5;
        // Styles 0 and 1 ignore the tint and use a fixed grey gradient with rounder corners
        // (height/3 instead of height/5).
        if (style == 0 || style == 1) {
            c1 = alphaAdd | 0x858585;
            c2 = alphaAdd | 0xfafafa;
            cornerRadius = height/3;
        }

        GradientDrawable result;
        // A lone segment is rounded on all corners. Radii pairs run top-left, top-right,
        // bottom-right, bottom-left, so the first segment rounds its left side, the last rounds
        // its right side, and middle segments stay square.
        if (segments.size() == 1) {
            result = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{c1, c2});
            result.setCornerRadius(cornerRadius);
        } else if (forSegment.index == 0) {
            float[] cornerRadius_ = new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
            result = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{c1, c2});
            result.setCornerRadii(cornerRadius_);
        }else if (forSegment.index == segments.size() - 1) {
            float[] cornerRadius_ = new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
            result = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{c1, c2});
            result.setCornerRadii(cornerRadius_);
        }else {
            result = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{c1, c2});
        }
        return result;
    }

    /**
     * Replacing the drawable also drops any selection color filter, which is why showSelection
     * calls this to un-highlight the old segment.
     */
    private void clearDefaultDrawable(Segment segment) {
        boolean hasImage = false;

        // With an empty path, or a path that getBitmap cannot load, the segment falls back to the
        // generated gradient.
        if (segment.image.length() > 0) {
            final Bitmap bitmap = sprat.getBitmap(segment.image);
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(sprat.getResources(),bitmap);
                ((BitmapDrawable) drawable).setGravity(Gravity.FILL);
                segment.setBackgroundDrawable(drawable);
                hasImage = true;
            }
        }
        if (!hasImage) {

            segment.setBackgroundDrawable(getDefaultColoredBackground(segment));
        }
    }

    /**
     * The selected index is shown as setIndex__N shows it. style and tintColor take effect the
     * next time backgrounds are built or a segment is selected.
     */
    public void setProperties__N(final int style_, final int selectedIndex_, final int tintColor_, final boolean momentaryValue) {
        style = style_;
        setIndex__N(selectedIndex_);
        tintColor = tintColor_;
        momentary = momentaryValue;
        // Only style 1 changes the divider from the grey set in the constructor.
        if(style == 1){
            line.setColor(Color.BLACK);
        }
    }

    /**
     * Records the index at once and shows it on the UI thread as a tap does, firing no event.
     */
    public void setIndex__N(final int index) {
        // The previous index is captured before it is overwritten, so the posted runnable clears
        // the segment that was actually highlighted.
        final int old = selectedIndex;
        selectedIndex = index;
        SpratAndroidActivity.runUiOperation(new Runnable() {
            @Override
            public void run() {
                showSelection(old, index);
            }
        });
    }

    /**
     * Gives segment old its plain background back and tints segment index. An index outside the
     * segments, such as -1 for none, is skipped.
     */
    private void showSelection(int old, int index) {
        if (old >= 0 && old < segments.size()) {
            clearDefaultDrawable(segments.get(old));
        }
        if (index < 0 || index >= segments.size()) {
            return;
        }
        Drawable drawable = segments.get(index).getBackground();
        if (drawable != null) {
            if (style == 0 || style == 1) {
                // Styles 0 and 1 multiply by a fixed color that carries the tint's alpha.
                drawable.setColorFilter((Color.alpha(tintColor) << 24) | 0x200000 | 0x2000 | 0xFF, PorterDuff.Mode.MULTIPLY);
            } else {
                // Other styles multiply by the tint darkened by 32 per channel, floored at 0; for
                // example, 0xFF3366CC becomes 0xFF1346AC.
                int c = 0;
                int a = (Color.alpha(tintColor) + 0) << 24;
                int r = (Math.max(0, (Color.red(tintColor) - 32))) << 16;
                int g = (Math.max(0, (Color.green(tintColor) - 32))) << 8;
                int b = Math.max(0, (Color.blue(tintColor) - 32));
                c = a | r | g | b;
                drawable.setColorFilter(c, PorterDuff.Mode.MULTIPLY);
            }
            segments.get(index).setBackgroundDrawable(drawable);
        }
    }

    public int getIndex__N() {
        return selectedIndex;
    }

    @Override
    public void setBackground__N(boolean changeColorOnPressed, float opacityChangeOnPressedPermile, float cornersEllipticRadius, float borderWidth, int backgroundColor, int borderColor, int backgroundColorOnPressed, int borderColorOnPressed, int horizontalPadding, int verticalPadding) {
        // Only this argument is kept; the others are ignored, and the value is used as a 0 to 1
        // factor when gradients are built.
        alpha = opacityChangeOnPressedPermile;
    }

    @Override
    public void setPosition__N(final int x, final int y, final int width, final int height, final int pivotX, final int pivotY) {
        AndroidUI.setPosition(this, x, y, width, height, pivotX, pivotY);
        // Stored height feeds text size and corner radii the next time segments are built.
        this.height = height;
    }

    @Override
    public void setVisible__N(final boolean visible, final boolean parentVisible, final boolean animation) {
        AndroidUI.setVisible(this, visible, parentVisible, animation);
    }

    @Override
    public void setElevation__N(float value) {
        AndroidUI.setElevation(this, value);
    }

    @Override
    public void setRippleEffectColor__N(final int rippleColor) {
        AndroidUI.setRippleEffectColor(rippleColor);
    }
    @Override
    public void setRippleEffectEnabled__N(final boolean enabled) {
        AndroidUI.setRippleEffectEnabled(this, enabled);
    }

    @Override
    public void setRippleEffectMask__N(String mask) {
        AndroidUI.setRippleEffectMask(mask);
    }

    private class Segment extends TextView {
        public Segment() {
            super(sprat);
        }

        String title;
        String image;
        boolean enabled;
        int index;
        int xOffset;
        int yOffset;
        boolean first;
        boolean last;

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!touchEnabled || !parentTouchEnable) {
                return false;
            }
            if(enabled) {
                // Only ACTION_DOWN on a segment other than the selected one changes the selection.
                // showSelection runs before selectedIndex is updated so it un-highlights the old
                // segment; the event is fired on every such change.
                if (selectedIndex != index && event.getAction() == MotionEvent.ACTION_DOWN) {
                    showSelection(selectedIndex, index);
                    selectedIndex = index;
                    sprat.fireEvent(14, onChangeEventJniRef);
                }
            }
            // The event is still passed to TextView handling whether or not the selection changed.
            return super.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Each segment but the last draws a divider one pixel in from its right edge.
            if(!last) {
                canvas.drawLine(getWidth()-1, 0, getWidth() - 1, getHeight(), line);
            }
        }
    }

}
