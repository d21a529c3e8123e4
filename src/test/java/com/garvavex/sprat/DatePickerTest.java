/*
 * Tests SpDatePicker, a field showing a text and an icon that opens an AlertDialog holding date
 * pickers. picker() builds one with a format, a minimum and a maximum date, then waits past its
 * delayed layout. dialogPickers() and collect() walk the dialog's view tree in order to find its
 * DatePicker widgets. The tests move those widgets and press the dialog buttons, then check the
 * text value, the shown text and the events recorded as "id ref". The format decides both how the
 * value is written and which columns the dialog shows.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the date picker (SpDatePicker) and its dialog. */
public class DatePickerTest extends PageFixture {

    private SpDatePicker picker(String format, String min, String max) {
        SpDatePicker picker = add(new SpDatePicker(app));
        picker.setPosition__N(0, 0, 200, 40, 0, 0);
        picker.setVisible__N(true, true, false);
        picker.setForeground__N("Default", "sans-serif", 0xFF000000, 0xFF000000, 0, 1, 14f, 0f, false, false, false, false, false,
            false, false, 1f, false);
        // The dialog is limited to the min and max given here.
        picker.setProperties__N("Pick a date", format, min, max, "icon.png", true);
        picker.setImages__N(1f, 0, 4, "icon.png", null, null, null, false, -1);
        picker.enableEvent__N(31, 14);
        picker.enableTouch__N(true, true);
        idle();
        // text and icon are laid out 100 ms after the size is known
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return picker;
    }

    private static String text(SpDatePicker picker) {
        // Child 0 is the label and child 1 the icon.
        return ((TextView) picker.getChildAt(0)).getText().toString();
    }

    /** The dialog's date pickers: the calendar (unless formatted), then the spinner. */
    private static List<DatePicker> dialogPickers(AlertDialog dialog) {
        List<DatePicker> pickers = new ArrayList<DatePicker>();
        collect(dialog.getWindow().getDecorView(), pickers);
        return pickers;
    }

    private static void collect(View view, List<DatePicker> pickers) {
        // Adding a picker before descending keeps tree order, so a picker found earlier in the
        // layout comes first in the list.
        if (view instanceof DatePicker) {
            pickers.add((DatePicker) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), pickers);
        }
    }

    private static String day(DatePicker picker) {
        // getMonth is zero-based, hence the + 1, and no leading zeros are added: 9 March 2021
        // reads "9.3.2021".
        return picker.getDayOfMonth() + "." + (picker.getMonth() + 1) + "." + picker.getYear();
    }

    @Test
    public void tapOpensTheDialogWithinMinAndMaxAndOkSetsTheDate() {
        SpDatePicker picker = picker("DD.MM.YYYY", "01.01.2020", "31.12.2021");
        picker.setTextValue__N("15.06.2020");
        assertEquals("Pick a date", text(picker));
        assertEquals(2, picker.getChildCount());
        // The icon's right edge at 200 puts it at the end of the 200-wide field.
        assertEquals(200, picker.getChildAt(1).getRight());

        touch(picker, MotionEvent.ACTION_DOWN, 10, 10);
        touch(picker, MotionEvent.ACTION_UP, 10, 10);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<DatePicker> pickers = dialogPickers(dialog);
        assertEquals(DatePicker.MODE_SPINNER, pickers.get(1).getMode());
        for (DatePicker shown : pickers) {
            assertEquals("15.6.2020", day(shown));
        }
        DatePicker spinner = pickers.get(1);
        // 2025 is past the maximum, so the spinner clamps to 31.12.2021.
        spinner.updateDate(2025, 0, 1);
        assertEquals("31.12.2021", day(spinner));
        // Month 2 is March, so OK writes "09.03.2021" in DD.MM.YYYY with leading zeros.
        spinner.updateDate(2021, 2, 9);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09.03.2021", picker.getTextValue__N());
        assertEquals("09.03.2021", text(picker));
        // One change event, id 14 with ref 31.
        assertEquals(Arrays.asList("14 31"), ShadowSpratAndroidActivity.events);

        // a date before the minimum: a day picked in the calendar is the one set
        picker.setTextValue__N("15.06.2019");
        // pick__N opens the dialog without a touch.
        dialog = open(picker);
        // Month 7 is August, hence 20.08.2020.
        dialogPickers(dialog).get(0).updateDate(2020, 7, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20.08.2020", picker.getTextValue__N());
    }

    private static AlertDialog open(SpDatePicker picker) {
        picker.pick__N();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void calendarPickCountsAndCancelKeepsTheDate() {
        // Even with an empty format, the shown text below reads day.month.year with leading zeros.
        SpDatePicker picker = picker("", "", "");
        // Display mode 1 leaves a single picker in the dialog.
        picker.setDisplayMode__N(1);
        picker.setTextValue__N("15.06.2020");
        AlertDialog dialog = open(picker);
        List<DatePicker> pickers = dialogPickers(dialog);
        assertEquals(1, pickers.size());
        pickers.get(0).updateDate(2020, 7, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("20.08.2020", text(picker));

        ShadowSpratAndroidActivity.events.clear();
        dialog = open(picker);
        dialogPickers(dialog).get(0).updateDate(2020, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("20.08.2020", picker.getTextValue__N());
        // Cancel keeps the old date and sends event 67 with ref 31 instead of a change.
        assertEquals(Arrays.asList("67 31"), ShadowSpratAndroidActivity.events);
    }

    @Test
    public void formatHidesTheMissingColumnsAndOrdersTheValue() {
        SpDatePicker picker = picker("mm/yyyy", "06/2021", "");
        picker.setProperties__N("", "mm/yyyy", "06/2021", "", "icon.png", false);
        // "3/2022" is padded to "03/2022" in both the shown text and the value.
        picker.setTextValue__N("3/2022");
        idle();
        assertEquals("03/2022", text(picker));
        assertEquals("03/2022", picker.getTextValue__N());

        List<DatePicker> pickers = dialogPickers(open(picker));
        assertEquals(1, pickers.size());
        // This looks up the platform's day column by its resource name; with no day in the format
        // it is GONE.
        View days = pickers.get(0).findViewById(android.content.res.Resources.getSystem().getIdentifier("day", "id", "android"));
        assertEquals(View.GONE, days.getVisibility());
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(pickers.get(0).getMinDate());
        // The minimum "06/2021" becomes June 2021, and Calendar.MONTH is zero-based, hence 5.
        assertEquals(Arrays.asList(2021, 5), Arrays.asList(min.get(Calendar.YEAR), min.get(Calendar.MONTH)));

        // mistakes the code takes: an empty size is ignored, an image that is not there shows none
        picker.setPosition__N(5, 5, 0, 0, 0, 0);
        picker.setImages__N(1f, 0, 4, "missing.png", null, null, null, false, -1);
        idle();
        assertEquals(200, picker.getWidth());
        // Width and left stay 200 and 0, so the zero-size position was ignored, its x of 5
        // included.
        assertEquals(0, picker.getLeft());
    }
}
