/*
 * Tests the drawing canvas, whose SpCanvas child draws on a separate worker thread. The engine's
 * drawing calls are queued, reDraw__N paints them onto the surface, and the result is read back
 * from a bitmap behind a shadowed SurfaceView. Because drawing runs asynchronously, the test waits
 * between steps for the worker to sit in WAITING, and polls the screen for an expected colour. It
 * also checks saving the picture to a file, the timer loop's tick events, and that draws made
 * while hidden are dropped. Touch, move and swipe events reported with the canvas ref are checked
 * too.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SpCanvasTest.ShadowDrawingSurfaceView.class)
public class SpCanvasTest {

    /** The device's part: a surface that draws into a bitmap (Robolectric's gives no canvas). */
    @Implements(SurfaceView.class)
    public static class ShadowDrawingSurfaceView extends ShadowSurfaceView {
        /**
         * A single 200 by 100 bitmap shared by every instance and test, matching the canvas size
         * set in start.
         */
        static final Bitmap screen = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen);
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** The colours of the drawables up and down. */
    private static final int UP = 0xFF388E3C, DOWN = 0xFFF57C00;

    /**
     * The canvas ref given to enableEvent__N; every recorded event carries it.
     */
    private static final long REF = 1234567;

    private A activity;
    private SpCanvasWrapper canvas;
    private SpCanvas surface;

    @Before
    public void start() throws InterruptedException {
        ShadowSpratAndroidActivity.events.clear();
        activity = Robolectric.buildActivity(A.class).setup().get();
        canvas = new SpCanvasWrapper(activity);
        activity.currentPage.addView(canvas);
        canvas.enableEvent__N(REF, 0);
        canvas.setPosition__N(0, 0, 200, 100, 0, 0);
        // Idling lays out the wrapper, after which its first child is the drawing surface.
        shadowOf(Looper.getMainLooper()).idle();
        surface = (SpCanvas) canvas.getChildAt(0);
        // The surface callback is called by hand because Robolectric creates no real surface; the
        // worker is then awaited until it blocks.
        surface.surfaceCreated(surface.getHolder());
        waitForThePass();
    }

    /** Until the drawing thread waits for requests, as between the engine's calls. */
    private void waitForThePass() throws InterruptedException {
        // Polls every 5 ms with no time limit, so a worker that never blocks would hang the test.
        while (surface.workerThread.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
    }

    /** Redraws and waits until the screen shows the pixel (x, y) in a colour close to rgb. */
    private void redrawUntil(int x, int y, int rgb) throws InterruptedException {
        canvas.reDraw__N();
        // Polls at most 100 times, 20 ms apart, about 2 s in all; it returns without failing and
        // leaves the assertions to catch a screen that never changed.
        for (int i = 0; i < 100 && !close(ShadowDrawingSurfaceView.screen.getPixel(x, y), rgb); i++) {
            Thread.sleep(20);
        }
    }

    /**
     * Red, green and blue must each differ by less than 40; alpha is not compared, so anti-aliased
     * and blended pixels still pass.
     */
    private static boolean close(int pixel, int rgb) {
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 40 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 40;
    }

    @Test
    public void drawsShapesTextAndBitmapsAndSavesThePicture() throws Exception {
        // the engine's colours are 0xBBGGRR
        canvas.drawRect__N(0, 0, 40, 40, -1, 0x0000FF, 0);
        canvas.drawCircle__N(60, 20, 15, -1, 0x00FF00, 0);
        // The bitmaps fill x 80 to 100 and 100 to 120 across the top 20 px, read back at x 90 and
        // 110 with the up and down colours.
        canvas.drawBitmap__N(0, 0, 0, 0, 80, 0, 100, 20, "up.png", false);
        canvas.drawBitmap__N(0, 0, 0, 0, 100, 0, 120, 20, "down.png", false);
        // The arc's gradient spans 140 to 200 by 40 to 100; (160, 60) must read white, while (185,
        // 85) must be black or fully transparent.
        canvas.drawArcLinearGradient__N(140, 40, 200, 100, 90, 180, 140, 200, 40, 100, 0xFFFFFF, 0xC0C0C0, 1);
        canvas.drawText__N("W", null, "sans-serif", 0, 95, 0xFFFFFF, -1, 0, 50);
        // Waits for the down image at (110, 10), which is drawn after the shapes, and then for the
        // worker to go idle before the screen is read.
        redrawUntil(110, 10, DOWN);
        waitForThePass();

        // The saved file is decoded and checked at the same pixels as the screen.
        String path = canvas.saveAsImage__N();
        assertTrue(path, new File(path).getName().startsWith("temp_adwnMx_"));
        for (Bitmap picture : new Bitmap[] {ShadowDrawingSurfaceView.screen, BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(path)))}) {
            assertTrue(close(picture.getPixel(20, 20), Color.RED));
            assertTrue(close(picture.getPixel(60, 20), Color.GREEN));
            assertTrue(close(picture.getPixel(90, 10), UP));
            assertTrue(close(picture.getPixel(110, 10), DOWN));
            assertTrue(close(picture.getPixel(160, 60), Color.WHITE));
            assertTrue(close(picture.getPixel(185, 85), Color.BLACK) || Color.alpha(picture.getPixel(185, 85)) == 0);
            int lit = 0;
            // More than five white pixels on row 80, between x 0 and 49, show that the "W" was
            // drawn.
            for (int x = 0; x < 50; x++) {
                lit += close(picture.getPixel(x, 80), Color.WHITE) ? 1 : 0;
            }
            assertTrue("text", lit > 5);
        }
    }

    @Test
    public void loopsTickUntilHiddenAndDrawsWhileHiddenAreDropped() throws Exception {
        // Turns the timer loop on with 20 and off again after about 300 ms; its ticks record 128
        // with the ref, and more than three events are expected.
        canvas.setProperties__N(true, 20);
        Thread.sleep(300);
        canvas.setProperties__N(false, 0);
        Thread.sleep(50);
        waitForThePass();
        // ticks counts every event so far, so the next recorded event sits at that index.
        int ticks = ShadowSpratAndroidActivity.events.size();
        assertTrue(ShadowSpratAndroidActivity.events.toString(), ticks > 3 && ShadowSpratAndroidActivity.events.contains("128 " + REF));

        // The rectangle drawn between hide and show never reaches the screen: after the redraw,
        // (20, 20) holds 0, fully transparent.
        canvas.hideBeforeAnimation();
        canvas.drawRect__N(0, 0, 40, 40, -1, 0x0000FF, 0);
        canvas.showBeforeAnimation();
        waitForThePass();
        canvas.drawCircle__N(60, 20, 15, -1, 0x00FF00, 0);
        redrawUntil(60, 20, Color.GREEN);
        // After the circle's redraw, the first new event is 11 with the ref.
        assertEquals("11 " + REF, ShadowSpratAndroidActivity.events.get(ticks));
        assertEquals(0, ShadowDrawingSurfaceView.screen.getPixel(20, 20));
    }

    /**
     * A single-pointer event at (x, 50) with down time 0; time sets the event time.
     */
    private void touch(int action, long time, int x) {
        surface.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, 50, 0));
    }

    @Test
    public void swipesMovesAndTouchEndsAreReportedWhileTouchIsOn() {
        canvas.addGesture__N("back", "swipe", "left", 1, 1);
        // This press comes before touch is enabled, and its events are cleared in any case.
        touch(MotionEvent.ACTION_DOWN, 0, 150);
        ShadowSpratAndroidActivity.events.clear();
        canvas.enableTouch__N(true, true);
        // The down at 150 records nothing, and the move to 100 records 127 with its position. The
        // release at 40, 110 px to the left within 20 ms, records swipe 504 instead of a touch
        // end. The separate tap at 40 then records the touch end 90.
        touch(MotionEvent.ACTION_DOWN, 1000, 150);
        touch(MotionEvent.ACTION_MOVE, 1010, 100);
        touch(MotionEvent.ACTION_UP, 1020, 40);
        touch(MotionEvent.ACTION_DOWN, 2000, 40);
        touch(MotionEvent.ACTION_UP, 2010, 40);
        assertEquals(3, ShadowSpratAndroidActivity.events.size());
        assertEquals("127 " + REF + " {\"left\":100,\"top\":50}", ShadowSpratAndroidActivity.events.get(0));
        assertTrue(ShadowSpratAndroidActivity.events.get(1), ShadowSpratAndroidActivity.events.get(1).matches(
                "504 " + REF + " \\{.*\"id\":\"back\",\"gestureType\":\"swipe\",\"direction\":\"left\".*"));
        assertEquals("90 " + REF, ShadowSpratAndroidActivity.events.get(2));
    }
}
