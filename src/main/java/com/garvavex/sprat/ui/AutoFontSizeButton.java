package com.garvavex.sprat.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Button;

import com.garvavex.sprat.AndroidUI;

/**
 * A Button whose text shrinks to fit while a FontSizeAdjuster is set.
 */
public class AutoFontSizeButton extends Button implements AndroidUI.HasAutomaticFontSize {

    protected boolean isInRepeatBox;
    private AndroidUI.FontSizeAdjuster adjuster;

    public AutoFontSizeButton(Context context) {
        super(context);
    }

    @Override
    public void setFontSizeAdjuster(AndroidUI.FontSizeAdjuster fontSizeAdjuster) {
        adjuster = fontSizeAdjuster;
    }

    /**
     * Puts the text at the top, centre or bottom (gravity Gravity.TOP, CENTER_VERTICAL or BOTTOM)
     * of a button of the given height, keeping its horizontal gravity.
     */
    protected void alignVerticalAlingment(int gravity, int height) {
        setGravity((getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) | gravity);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (adjuster != null) {
            adjuster.doOnMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (adjuster != null) {
            adjuster.doOnTextChanged(text);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (adjuster != null) {
            adjuster.doOnSizeChanged(w, oldw, h);
        }
    }
}
