/*
 * Tests SpRectangle animations on a PageFixture page. Each property is animated to an end value,
 * and the test then checks the view's geometry, alpha, colours and reported end events.
 * AndroidUI.notifyAnimateChange is shadowed to record each value the engine is told about as "ref
 * property value". rectangle() clears that list and sets the field r, so it must run before
 * paint() and geometry(), which read r.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Config(shadows = AnimationsTest.ShadowAndroidUI.class)
public class AnimationsTest extends PageFixture {

    /** The engine's side of the animated values. */
    @Implements(AndroidUI.class)
    public static class ShadowAndroidUI {
        /**
         * Static, so it outlives each shadow instance; rectangle() clears it.
         */
        static final List<String> values = new ArrayList<String>();

        @Implementation
        protected static void notifyAnimateChange(long ref, String property, int value) {
            values.add(ref + " " + property + " " + value);
        }
    }

    SpRectangle r;

    SpRectangle rectangle() {
        ShadowAndroidUI.values.clear();
        r = add(new SpRectangle(app));
        r.setPosition__N(0, 0, 100, 100, 0, 0);
        r.setColor__N(0x000000, 0x0000ff, false, 1f, 0, 2, false, 0, 0, 0);
        idle();
        return r;
    }

    int paint(int layer) {
        // Layer 0 of the background is the fill and layer 1 the border, as the colour assertions
        // use them.
        return ((ShapeDrawable) ((LayerDrawable) r.getBackground()).getDrawable(layer)).getPaint().getColor();
    }

    String geometry() {
        AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) r.getLayoutParams();
        return p.x + "," + p.y + " " + p.width + "x" + p.height;
    }

    @Test
    public void eachPropertyAnimatesToItsEndValueAndReportsTheEnd() {
        rectangle();
        String[][] steps = {{"X", "150"}, {"Y", "80"}, {"W", "160"}, {"H", "40"}, {"Alpha", "50"}, {"BgClr", "(255,0,0)"},
            {"BrClr", "#00FF00"}};
        for (int i = 0; i < steps.length; i++) {
            // In these tests the 300 and 10000 arguments act as run lengths in milliseconds.
            // Idling 400 ms ends a 300 run before the next step starts, and the last argument, 90
            // + i, is the ref of each end event, from "83 90" to "83 96".
            r.animate__N(11, steps[i][0], steps[i][1], 3, 300, 90 + i);
            idle(400);
        }
        assertEquals("150,80 160x40", geometry());
        assertEquals(160, r.getWidth());
        // Alpha 50 ends at 0.5, and 150 is clamped to 1 below, so the alpha scale runs 0 to 100.
        assertEquals(0.5f, r.getAlpha(), 0);
        assertEquals(0xffff0000, paint(0));
        assertEquals("alpha kept", 0xff00ff00, paint(1));
        assertEquals("[83 90, 83 91, 83 92, 83 93, 83 94, 83 95, 83 96]", takeEvents());
        // Only the five numeric properties go through notifyAnimateChange; the two colour steps do
        // not.
        assertEquals("[11 X 150, 11 Y 80, 11 W 160, 11 H 40, 11 Alpha 50]", ShadowAndroidUI.values.toString());

        // Going from 100 to 0 leaves the view INVISIBLE after the run, while 0 to 100 makes it
        // VISIBLE at once, before any idling.
        r.revealAnimate__N(11, "", 50, 50, 100, 0, 97);
        idle(400);
        assertEquals(View.INVISIBLE, r.getVisibility());
        r.revealAnimate__N(11, "", 50, 50, 0, 100, 98);
        assertEquals(View.VISIBLE, r.getVisibility());
        idle(400);
        assertEquals("[83 97, 83 98]", takeEvents());
    }

    @Test
    public void endValuesRunningAnimationsAndHiddenViews() {
        rectangle();
        r.animate__N(11, "X", "abc", 3, 300, 90);
        r.animate__N(11, "Alpha", "150", 3, 300, 91);
        idle(400);
        assertEquals("an end value that is no number starts nothing", "[83 91]", takeEvents());
        assertEquals("clamped", 1f, r.getAlpha(), 0);

        r.animate__N(11, "X", "200", 3, 10000, 92);
        idle(100);
        r.animate__N(11, "Y", "50", 3, 300, 93);
        idle(400);
        assertEquals("the running one ends first, once", "[83 92, 83 93]", takeEvents());
        // X still lands on its end value of 200, not on a value part way through the 10000 run.
        assertEquals("200,50 100x100", geometry());

        r.setVisible__N(false, true, false);
        r.animate__N(11, "W", "30", 3, 10000, 94);
        idle();
        assertEquals("a hidden view ends at once", "[83 94]", takeEvents());
        // W takes its end value of 30 at once.
        assertEquals("200,50 30x100", geometry());
    }
}
