/*
 * Drives a slider with a 300 px wide track under the recording activity shadow, setting its range,
 * value and colours. It draws the slider into a bitmap to read back where the thumb and the two
 * tracks fall. It then sends single-finger touches to check how positions map to values and when
 * change events fire.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** Job 7: the slider (SpSlider). Native graphics, so the drawn track can be read back. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderTest extends PageFixture {

    /**
     * Red is the minimum track, green the maximum track and blue the thumb, as the pixel checks
     * read them; with touch on, each change records "14 45".
     */
    private SpSlider slider(int min, int max, boolean continuous) {
        SpSlider slider = add(new SpSlider(app));
        slider.setPosition__N(0, 0, 300, 40, 0, 0);
        slider.setVisible__N(true, true, false);
        slider.setProperties__N(min, max, 1, 0xFF0000, 0x00FF00, 0x0000FF, true, continuous);
        slider.setImages__N(1f, 0, 0, null, null, null, "", false, 0);
        slider.enableEvent__N(45, 45);
        slider.enableTouch__N(true, true);
        idle();
        return slider;
    }

    /** The colours drawn at the given x positions, on the track's middle line. */
    private static String drawn(SpSlider slider, int... xs) {
        Bitmap bitmap = Bitmap.createBitmap(slider.getWidth(), slider.getHeight(), Bitmap.Config.ARGB_8888);
        slider.draw(new Canvas(bitmap));
        StringBuilder colours = new StringBuilder();
        for (int x : xs) {
            // Integer.toHexString of an opaque colour gives eight digits, such as ffff0000 for
            // red.
            colours.append(Integer.toHexString(bitmap.getPixel(x, slider.getHeight() / 2))).append(' ');
        }
        return colours.toString().trim();
    }

    @Test
    public void dragMovesTheValueAndFiresChangeOnRelease() {
        SpSlider slider = slider(0, 100, false);
        slider.setValue__N(25);
        idle();
        assertEquals(25, slider.getValue__N());
        // minimum track red up to the thumb (blue) at 75 px, maximum track green after it
        assertEquals("ffff0000 ff0000ff ff00ff00", drawn(slider, 10, 75, 200));

        touch(slider, MotionEvent.ACTION_DOWN, 75, 20);
        // the thumb stays under the finger: a touch at 75 of 300 px is 25
        assertEquals(25, slider.getValue__N());
        // Without continuous reporting the move fires nothing; the release at 150 of 300 px sets
        // 150 / 300 * 100 = 50 and fires one event.
        touch(slider, MotionEvent.ACTION_MOVE, 150, 20);
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());
        touch(slider, MotionEvent.ACTION_UP, 150, 20);
        assertEquals(50, slider.getValue__N());
        assertEquals(Arrays.asList("14 45"), ShadowSpratAndroidActivity.events);
        assertEquals("ff0000ff", drawn(slider, 150));
    }

    @Test
    public void continuousDragReportsEveryMoveAndStaysInRange() {
        SpSlider slider = slider(10, 20, true);
        slider.setValue__N(10);
        idle();
        // The drawing result is not checked; the slider is drawn before the touches here, and
        // again before the far touch below.
        drawn(slider, 0);
        // On a range of 10 to 20 with value 10 the thumb sits at 0 px, and a press at 40 px is
        // near enough to be taken.
        touch(slider, MotionEvent.ACTION_DOWN, 40, 20);
        // Positions past either end clamp: 500 px gives the maximum 20 and -50 px the minimum 10;
        // in continuous mode this drag records three change events in all.
        touch(slider, MotionEvent.ACTION_MOVE, 500, 20);
        assertEquals(20, slider.getValue__N());
        touch(slider, MotionEvent.ACTION_MOVE, -50, 20);
        assertEquals(10, slider.getValue__N());
        touch(slider, MotionEvent.ACTION_UP, -50, 20);
        assertEquals(Arrays.asList("14 45", "14 45", "14 45"), ShadowSpratAndroidActivity.events);

        // a first touch far from the thumb is not taken
        ShadowSpratAndroidActivity.events.clear();
        drawn(slider, 0);
        // touch returns whether the slider took the event; at 290 px, far from the thumb at 0, the
        // press is refused and the value stays 10.
        assertEquals(false, touch(slider, MotionEvent.ACTION_DOWN, 290, 20));
        assertEquals(10, slider.getValue__N());
        // With touch events off, even a press near the thumb is refused and nothing is recorded.
        slider.enableTouch__N(true, false);
        assertEquals(false, touch(slider, MotionEvent.ACTION_DOWN, 40, 20));
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());
    }

    @Test
    public void imagesRaiseTheHeightAndAnEmptyRangeStillDraws() {
        // A range from 5 to 5 has no width; drawing must still complete and keep the value at 5.
        SpSlider slider = slider(5, 5, false);
        // With images set, the height becomes 48 px instead of the 40 that setPosition gave.
        slider.setImages__N(1f, 0, 0, "icon.png", "icon.png", "icon.png", "", false, 0);
        idle();
        assertEquals(48, slider.getHeight());
        slider.setValue__N(5);
        idle();
        drawn(slider, 0);
        assertEquals(5, slider.getValue__N());
    }
}
