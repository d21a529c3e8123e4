/*
 * Tests SpTimePicker on a page from PageFixture. It covers how the text value is parsed and
 * formatted in 24-hour and 12-hour modes, when a tap opens the time dialog, and how a confirmed or
 * cancelled dialog changes the value and the engine events. The picker helper applies the full set
 * of engine settings and then idles so that the posted settings take effect. The last test builds
 * the stepped dialog directly and checks its minute spinner.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the time picker (SpTimePicker): "HH:MM" text and its dialog. */
public class TimePickerTest extends PageFixture {

    /**
     * Builds a picker with touch and the change event enabled; format24 chooses 24-hour "HH:MM"
     * text or 12-hour text with AM/PM.
     */
    private SpTimePicker picker(boolean format24) {
        SpTimePicker picker = add(new SpTimePicker(app));
        picker.setPosition__N(0, 0, 200, 40, 0, 0);
        picker.setVisible__N(true, true, false);
        picker.setBackground__N(false, 1f, 0f, 0f, 0xFFFFFF, 0, 0, 0, 0, 0);
        picker.setForeground__N("Default", "sans-serif", 0xFF000000, 0xFF000000, 0, 1, 14f, 0f, false, false, false, false, false,
            false, false, 1f, false);
        picker.setProperties__N("Pick a time", "icon.png", 5, format24, true);
        picker.setImages__N(1f, 0, 4, "icon.png", null, null, null, false, -1);
        // The change event later arrives as "14 41", the second argument first.
        picker.enableEvent__N(41, 14);
        picker.enableTouch__N(true, true);
        // The setters post their work, so idling is needed before the picker is touched or
        // measured.
        idle();
        return picker;
    }

    private static String text(SpTimePicker picker) {
        // Reads the first child's label, which right after setTextValue__N can still show the hint
        // instead of the value.
        return ((TextView) picker.getChildAt(0)).getText().toString();
    }

    @Test
    public void tapOpensTheDialogAndItsTimeBecomesTheText() {
        SpTimePicker picker = picker(true);
        // A dot is accepted as the separator; the value reads back zero-padded at once while the
        // label still shows the hint.
        picker.setTextValue__N("9.05");
        assertEquals("09:05", picker.getTextValue__N());
        assertEquals("Pick a time", text(picker));
        // the icon takes its width from the drawn height, at the right edge
        picker.draw(new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888)));
        idle();
        assertEquals(200, picker.getChildAt(1).getRight());
        assertEquals(40, picker.getChildAt(1).getWidth());

        // A down and an up at 10,10 make one tap, which opens the dialog once the looper is idled.
        touch(picker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picker, MotionEvent.ACTION_UP, 10, 10);
        idle();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(17, 45);
        // Confirming sets both the value and the label and fires the change event exactly once.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("17:45", picker.getTextValue__N());
        assertEquals("17:45", text(picker));
        assertEquals(Arrays.asList("14 41"), ShadowSpratAndroidActivity.events);
    }

    @Test
    public void textIsReadAsHoursAndMinutesInTheFormatAsked() {
        SpTimePicker picker = picker(false);
        // Empty hint and 12-hour format, so once idled the label shows the value itself.
        picker.setProperties__N("", "icon.png", 5, false, false);
        picker.setTextValue__N("13:05");
        idle();
        assertEquals("01:05 PM", text(picker));
        // the value read back is the same time, and noon is 12 PM
        picker.setTextValue__N(picker.getTextValue__N());
        assertEquals("01:05 PM", picker.getTextValue__N());
        // Noon is written as 12 PM, not 00 PM.
        picker.setTextValue__N("12:30");
        assertEquals("12:30 PM", picker.getTextValue__N());
        // Out-of-range fields roll over: 25 h 75 min is 26:15, which wraps past midnight to 02:15.
        picker.setTextValue__N("25:75");
        assertEquals("02:15 AM", picker.getTextValue__N());
        // An empty string leaves the previous time unchanged.
        picker.setTextValue__N("");
        assertEquals("02:15 AM", picker.getTextValue__N());
        // Unparsable text resets the time to midnight, shown as 12:00 AM.
        picker.setTextValue__N("x");
        assertEquals("12:00 AM", picker.getTextValue__N());
    }

    @Test
    public void noDialogWithoutTheChangeEventOrTouchAndCancelKeepsTheTime() {
        // A bare picker without enableEvent__N: even with touch on, a tap opens no dialog.
        SpTimePicker picker = add(new SpTimePicker(app));
        picker.setPosition__N(0, 0, 200, 40, 0, 0);
        picker.enableTouch__N(true, true);
        touch(picker, MotionEvent.ACTION_DOWN, 10, 10);
        assertNull(ShadowDialog.getLatestDialog());

        picker = picker(true);
        picker.setTextValue__N("08:30");
        // Touch is disabled while the change event is still on, and a tap still opens nothing.
        picker.enableTouch__N(false, true);
        touch(picker, MotionEvent.ACTION_DOWN, 10, 10);
        assertNull(ShadowDialog.getLatestDialog());

        // pick__N opens the dialog without any touch.
        picker.pick__N();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.updateTime(10, 0);
        // Cancel discards the 10:00 chosen in the dialog, leaving 08:30 and sending no events.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("08:30", picker.getTextValue__N());
        assertTrue(ShadowSpratAndroidActivity.events.isEmpty());
    }

    /**
     * Today's date at hour:minute as Unix seconds; the seconds of the current moment stay in the
     * result, and only the milliseconds are dropped by the division.
     */
    private static int today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return (int) (c.getTimeInMillis() / 1000);
    }

    @Test
    public void aQuarterHourDialogKeepsClampsAndReportsMinutes() {
        final List<String> set = new ArrayList<String>();
        // a spinner-style dialog with 15-minute steps, 10:15..18:00 allowed
        SpTimePicker.SpTimePickerDialog dialog = new SpTimePicker.SpTimePickerDialog(
            new ContextThemeWrapper(app, android.R.style.Theme_Holo_Light), today(18, 0), today(10, 15),
            (view, hour, minute) -> set.add(hour + ":" + minute), 10, 30, true, 15);
        // The dialog must be shown before its TimePicker and spinner views exist to be looked up.
        dialog.show();
        // The TimePicker and its minute spinner are views internal to the platform layout, found
        // by the ids the system resources assign.
        TimePicker time = dialog.findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
        NumberPicker minutes = time.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
        // The spinner's value is an index into its displayed labels; the starting time of 10:30
        // shows "30".
        assertEquals("30", minutes.getDisplayedValues()[minutes.getValue()]);

        time.setMinute(0); // the spinner turned to "00", before the minimum
        // Index 0 would mean 10:00, before the 10:15 minimum, so the dialog moves the spinner to
        // "15".
        assertEquals("15", minutes.getDisplayedValues()[minutes.getValue()]);
        // With 15-minute steps, index 3 is 3 × 15 = 45, which reaches the listener as 10:45.
        time.setMinute(3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList("10:45"), set);
    }
}
