package com.garvavex.sprat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup listing ActionItems, shown as a drop-down below its anchor. A tap on a row reports the
 * row's position and action id to the listener and dismisses the popup.
 */
public class QuickAction {

    /**
     * Receives taps on the rows.
     */
    public interface OnActionItemClickListener {
        /**
         * @param pos the row's position, in the order the items were added.
         */
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private final Context context;
    private final int orientation;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private final LinearLayout rows;
    protected final PopupWindow window;
    private OnActionItemClickListener listener;

    /**
     * @param orientation 0 lays the rows out side by side with the icon above the title; any other
     *                    value stacks them with the icon left of the title.
     */
    public QuickAction(Context context, int orientation) {
        this.context = context;
        this.orientation = orientation;
        rows = new LinearLayout(context);
        rows.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        window = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setOutsideTouchable(true);
    }

    /**
     * Appends a row for item; its position is the number of items added before it.
     */
    public void addActionItem(final ActionItem item) {
        final int pos = items.size();
        items.add(item);

        TextView row = new TextView(context);
        row.setText(item.getTitle());
        row.setTextColor(Color.BLACK);
        row.setPadding(24, 16, 24, 16);
        row.setCompoundDrawablePadding(12);
        if (orientation == 0) {
            row.setGravity(Gravity.CENTER);
            row.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        } else {
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(pos, item.getActionId());
                window.dismiss();
            }
        });
        rows.addView(row);
    }

    public ActionItem getActionItem(int pos) {
        return items.get(pos);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the popup as a drop-down below anchor.
     */
    public void show(View anchor) {
        window.showAsDropDown(anchor);
    }

    /**
     * Hands a tap to the listener, if one is set.
     */
    protected void onItemClick(int pos, int actionId) {
        if (listener != null) {
            listener.onItemClick(this, pos, actionId);
        }
    }
}
