package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

/**
 * Labels and steps the day.
 */
public class DayDateLabeler extends Labeler {
    public DayDateLabeler(String format) {
        super(format, Calendar.DAY_OF_MONTH);
    }
}
