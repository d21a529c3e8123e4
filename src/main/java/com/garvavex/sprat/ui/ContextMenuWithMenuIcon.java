package com.garvavex.sprat.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

/**
 * A QuickAction shown centred over its anchor's window, as a context menu, with its own listener
 * type.
 */
public class ContextMenuWithMenuIcon extends QuickAction {

    /**
     * Receives taps on the rows.
     */
    public interface OnActionItemClickListener {
        /**
         * @param pos the row's position, in the order the items were added.
         */
        void onItemClick(ContextMenuWithMenuIcon source, int pos, int actionId);
    }

    private OnActionItemClickListener listener;

    /**
     * @param orientation as for QuickAction.
     */
    public ContextMenuWithMenuIcon(Context context, int orientation) {
        super(context, orientation);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the popup in the centre of anchor's window.
     */
    @Override
    public void show(View anchor) {
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onItemClick(int pos, int actionId) {
        if (listener != null) {
            listener.onItemClick(this, pos, actionId);
        }
    }
}
