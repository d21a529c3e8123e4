package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

/**
 * Labels and steps the hour.
 */
public class HourLabeler extends Labeler {
    public HourLabeler(String format) {
        super(format, Calendar.HOUR_OF_DAY);
    }
}
