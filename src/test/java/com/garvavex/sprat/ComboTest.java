/*
 * Tests SpCombo, whose text value is the selected option's index as a string. combo() builds a
 * three-option combo showing index 0, with change events recorded as "14 21", then clears the
 * recorded events so each test sees only its own. list() searches a view tree depth-first for the
 * first ListView, which is how the open drop-down is found in the topmost window. Touch,
 * setTextValue__N and data-set updates are each checked for the selection they make and for
 * whether a change is reported.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/** Job 4: the drop-down (SpCombo): its text value is the selected index. */
public class ComboTest extends PageFixture {

    private SpCombo combo() {
        SpCombo combo = add(new SpCombo(app));
        combo.setPosition__N(0, 0, 200, 40, 0, 0);
        combo.setVisible__N(true, true, false);
        combo.setBackground__N(false, 1f, 4f, 1f, 0xFFFFFF, 0, 0xEEEEEE, 0, 2, 2);
        combo.setForeground__N("Default", "sans-serif", 0xFF000000, 0xFF888888, 0, 1, 14f, 0f, false, false, false, false, false,
            false, false, 1f, false);
        // Ref 21 with event 14, so reports read "14 21".
        combo.enableEvent__N(21, 14);
        combo.enableTouch__N(true, true);
        combo.setOptions__N(new String[] {"red", "green", "blue"});
        combo.setTextValue__N("0");
        idle();
        // Cleared so that the setup's own calls count in no test.
        ShadowSpratAndroidActivity.events.clear();
        return combo;
    }

    private static String shown(SpCombo combo) {
        return ((TextView) combo.getSelectedView()).getText().toString();
    }

    private static ListView list(View view) {
        // Returns the view itself if it is a ListView, otherwise the first match among its
        // children, or null if there is none.
        if (view instanceof ListView) {
            return (ListView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pickingAnOptionSetsTheIndexAndFiresChange() {
        SpCombo combo = combo();
        assertEquals("red", shown(combo));
        assertEquals(0xFF000000, ((TextView) combo.getSelectedView()).getCurrentTextColor());

        touch(combo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(combo, MotionEvent.ACTION_UP, 10, 10);
        idle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // The drop-down opens as a new window, and the last one in WindowManagerGlobal's list is
        // taken to be it.
        ListView options = list(windows.get(windows.size() - 1));
        assertEquals("green", ((TextView) options.getChildAt(1)).getText().toString());
        options.performItemClick(options.getChildAt(1), 1, 1);
        idle();
        assertEquals("1", combo.getTextValue__N());
        assertEquals("green", shown(combo));
        assertChangedOnly();
    }

    /** At least one change event: Robolectric's spinner shadow reports a selection once more. */
    private static void assertChangedOnly() {
        // Comparing as a set lets a repeated change report pass, while any other event fails.
        assertEquals(Collections.singleton("14 21"), new HashSet<String>(ShadowSpratAndroidActivity.events));
    }

    @Test
    public void indexAsTextDataSetChangesAndMistakes() {
        SpCombo combo = combo();
        combo.setTextValue__N("2");
        idle();
        assertEquals("2", combo.getTextValue__N());
        assertEquals("blue", shown(combo));
        assertChangedOnly();

        // not a number: logged, the selection stays
        ShadowSpratAndroidActivity.events.clear();
        combo.setTextValue__N("two");
        idle();
        assertEquals("2", combo.getTextValue__N());
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());

        // a new list from the engine's data set: the selection it causes is not reported
        combo.prepareIndexChangesComesFromDataSet__N();
        combo.setOptions__N(new String[] {"one", "two"});
        combo.setSelection__N(0);
        idle();
        combo.clearIndexChangesComesFromDataSet__N();
        assertEquals("one", shown(combo));
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());

        // A null option list leaves no selection, and the text value becomes empty.
        combo.setOptions__N(null);
        assertEquals("", combo.getTextValue__N());
    }

    @Test
    public void touchOffKeepsTheListClosed() {
        SpCombo combo = combo();
        // The window count before touching; an opened list would add one.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        combo.enableTouch__N(false, true);
        touch(combo, MotionEvent.ACTION_DOWN, 10, 10);
        touch(combo, MotionEvent.ACTION_UP, 10, 10);
        idle();
        assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());
    }
}
