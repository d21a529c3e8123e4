package com.garvavex.sprat.ui;

import android.graphics.drawable.Drawable;

/**
 * One row of a QuickAction or ContextMenuWithMenuIcon popup: an id, a title and an optional icon.
 */
public class ActionItem {
    private final int actionId;
    private final String title;
    private final Drawable icon;

    /** Native reference of the menu item this row stands for; the menu's owner fires it on a tap. */
    public long eventJniRef;

    /**
     * @param icon may be null, and the row then shows only the title.
     */
    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
