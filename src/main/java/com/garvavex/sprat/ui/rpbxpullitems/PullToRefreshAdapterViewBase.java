package com.garvavex.sprat.ui.rpbxpullitems;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

/**
 * Pull-to-refresh around an AbsListView: a pull may start when the first (or last) item is shown
 * whole, or when the list shows no item.
 *
 * @param <T> the type of the list
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	/**
	 * Told of every change of the pull distance.
	 */
	public interface PullItemsScrollNotifier {

		/**
		 * @param top how far the list is moved by the pull: the header's shown height while pulling
		 *        from the start, minus the footer's shown height while pulling from the end, 0 when closed
		 */
		public void onScroll(int top);
	}

	private PullItemsScrollNotifier pullItemsScrollNotifier;

	/**
	 * @param context the context
	 */
	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	/**
	 * @param notifier told of every change of the pull distance
	 */
	public void setPullItemsScrollNotifier(PullItemsScrollNotifier notifier) {
		pullItemsScrollNotifier = notifier;
	}

	@Override
	protected void onPullOffsetChanged(int offset) {
		if (pullItemsScrollNotifier != null) {
			pullItemsScrollNotifier.onScroll(offset);
		}
	}

	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		if (list.getChildCount() == 0) {
			return true;
		}
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		T list = getRefreshableView();
		int childCount = list.getChildCount();
		if (childCount == 0) {
			return true;
		}
		View last = list.getChildAt(childCount - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
