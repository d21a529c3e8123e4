/*
 * Checks the gesture area's touch events through the page fixture, which adds the view, drives
 * drags and taps, and collects the events the activity sent, each written as event number, the
 * reference given to enableEvent__N, and an optional JSON payload. Only fast, long enough drags
 * along one axis add a swipe event, and turning touch off silences the area.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SpGestureTest extends PageFixture {

    SpGesture area() {
        SpGesture g = add(new SpGesture(app));
        g.setPosition__N(0, 0, 300, 300, 0, 0);
        g.enableEvent__N(8, 57);
        g.enableTouch__N(true, true);
        idle();
        return g;
    }

    @Test
    public void gestureAreaReportsDownMoveUpDoubleTapAndSwipe() {
        SpGesture g = area();
        // A 200-pixel drag to the left over 60 ms: the expected list has a swipe with direction 2,
        // "swipeLeft", just before the last event.
        drag(g, 250, 100, 50, 100, 60);
        assertEquals("[57 8, 61 8, 61 8, 61 8, 61 8, 61 8, 88 8 {\"gestureDirection\":2,\"gestureTypePtr\":\"swipeLeft\"}, 90 8]",
                takeEvents());
        doubleTap(g, 50, 50);
        assertEquals("[57 8, 90 8, 60 8, 57 8, 90 8]", takeEvents());
    }

    @Test
    public void swipesNeedDistanceAndSpeedAlongOneAxis() {
        SpGesture g = area();
        drag(g, 100, 250, 110, 50, 60);
        drag(g, 100, 50, 100, 250, 60);
        drag(g, 250, 100, 200, 100, 60);
        drag(g, 50, 100, 250, 100, 3000);
        // Removes the per-touch events so that only the swipe events are left to compare.
        String all = takeEvents().replaceAll("(57|61|90) 8, ", "").replace(", 90 8]", "]");
        assertEquals("short or slow swipes send nothing",
                "[88 8 {\"gestureDirection\":3,\"gestureTypePtr\":\"swipeUp\"}, "
                + "88 8 {\"gestureDirection\":1,\"gestureTypePtr\":\"swipeDown\"}]", all);
        // With the first touch flag off, the same swipe that was reported earlier sends nothing at
        // all.
        g.enableTouch__N(false, true);
        drag(g, 250, 100, 50, 100, 60);
        assertEquals("[]", takeEvents());
    }
}
