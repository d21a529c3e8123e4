/*
 * Tests the slider drawer, which takes the page's place in the activity's content view by moving
 * it into a DrawerLayout alongside a panel that slides in from either side. start adds the drawer
 * to the current page, sizes it to 250 x 400 and gives it a child; panelBounds then reads where
 * the panel sits inside its 320-wide parent. The tests cover opening and closing on the left and
 * right, calls made before layout, removal, which puts the page back, and the top margin that
 * keeps the panel below the visible bars.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import io.smartface.haberbesiktas.A;
import io.smartface.haberbesiktas.R;

@RunWith(RobolectricTestRunner.class)
public class SpSliderDrawerTest {

    private A activity;
    private SpSliderDrawer drawer;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(A.class).setup().get();
        drawer = new SpSliderDrawer(activity);
        drawer.setNativeObjectRef__N(77);
        // The image name is given with a capital letter, yet the toggle ends up with the lowercase
        // drawable.
        drawer.setDrawerIcon__N("Up.png");
        activity.currentPage.addView(drawer);
        // The width given here becomes the panel's width, 250.
        drawer.setPosition__N(0, 0, 250, 400, 0, 0);
        drawer.addView(new View(activity));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String panelBounds() {
        idle();
        View panel = drawer.mcontainer;
        // The panel's edges are read after the looper has run, so any open or close started just
        // before has finished.
        return panel.getLeft() + ".." + panel.getRight() + " of " + ((View) panel.getParent()).getWidth();
    }

    @Test
    public void theDrawerSlidesInAndOutOnEitherSide() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(drawer, activity.pageSliderDrawer);
        assertFalse(activity.firstSliderDrawer);
        // The DrawerLayout now sits first in the content view and holds both the panel and the
        // activity's view animator.
        assertSame(drawer.mDrawerLayout, content.getChildAt(0));
        assertSame(drawer.mDrawerLayout, drawer.mcontainer.getParent());
        assertSame(drawer.mDrawerLayout, activity.viewAnimator.getParent());
        assertEquals(R.drawable.up, (int) ReflectionHelpers.<Integer>getField(drawer.mDrawerToggle, "drawerImageRes"));
        // Closed on the left, the 250-wide panel sits just off the left edge.
        assertEquals("-250..0 of 320", panelBounds());

        drawer.show__N();
        assertEquals("0..250 of 320", panelBounds());
        drawer.hide__N();
        assertEquals("-250..0 of 320", panelBounds());

        drawer.setDrawerPosition__N(true);
        drawer.show__N();
        assertTrue(drawer.mDrawerLayout.isDrawerOpen(Gravity.RIGHT));
        // On the right it opens to 320 - 250 = 70 .. 320.
        assertEquals("70..320 of 320", panelBounds());
        drawer.hide__N();
        // Closed on the right, it sits just past the right edge, from 320 to 570.
        assertEquals("320..570 of 320", panelBounds());
    }

    @Test
    public void callsBeforeTheLayoutDoNothingAndRemovingTheDrawerRestoresThePage() {
        SpSliderDrawer early = new SpSliderDrawer(activity);
        early.setDrawerPosition__N(true);
        // The early drawer has no layout yet, so these calls change nothing and it stays on the
        // left.
        early.show__N();
        assertTrue(early.left);

        drawer.show__N();
        activity.currentPage.removeView(drawer);
        // Removing the drawer puts the view animator back as the content view's first child.
        assertSame(activity.viewAnimator, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertFalse(drawer.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        assertNull(activity.pageSliderDrawer);
        // The activity no longer holds a page drawer, and the next drawer will be treated as the
        // first again.
        assertTrue(activity.firstSliderDrawer);
    }

    @Test
    public void theDrawerStartsBelowTheVisibleBarsOnceTheSplashHasGone() {
        // The top margin is only applied once the splash is gone and the bars are shown.
        activity.splashShown = true;
        SpStatusBar.setVisible__N(true);
        SpActionBar.setVisible__N(true);
        try {
            drawer.setPosition__N(0, 0, 200, 400, 0, 0);
            DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawer.mcontainer.getLayoutParams();
            // The panel starts right below the status bar and the action bar together.
            assertEquals(activity.getStatusBarHeight__N() + activity.getActionbarHeight__N(), params.topMargin);
            assertEquals(200 + " " + Gravity.LEFT, params.width + " " + params.gravity);
        } finally {
            // Bar visibility is static, so it is reset here for the tests that follow.
            SpStatusBar.setVisible__N(false);
            SpActionBar.setVisible__N(false);
        }
    }
}
