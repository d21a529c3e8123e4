package com.garvavex.sprat.ui.rpbxpullitems.internal;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The part of a pull layout that stays shown while refreshing. Its height is the distance a pull must
 * reach to start a refresh, and the distance the pull layout is held open until the refresh completes.
 * Child 0 is an empty FrameLayout that the owner sizes to its pull row.
 */
public class LoadingLayout extends FrameLayout {

	/**
	 * Creates the layout with its empty child 0.
	 * @param context the context
	 */
	public LoadingLayout(Context context) {
		super(context);
		addView(new FrameLayout(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
