/*
 * Checks how engine setters on page views take effect. The setters are posted and apply only after
 * the main looper idles; they then show up as position, z-order, visibility, elevation, layered
 * shape backgrounds, ripples, padding, text style and list edge colors. Colors go in as RGB
 * integers and read back as opaque ARGB, and ripple and edge colors come back with red and blue
 * swapped. The last test checks the static AndroidUI measuring helpers for images and text against
 * real Paint metrics.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

public class ViewSettingsTest extends PageFixture {

    /**
     * Color of one layer of a LayerDrawable whose layers are ShapeDrawables.
     */
    static int paint(Drawable layers, int layer) {
        return ((ShapeDrawable) ((LayerDrawable) layers).getDrawable(layer)).getPaint().getColor();
    }

    /**
     * RippleDrawable has no getter for its color, so the color is read from the private state by
     * reflection.
     */
    static int rippleColor(View v) {
        Object state = ReflectionHelpers.getField(v.getBackground(), "mState");
        return ((ColorStateList) ReflectionHelpers.getField(state, "mColor")).getDefaultColor();
    }

    /**
     * Joins each view's child index on the current page, so "401" means indices 4, 0 and 1.
     */
    String order(View... views) {
        String s = "";
        for (View v : views) {
            s += app.currentPage.indexOfChild(v);
        }
        return s;
    }

    @Test
    public void settingsReachTheViewsOnceTheEngineCallHasReturned() {
        SpRectangle a = add(new SpRectangle(app)), b = add(new SpRectangle(app)), c = add(new SpRectangle(app));
        a.setPosition__N(10, 20, 100, 50, 0, 0);
        a.setVisible__N(true, true, true);
        b.setVisible__N(false, false, false);
        a.setElevation__N(4f);
        c.setColor__N(0x000000, 0, false, 1f, 0, 0, false, 0, 0, 0);
        c.setRippleEffectColor__N(0x80112233);
        c.setRippleEffectEnabled__N(true);
        SpTextView label = add(new SpTextView(app));
        label.setBackground__N(false, 0.5f, 4f, 2f, 0x0000ff, 0x00ff00, 0, 0, 6, 3);
        label.setForeground__N("x", "sans-serif", 0x112233, 0x445566, 2, 1, 20f, 10f, false, false, false, false, false, false, false, 1f, false);
        SpRepeatBoxNew list = add(new SpRepeatBoxNew(app));
        list.setOverScrollGlowColor__N(0x80112233);
        // Nothing has been applied yet, because the setters only posted their work.
        assertEquals("posted", 0, a.getWidth());
        idle();

        assertEquals("10,20 100x50", a.getLeft() + "," + a.getTop() + " " + a.getWidth() + "x" + a.getHeight());
        // a was shown on top and moved last of the five children, so b, c, label and list become 0
        // to 3 and a becomes 4.
        assertEquals("on top", "401", order(a, b, c));
        assertEquals(View.GONE, b.getVisibility());
        assertEquals(false, b.isEnabled());
        assertEquals(4f, a.getElevation(), 0);
        // The ripple wraps the earlier background as its first layer.
        LayerDrawable background = (LayerDrawable) ((RippleDrawable) c.getBackground()).getDrawable(0);
        assertEquals("the ripple wraps the background set before it", 0xff000000, paint(background, 0));
        assertEquals("red and blue swapped, opaque", 0xff332211, rippleColor(c));
        assertEquals(0xff0000ff, paint(label.getBackground(), 0));
        assertEquals(0xff00ff00, paint(label.getBackground(), 1));
        // Background opacity 0.5 becomes alpha 128 of 255.
        assertEquals(128, label.getBackground().getAlpha());
        // The last two background arguments become the left and top padding.
        assertEquals("6,3", label.getPaddingLeft() + "," + label.getPaddingTop());
        assertEquals(0xff112233, label.getCurrentTextColor());
        // Alignment arguments 2 and 1 give right-aligned, vertically centred text.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, label.getGravity());
        assertEquals(20f, label.getTextSize(), 0);
        // The list's rows are the first child of the repeat box's first child.
        ListView rows = (ListView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        // The edge glow gets the same red-blue swap and opacity as the ripple color.
        assertEquals(0xff332211, rows.getTopEdgeEffectColor());
    }

    @Test
    public void showOnTopRippleAndBackgroundRules() {
        SpRectangle a = add(new SpRectangle(app)), b = add(new SpRectangle(app)), c = add(new SpRectangle(app));
        a.setVisible__N(true, true, true);
        c.setVisible__N(true, true, true);
        idle();
        // a and then c were moved on top: b stays at 0, a is 1, and c, moved last, is 2.
        assertEquals("102", order(a, b, c));
        c.setVisible__N(true, true, false);
        idle();
        assertEquals("the other view on top goes back to the front", "201", order(a, b, c));

        a.setRippleEffectColor__N(0x0000ff);
        a.setRippleEffectEnabled__N(true);
        b.setRippleEffectColor__N(0x00ff00);
        b.setRippleEffectEnabled__N(true);
        // Enabling twice must not wrap the background in a second ripple.
        b.setRippleEffectEnabled__N(true);
        idle();
        // 0x0000ff read back with red and blue swapped is 0xffff0000.
        assertEquals("each with the color set before it", 0xffff0000, rippleColor(a));
        // Green is unchanged by the swap.
        assertEquals(0xff00ff00, rippleColor(b));
        assertEquals("no background, wrapped once", 0, ((RippleDrawable) b.getBackground()).getNumberOfLayers());

        SpTextView label = add(new SpTextView(app));
        // First argument true makes the fill transparent; the stroke is 0.5 wide.
        label.setBackground__N(true, 1f, 0f, 0.5f, 0x0000ff, 0x00ff00, 0, 0, 6, 3);
        idle();
        LayerDrawable stroke = (LayerDrawable) label.getBackground();
        assertEquals("transparent: the stroke only", 1, stroke.getNumberOfLayers());
        assertEquals("a thin stroke is drawn 1 px wide", 1f, ((ShapeDrawable) stroke.getDrawable(0)).getPaint().getStrokeWidth(), 0);
    }

    /**
     * Native graphics give real font metrics, so the expected sizes are computed with a Paint set
     * up the same way.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void layoutMeasures() {
        // Sizes of a bundled image, of no name and of a missing name, which gives 1x1.
        assertArrayEquals(new int[] {48, 48}, AndroidUI.getImageSize__N("icon.png"));
        assertArrayEquals(new int[] {0, 0}, AndroidUI.getImageSize__N(null));
        assertArrayEquals(new int[] {1, 1}, AndroidUI.getImageSize__N("none.png"));
        // The bytes decode back to the 48-pixel image, and a second call returns the same cached
        // array.
        byte[] png = AndroidUI.getImageData__N("icon.png");
        assertEquals(48, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertSame("cached", png, AndroidUI.getImageData__N("icon.png"));
        // A missing image gives a single zero byte instead of null.
        assertArrayEquals(new byte[] {0}, AndroidUI.getImageData__N("none.png"));

        Paint p = new Paint();
        p.setTextSize(20f);
        p.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        float line = p.getFontMetrics().bottom - p.getFontMetrics().top;
        // The expected width includes two trailing spaces after the text.
        int w = (int) p.measureText("hello world  ");
        // stroke 1 pads 2 px above and below, lpad 2 on both sides
        assertArrayEquals(new int[] {w + 4, (int) (line + 4)},
                AndroidUI.getTextSize__N("hello world", null, "sans-serif", 20f, false, false, false, 1f, 300, 100, 2, false));
        // Height 10 is less than one line, so the height comes back as -1.
        assertArrayEquals("higher than H", new int[] {w + 4, -1},
                AndroidUI.getTextSize__N("hello world", null, "sans-serif", 20f, false, false, false, 1f, 300, 10, 2, false));
        // With wrapping on and width 100, the text takes three rows and its width is reported as
        // -1.
        assertArrayEquals("wrapped in 3 rows, wider than W", new int[] {-1, (int) (3 * line) + 4},
                AndroidUI.getTextSize__N("hello world foo bar baz qux", null, "sans-serif", 20f, false, false, true, 1f, 100, 100, 2, false));
        // Three explicit lines, with 6 px added for this stroke and padding.
        assertEquals((int) (3 * line) + 6, AndroidUI.getMinimumHeight__N("a\nb\nc", null, "sans-serif", 20f, false, false, 2f, 100, 2));
        // With a 2000 px font the result is 2048.
        assertEquals(2048, AndroidUI.getMinimumHeight__N("a\nb\nc", null, "sans-serif", 2000f, false, false, 2f, 100, 2));
        assertArrayEquals(new int[] {(int) p.measureText("hello"), (int) line},
                AndroidUI.calculateMinWidth__N("hello", null, "sans-serif", 20f, false, false));
        // The largest whole font size at which "hello" fits in 100 by 50; the next size up must
        // not fit.
        int max = AndroidUI.calculateMaxFontSize__N("hello", null, "sans-serif", false, false, 100, 50);
        p.setTextSize(max);
        assertEquals(true, p.measureText("hello") <= 100 && p.getFontMetrics().bottom - p.getFontMetrics().top <= 50);
        p.setTextSize(max + 1);
        assertEquals(false, p.measureText("hello") <= 100 && p.getFontMetrics().bottom - p.getFontMetrics().top <= 50);
    }
}
