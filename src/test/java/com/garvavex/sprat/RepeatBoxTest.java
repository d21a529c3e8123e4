/*
 * Drives the repeat box through a Robolectric shadow that replaces the engine's row callbacks.
 * Each row is built as one TextView naming its type and position, and the shadow records
 * selection, deletion and scroll notifications in calls. box() points ShadowRows.box at the box
 * before the row count is set, so row construction can reach it, then finds the inner ListView.
 * The tests cover row layout, taps, pulls, deletion and gestures against the recorded events, and
 * the last test covers the older table-based SpRepeatBox.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.smartface.haberbesiktas.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The shadow applies to every test in the class, so each SpRepeatBoxNew built here calls
 * ShadowRows to build its rows.
 */
@Config(shadows = RepeatBoxTest.ShadowRows.class)
public class RepeatBoxTest extends PageFixture {

    /** The engine's side of the list: it builds each row with one label, "row N" (active: "A N"). */
    @Implements(SpRepeatBoxNew.class)
    public static class ShadowRows extends ShadowViewGroup {
        /**
         * Set by box() before any rows exist, because constructRow reads it.
         */
        static SpRepeatBoxNew box;
        /**
         * The position reported as a grouping header; -1 means none.
         */
        static int groupingHeader = -1;
        static final List<String> calls = new ArrayList<String>();
        /**
         * Indexed by row type: 0 active, 1 plain row, 3 grouping header, and 4 and 5 the two pull
         * rows. These are the types box() gives heights.
         */
        static final String[] NAMES = {"A ", "row ", "head ", "group ", "pull ", "more "};

        @Implementation
        protected static void constructRow(long ref, int position, int type, int unusedRow, int[] ids, long[] owners, Object[] views) {
            TextView label = new TextView(SpratAndroidActivity.getInstance());
            label.setText(NAMES[type] + position);
            label.setTag(R.id.SMFID, 1);
            // Each row's label is handed over with 100 + position and 200 + position, so row 2
            // passes 102 and 202.
            box.addViewToRepeatRow__N(type, label, 100 + position, 200 + position);
        }

        @Implementation
        protected static boolean isGroupingHeader(long ref, int position) {
            return position == groupingHeader;
        }

        @Implementation
        protected static void notifySelectedRow(long ref, int position, boolean focus) {
            calls.add("selected " + position);
        }

        @Implementation
        protected static void deleteRow(long ref, int position) {
            calls.add("deleted " + position);
        }

        @Implementation
        protected static void notifyOnScroll(long ref, boolean list, int top, int first, int pullTop) {
            calls.add("scrolled " + first + " " + pullTop);
        }
    }

    SpRepeatBoxNew box;
    ListView list;

    /** 20 rows of 50 px (60 when active) in a 300 x 400 box, pulls on, as the engine builds it. */
    @Override
    void beforeStart() {
        // These statics outlive a test, so they are reset before the app starts.
        ShadowRows.calls.clear();
        ShadowRows.groupingHeader = -1;
    }

    SpRepeatBoxNew box() {
        // The shadow's static must point at this box before setRowCount__N causes rows to be
        // built.
        box = ShadowRows.box = add(new SpRepeatBoxNew(app));
        box.setJniRefs__N(3, 4);
        box.setPosition__N(0, 0, 300, 400, 0, 0);
        // Row heights by type: active 60, plain 50, grouping header 30, and 40 for each pull row.
        box.setItemProperties__N(0, 60, 0x00ff00, 0, 0, 0, null, false);
        box.setItemProperties__N(1, 50, 0x0000ff, 0, 0, 0, null, false);
        box.setItemProperties__N(3, 30, 0xff0000, 0, 0, 0, null, false);
        box.setItemProperties__N(4, 40, 0xff0000, 0, 0, 0, null, false);
        box.setItemProperties__N(5, 40, 0xff0000, 0, 0, 0, null, false);
        box.setRepeatboxProperties__N(0, 1, 0x111111, false, true, false, false, false, true, true, true, 0, 0);
        box.setUseActiveItem__N(true);
        box.setRowCount__N(20);
        box.enableTouch__N(true, true);
        idle();
        // The box's first child holds the list at index 0 and the two pull rows at 1 and 2.
        list = (ListView) ((ViewGroup) box.getChildAt(0)).getChildAt(0);
        return box;
    }

