/*
 * Shows a time as text with an icon at its right edge, and opens a time dialog to change it. Text
 * given to setTextValue__N is parsed into the Date field, and getTextValue__N formats that Date
 * back in 12- or 24-hour form. setDate, setTextValue__N and both dialog openers all read or write
 * that one Date. A touch down, or pick__N, opens a TimePickerDialog seeded from the Date, and the
 * chosen time goes to the listener held by the event bridge that enableEvent__N creates. The
 * nested dialog class adds a minute step and an optional earliest and latest time of day, clamping
 * the picker to that range.
 */
package com.garvavex.sprat;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.garvavex.sprat.ui.AutoFontSizeTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SpTimePicker extends AbsoluteLayout implements
        AndroidUI.WithAnimatable, AndroidUI.WithBackground,
        AndroidUI.WithBitmap, AndroidUI.WithEffects, AndroidUI.WithEvents,
        AndroidUI.WithForeground, AndroidUI.WithGeometry,
        AndroidUI.WithGesture, AndroidUI.WithTextString {

    /**
     * Path of the icon now shown; setImages__N skips reloading while it equals the requested path,
     * and onDraw clears it to force a reload.
     */
    private String showingPath;
    /**
     * Alpha of the last icon load, reused when onDraw reloads the icon.
     */
    private float aplha;
    private boolean format24;
    private boolean firstShow = true; //Boolean used to indicate if spTimePicker is showing it's initial placehoder text (user's test shall not be change if user has time set as text value)
    private int minuteInterval;
    private ImageView image;
    private AutoFontSizeTextView text;
    private String iconPath;
    private AndroidUI.EventNativeBridge jniEvents;
    private boolean touchEnable, parentTouchEnable;
    /**
     * The time that getTextValue__N and the dialogs read; setTextValue__N changes only its hours
     * and minutes, while setDate replaces it whole.
     */
    private Date date;
    private SpratAndroidActivity spratActivity;


    public SpTimePicker(SpratAndroidActivity spratActivity) {
        super(spratActivity);
        this.spratActivity = spratActivity;
        this.date = new Date();

        this.text = new AutoFontSizeTextView(spratActivity);
        this.image = new ImageView(spratActivity);
        this.text.setId(spratActivity.getNewViewId());
        this.image.setId(spratActivity.getNewViewId());

        // The text fills the view, and the icon starts at the top-left sized to its content;
        // setImages__N later gives it a width and moves it to the right edge.
        LayoutParams textParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 0, 0);
        LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 0, 0);

        this.text.setLayoutParams(textParams);
        this.image.setLayoutParams(imageParams);

        this.addView(this.text);
        this.addView(this.image);


        // Clearing the state list animator drops the animation the view would otherwise run on
        // state changes; the call exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.setStateListAnimator(null);
        }
    }

    /**
     * Stores the icon, minute step and hour format; firstShow decides both whether the placeholder
     * is shown now and whether later setTextValue__N calls may overwrite the text.
     */
    public void setProperties__N(String placeHolder, String iconPath, int minuete, boolean format, boolean firstShow) {
        this.iconPath = iconPath;
        this.minuteInterval = minuete;
        this.format24 = format;
        this.firstShow = firstShow;

        if (placeHolder != null && firstShow) //In case placehoder text has value AND spTimePicker is showing initial placeholder text (just stringValue is null or 0 lenght), that value can be set as text
        {
            this.text.setText(placeHolder);
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each draw clears showingPath, so setImages__N reloads the icon with the stored alpha and
        // refits its width to the current height; only the normal image and position 0 are used.
        this.showingPath = null;
        this.setImages__N(this.aplha, 0, 0, iconPath, null, null, null, true, -1);
    }

    public void setImages__N(float alpha, int drawMode, int drawPosition, String normal, String active, String pressed, String disabled, boolean force, int repeatBoxContainedRowIndex) {
        if (!eq(this.showingPath, normal)) {
            this.aplha = alpha;
            Bitmap bitmap = this.spratActivity.getBitmap(normal);
            // A path with no bitmap leaves the previous icon and showingPath unchanged, so the
            // next call tries again.
            if (bitmap != null) {
                // The icon keeps the bitmap's aspect at the view's height: a 40x20 bitmap in a
                // 60-pixel-high view gives w = 120, and x = layout width - 120 puts it flush with
                // the right edge.
                int w = (bitmap.getWidth() * this.getHeight()) / bitmap.getHeight();
                BitmapDrawable drawable = AndroidUI.createDrawable(this.spratActivity.getResources(), alpha, 1, drawPosition, bitmap);
                LayoutParams mainLay = (LayoutParams) this.getLayoutParams();
                LayoutParams lay = (LayoutParams) this.image.getLayoutParams();
                lay.width = w;
                lay.x = mainLay.width - w;

                this.image.setLayoutParams(lay);

                this.image.setScaleType(ImageView.ScaleType.FIT_XY);
                this.image.setImageDrawable(drawable);
                this.showingPath = normal;
            }
        }
    }

    public void setForeground__N(String fontName, String fontFamilyName, int color, int pressedColor, int textAlignH, int textAlignV, float fontSize, float fontSizeMin, boolean multiLine, boolean showScrollBar, boolean autoLink, boolean autoAdjustFontSize, boolean bold, boolean italic, boolean underlined, float alpha, boolean strikeThrough) {
        Typeface tf = this.spratActivity.getFont(fontName, fontFamilyName, italic, bold);
        // The typeface follows the given font, bold and italic, but multi-line and strike-through
        // are passed as false whatever the caller sends.
        AndroidUI.setForeground(this.text, tf, color, pressedColor, textAlignH, textAlignV, fontSize, fontSizeMin, false, showScrollBar, autoLink, autoAdjustFontSize, underlined, alpha, false);
    }

    private static boolean eq(String s1, String s2) {
        // Two nulls count as equal; null and a string do not.
        return (s1 == s2) || (s1 != null && s1.equals(s2));
    }

    //With 'setTextValue_N', text to pre-selected values can be set.
    //When variable text box has value for this control, it should be a time, and it's to be initial value for spTimePicker object.
    //NOTE: Text perhaps should be alway written "HH:MM" == 5 chars, with " AM" or " PM" after it in 12-hour mode.
    public void setTextValue__N(String text) {
        // Null or empty text leaves the stored time unchanged.
        if (text == null || text.length() == 0) {
            return;
        }
        // Leading digits become the hour, one separator is skipped, the next digits become the
        // minute: "7:30 PM" gives 7 and 30, then 19 after the PM check, and "9" alone gives 09:00.
        // A part with no digits stays 0, and a digit run too long for an int makes
        // Integer.parseInt throw NumberFormatException.
        int hour = 0, minute = 0, i;
        StringBuffer digits = new StringBuffer();
        for (i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (!Character.isDigit(c)) {
                break;
            }
            digits.append(c);
        }
        if (digits.length() > 0) {
            hour = Integer.parseInt(digits.toString());
        }
        digits.delete(0, digits.length());
        // Exactly one non-digit is skipped, so in "7 : 30" the colon stops the minute scan and the
        // minute stays 0.
        if (i < text.length() && !Character.isDigit(text.charAt(i))) {
            ++i;
        }
        for (; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (!Character.isDigit(c)) {
                break;
            }
            digits.append(c);
        }
        if (digits.length() > 0) {
            minute = Integer.parseInt(digits.toString());
        }
        // A 12-hour text ends in AM or PM: PM adds 12 to the hours 1..11, and 12 AM is midnight.
        if (text.toUpperCase().endsWith("PM") && hour < 12) {
            hour += 12;
        } else if (text.toUpperCase().endsWith("AM") && hour == 12) {
            hour = 0;
        }
        this.date.setHours(hour);
        this.date.setMinutes(minute);

        if (!this.firstShow) //Not while the placeholder is showing, so that it isn't over written
        {
            AndroidUI.setTextValue(this.text, this.getTextValue__N());
        }
    }

    /**
     * Formats the stored time as "HH:MM", the text that setTextValue__N and setDate show.
     */
    public String getTextValue__N() {
        // The Calendar reads the Date in the default time zone, the same one the Date setters use,
        // and each part is padded to two digits.
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        StringBuffer buf = new StringBuffer();
        int h;
        // In 12-hour mode the hour runs 1..12 and AM or PM follows: 13:05 gives "01:05 PM", noon
        // "12:00 PM" and midnight "12:00 AM".
        if (this.format24) {
            h = c.get(Calendar.HOUR_OF_DAY);
        } else {
            h = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
        }
        if (h < 10) {
            buf.append('0');
        }
        buf.append(h);
        buf.append(':');
        if (c.get(Calendar.MINUTE) < 10) {
            buf.append('0');
        }
        buf.append(c.get(Calendar.MINUTE));
        if (!this.format24) {
            buf.append(c.get(Calendar.AM_PM) == Calendar.PM ? " PM" : " AM");
        }
        return buf.toString();
    }

    public void setPosition__N(int left, int top, int width, int height, int right, int bottom) {
        AndroidUI.setPosition(this, left, top, width, height, right, bottom);
    }

    public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop) {
        AndroidUI.setVisible(this, visible, enabled, showOnTop);
    }

    public void setElevation__N(float elevation) {
        AndroidUI.setElevation(this, elevation);
    }

    public void setRippleEffectColor__N(int color) {
        AndroidUI.setRippleEffectColor(color);
    }

    public void setRippleEffectEnabled__N(boolean enabled) {
        AndroidUI.setRippleEffectEnabled(this, enabled);
    }

    public void setRippleEffectMask__N(String mask) {
        AndroidUI.setRippleEffectMask(mask);
    }

    public void setBackground__N(boolean transparent, float alpha, float roundedEdge, float strokeWidth, int normalFillColor, int normalStrokeColor, int activeFillColor, int activeStrokeColor, int horizontalPad, int verticalPad) {
        AndroidUI.setBackground(this, normalFillColor, normalStrokeColor, transparent, alpha, roundedEdge, strokeWidth, horizontalPad, verticalPad);
    }

    public void enableEvent__N(long jniRef, int eventType) {
        this.jniEvents = AndroidUI.createEventHandler(this.spratActivity, this, this.jniEvents, jniRef, eventType);
    }

    public void enableTouch__N(boolean touchEnable, boolean parentTouchEnable) {
        this.parentTouchEnable = parentTouchEnable;
        this.touchEnable = touchEnable;
        this.jniEvents = AndroidUI.enableTouch(this, this.jniEvents, touchEnable && parentTouchEnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both flags stored by enableTouch__N must be on; otherwise false is returned and the
        // event is not consumed here.
        if (this.touchEnable && this.parentTouchEnable) {
            // Only the down event opens the dialog, seeded with the stored time in 24-hour values,
            // and only once an event handler with a time-set listener exists; that listener, not
            // this view, receives the chosen time.
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if (this.jniEvents != null && this.jniEvents.timeSetListener != null) {
                    Calendar c = Calendar.getInstance();
                    c.setTime(this.date);
                    TimePickerDialog picker = new TimePickerDialog(this.spratActivity, jniEvents.timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), this.format24);
                    picker.show();
                }
            }
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setDate(Date date) {
        // The new time is shown at once, even while firstShow is set.
        this.date = date;
        this.text.setText(this.getTextValue__N());
    }

    public void pick__N() {
        // Opens the same plain dialog as a touch but without checking the touch flags; it reads
        // the listener from jniEvents, so enableEvent__N must have created the bridge first.
        Calendar c = Calendar.getInstance();
        c.setTime(this.date);
        TimePickerDialog picker = new TimePickerDialog(this.spratActivity, jniEvents.timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), this.format24);
        picker.show();
    }

    private void setButtonTexts(TimePickerDialog picker) {
        String ok_str = SpratAndroidActivity.getLangString("ok");
        String cancel_str = SpratAndroidActivity.getLangString("cancel");

        if(ok_str==null) {
            try {ok_str = this.spratActivity.getResources().getString(android.R.string.ok); } catch (Exception e) {}
        }

        if(cancel_str==null) {
            try {cancel_str = this.spratActivity.getResources().getString(android.R.string.cancel); } catch (Exception e) {}
        }
    }

    @Override
    public void setHtmlTextValue__N(String text) {
    }

    @Override
    public void animate__N(long uiObject, String property,
                           String endValue, int ease, int duration, long eventJniRef) {
        AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
    }

    @Override
    public void revealAnimate__N(long uiObject, String property, int revealCenterX,
                                 int revealCenterY, int from, int to, long eventJniRef) {
        AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, from, to,
                eventJniRef);
    }

    @Override
    public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {
    }

    @Override
    public void removeGesture__N(String gestureId) {
    }

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public void setPinchEnabled(boolean value) {
    }

    /**
     * TimePickerDialog whose minute spinner steps by a fixed interval and whose choices are
     * clamped between two times of day. The spinner holds indexes, so every place that passes
     * minutes in or out multiplies or divides by minuteInterval.
     */
    public static class SpTimePickerDialog extends TimePickerDialog {

        /**
         * -1 and 25/61 lie outside any real hour or minute, so while no range is given neither
         * clamp in onTimeChanged can fire.
         */
        private int minHour= -1, minMinute= -1,
                maxHour = 25, maxMinute= 61,
                currentHour = 0, currentMinute = 0;
        /** The spinner's step and the picker holding it, once the spinner steps by it. */
        private int minuteInterval = 1;
        private TimePicker timePicker;
        /**
         * Kept here as well as passed to super, since onClick calls it directly for OK.
         */
        private final OnTimeSetListener callBack;


        //NOTE: maxTime/minTime are epoch seconds
        public SpTimePickerDialog(Context context, int maxTime, int minTime, OnTimeSetListener callBack,
                         int hourOfDay, int minute, boolean is24HourView, int minuteInterval) {
            super(context,callBack,hourOfDay,minute,is24HourView);
            this.callBack = callBack;
            this.currentHour = hourOfDay;
            this.currentMinute = minute;

            // The range applies only when both bounds are positive; each epoch second becomes
            // local hours and minutes, so the day is dropped and a maximum of 18:45 on any date
            // clamps at 18:45.
            if(minTime > 0 && maxTime > 0) {
                Date maxTimeDate = new Date(maxTime * 1000L);
                this.maxHour = maxTimeDate.getHours();
                this.maxMinute = maxTimeDate.getMinutes();
                Date minTimeDate = new Date(minTime * 1000L);
                this.minHour = minTimeDate.getHours();
                this.minMinute = minTimeDate.getMinutes();
            }

            try {
                // The dialog's TimePicker is a private field of TimePickerDialog, read by
                // reflection; if it can't be found or read, the exceptions below are ignored,
                // minuteInterval stays 1 and timePicker stays null, so the dialog acts as a plain
                // TimePickerDialog.
                Class<?> superclass =  this.getClass().getSuperclass();
                Field mTimePickerField = superclass.getDeclaredField("mTimePicker");
                mTimePickerField.setAccessible(true);
                TimePicker mTimePicker = (TimePicker) mTimePickerField.get(this);
                mTimePicker.setIs24HourView(is24HourView);
                // Registering this dialog as listener routes every spinner change through the
                // clamping in onTimeChanged.
                mTimePicker.setOnTimeChangedListener(this);
                updateTime(this.currentHour, this.currentMinute);

                try {
                    // The minute spinner's id comes from the platform's internal R class; any
                    // failure here is printed, and if it comes before timePicker is set, OK falls
                    // back to the superclass.
                    Class<?> rClass = Class.forName("com.android.internal.R$id");
                    Field idField = rClass.getField("minute");
                    NumberPicker mMinuteSpinner = (NumberPicker) mTimePicker.findViewById(idField.getInt(null));
                    mMinuteSpinner.setMinValue(0);
                    // Spinner values become indexes, not minutes. With an interval of 15, indexes
                    // 0..3 show "00", "15", "30" and "45", and index 2 stands for "30";
                    // onTimeChanged and onClick turn them back into minutes.
                    mMinuteSpinner.setMaxValue((60 / minuteInterval) - 1);
                    List<String> displayedValues = new ArrayList<String>();
                    for(int i=0; i < 60; i+= minuteInterval) {
                        displayedValues.add(String.format("%02d", i));
                    }
                    mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
                    this.minuteInterval = minuteInterval;
                    this.timePicker = mTimePicker;
                    // Sends the start time again with the minute as an index: 37 minutes at an
                    // interval of 15 becomes index 2, shown as "30", so the minute is rounded down
                    // to the step.
                    updateTime(this.currentHour, this.currentMinute / minuteInterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (NoSuchFieldException e) {
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            }

        }


        public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
        {
            // The spinner passes an index; multiplying gives minutes, so index 3 at an interval of
            // 15 is 45.
            minute *= this.minuteInterval;
            boolean validTime = true;
            // A time before the minimum or after the maximum is replaced by that bound: with a
            // minimum of 08:30, choosing 08:15 snaps back to 08:30. If both checks fail, the
            // maximum wins because it is checked last.
            if(hourOfDay < this.minHour || (hourOfDay == this.minHour && minute < this.minMinute))
            {
                validTime = false;
                this.currentHour = this.minHour;
                this.currentMinute = this.minMinute;
            }
            if(hourOfDay > this.maxHour || (hourOfDay == this.maxHour && minute > this.maxMinute))
            {
                validTime = false;
                this.currentHour = this.maxHour;
                this.currentMinute = this.maxMinute;
            }
            if(validTime)
            {
                this.currentHour = hourOfDay;
                this.currentMinute = minute;
            }
            // The result goes back to the picker as an index, so a bound off the step, such as
            // 08:40 at 15, shows as 08:30 while currentMinute keeps 40.
            updateTime(this.currentHour, this.currentMinute / this.minuteInterval);
        }

        /**
         * OK reports the picker's time with the minute spinner's index turned back into minutes.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Handling OK here without super keeps the superclass from also reporting the raw
            // spinner index as minutes; other buttons, or a dialog without the stepped spinner, go
            // to super.
            if (which == BUTTON_POSITIVE && this.timePicker != null && this.callBack != null) {
                this.callBack.onTimeSet(this.timePicker, this.timePicker.getCurrentHour(), this.timePicker.getCurrentMinute() * this.minuteInterval);
            } else {
                super.onClick(dialog, which);
            }
        }
    }
}
