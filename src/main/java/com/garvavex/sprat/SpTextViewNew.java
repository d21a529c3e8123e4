package com.garvavex.sprat;

/**
 * A label whose background padding is set apart from the other text controls.
 */
public class SpTextViewNew extends SpTextView {

    public SpTextViewNew(SpratAndroidActivity spratAndroid) {
        super(spratAndroid);
    }

    public void setTextViewPadding(int horizontalPad, int verticalPad) {
        setPadding(horizontalPad, verticalPad, horizontalPad, verticalPad);
    }
}
