/*
 * Tests that a menu built from two items reports the tapped item to the engine in each way it can
 * be shown. start adds two items whose third argument, 20 and 21, appears as the second part of
 * each recorded event. The third argument of showMenu__N chooses between a context menu dialog and
 * a popup window, and with the action bar switched off the menu is rebuilt into the action bar's
 * options menu. Taps are simulated on the dialog's adapter rows, the popup's content rows, or the
 * options menu item.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
public class SpMenuTest {

    private A activity;
    private SpMenu menu;
    private View button;

    @Before
    public void start() {
        ShadowSpratAndroidActivity.events.clear();
        activity = Robolectric.buildActivity(A.class).setup().get();
        button = new View(activity);
        activity.currentPage.addView(button);
        menu = new SpMenu(activity);
        // Each row holds a title and an image name; the first item has no image.
        String[][] items = {{"Paylaş", null}, {"Sil", "up.png"}};
        for (int i = 0; i < items.length; i++) {
            SpMenuItem item = new SpMenuItem(activity);
            item.initItem__N(items[i][0], items[i][1], 20 + i);
            menu.addItem__N(item);
        }
    }

    /** A tap on the popup's row pos. */
    private static void tapPopupRow(int pos) {
        // Picks the most recently shown popup, so each call taps the popup that was opened just
        // before it.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) popup.getContentView()).getChildAt(pos).performClick();
    }

    @Test
    public void contextMenusAndPopupsReportTheItemTapped() {
        menu.showMenu__N(button, "Haber", 0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog contextMenu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The context menu lists the item titles in the order they were added.
        assertEquals("Paylaş Sil", contextMenu.getAdapter().getItem(0) + " " + contextMenu.getAdapter().getItem(1));
        // The context menu's event carries only the row index.
        contextMenu.clickOnItem(1);

        // Popup events carry index, title and image, and the image key is left out when the item
        // has none.
        menu.showMenu__N(button, "Haber", 2);
        tapPopupRow(1);
        // A popup still opens without an anchor view.
        menu.showMenu__N(null, "Haber", 2);
        tapPopupRow(0);
        assertTrue(activity.showingMenu);
        assertEquals(Arrays.asList("15 21 {\"rowIndex\":1}",
                "15 21 {\"index\":1,\"title\":\"Sil\",\"image\":\"up.png\"}",
                "15 20 {\"index\":0,\"title\":\"Paylaş\"}"), ShadowSpratAndroidActivity.events);
    }

    @Test
    public void withoutAnActionBarTheOptionsMenuIsRebuiltFromTheItems() {
        // The flag is static and shared by every test, so it is put back in finally even if
        // showing fails.
        SpratAndroidActivity.useActionBar = false;
        try {
            menu.showMenu__N(null, "Haber", 0);
        } finally {
            SpratAndroidActivity.useActionBar = true;
        }
        assertEquals(2, SpActionBar.actionMenu.size());
        // Invoking the second options menu item reports the same event as tapping that item in a
        // popup.
        ReflectionHelpers.callInstanceMethod(SpActionBar.actionMenu.getItem(1), "invoke");
        assertEquals(Arrays.asList("15 21 {\"index\":1,\"title\":\"Sil\",\"image\":\"up.png\"}"),
                ShadowSpratAndroidActivity.events);
    }
}
