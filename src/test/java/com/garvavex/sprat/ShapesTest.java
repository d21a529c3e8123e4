/*
 * Exercises three simple page views, a filled rectangle, a line and an activity indicator, through
 * their engine-facing setters. It then checks what they draw, how they lay out and which events
 * reach the recording activity shadow. Each view is added to the fixture's page, and the main
 * looper is idled before sizes are read. The gesture tests register swipe, tap and pinch
 * recognisers on one rectangle and drive synthetic touch streams into it. They compare the
 * recorded "id ref json" strings, reading takeEvents after each gesture so that each assertion
 * sees only that gesture's events.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class ShapesTest extends PageFixture {

    /**
     * Builds a 400 by 400 rectangle with ref 5 that takes touches; a single tap on it records "57
     * 5" then "90 5", the pair the later gesture checks compare against.
     */
    SpRectangle rectangle() {
        SpRectangle r = add(new SpRectangle(app));
        r.setPosition__N(0, 0, 400, 400, 0, 0);
        // The fill colour 0x112233 comes back from the first background layer as 0xff112233, fully
        // opaque.
        r.setColor__N(0x112233, 0x445566, false, 1f, 0, 2, false, 0, 0, 0);
        r.enableEvent__N(5, 57);
        r.enableEvent__N(5, 90);
        r.enableTouch__N(true, true);
        // Idling lets the layout pass run, so width and height are set before callers measure or
        // draw the view.
        idle();
        return r;
    }

    /**
     * Renders the view into a fresh ARGB bitmap of its own size and reads one pixel; the view must
     * already be laid out, since Bitmap.createBitmap rejects a zero width or height.
     */
    static int pixel(View v, int x, int y) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rectangleLineAndIndicatorShowOnThePage() {
        SpRectangle r = rectangle();
        // The background is a layer list whose first layer is the fill.
        ShapeDrawable fill = (ShapeDrawable) ((LayerDrawable) r.getBackground()).getDrawable(0);
        assertEquals(0xff112233, fill.getPaint().getColor());
        assertEquals(400, r.getWidth());
        tap(r, 10, 10);
        assertEquals("[57 5, 90 5]", takeEvents());

        SpLine line = add(new SpLine(app));
        // A 100 by 100 box; the 4 px horizontal line runs through its middle, so (10, 50) lies on
        // it and (50, 10) stays transparent.
        line.setPosition__N(0, 100, 100, 100, 0, 0);
        line.setColor__N(0xff0000, 4, 1f, false);
        idle();
        assertEquals(0xffff0000, pixel(line, 10, 50));
        assertEquals(0, pixel(line, 50, 10));
        // No idle is needed here: pixel draws at once, so the rotation and the new style apply to
        // the next reading.
        line.setRotation__N(90);
        line.setColor__N(0x00ff00, 4, 0.5f, true);
        assertEquals("vertical, dashed, half opaque", 0x8000ff00, pixel(line, 50, 1));
        // At (50, 20) the vertical dashed line has a gap, and (10, 50), where the horizontal line
        // was, is now empty.
        assertEquals(0, pixel(line, 50, 20));
        assertEquals(0, pixel(line, 10, 50));

        SpActivityIndicator indicator = add(new SpActivityIndicator(app));
        indicator.setPosition__N(0, 200, 50, 50, 0, 0);
        // Hidden with the first flag false, the indicator is GONE and takes no layout space; shown
        // again, it is VISIBLE at its 50 px width.
        indicator.setVisible__N(false, true, false);
        idle();
        assertEquals(View.GONE, indicator.getVisibility());
        indicator.setVisible__N(true, true, false);
        idle();
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertTrue(indicator.isIndeterminate());
        assertEquals(50, indicator.getWidth());
    }

    @Test
    public void rectangleGesturesReplaceTheTouchEnd() {
        SpRectangle r = rectangle();
        // The swipe needs one touch and one tap, while the tap gesture needs two taps, so a single
        // tap is not taken as that gesture.
        r.addGesture__N("s", "swipe", "left", 1, 1);
        r.addGesture__N("t", "tap", "", 1, 2);
        // A 250 px leftward drag ends in swipe event 504 in place of the touch end 90; its JSON
        // holds the gesture's fields and, under "swipe_left", the same fields again as an escaped
        // JSON string.
        drag(r, 350, 100, 100, 100, 60);
        assertEquals("[57 5, 504 5 {\"swipe_left\":\"{\\\"id\\\":\\\"s\\\",\\\"gestureType\\\":\\\"swipe\\\",\\\"direction\\\":"
                + "\\\"left\\\",\\\"requiredTouches\\\":1,\\\"requiredTaps\\\":1}\",\"id\":\"s\",\"gestureType\":\"swipe\","
                + "\"direction\":\"left\",\"requiredTouches\":1,\"requiredTaps\":1}]", takeEvents());
        drag(r, 350, 100, 300, 100, 60);
        drag(r, 100, 100, 350, 100, 60);
        assertEquals("too short, or a direction not registered: a touch end", "[57 5, 90 5, 57 5, 90 5]", takeEvents());
        doubleTap(r, 50, 50);
        assertTrue(takeEvents().contains("60 5 {\"tap\""));
        // Removing an unknown id, here the empty one, changes nothing; once both real ids are
        // gone, a tap yields the pair of events once, not once for each removed gesture.
        r.removeGesture__N("");
        r.removeGesture__N("s");
        r.removeGesture__N("t");
        tap(r, 10, 10);
        assertEquals("the bridge's touch end again, once", "[57 5, 90 5]", takeEvents());
        // With the second flag false, touches produce no events at all.
        r.enableTouch__N(true, false);
        tap(r, 10, 10);
        assertEquals("[]", takeEvents());
    }

    /**
     * Builds one MotionEvent that carries two pointers, ids 0 and 1, at x0 and x1 and both at y
     * 200; down is the gesture's start time and at is this event's time.
     */
    static MotionEvent fingers(int action, long down, long at, float x0, float x1) {
        MotionEvent.PointerProperties[] p = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] c = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            p[i].id = i;
            c[i].x = i == 0 ? x0 : x1;
            c[i].y = 200;
            c[i].pressure = 1;
            c[i].size = 1;
        }
        return MotionEvent.obtain(down, at, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers spread from 100 px to 300 px apart. */
    static void pinch(View v) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, 150, 200, t, t);
        // Pointer index 1, shifted into the action, marks the second finger as the one going down;
        // the fingers now stand at 150 and 250, 100 px apart.
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, t, t + 10, 150, 250));
        // Each step moves both fingers 20 px outwards, 20 ms apart; after step 5 they are at 50
        // and 350.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(fingers(MotionEvent.ACTION_MOVE, t, t + 10 + i * 20, 150 - i * 20, 250 + i * 20));
        }
        // Lifts the second finger and then the first, ending the stream 140 ms after it began.
        v.dispatchTouchEvent(fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, t, t + 130, 50, 350));
        touch(v, MotionEvent.ACTION_UP, 50, 200, t, t + 140);
    }

    @Test
    public void pinchAfterAnEarlierGestureWasRemoved() {
        SpRectangle r = rectangle();
        r.addGesture__N("s", "swipe", "left", 1, 1);
        r.addGesture__N("p", "pinch", "", 2, 1);
        // Removing the swipe that was registered first must leave the later pinch working: it
        // still fires 515 with a velocity, a scale starting 1.666 and its own id.
        r.removeGesture__N("s");
        pinch(r);
        String pinched = takeEvents();
        assertTrue(pinched, pinched.contains("515 5 {\"velocity\":") && pinched.contains("\"scale\":1.666") && pinched.contains("\"id\":\"p\"}"));
        r.removeGesture__N("p");
        // With the pinch removed too, the same finger movement fires no 515.
        pinch(r);
        assertTrue(!takeEvents().contains("515"));
    }
}
