package com.googlecode.melvono.widgets.DateSlider.labeler;

import java.util.Calendar;

/**
 * Labels and steps the minute.
 */
public class MinuteLabeler extends Labeler {
    public MinuteLabeler(String format) {
        super(format, Calendar.MINUTE);
    }
}
