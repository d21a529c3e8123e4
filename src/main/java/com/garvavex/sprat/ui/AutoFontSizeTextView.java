/*
 * A TextView that hands its measure passes, text changes and size changes to a FontSizeAdjuster
 * once one is set, so the adjuster can resize the text; with no adjuster it behaves as a plain
 * TextView.
 */
package com.garvavex.sprat.ui;

import android.content.Context;
import android.widget.TextView;

import com.garvavex.sprat.AndroidUI;

/**
 * A TextView whose text shrinks to fit while a FontSizeAdjuster is set.
 */
public class AutoFontSizeTextView extends TextView implements AndroidUI.HasAutomaticFontSize {

    protected boolean touchEnable;
    protected boolean parentTouchEnable;
    protected boolean isInRepeatBox;
    /**
     * Null until setFontSizeAdjuster is called; passing null there turns the adjusting off again.
     */
    private AndroidUI.FontSizeAdjuster adjuster;

    public AutoFontSizeTextView(Context context) {
        super(context);
    }

    @Override
    public void setFontSizeAdjuster(AndroidUI.FontSizeAdjuster fontSizeAdjuster) {
        adjuster = fontSizeAdjuster;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (adjuster != null) {
            // Runs after TextView has measured, with the same specs the parent gave.
            adjuster.doOnMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /** TextView's constructor calls this before the adjuster exists. */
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
            // Only the new width, old width and new height are passed; the old height is dropped.
            adjuster.doOnSizeChanged(w, oldw, h);
        }
    }
}
