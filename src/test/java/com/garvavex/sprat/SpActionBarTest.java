/*
 * Checks the static action bar bridge against a real activity. Titles, home-as-up, the icon,
 * background colour and alpha, menu items and custom title views, all set through the engine's
 * calls, must reach the platform ActionBar. Clicks on a menu item or on the home icon must reach
 * the engine. The two nested shadows replace the engine-side callbacks and append to the shared
 * selected list, which the first test clears and then reads in click order. The main looper is
 * idled after the menu calls so that their effects are in place before they are read.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import io.smartface.haberbesiktas.A;
import io.smartface.haberbesiktas.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SpActionBarTest.ShadowSpActionBar.class, SpActionBarTest.ShadowSpActionMenuItem.class})
public class SpActionBarTest {

    /** The engine's side of the action bar's natives: records "home ref" and "selected ref". */
    static final List<String> selected = new ArrayList<String>();

    // Static callback for the bar ref given to setActionBarRef__N; records "home ref".
    @Implements(SpActionBar.class)
    public static class ShadowSpActionBar {
        @Implementation
        protected static void fireHomeIconSelectedEvent(long actionBarRef) {
            selected.add("home " + actionBarRef);
        }
    }

    // Per-item callback; records "selected ref" with the item's ref from setMenuItems__N.
    @Implements(SpActionMenuItem.class)
    public static class ShadowSpActionMenuItem {
        @Implementation
        protected void fireOnSelectedEvent(long nativeObjectRef) {
            selected.add("selected " + nativeObjectRef);
        }
    }

    /** The view in the window showing text, as a finger finds it. */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The loop condition stops at once for views that are not ViewGroups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void titlesIconsItemsAndTheHomeIconReachTheBarAndTheEngine() {
        selected.clear();
        A activity = Robolectric.buildActivity(A.class).setup().get();
        SpActionBar.setActionBarRef__N(31);
        SpActionBar.setTitle__N("Haberler");
        SpActionBar.setSubtitle__N("Son dakika");
        SpActionBar.setDisplayHomeAsUpEnabled__N(true);
        // "Icon.png" resolves to R.drawable.icon: neither the case nor the extension carries over
        // into the resource name.
        SpActionBar.setIcon__N("Icon.png");
        // The engine gives 0x332211 with its colour bytes in reverse order; the bar shows
        // 0xFF112233, opaque, with red 0x11.
        SpActionBar.setBackGroundColor__N(0x332211);
        // Items 41 and 42 are refs; the second, "Paylaş", has no icon, and a click on its text
        // records "selected 42".
        SpActionBar.setMenuItems__N(new long[] {41, 42});
        shadowOf(Looper.getMainLooper()).idle();
        SpActionBar.menuItems.get(0).setItemProperties("search", "Ara", true, "ic_action_search.png", 2);
        SpActionBar.menuItems.get(1).setItemProperties("share", "Paylaş", true, null, 2);
        shadowOf(Looper.getMainLooper()).idle();

        ActionBar bar = activity.getActionBar();
        assertEquals("Haberler Son dakika", bar.getTitle() + " " + bar.getSubtitle());
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
        assertEquals(R.drawable.icon, SpActionBar.actionbarIconId);
        assertEquals(0xFF112233, ReflectionHelpers.<ColorDrawable>getStaticField(SpActionBar.class, "colorBackgroundDrawable").getColor());
        assertEquals(2, SpActionBar.getItemCount());

        find(activity.getWindow().getDecorView(), "Paylaş").performClick();
        // android.R.id.home is the home icon's menu id; clicking it records "home 31" after the
        // item click.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(Arrays.asList("selected 42", "home 31"), selected);

        SpActionBar.setVisible__N(false);
        assertFalse(bar.isShowing());
    }

    @Test
    public void unknownImagesAreIgnoredAndColoursAndTitleViewsFollowTheRules() {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        SpActionBar.setIcon__N("up.png");
        // A name with no matching drawable is ignored, so the icon from "up.png" stays.
        SpActionBar.setIcon__N("missing.png");
        assertEquals(R.drawable.up, SpActionBar.actionbarIconId);

        SpActionBar.setBackGroundColor__N(0x332211);
        // Alpha 0.5 gives 0.5 * 255 = 127.5, stored as 0x7F, so the colour becomes 0x7F112233.
        SpActionBar.setAlpha__N(0.5f);
        assertEquals(0x7F112233, ReflectionHelpers.<ColorDrawable>getStaticField(SpActionBar.class, "colorBackgroundDrawable").getColor());

        // The text colour 0x0000FF, read in reversed byte order, shows as opaque red 0xFFFF0000.
        SpActionBar.setTitleView__N(0, null, "Başlık", 12, 0x0000FF, 4, 0, 0, null, null, false, false);
        View titleView = activity.getActionBar().getCustomView();
        assertEquals(0xFFFF0000, ((TextView) find(titleView, "Başlık")).getCurrentTextColor());
        // Type 2 leaves the custom view from type 0 in place.
        SpActionBar.setTitleView__N(2, null, "Yok", 12, 0, 4, 0, 0, null, null, false, false);
        assertEquals(titleView, activity.getActionBar().getCustomView());
    }
}
