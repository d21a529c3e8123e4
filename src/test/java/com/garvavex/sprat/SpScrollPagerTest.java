/*
 * Tests paging in the scroll view, where a released drag either settles on a page boundary or
 * stays where it stopped. The view is 200 x 200 over content 600 wide and 800 tall, so it has
 * three pages across and four down. The two flags of setPagingEnabled__N switch paging on for the
 * vertical and the horizontal direction separately.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;

public class SpScrollPagerTest extends PageFixture {

    /** A 200 x 200 scroll view over 3 x 4 pages, its children added as the engine adds them. */
    SpScrollView pages() {
        SpScrollView v = add(new SpScrollView(app));
        v.setPosition__N(0, 0, 200, 200, 0, 0);
        for (int i = 0; i < 4; i++) {
            View page = new View(app);
            v.addView(page);
            // Parameters are set after addView, in the order the engine uses; each page is 600 x
            // 200 and sits below the one before.
            page.setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(600, 200, 0, i * 200));
        }
        idle();
        return v;
    }

    @Test
    public void pagingSettlesOnTheNearestOrTheNextPage() {
        SpScrollView v = pages();
        v.setPagingEnabled__N(true, false);
        // 50 pixels up over 600 ms: too slow to turn the page and less than half a page, so it
        // goes back to 0.
        drag(v, 100, 150, 100, 100, 600);
        assertEquals("a slow drag goes back", 0, v.getScrollY());
        // The same 50 pixels over 30 ms counts as a swipe and turns to page 1, at 200.
        drag(v, 100, 150, 100, 100, 30);
        assertEquals("a swipe turns the page", 200, v.getScrollY());
        assertEquals(1, v.currentPageNum);
        drag(v, 100, 50, 100, 100, 30);
        assertEquals(0, v.getScrollY());
    }

    @Test
    public void pagingOnlyInTheDirectionsTurnedOn() {
        SpScrollView v = pages();
        drag(v, 100, 150, 100, 100, 600);
        // With paging off the drag is not rounded to a page.
        assertEquals("no paging: the view stays where the drag left it", 34, v.getScrollY());
        v.setPagingEnabled__N(false, true);
        v.scrollTo(0, 0);
        // 390 is 10 pixels short of the last page across, 400, which is also the furthest the
        // 600-wide content can scroll.
        v.scrollTo(390, 0);
        // A drag with no movement settles on the nearest page, 400.
        drag(v, 100, 100, 100, 100, 30);
        assertEquals("the nearest page, not past the last", 400, v.getScrollX());
        // A swipe left cannot go past the last page, so it stays at 400.
        drag(v, 150, 100, 100, 100, 30);
        assertEquals(400, v.getScrollX());
        // A swipe right goes back one page, from 400 to 200.
        drag(v, 100, 100, 150, 100, 30);
        assertEquals(200, v.getScrollX());
    }
}
