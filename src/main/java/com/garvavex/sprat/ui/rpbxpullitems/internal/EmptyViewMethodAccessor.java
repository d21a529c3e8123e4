package com.garvavex.sprat.ui.rpbxpullitems.internal;

import android.view.View;

/**
 * Empty view methods for ListView.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the empty view to a given view.
	 * @param emptyView the empty view to set
	 */
	public void setEmptyView(final View emptyView);

	/**
	 * Sets the internal empty view to a given view.
	 * @param emptyView the empty view to set
	 */
	public void setEmptyViewInternal(final View emptyView);
}