    /**
     * Joins the text of every TextView, depth first; a view that is neither a TextView nor a
     * ViewGroup adds nothing.
     */
    static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += text(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    String rows() {
        String s = "";
        for (int i = 0; i < list.getChildCount(); i++) {
            s += text(list.getChildAt(i)) + "|";
        }
        return s;
    }

    @Test
    public void rowsTheEngineBuildsShowAndAnswerTapPullAndDelete() {
        box();
        // The 400 px box holds eight 50 px rows, numbered 0 to 7.
        assertEquals("row 0|row 1|row 2|row 3|row 4|row 5|row 6|row 7|", rows());
        ViewGroup pulls = (ViewGroup) box.getChildAt(0);
        assertEquals("pull 0", text(pulls.getChildAt(1)));
        assertEquals("more 0", text(pulls.getChildAt(2)));

        // Tapping a row makes it active: its layout becomes "A 2" at 60 px, and the shadow records
        // the selection.
        tap(list.getChildAt(2), 10, 10);
        idle();
        assertEquals("[57 4, 90 4, 15 4, 14 4]", takeEvents());
        assertEquals("A 2", text(list.getChildAt(2)));
        assertEquals(60, list.getChildAt(2).getHeight());
        assertEquals(2, box.getActiveRow__N());
        assertTrue(ShadowRows.calls.contains("selected 2"));
        // Moving the active row to 0 returns row 2 to its plain 50 px layout.
        box.setActiveRow__N(0);
        idle();
        assertEquals("A 0", text(list.getChildAt(0)));
        assertEquals(60, list.getChildAt(0).getHeight());
        assertEquals("the tapped row switched off", 50, list.getChildAt(2).getHeight());

        // Dragging the box 200 px down holds the list open by the 40 px pull row height until
        // closePullItems__N. The reset takes the following second of idle time.
        drag(box, 100, 50, 100, 250, 200);
        assertEquals("[57 4, 90 4, 84 4]", takeEvents());
        assertEquals("held open at the pull row's height", 40f, list.getTranslationY(), 0);
        box.closePullItems__N();
        idle(1000);
        assertEquals(0f, list.getTranslationY(), 0);

        box.setDeleteAnimationType__N(0);
        // With delete animation type 0 the visible row animates first. Only after the animation
        // does the shadow record the deletion and the count drop to 19.
        box.deleteRow__N(3);
        assertTrue("the deleted row fades", list.getChildAt(3).getAnimation() != null);
        idle(1000);
        assertEquals("[150 4 {\"rowIndex\":3}]", takeEvents());
        assertTrue(ShadowRows.calls.contains("deleted 3"));
        assertEquals(19, list.getCount());
    }

    @Test
    public void rowSwipesAndGestures() {
        // Code 88 reports row swipes with a direction: 0 for the 140 px rightward drag and 2 for
        // the 140 px leftward one.
        box().enableEvent__N(4, 88);
        drag(list.getChildAt(1), 10, 10, 150, 12, 300);
        assertTrue(takeEvents().startsWith("[57 4, 88 4 {\"gestureDirection\":0,\"gestureTypePtr\":\"swipeRight\"}, 14 4"));
        drag(list.getChildAt(2), 280, 10, 140, 12, 300);
        assertTrue(takeEvents().startsWith("[57 4, 88 4 {\"gestureDirection\":2,\"gestureTypePtr\":\"swipeLeft\"}, 14 4"));

        box.addGesture__N("s", "swipe", "left", 1, 1);
        box.addGesture__N("t", "tap", "", 1, 2);
        box.addGesture__N("p", "pinch", "", 2, 1);
        // Once gestures are added, a fast 260 px leftward drag also fires the swipe gesture, and a
        // double tap fires the two-tap gesture. After the swipe gesture is removed, ShapesTest's
        // pinch helper on a row still fires the pinch gesture.
        drag(list.getChildAt(3), 280, 10, 20, 10, 60);
        String swiped = takeEvents();
        assertTrue(swiped, swiped.contains("504 4 {\"swipe_left\""));
        doubleTap(list.getChildAt(4), 10, 10);
        assertTrue(takeEvents().contains("60 4 {\"tap\""));
        box.removeGesture__N("s");
        ShapesTest.pinch(list.getChildAt(0));
        assertTrue(takeEvents().contains("515 4 {\"velocity\""));
    }

    @Test
    public void rowsRefuseWhatTheirStateForbids() {
        // Row 1 is made a grouping header before the box is built, so it gets the 30 px header
        // layout.
        ShadowRows.groupingHeader = 1;
        box();
        assertEquals("group 1", text(list.getChildAt(1)));
        assertEquals(30, list.getChildAt(1).getHeight());
        tap(list.getChildAt(1), 10, 10);
        idle();
        assertEquals("a grouping header swallows touches", "[]", takeEvents());
        box.enableTouch__N(false, true);
        tap(list.getChildAt(2), 10, 10);
        idle();
        assertEquals("touch off", "[]", takeEvents());
        assertEquals("row 2", text(list.getChildAt(2)));
        box.enableTouch__N(true, true);
        // A negative index is stored as -1, meaning no active row.
        box.setActiveRow__N(-5);
        idle();
        assertEquals(-1, box.getActiveRow__N());

        // A 200 px upward drag from near the bottom records no extra event at first. After
        // setRepeatboxProperties__N is called with 19 as its twelfth argument, the same drag adds
        // 85.
        drag(box, 100, 350, 100, 150, 200);
        assertEquals("pull-up set before any row is dropped", "[57 4, 90 4]", takeEvents());
        box.setRepeatboxProperties__N(0, 1, 0x111111, false, true, false, false, false, true, true, true, 19, 0);
        idle();
        drag(box, 100, 350, 100, 150, 200);
        assertEquals("[57 4, 90 4, 85 4]", takeEvents());

        box.setDeleteAnimationType__N(1);
        // With animation type 1, the shadow records the deletion before any idle.
        box.deleteRow__N(2);
        assertTrue("out of sight: deleted at once, no animation", ShadowRows.calls.contains("deleted 2"));
        idle();
        assertEquals(19, list.getCount());
        assertEquals("[150 4 {\"rowIndex\":2}]", takeEvents());

        // Circular mode is set with 19 rows, then setThisUnusefulObject__N leaves the list
        // reporting no rows.
        box.setIsCircular__N(true);
        box.setRowCount__N(19);
        idle();
        box.setThisUnusefulObject__N();
        idle();
        assertEquals(0, list.getCount());
    }

    @Test
    public void olderTableListShowsTheActiveLayoutOfTheTappedRow() {
        // The older box takes its ref as a field and is given rows directly: a "News" grouping
        // header, then three rows, each with an inactive and an active child.
        SpRepeatBox old = add(new SpRepeatBox(app));
        old.jniRef = 6;
        old.setPosition__N(0, 0, 300, 200, 0, 0);
        old.setItemProperties(0, 60, 0x00ff00, 0, 1, 0, 0, null);
        old.setItemProperties(1, 40, 0x0000ff, 0, 1, 0, 0, null);
        old.newGroupingHeader(1, 0, "News");
        for (int i = 0; i < 3; i++) {
            old.newRow(1);
            TextView inactive = new TextView(app), active = new TextView(app);
            inactive.setText("row " + i);
            active.setText("A " + i);
            old.addChildItem(inactive, false);
            old.addChildItem(active, true);
        }
        idle();
        ViewGroup table = (ViewGroup) old.getChildAt(0);
        assertEquals("Newsrow 0row 1row 2", text(table));
        // Table child 0 is the header, so child 2 is row 1, and tapping it swaps in its active
        // layout.
        tap(table.getChildAt(2), 10, 10);
        idle();
        assertEquals("Newsrow 0A 1row 2", text(table));
        tap(table.getChildAt(2), 10, 10);
        idle();
        // Tapping the same row again records events but leaves the table unchanged.
        assertEquals("no change the second time", "[15 6, 14 6, 57 6, 15 6, 57 6]", takeEvents());
        old.setActiveRow(0);
        // Index 9 is beyond the three rows, and row 0 stays active; getActiveRow reports it as
        // table child 1.
        old.setActiveRow(9);
        idle();
        assertEquals("NewsA 0row 1row 2", text(table));
        assertEquals("the table child, after the header", 1, old.getActiveRow());
    }
}
