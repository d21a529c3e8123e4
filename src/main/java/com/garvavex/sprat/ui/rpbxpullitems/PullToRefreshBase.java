package com.garvavex.sprat.ui.rpbxpullitems;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.garvavex.sprat.ui.rpbxpullitems.internal.LoadingLayout;

/**
 * Holds a refreshable view between a header pull layout and a footer pull layout.
 * <p>
 * When the refreshable view is at its start (or end) and the user drags further, the touch is taken
 * over here: the refreshable view is moved with the drag (at half the finger's speed) and the header
 * (or footer) is shown in the space it leaves. Released at or past the height of the header's (or
 * footer's) loading view, the pull layout is held open at that height and the refresh listener is
 * called; {@link #onRefreshComplete()} closes it. Released short of it, it just closes.
 * <p>
 * Each pull layout is a FrameLayout as high as this view: child 0 is a FrameLayout for the owner's pull
 * row (at the bottom of the header, at the top of the footer), child 1 its {@link LoadingLayout}.
 *
 * @param <T> the type of the refreshable view
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * The directions in which pulling is allowed, and the direction of a pull.
	 */
	public enum Mode {
		/** No pulling. */
		DISABLED,
		/** Pulling down from the top (start) of the content. */
		PULL_FROM_START,
		/** Pulling up from the bottom (end) of the content. */
		PULL_FROM_END,
		/** Both directions. */
		BOTH
	}

	/**
	 * Called when a pull is released past the loading view's height.
	 *
	 * @param <V> the type of the refreshable view
	 */
	public interface OnRefreshListener<V extends View> {

		/**
		 * A refresh starts; {@link PullToRefreshBase#getCurrentMode()} tells its direction.
		 * @param refreshView the view being refreshed
		 */
		public void onRefresh(final PullToRefreshBase<V> refreshView);
	}

	/** Finger distance per pixel of pull. */
	private static final float FRICTION = 2.0f;

	/** Duration of the open/close scroll, in ms. */
	private static final int SCROLL_DURATION = 200;

	private final T refreshableView;
	private final FrameLayout headerPullLayout;
	private final FrameLayout footerPullLayout;
	private final LoadingLayout headerLoadingView;
	private final LoadingLayout footerLoadingView;
	private final Scroller scroller;
	private final int touchSlop;

	private Mode mode = Mode.PULL_FROM_START;
	private Mode currentMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;

	/** Pull distance: positive while the header shows, negative while the footer shows. */
	private int offset;
	private boolean beingDragged;
	private boolean refreshing;
	private float initialX;
	private float initialY;

	/** Moves the pull distance along the scroller until it ends. */
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				setOffset(scroller.getCurrY());
				if (!scroller.isFinished()) {
					postOnAnimation(this);
				}
			}
		}
	};

	/**
	 * Creates the refreshable view and the two pull layouts.
	 * @param context the context
	 */
	public PullToRefreshBase(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		scroller = new Scroller(context);

		refreshableView = createRefreshableView(context);
		addView(refreshableView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		headerLoadingView = new LoadingLayout(context);
		footerLoadingView = new LoadingLayout(context);
		headerPullLayout = createPullLayout(context, Gravity.BOTTOM, headerLoadingView);
		footerPullLayout = createPullLayout(context, Gravity.TOP, footerLoadingView);
		addView(headerPullLayout);
		addView(footerPullLayout);
		applyOffset();
	}

	private static FrameLayout createPullLayout(Context context, int gravity, LoadingLayout loadingView) {
		FrameLayout pullLayout = new FrameLayout(context);
		pullLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		pullLayout.addView(new FrameLayout(context), new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		pullLayout.addView(loadingView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
		return pullLayout;
	}

	/**
	 * @param context the context
	 * @return the view to refresh, created once by the constructor
	 */
	protected abstract T createRefreshableView(Context context);

	/**
	 * @return true if the refreshable view shows the very start of its content
	 */
	protected abstract boolean isReadyForPullStart();

	/**
	 * @return true if the refreshable view shows the very end of its content
	 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Called whenever the pull distance changes.
	 * @param offset pull distance, positive from the start, negative from the end, 0 when closed
	 */
	protected void onPullOffsetChanged(int offset) {
	}

	/**
	 * @return the view being refreshed
	 */
	public T getRefreshableView() {
		return refreshableView;
	}

	/**
	 * @return the header pull layout; child 0 is a FrameLayout for the pull-down row
	 */
	public FrameLayout getHeaderPullLayout() {
		return headerPullLayout;
	}

	/**
	 * @return the footer pull layout; child 0 is a FrameLayout for the pull-up row
	 */
	public FrameLayout getFooterPullLayout() {
		return footerPullLayout;
	}

	/**
	 * @return the header's loading view; its height is the pull-down refresh height
	 */
	public LoadingLayout getHeaderLoadingView() {
		return headerLoadingView;
	}

	/**
	 * @return the footer's loading view; its height is the pull-up refresh height
	 */
	public LoadingLayout getFooterLoadingView() {
		return footerLoadingView;
	}

	/**
	 * Sets the directions in which pulling is allowed.
	 * @param mode allowed directions
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		if (!beingDragged && !refreshing) {
			currentMode = (mode == Mode.BOTH) ? Mode.PULL_FROM_START : mode;
		}
	}

	/**
	 * @return the direction of the current or last pull: PULL_FROM_START or PULL_FROM_END; before
	 *         any pull, the mode set (PULL_FROM_START for BOTH)
	 */
	public Mode getCurrentMode() {
		return currentMode;
	}

	/**
	 * @param listener called when a pull starts a refresh
	 */
	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * Ends a refresh: the pull layout scrolls closed.
	 */
	public void onRefreshComplete() {
		if (refreshing) {
			refreshing = false;
			smoothScrollTo(0);
		}
	}

	/**
	 * Ends any refresh and closes the pull layouts at once.
	 */
	public void resetWithoutAnimation() {
		scroller.forceFinished(true);
		removeCallbacks(scrollRunnable);
		refreshing = false;
		setOffset(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialX = ev.getX();
			initialY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				startPullIfReady(ev);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch; keep it if a pull may follow.
			initialX = ev.getX();
			initialY = ev.getY();
			return mode != Mode.DISABLED && !refreshing;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				startPullIfReady(ev);
			}
			if (beingDragged) {
				setOffset(clampOffset(Math.round((ev.getY() - initialY) / FRICTION)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				release(ev.getActionMasked() == MotionEvent.ACTION_UP);
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyOffset();
	}

	/**
	 * Starts a pull when the touch has moved vertically past the touch slop, in an allowed direction,
	 * with the refreshable view at that end.
	 */
	private void startPullIfReady(MotionEvent ev) {
		if (refreshing || offset != 0 || mode == Mode.DISABLED) {
			return;
		}
		float dy = ev.getY() - initialY;
		float dx = ev.getX() - initialX;
		if (Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
			return;
		}
		if (dy > 0 && (mode == Mode.PULL_FROM_START || mode == Mode.BOTH) && isReadyForPullStart()) {
			currentMode = Mode.PULL_FROM_START;
		} else if (dy < 0 && (mode == Mode.PULL_FROM_END || mode == Mode.BOTH) && isReadyForPullEnd()) {
			currentMode = Mode.PULL_FROM_END;
		} else {
			return;
		}
		beingDragged = true;
		initialY = ev.getY();
	}

	/**
	 * Keeps a pull on its own side and within half this view's height (or the refresh height, if more).
	 */
	private int clampOffset(int pulled) {
		int max = Math.max(getHeight() / 2, refreshHeight());
		if (currentMode == Mode.PULL_FROM_START) {
			return Math.max(0, Math.min(pulled, max));
		}
		return Math.min(0, Math.max(pulled, -max));
	}

	/**
	 * Ends a drag: refreshes if an up reached the refresh height, else closes.
	 */
	private void release(boolean up) {
		int height = refreshHeight();
		if (up && offset != 0 && Math.abs(offset) >= height) {
			refreshing = true;
			smoothScrollTo(offset > 0 ? height : -height);
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			}
		} else {
			smoothScrollTo(0);
		}
	}

	/**
	 * @return the height of the loading view on the side of the current pull
	 */
	private int refreshHeight() {
		LoadingLayout loadingView = (currentMode == Mode.PULL_FROM_END) ? footerLoadingView : headerLoadingView;
		ViewGroup.LayoutParams params = loadingView.getLayoutParams();
		return (params.height > 0) ? params.height : loadingView.getHeight();
	}

	private void smoothScrollTo(int target) {
		scroller.forceFinished(true);
		removeCallbacks(scrollRunnable);
		if (target != offset) {
			scroller.startScroll(0, offset, 0, target - offset, SCROLL_DURATION);
			postOnAnimation(scrollRunnable);
		}
	}

	private void setOffset(int value) {
		if (value != offset) {
			offset = value;
			applyOffset();
			onPullOffsetChanged(value);
		}
	}

	/**
	 * Moves the refreshable view by the pull distance and puts the header's bottom (or the footer's
	 * top) at the edge it leaves.
	 */
	private void applyOffset() {
		refreshableView.setTranslationY(offset);
		headerPullLayout.setTranslationY(offset - headerPullLayout.getHeight());
		footerPullLayout.setTranslationY(footerPullLayout.getHeight() + offset);
		headerPullLayout.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		footerPullLayout.setVisibility(offset < 0 ? View.VISIBLE : View.INVISIBLE);
	}
}
