package com.garvavex.sprat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.smartface.haberbesiktas.A;

/**
 * The started app for control tests: A launched and shown, the engine's events recorded. add puts
 * a control on the current page as the engine does; touch and drag play a finger on a view.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PageFixture {

    static final List<String> events = ShadowSpratAndroidActivity.events;
    A app;

    @Before
    public void start() {
        beforeStart();
        events.clear();
        app = Robolectric.buildActivity(A.class).setup().visible().get();
    }

    /** What the device has before the app starts. */
    void beforeStart() {
    }

    <T extends View> T add(T control) {
        app.currentPage.addView(control);
        return control;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A touch at (x, y) in the view's own coordinates, now. */
    static boolean touch(View view, int action, float x, float y) {
        return touch(view, action, x, y, 0);
    }

    /** As touch, at the given milliseconds after now. */
    static boolean touch(View view, int action, float x, float y, long after) {
        long t = SystemClock.uptimeMillis() + after;
        return touch(view, action, x, y, t, t);
    }

    static boolean touch(View v, int action, float x, float y, long down, long at) {
        return v.dispatchTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /** Down at (x0, y0), moves in 5 steps, up at (x1, y1), all within ms; then 1 s passes. */
    static void drag(View v, float x0, float y0, float x1, float y1, int ms) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x0, y0, t, t);
        for (int i = 1; i <= 5; i++) {
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, t, t + ms * i / 6);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1, t, t + ms);
        idle(1000);
    }

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, x, y, t, t);
        touch(v, MotionEvent.ACTION_UP, x, y, t, t + 30);
    }

    /** Two taps 100 ms apart; then 1 s passes. */
    static void doubleTap(View v, float x, float y) {
        tap(v, x, y);
        idle(100);
        tap(v, x, y);
        idle(1000);
    }

    static String events() {
        return events.toString();
    }

    /** The recorded events, cleared. */
    static String takeEvents() {
        String s = events.toString();
        events.clear();
        return s;
    }
}
