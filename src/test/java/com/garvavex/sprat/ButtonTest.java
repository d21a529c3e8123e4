/*
 * Robolectric tests for SpButton and SpImageButton on a PageFixture page. Each test sets the
 * widget up through the engine's __N calls, drives it with touch events, and checks colours,
 * images, enabled state and the events ShadowSpratAndroidActivity records as "id ref". button()
 * builds a blue 120 x 48 button with a green pressed state, white text that turns black while
 * pressed, and press events sent with ref 9. colour() and border() read the background's current
 * state drawable, so they show the normal or pressed look depending on the last touch.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;

/** Job 2: buttons (SpButton, SpImageButton). */
public class ButtonTest extends PageFixture {

    private SpButton button() {
        SpButton button = add(new SpButton(app));
        button.setPosition__N(0, 0, 120, 48, 0, 0);
        // The colours have no alpha byte, and the assertions show them drawn opaque: 0x0000FF
        // reads back as 0xFF0000FF.
        button.setBackground__N(false, 1f, 0f, 0f, 0x0000FF, 0, 0x00FF00, 0, 4, 2);
        button.setForeground__N("Default", "sans-serif", 0xFFFFFFFF, 0xFF000000, 1, 1, 16f, 0f, false, false, false, false, false,
            false, false, 1f, false);
        button.setTextValue__N("Press me");
        button.setVisible__N(true, true, false);
        button.enableEvent__N(9, EventID.ON_PRESS);
        button.enableTouch__N(true, true);
        idle();
        return button;
    }

    private static int colour(Drawable background) {
        // The cast to ColorDrawable fits only the flat background button() sets; border() reads
        // the rounded one.
        return ((ColorDrawable) background.getCurrent()).getColor();
    }

    /** The stroke's colour in the current state of a rounded or bordered background. */
    private static int border(Drawable background) {
        // Layer 1 of the layered state drawable holds the stroke.
        return ((ShapeDrawable) ((LayerDrawable) background.getCurrent()).getDrawable(1)).getPaint().getColor();
    }

    @Test
    public void buttonShowsStateColoursAndFiresPress() {
        SpButton button = button();
        assertEquals("Press me", button.getText().toString());
        assertFalse(button.isAllCaps());
        assertEquals(0xFF0000FF, colour(button.getBackground()));
        assertEquals(0xFFFFFFFF, button.getCurrentTextColor());
        assertEquals(4, button.getPaddingLeft());

        // Down switches the background and text to the pressed colours; up restores them and
        // records one press.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(0xFF00FF00, colour(button.getBackground()));
        assertEquals(0xFF000000, button.getCurrentTextColor());
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        idle();
        assertEquals(Arrays.asList("15 9"), ShadowSpratAndroidActivity.events);
        assertEquals(0xFF0000FF, colour(button.getBackground()));
    }

    @Test
    public void borderIsTheNormalOneButWhilePressed() {
        SpButton button = button();
        // This replaces button()'s flat background with one that has a normal border of 0x0000CC
        // and a pressed border of 0xCCCC00.
        button.setBackground__N(false, 1f, 6f, 3f, 0x0000FF, 0x0000CC, 0x00FF00, 0xCCCC00, 4, 2);
        idle();
        assertEquals(0xFF0000CC, border(button.getBackground()));
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(0xFFCCCC00, border(button.getBackground()));
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // With touch off the button must still show the normal border, not a separate disabled
        // one.
        button.enableTouch__N(false, true);
        idle();
        assertEquals(0xFF0000CC, border(button.getBackground()));
    }

    @Test
    public void touchOffDisablesTheButtonAndStopsPresses() {
        SpButton button = button();
        // With touch off the view is disabled, so the disabled font colour is drawn and touches
        // fire nothing.
        button.enableTouch__N(false, true);
        button.setDisabledFontColor__N(0x00808080);
        idle();
        assertFalse(button.isEnabled());
        assertEquals(0xFF808080, button.getCurrentTextColor());
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        idle();
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());
    }

    @Test
    public void imageButtonReportsLoadedAndFailedImagesAndFitsThem() {
        SpImageButton button = add(new SpImageButton(app));
        button.enableEvent__N(11, EventID.ON_PRESS);
        // The third slot is the highlighted image, and missing.png in it fails to load.
        button.setOriginalPaths__N("icon.png", null, "missing.png", null);
        button.setPosition__N(0, 60, 100, 50, 0, 0);
        button.setImages__N(1f, 4, 4, "icon.png", null, "missing.png", null, false, -1);
        button.setVisible__N(true, true, false);
        button.enableTouch__N(true, true);
        idle();
        // One event for each image given: the loaded one reports its original source, the failed
        // one its error message; the null slots report nothing.
        assertEquals(Arrays.asList("58 11 {\"originalSource\":\"icon.png\",\"imageType\":\"defaultImage\"}",
            "149 11 {\"message\":\"Image Path is Wrong : missing.png\",\"imageType\":\"highlightedImage\"}"),
            ShadowSpratAndroidActivity.events);
        // draw mode 4 fits the square icon into 100 x 50 keeping its aspect
        BitmapDrawable normal = (BitmapDrawable) button.getBackground().getCurrent();
        // The smaller side, 50, bounds the square icon, so both sides become 50.
        assertEquals(Arrays.asList(50, 50), Arrays.asList(normal.getBitmap().getWidth(), normal.getBitmap().getHeight()));

        ShadowSpratAndroidActivity.events.clear();
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // no pressed image: the normal one darkened
        assertNotNull(button.getBackground().getCurrent().getColorFilter());
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        idle();
        assertEquals(Arrays.asList("15 11"), ShadowSpratAndroidActivity.events);
        // After release the darkening filter is removed from the normal image.
        assertNull(button.getBackground().getCurrent().getColorFilter());

        // without original paths nothing is reported, and unchanged paths are not loaded again
        ShadowSpratAndroidActivity.events.clear();
        button.setOriginalPaths__N(null, null, "missing.png", null);
        button.setImages__N(1f, 0, 4, "up.png", null, "missing.png", null, false, -1);
        button.enableTouch__N(false, true);
        idle();
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());
        assertFalse(button.isEnabled());
        // no disabled image: the normal one whitened
        assertNotNull(button.getBackground().getCurrent().getColorFilter());
    }
}
