package com.garvavex.sprat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garvavex.sprat.AndroidUI;

/**
 * An EditText whose text shrinks to fit while a FontSizeAdjuster is set.
 */
public class AutoFontSizeEditText extends EditText implements AndroidUI.HasAutomaticFontSize {

    protected AndroidUI.FontSizeAdjuster adjuster;

    public AutoFontSizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setFontSizeAdjuster(AndroidUI.FontSizeAdjuster fontSizeAdjuster) {
        adjuster = fontSizeAdjuster;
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
