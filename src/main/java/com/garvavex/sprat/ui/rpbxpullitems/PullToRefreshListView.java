package com.garvavex.sprat.ui.rpbxpullitems;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.garvavex.sprat.SpRepeatBoxNew;

/**
 * Pull-to-refresh around a ListView, used by {@link SpRepeatBoxNew}.
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	/** The repeat box that owns this view; its gesture detector also gets the list's own touches. */
	private SpRepeatBoxNew repeatBoxParent;

	/**
	 * @param context the context
	 */
	public PullToRefreshListView(Context context) {
		super(context);
	}

	/**
	 * @param parent the repeat box that owns this view
	 */
	public void setRepeatBoxParent(SpRepeatBoxNew parent) {
		repeatBoxParent = parent;
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new InternalListView(context);
	}

	/**
	 * The list. The repeat box's rows feed its gesture detector with their touches; once the list takes
	 * a touch over (to scroll) or gets one outside any row, the list feeds the detector instead, so
	 * vertical swipes and touches below the rows reach it too.
	 */
	private class InternalListView extends ListView {

		/** The last down seen, in list coordinates. */
		private MotionEvent downEvent;
		/** Whether the detector got the down of the current touch in list coordinates. */
		private boolean downFed;

		InternalListView(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				if (downEvent != null) {
					downEvent.recycle();
				}
				downEvent = MotionEvent.obtain(ev);
				downFed = false;
			}
			return super.onInterceptTouchEvent(ev);
		}

		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			feedGestureDetector(ev);
			return super.onTouchEvent(ev);
		}

		/**
		 * Feeds the repeat box's gesture detector under the rows' conditions: touch enabled and a
		 * gesture registered. A touch that began on a row gave the detector its down in row
		 * coordinates, so that down is given again in list coordinates first.
		 */
		private void feedGestureDetector(MotionEvent ev) {
			SpRepeatBoxNew box = repeatBoxParent;
			if (box == null || !box.isTouchEnabled() || box.getGestureCount() == 0) {
				return;
			}
			GestureDetector detector = box.getGestureDetector();
			if (detector == null) {
				return;
			}
			if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
				downFed = true;
			} else if (!downFed && downEvent != null) {
				detector.onTouchEvent(downEvent);
				downFed = true;
			}
			detector.onTouchEvent(ev);
		}
	}
}
