/*
 * Checks three bars on a real activity: the navigation bar's background image, the status bar's
 * colour, transparency and height, and the tab bar's switching of tab content. Each setter is
 * followed by idling the main looper, so its effects reach the views before they are read.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
public class SpBarsTest {

    private A activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(A.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theBarsShowTheirImageColourAndTabs() {
        SpNavigationBar navigation = new SpNavigationBar(activity);
        activity.currentPage.addView(navigation);
        navigation.setPosition__N(0, 0, 320, 50, 0, 0);
        // "down.png" fills the background ImageView, the bar's first child; its pixel at (5, 5) is
        // 0xFFF57C00.
        navigation.setImages__N(1, 0, 0, "down.png", null, null, null, false, -1);
        idle();
        ImageView background = (ImageView) navigation.getChildAt(0);
        assertEquals(0xFFF57C00, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(5, 5));

        // The engine's 0x332211 reaches the window with its bytes reversed and full alpha, as
        // 0xFF112233.
        SpStatusBar.setBackGroundColor__N(0x332211);
        idle();
        assertEquals(0xFF112233, activity.getWindow().getStatusBarColor());

        SpTabBar tabs = new SpTabBar(activity);
        activity.currentPage.addView(tabs);
        View news = new View(activity), scores = new View(activity);
        // Each tab gets a view, an index, a title, two images and a colour; the first tab's view
        // is placed under the tab bar straight away.
        tabs.addTabView__N(news, 1, "Haber", "up.png", "down.png", 0xff000000);
        tabs.addTabView__N(scores, 2, "Skor", "up.png", "down.png", 0xff000000);
        assertTrue(tabs.getTabBarHeight__N() > 0);
        assertSame(tabs, parentTabBar(news));
        // Selecting tab 1 detaches the first tab's view and puts the second tab's view under the
        // bar.
        tabs.setCurrentTab(1);
        assertSame(null, news.getParent());
        assertSame(tabs, parentTabBar(scores));
    }

    /**
     * Walks up the parents to the nearest SpTabBar and returns null when none is found.
     */
    private static View parentTabBar(View view) {
        while (view != null && !(view instanceof SpTabBar)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void hiddenBarsHideAndTheStatusBarsTransparencyAndHeightFollowTheRules() {
        SpNavigationBar navigation = new SpNavigationBar(activity);
        activity.currentPage.addView(navigation);
        navigation.setVisible__N(false, true, false);
        idle();
        assertEquals(View.GONE, navigation.getVisibility());

        // transparentStatusBar is 1 after transparency is turned on and 2 after it is turned off,
        // and the translucent-status window flag follows it.
        SpStatusBar.setTransparent__N(true);
        idle();
        assertEquals(1, activity.currentPage.transparentStatusBar);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
        SpStatusBar.setTransparent__N(false);
        idle();
        assertEquals(2, activity.currentPage.transparentStatusBar);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The height is 25 dp measured with the larger of xdpi and densityDpi: at 160 dpi that is
        // 25 px, at 480 dpi 75 px.
        float dpi = Math.max(activity.getResources().getDisplayMetrics().xdpi, activity.getResources().getDisplayMetrics().densityDpi);
        assertEquals(Math.round(25 * dpi / 160), SpStatusBar.getStatusBarHeight__N());
    }
}
