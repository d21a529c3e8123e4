/*
 * Tests the engine's label views on a started page with real text measurement. Each test builds a
 * label through the engine's own setters, runs the main looper so posted updates land, then checks
 * the Android view state and the events recorded by ShadowSpratAndroidActivity. Touches are
 * replayed with fixed times through the fixture's touch helper and a local pinch builder, so the
 * order of events is predictable. Each event is recorded as a code followed by the label's ref,
 * with an optional JSON payload.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 1: the label (SpTextView, SpTextViewNew). Native graphics, so text is measured. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LabelTest extends PageFixture {

    /**
     * Places the label at x 10, y 20, with the given width and height 40. It registers ref 7 with
     * event code 90 and turns touch and its events on; the "90 7" entries below come from this
     * registration.
     */
    private SpTextView label(int width) {
        SpTextView label = add(new SpTextView(app));
        label.setPosition__N(10, 20, width, 40, 0, 0);
        label.setVisible__N(true, true, false);
        label.enableEvent__N(7, 90);
        label.enableTouch__N(true, true);
        return label;
    }

    /**
     * Only alignment, size, minimum size, multiline and automatic sizing vary between tests; font,
     * the colour 0xFF112233, the 0.5f and the other flags stay fixed.
     */
    private static void foreground(SpTextView label, int align, float size, float min, boolean multiline, boolean autoSize) {
        label.setForeground__N("Default", "sans-serif", 0xFF112233, 0xFF112233, align, 0, size, min, multiline, false, false, autoSize,
            false, false, true, 0.5f, false);
    }

    @Test
    public void labelShowsItsTextAndFiresSwipes() {
        SpTextView label = label(200);
        foreground(label, 2, 20f, 0f, false, false);
        // The CRLF is expected back as a single newline, both in the shown text and from
        // getTextValue__N.
        label.setTextValue__N("Hello\r\nworld");
        label.addGesture__N("g1", "swipe", "left", 1, 1);
        idle();
        assertEquals("Hello\nworld", label.getText().toString());
        assertEquals("Hello\nworld", label.getTextValue__N());
        assertEquals(20f, label.getTextSize(), 0f);
        // The expected alpha 0x7F is about half of the 0xFF passed in foreground, with the colour
        // bytes unchanged.
        assertEquals(0x7F112233, label.getCurrentTextColor());
        // Alignment 2 from foreground is expected as right-aligned text with top gravity.
        assertEquals(Gravity.RIGHT | Gravity.TOP, label.getGravity());
        assertTrue((label.getPaintFlags() & android.graphics.Paint.UNDERLINE_TEXT_FLAG) != 0);
        assertEquals(200, label.getWidth());
        assertEquals(10, label.getLeft());

        // A leftward drag of 160 px, from x 180 to x 20 over 40 ms, with the finger kept at y 20.
        touch(label, MotionEvent.ACTION_DOWN, 180, 20, 0);
        touch(label, MotionEvent.ACTION_MOVE, 100, 20, 20);
        touch(label, MotionEvent.ACTION_UP, 20, 20, 40);
        idle();
        // The swipe gesture's event carries the gesture definition twice: as an escaped JSON
        // string under swipe_left and as top-level fields. The touch-end "90 7" follows it.
        assertEquals(Arrays.asList("504 7 {\"swipe_left\":\"{\\\"id\\\":\\\"g1\\\",\\\"gestureType\\\":\\\"swipe\\\",\\\"direction\\\":\\\"left\\\","
            + "\\\"requiredTouches\\\":1,\\\"requiredTaps\\\":1}\",\"id\":\"g1\",\"gestureType\":\"swipe\",\"direction\":\"left\","
            + "\"requiredTouches\":1,\"requiredTaps\":1}", "90 7"), ShadowSpratAndroidActivity.events);
    }

    @Test
    public void htmlLinksMultilineColourAndPadding() {
        SpTextView label = label(200);
        label.setHtmlTextValue__N("<b>bold</b> <a href=\"http://example.com\">site</a>");
        idle();
        Spanned html = (Spanned) label.getText();
        assertEquals("bold site", html.toString());
        // In the plain text "bold site", offsets 0 to 4 cover "bold" and 5 to 9 cover "site".
        assertEquals(1, html.getSpans(0, 4, StyleSpan.class).length);
        assertEquals("http://example.com", html.getSpans(5, 9, URLSpan.class)[0].getURL());
        assertTrue(label.getMovementMethod() instanceof LinkMovementMethod);

        SpTextView links = label(200);
        links.setTextValue__N("see http://example.com now");
        links.setAutoLink__N(true);
        idle();
        assertEquals("http://example.com", links.getUrls()[0].getURL());
        // Auto-linking is turned off before the new text is set, so the next text gets no URL
        // spans.
        links.setAutoLink__N(false);
        links.setTextValue__N("see http://example.com again");
        idle();
        assertEquals(0, links.getUrls().length);

        foreground(label, 1, 12f, 0f, true, false);
        label.enableMultiline__N(true);
        label.setTextValue__N("1\n2\n3\n4\n5\n6");
        idle();
        // In multiline mode the six newline-separated lines all show, with no line cap and no
        // ellipsis.
        assertEquals(6, label.getLineCount());
        assertEquals(Integer.MAX_VALUE, label.getMaxLines());
        assertNull(label.getEllipsize());
        // Dragging 20 px upward inside the label scrolls its text.
        touch(label, MotionEvent.ACTION_DOWN, 5, 30, 0);
        touch(label, MotionEvent.ACTION_MOVE, 5, 10, 20);
        assertTrue(label.getScrollY() > 0);

        // the engine's colour byte order has red and blue swapped
        label.setFontColor__N(0x00112233, 1f);
        // Alpha 1f gives a fully opaque 0xFF top byte.
        assertEquals(0xFF332211, label.getCurrentTextColor());

        SpTextViewNew padded = add(new SpTextViewNew(app));
        // The final two arguments, 7 and 3, are expected back as left/right and top/bottom
        // padding.
        padded.setBackground__N(false, 1f, 0f, 2f, 0xFF0000, 0x00FF00, 0, 0, 7, 3);
        idle();
        assertEquals(Arrays.asList(7, 3, 7, 3), Arrays.asList(padded.getPaddingLeft(), padded.getPaddingTop(),
            padded.getPaddingRight(), padded.getPaddingBottom()));
    }

    @Test
    public void automaticFontSizeShrinksSingleLineTextToFit() {
        SpTextView label = label(100);
        // A 100 px wide box, largest size 30, smallest 8, single line, automatic sizing on.
        foreground(label, 0, 30f, 8f, false, true);
        label.setTextValue__N("Hello world");
        idle();
        float size = label.getTextSize();
        // The chosen size lies strictly between the two bounds, and the text measured at that size
        // fits the 100 px.
        assertTrue(size < 30f && size > 8f);
        assertTrue(label.getPaint().measureText("Hello world") <= 100);

        // a minimum above the maximum turns automatic sizing off: the size asked is kept
        foreground(label, 0, 30f, 40f, false, true);
        label.setTextValue__N("Hello world again");
        idle();
        assertEquals(30f, label.getTextSize(), 0f);
    }

    /**
     * Each block clears the recorded events first, and a gesture added earlier stays on the label
     * until it is removed.
     */
    @Test
    public void touchEndFiresOnceWithOrWithoutGesturesAndDoubleTapNeedsATapGesture() {
        SpTextView label = label(200);
        label.setTextValue__N("tap");
        idle();
        touch(label, MotionEvent.ACTION_DOWN, 5, 5, 0);
        touch(label, MotionEvent.ACTION_UP, 5, 5, 50);
        // With no gestures, a tap gives exactly one touch-end event.
        assertEquals(Arrays.asList("90 7"), ShadowSpratAndroidActivity.events);

        ShadowSpratAndroidActivity.events.clear();
        // The last two arguments are required touches 1 and required taps 2, the same order as the
        // fields in the swipe test's JSON.
        label.addGesture__N("t", "tap", "", 1, 2);
        idle();
        touch(label, MotionEvent.ACTION_DOWN, 5, 5, 0);
        touch(label, MotionEvent.ACTION_UP, 5, 5, 50);
        // The second tap starts 100 ms after the first lift. The result is a touch-end, the tap
        // gesture's event, then a second touch-end.
        touch(label, MotionEvent.ACTION_DOWN, 5, 5, 150);
        touch(label, MotionEvent.ACTION_UP, 5, 5, 200);
        assertEquals(3, ShadowSpratAndroidActivity.events.size());
        assertEquals("90 7", ShadowSpratAndroidActivity.events.get(0));
        assertTrue(ShadowSpratAndroidActivity.events.get(1).startsWith("60 7 {\"tap\":"));
        assertEquals("90 7", ShadowSpratAndroidActivity.events.get(2));

        ShadowSpratAndroidActivity.events.clear();
        label.removeGesture__N("t");
        // Removing an id that was never added is expected to leave the label working.
        label.removeGesture__N("unknown");
        touch(label, MotionEvent.ACTION_DOWN, 5, 5, 0);
        touch(label, MotionEvent.ACTION_UP, 5, 5, 50);
        assertEquals(Arrays.asList("90 7"), ShadowSpratAndroidActivity.events);

        ShadowSpratAndroidActivity.events.clear();
        label.addGesture__N("p", "pinch", "", 2, 0);
        long t = android.os.SystemClock.uptimeMillis();
        // Each finger sits spread px from x 100, so the distance between them grows from 120 to
        // 180 to 260 px across the two moves.
        pinch(label, MotionEvent.ACTION_DOWN, t, 1, 60);
        // The second finger goes down as pointer index 1.
        pinch(label, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), t + 10, 2, 60);
        pinch(label, MotionEvent.ACTION_MOVE, t + 30, 2, 90);
        pinch(label, MotionEvent.ACTION_MOVE, t + 50, 2, 130);
        assertTrue(events(), ShadowSpratAndroidActivity.events.get(0).startsWith("515 7 {\"velocity\":"));

        ShadowSpratAndroidActivity.events.clear();
        // With the second flag off, a tap afterwards records nothing.
        label.enableTouch__N(true, false);
        touch(label, MotionEvent.ACTION_DOWN, 5, 5, 0);
        touch(label, MotionEvent.ACTION_UP, 5, 5, 50);
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());
    }

    /** Two fingers at x = 100 -/+ spread (one finger: only the first). */
    private static void pinch(SpTextView label, int action, long time, int fingers, float spread) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // Finger 0 goes to the left of x 100 and finger 1 to the right.
            at[i].x = 100 + (i == 0 ? -spread : spread);
            at[i].y = 20;
        }
        // The multi-pointer event goes straight to the label, since the fixture's touch helpers
        // only build single-pointer events.
        label.dispatchTouchEvent(MotionEvent.obtain(time, time, action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }
}
