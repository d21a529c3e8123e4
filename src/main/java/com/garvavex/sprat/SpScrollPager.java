/*
 * Turns a finished touch on an SpScrollView into a paging scroll. Movements feed a
 * VelocityTracker, and on lift the velocity of each enabled direction is handed to the scroll
 * view's paging methods. setDirs chooses which directions page.
 */
package com.garvavex.sprat;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

public class SpScrollPager implements View.OnTouchListener {

	VelocityTracker mVelocityTracker;

	private SpScrollView mScrollView;
	private boolean vertical;
	private boolean horizontal;

	int scrollWidth;

	/**
	 * Resets the scroll view's page number to 0.
	 */
	public SpScrollPager(SpratAndroidActivity spratAndroid,
			SpScrollView aScrollView, ViewGroup aContentView) {
		mScrollView = aScrollView;
		mScrollView.currentPageNum = 0;
		scrollWidth = 0;
	}

	public void setDirs(boolean vertical, boolean horizontal) {
		this.vertical = vertical;
		this.horizontal = horizontal;
	}

	public boolean isVerticalPagingEnabled() {
		return this.vertical;
	}

	public boolean isHorizontalPagingEnabled() {
		return this.horizontal;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no direction enabled, the event is left unhandled for other listeners.
		if (this.vertical == false && this.horizontal == false)
			return false;

		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);

		// Any running fling and its pending follow-up task on the scroll view are stopped on every
		// event.
		mScrollView.scroller.forceFinished(true);
		mScrollView.removeCallbacks(mScrollView.scrollerTask);

		// Velocity units are pixels per SWIPE_THRESHOLD_VELOCITY milliseconds.
		mVelocityTracker.computeCurrentVelocity(mScrollView.SWIPE_THRESHOLD_VELOCITY);

		final float xVelocity = mVelocityTracker.getXVelocity();
		final float yVelocity = mVelocityTracker.getYVelocity();

		boolean handled = false;
		// Only the lift is consumed; earlier events return false.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mScrollView.scrollWithEvent = true;

			if (vertical == true) {
				mScrollView.doVerticalScroll(yVelocity, true, 0, 0);
			}

			if (horizontal == true) {
				mScrollView.doHorizontalScroll(xVelocity, true, 0, 0);
			}
			handled = true;
		}
		return handled;
	}
}
