package com.garvavex.sprat;

/**
 * Ids of the touch events that EventNativeBridge fires. The controls fire press, touch, long touch
 * and double tap with these ids too; a "tap" gesture goes out as a literal 60 with the gesture as
 * JSON.
 */
public class EventID {
    public static final int ON_SHOW = 12;
    public static final int ON_HIDE = 13;
    public static final int ON_PRESS = 15;
    public static final int ON_TOUCH = 57;
    public static final int ON_LONG_TOUCH = 59;
    public static final int ON_DOUBLE_TAP = 60;
    public static final int ON_DRAG_INSIDE = 62;
    public static final int ON_DRAG_OUTSIDE = 63;
    public static final int ON_DRAG_ENTER = 64;
    public static final int ON_DRAG_EXIT = 65;
}
