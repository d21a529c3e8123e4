// Stand-in for mobyfactory's ScrollableTabbedContainer: a horizontally scrolling row of tab
// buttons above a content area that shows the current tab's view.
package com.mobyfactory.uiwidgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ScrollableTabbedContainer extends LinearLayout {

    private final LinearLayout buttonRow;
    private final FrameLayout content;
    private final List<Tab> tabs = new ArrayList<>();

    public ScrollableTabbedContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
        HorizontalScrollView scroller = new HorizontalScrollView(context);
        buttonRow = new LinearLayout(context);
        scroller.addView(buttonRow);
        addView(scroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Adds a button with the text and the normal icon (the active icon while the tab is current),
     * its text in textColor. The first tab added becomes the current one.
     *
     * @param ref the tab's native reference, kept as the button's tag
     * @param iconNormal may be null, as may iconActive
     */
    public void addTab(long ref, String text, Bitmap iconNormal, Bitmap iconActive, View view, int textColor) {
        final int index = tabs.size();
        TextView button = new TextView(getContext());
        button.setTag(ref);
        button.setText(text);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(index);
            }
        });
        buttonRow.addView(button);
        tabs.add(new Tab(button, drawable(iconNormal), drawable(iconActive), view));
        if (index == 0) {
            setCurrentTab(0);
        } else {
            tabs.get(index).show(false);
        }
    }

    /** Shows the tab's view in the content area and marks its button active. */
    public void setCurrentTab(int index) {
        content.removeAllViews();
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).show(i == index);
        }
        content.addView(tabs.get(index).view);
    }

    private Drawable drawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(getResources(), bitmap);
    }

    private static final class Tab {
        final TextView button;
        final Drawable iconNormal;
        final Drawable iconActive;
        final View view;

        Tab(TextView button, Drawable iconNormal, Drawable iconActive, View view) {
            this.button = button;
            this.iconNormal = iconNormal;
            this.iconActive = iconActive;
            this.view = view;
        }

        void show(boolean active) {
            button.setSelected(active);
            button.setCompoundDrawablesWithIntrinsicBounds(null, active ? iconActive : iconNormal, null, null);
        }
    }
}
