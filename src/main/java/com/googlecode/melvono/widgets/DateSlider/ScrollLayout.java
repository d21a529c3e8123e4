package com.googlecode.melvono.widgets.DateSlider;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavex.sprat.SpratAndroidActivity;
import com.googlecode.melvono.widgets.DateSlider.labeler.Labeler;

import java.util.Calendar;

/**
 * One slider of a SliderContainer: the label of the current value between the labels of the
 * previous and next values. Tapping the previous or next label steps the container's time to it.
 */
public class ScrollLayout extends LinearLayout {
    /** Labels and steps this slider's field. */
    final Labeler labeler;
    /** How far one tap steps the field; SliderContainer sets it. */
    int step = 1;
    /** The container this slider reports taps to; SliderContainer sets it. */
    SliderContainer container;

    private Calendar time;
    private final TextView previous;
    private final TextView current;
    private final TextView next;

    /**
     * @param labelerClass a Labeler subclass with a public (String format) constructor.
     * @param format the labeler's format, such as "%td %ta".
     * @param objWidth width of one label; three labels share the slider's width equally.
     * @param objHeight height of the labels.
     */
    public ScrollLayout(SpratAndroidActivity context, Class<?> labelerClass, String format,
                        int objWidth, int objHeight) {
        super(context);
        setOrientation(HORIZONTAL);
        try {
            labeler = (Labeler) labelerClass.getConstructor(String.class).newInstance(format);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No labeler " + labelerClass, e);
        }
        previous = addLabel(context, objWidth, objHeight, -1);
        current = addLabel(context, objWidth, objHeight, 0);
        next = addLabel(context, objWidth, objHeight, 1);
    }

    /**
     * @param direction -1 for the previous value, 0 for the current one, 1 for the next.
     */
    private TextView addLabel(Context context, int width, int height, final int direction) {
        TextView label = new TextView(context);
        label.setLayoutParams(new LinearLayout.LayoutParams(width, height, 1));
        label.setGravity(Gravity.CENTER);
        if (direction != 0) {
            label.setAlpha(0.5f);
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    container.setTime(labeler.add(time, direction * step));
                }
            });
        }
        addView(label);
        return label;
    }

    /**
     * Shows time's label and those of its neighbours one step away.
     */
    public void setTime(Calendar time) {
        this.time = time;
        previous.setText(labeler.getText(labeler.add(time, -step)));
        current.setText(labeler.getText(time));
        next.setText(labeler.getText(labeler.add(time, step)));
    }
}
