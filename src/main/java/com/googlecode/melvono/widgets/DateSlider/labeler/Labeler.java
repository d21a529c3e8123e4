package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Labels one calendar field for a ScrollLayout and steps that field.
 */
public abstract class Labeler {
    private final String format;
    private final int field;

    /**
     * @param format a String.format pattern of %t conversions, such as "%tm %tb".
     * @param field the Calendar field that add steps.
     */
    protected Labeler(String format, int field) {
        this.format = format;
        this.field = field;
    }

    /**
     * Formats time with the pattern; each conversion in it gets the same calendar, so "%td %ta"
     * gives e.g. "05 Mon".
     */
    public String getText(Calendar time) {
        // One argument per '%'; surplus arguments are ignored by String.format.
        Object[] args = new Object[format.length() - format.replace("%", "").length()];
        Arrays.fill(args, time);
        return String.format(format, args);
    }

    /**
     * A copy of time with this labeler's field moved by amount; time itself is not changed.
     */
    public Calendar add(Calendar time, int amount) {
        Calendar result = (Calendar) time.clone();
        result.add(field, amount);
        return result;
    }
}
