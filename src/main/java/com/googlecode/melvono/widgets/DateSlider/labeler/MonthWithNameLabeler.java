package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

/**
 * Labels and steps the month.
 */
public class MonthWithNameLabeler extends Labeler {
    public MonthWithNameLabeler(String format) {
        super(format, Calendar.MONTH);
    }
}
