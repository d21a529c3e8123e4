/*
 * Checks what setting up A leaves in place: A becomes the SpratAndroidActivity instance, the
 * content view holds the view animator and current page, and the support action bar is installed.
 * It also checks that UI operations are queued on the main looper instead of running during the
 * call.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
// The shadow as in every test that starts A: a sandbox reused after a start without it fails.
public class SpratAndroidActivityTest {

    @Test
    public void startShowsThePagesAndRunsUiOperationsInOrder() {
        A activity = Robolectric.buildActivity(A.class).setup().get();

        assertSame(activity, SpratAndroidActivity.getInstance());
        // The page sits two levels down: content holds the view animator, whose first child is the
        // current page.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.viewAnimator, content.getChildAt(0));
        assertSame(activity.currentPage, ((ViewGroup) activity.viewAnimator).getChildAt(0));
        assertSame(SpActionBar.actionBar, activity.getSupportActionBar());

        final List<Integer> ran = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            // A fresh copy for each iteration, since the anonymous Runnable can only capture an
            // effectively final local.
            final int n = i;
            SpratAndroidActivity.runUiOperation(new Runnable() {
                @Override
                public void run() {
                    ran.add(n);
                }
            });
        }
        assertTrue("posted, not run during the call", ran.isEmpty());
        // Draining the main looper runs the posted operations in the order they were posted: 0, 1,
        // 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(0, 1, 2), ran);
    }
}
