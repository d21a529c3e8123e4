package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;
import android.widget.LinearLayout;

import com.googlecode.melvono.widgets.DateSlider.labeler.MinuteLabeler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stacks ScrollLayouts and holds the time they show. The sliders are taken up by
 * onFinishInflate; from then on every time change reaches each of them and the listener.
 */
public class SliderContainer extends LinearLayout {

    /**
     * Told the new time after each change.
     */
    public interface OnTimeChangeListener {
        void onTimeChange(Calendar time);
    }

    private final List<ScrollLayout> sliders = new ArrayList<ScrollLayout>();
    private Calendar time = Calendar.getInstance();
    private Calendar minTime;
    private Calendar maxTime;
    private int minuteInterval = 1;
    private OnTimeChangeListener listener;

    public SliderContainer(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * Takes a copy of time, moved inside the bounds when they are set, and shows it.
     */
    public void setTime(Calendar time) {
        Calendar t = (Calendar) time.clone();
        if (minTime != null && t.before(minTime)) {
            t = (Calendar) minTime.clone();
        }
        if (maxTime != null && t.after(maxTime)) {
            t = (Calendar) maxTime.clone();
        }
        this.time = t;
        for (ScrollLayout slider : sliders) {
            slider.setTime(t);
        }
        if (listener != null) {
            listener.onTimeChange(getTime());
        }
    }

    /**
     * A copy of the current time.
     */
    public Calendar getTime() {
        return (Calendar) time.clone();
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Minutes step by this many at a time.
     */
    public void setMinuteInterval(int minuteInterval) {
        this.minuteInterval = minuteInterval;
        for (ScrollLayout slider : sliders) {
            slider.step = stepOf(slider);
            slider.setTime(time);
        }
    }

    /**
     * The earliest time; a time before it is moved to it.
     */
    public void setMinTime(Calendar minTime) {
        this.minTime = (Calendar) minTime.clone();
        setTime(time);
    }

    /**
     * The latest time; a time after it is moved to it.
     */
    public void setMaxTime(Calendar maxTime) {
        this.maxTime = (Calendar) maxTime.clone();
        setTime(time);
    }

    /**
     * Takes up the ScrollLayout children and shows them the current time. MxDateSlider builds the
     * container in code and calls this after adding them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        sliders.clear();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ScrollLayout) {
                ScrollLayout slider = (ScrollLayout) getChildAt(i);
                slider.container = this;
                slider.step = stepOf(slider);
                slider.setTime(time);
                sliders.add(slider);
            }
        }
    }

    private int stepOf(ScrollLayout slider) {
        return slider.labeler instanceof MinuteLabeler ? minuteInterval : 1;
    }
}
