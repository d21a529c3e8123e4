/*
 * Tests a segmented control with three segments across a 300 px bar; the third has an image and is
 * disabled. Tapping a segment view selects it, tints its background with a colour filter and
 * records "14 81". The engine's setIndex__N and setProperties__N change the selection without an
 * event. lit reads the tint of every segment, so each check is made on what is drawn.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

/** Job 9: the segmented control (SpSegmentedControl). */
public class SegmentedControlTest extends PageFixture {

    private SpSegmentedControl control() {
        SpSegmentedControl control = add(new SpSegmentedControl(app));
        control.setPosition__N(0, 0, 300, 40, 0, 0);
        control.setVisible__N(true, true, false);
        control.setBackground__N(false, 1f, 0, 0, 0, 0, 0, 0, 0, 0);
        control.setProperties__N(2, 0, 0x3366CC, false);
        // Parallel arrays with one entry per segment: titles, images, enabled flags and two int
        // arrays left at zero.
        control.setSegments__N(new String[] {"One", "Two", "Three"}, new String[] {"", "", "icon.png"},
            new boolean[] {true, true, false}, new int[3], new int[3]);
        control.enableEvent__N(81, 14);
        control.enableTouch__N(true, true);
        idle();
        return control;
    }

    private static void tap(View segment) {
        touch(segment, MotionEvent.ACTION_DOWN, 5, 5);
        // No idle follows, so the selection and tint are checked right after the touch.
        touch(segment, MotionEvent.ACTION_UP, 5, 5);
    }

    @Test
    public void tapSelectsTheSegmentAndFiresChange() {
        SpSegmentedControl control = control();
        assertEquals(3, control.getChildCount());
        TextView two = (TextView) control.getChildAt(1);
        assertEquals("Two", two.getText().toString());
        // Splitting 300 px evenly gives each segment 100 px, so the second spans 100 to 200.
        assertEquals(Arrays.asList(100, 200), Arrays.asList(two.getLeft(), two.getRight()));
        assertNull(two.getBackground().getColorFilter());

        tap(two);
        assertEquals(1, control.getIndex__N());
        assertNotNull(two.getBackground().getColorFilter());
        assertEquals(Arrays.asList("14 81"), ShadowSpratAndroidActivity.events);
    }

    /** "X" for a tinted segment, "." for a plain one. */
    private static String lit(SpSegmentedControl control) {
        String s = "";
        for (int i = 0; i < control.getChildCount(); i++) {
            s += control.getChildAt(i).getBackground().getColorFilter() != null ? "X" : ".";
        }
        return s;
    }

    @Test
    public void theEngineIndexIsShownAsATapShowsItWithoutAnEvent() {
        SpSegmentedControl control = control();
        // setProperties__N gave index 0 before the segments were built
        assertEquals("X..", lit(control));
        tap(control.getChildAt(1));
        // The engine's index replaces the tapped one at once, without an event.
        control.setIndex__N(0);
        assertEquals(0, control.getIndex__N());
        idle();
        assertEquals("X..", lit(control));
        // The second argument is the selected index; changing it to 1 moves the tint without an
        // event.
        control.setProperties__N(2, 1, 0x3366CC, false);
        idle();
        assertEquals(".X.", lit(control));
        tap(control.getChildAt(0));
        assertEquals("X..", lit(control));
        assertEquals(Arrays.asList("14 81", "14 81"), ShadowSpratAndroidActivity.events);
    }

    @Test
    public void disabledOrSelectedSegmentsAndTouchOffTakeNoTap() {
        SpSegmentedControl control = control();
        assertTrue(control.getChildAt(2).getBackground() instanceof BitmapDrawable);
        // The disabled image segment ignores the tap, and tapping the first segment, already
        // selected, fires nothing.
        tap(control.getChildAt(2));
        tap(control.getChildAt(0));
        assertEquals(0, control.getIndex__N());

        tap(control.getChildAt(1));
        tap(control.getChildAt(0));
        assertEquals(0, control.getIndex__N());
        // the old segment gets its plain background back
        assertNull(control.getChildAt(1).getBackground().getColorFilter());
        assertEquals(Arrays.asList("14 81", "14 81"), ShadowSpratAndroidActivity.events);

        // The engine can select the disabled segment. With events off, the following tap changes
        // neither the index nor the count of two events.
        control.setIndex__N(2);
        assertEquals(2, control.getIndex__N());
        control.enableTouch__N(true, false);
        tap(control.getChildAt(1));
        assertEquals(2, control.getIndex__N());
        assertEquals(2, ShadowSpratAndroidActivity.events.size());
    }
}
