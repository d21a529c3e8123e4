package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

/**
 * Labels and steps the year.
 */
public class YearLabeler extends Labeler {
    public YearLabeler(String format) {
        super(format, Calendar.YEAR);
    }
}
