package com.garvavex.sprat;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

/**
 * The scroll view control: the engine places its children on an absolute content layout that may
 * be larger than the view both ways. With paging on, a released touch settles on a whole page,
 * the next one when the swipe was fast enough.
 */
public class SpScrollView extends ScrollView implements AndroidUI.WithGeometry {

    /** Velocities are measured in pixels per this many ms, and a page turns above this value. */
    final int SWIPE_THRESHOLD_VELOCITY = 1000;

    int currentPageNum;
    boolean scrollWithEvent;
    final OverScroller scroller;
    /** Steps a page scroll started by doVerticalScroll or doHorizontalScroll, once a frame. */
    final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postOnAnimation(this);
            }
            else {
                scrollWithEvent = false;
            }
        }
    };

    private final AbsoluteLayout content;
    private final SpScrollPager pager;

    public SpScrollView(SpratAndroidActivity activity) {
        super(activity);
        scroller = new OverScroller(activity);
        content = new AbsoluteLayout(activity);
        super.addView(content, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pager = new SpScrollPager(activity, this, content);
        setOnTouchListener(pager);
    }

    /** The engine's children go on the content layout. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        content.addView(child, index, params);
    }

    /** ScrollView's own addView(View) takes one child only. */
    @Override
    public void addView(View child) {
        content.addView(child);
    }

    /** The content takes the size of its children, so it can be wider than the view. */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
            int heightUsed) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(unspecified, unspecified);
    }

    public void setPagingEnabled__N(boolean vertical, boolean horizontal) {
        pager.setDirs(vertical, horizontal);
    }

    /**
     * Settles on a page of the view's height: the nearest one, or the next or previous one after a
     * swipe faster than SWIPE_THRESHOLD_VELOCITY (velocity below 0 goes down the content).
     * pageOffset pages are added to that; duration 0 takes the scroller's default.
     */
    void doVerticalScroll(float velocity, boolean animated, int pageOffset, int duration) {
        int page = targetPage(getScrollY(), getHeight(), content.getHeight(), velocity, pageOffset);
        if (page >= 0) {
            scrollToPage(getScrollX(), page * getHeight(), animated, duration);
        }
    }

    /** As doVerticalScroll, across pages of the view's width. */
    void doHorizontalScroll(float velocity, boolean animated, int pageOffset, int duration) {
        int page = targetPage(getScrollX(), getWidth(), content.getWidth(), velocity, pageOffset);
        if (page >= 0) {
            scrollToPage(page * getWidth(), getScrollY(), animated, duration);
        }
    }

    /** -1 when the view has no size yet. */
    private int targetPage(int scroll, int pageSize, int contentSize, float velocity, int pageOffset) {
        if (pageSize <= 0) {
            return -1;
        }
        int page = Math.round((float) scroll / pageSize);
        if (velocity < -SWIPE_THRESHOLD_VELOCITY) {
            page = scroll / pageSize + 1;
        }
        else if (velocity > SWIPE_THRESHOLD_VELOCITY) {
            // the page before, also when a drag across has not moved the view (exactly on a page)
            page = (scroll + pageSize - 1) / pageSize - 1;
        }
        int lastPage = Math.max(0, (contentSize - 1) / pageSize);
        currentPageNum = Math.max(0, Math.min(lastPage, page + pageOffset));
        return currentPageNum;
    }

    private void scrollToPage(int x, int y, boolean animated, int duration) {
        if (!animated) {
            scrollTo(x, y);
            return;
        }
        if (duration > 0) {
            scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), duration);
        }
        else {
            scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
        }
        postOnAnimation(scrollerTask);
    }

    @Override
    public void setPosition__N(int x, int y, int width, int height, int pivotX, int pivotY) {
        AndroidUI.setPosition(this, x, y, width, height, pivotX, pivotY);
    }

    @Override
    public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop) {
        AndroidUI.setVisible(this, visible, enabled, showOnTop);
    }

    @Override
    public void setElevation__N(float elevation) {
        AndroidUI.setElevation(this, elevation);
    }
}
