package com.garvavex.sprat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.smartface.haberbesiktas.A;

/**
 * The started app, with the engine's part: controls added to the current page. The events fired to
 * the engine are recorded by ShadowSpratAndroidActivity, which this package's robolectric.properties
 * names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ControlTest {
    A activity;

    @Before
    public void start() {
        ShadowSpratAndroidActivity.events.clear();
        activity = Robolectric.buildActivity(A.class).setup().visible().get();
    }

    <T extends View> T add(T view) {
        activity.currentPage.addView(view);
        return view;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A touch at (x, y) in the view's own coordinates, dispatched as a finger would. */
    static boolean touch(View view, int action, float x, float y) {
        return touch(view, action, x, y, 0);
    }

    /** As touch, at the given milliseconds after now. */
    static boolean touch(View view, int action, float x, float y, long after) {
        long t = SystemClock.uptimeMillis() + after;
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(e);
        e.recycle();
        return handled;
    }

    static String events() {
        return ShadowSpratAndroidActivity.events.toString();
    }
}
