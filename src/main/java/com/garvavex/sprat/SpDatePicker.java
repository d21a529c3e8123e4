/*
 * Shows a date as auto-sized text with an icon at its right edge and, on a tap or pick__N, opens a
 * date chooser bounded by optional minimum and maximum dates. setProperties__N must run before
 * setTextValue__N or getTextValue__N, since both read the normalised format: its first Y, M and D
 * letters fix the order of the date parts, and its other characters are copied as separators. The
 * chosen date lives in the date field, and while firstShow is true the placeholder stays on screen
 * and no date text is written. showPicker builds the bounds from the parsed min and max fields,
 * then uses MxDateSlider below API 14 or the nested SpDatePickerDialog otherwise. A selection
 * clears firstShow, reports it through setFirstShow, updates the text and fires event 14 on
 * eventJniRef.
 */
package com.garvavex.sprat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvavex.sprat.ui.AutoFontSizeTextView;
import com.googlecode.melvono.widgets.DateSlider.MxDateSlider;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class SpDatePicker extends AbsoluteLayout implements AndroidUI.WithAnimatable, AndroidUI.WithBackground,
		AndroidUI.WithBitmap, AndroidUI.WithEffects, AndroidUI.WithEvents, AndroidUI.WithForeground,
		AndroidUI.WithGeometry, AndroidUI.WithGesture, AndroidUI.WithTextString {


	/**
	 * The selected date. setTextValue__N changes it in place through the deprecated Date setters,
	 * setDate replaces the reference, and getDate hands out this same object.
	 */
	private Date date;
	/**
	 * Normalised pattern with d, m and y upper-cased. Only the first Y, M and D count, and every
	 * other character is a literal separator.
	 */
	private String format;
	private String maxDate;
	private String minDate;
	private String iconPath;
	/**
	 * Path of the last icon requested by setImages__N, kept even when its bitmap could not be
	 * loaded; onSizeChanged sizes the icon from it.
	 */
	private String showingPath;
	/**
	 * False for an empty format or exactly "DD.MM.YYYY", true otherwise. The test runs on the raw
	 * argument before upper-casing, so "dd.mm.yyyy" counts as formatted. The dialog shows its
	 * calendar only when this is false and hides spinner columns only when it is true.
	 */
	boolean isFormatted;
	private DatePickerDialog picker;
	/**
	 * Bounds parsed by setMinMaxDates. -1 means the part was not given, and months are zero-based
	 * like Calendar.MONTH.
	 */
	private int max_day, min_day, max_month, min_month, max_year, min_year;
	private AndroidUI.EventNativeBridge jniEvents;
	private SpratAndroidActivity spratActivity;
	private AutoFontSizeTextView text;
	private ImageView image;
	private float aplha;
	/**
	 * objectRef identifies this view to the native setFirstShow call and stays 0 until
	 * setNativeObjectRef__N; eventJniRef is the target of events 14 and 67.
	 */
	private long objectRef, eventJniRef;
	private Date currentDate;
	/**
	 * Taps open the picker only when both are true. Both start false, so enableTouch__N must run
	 * before taps have any effect.
	 */
	private boolean touchEnable,parentTouchEnable;
	/**
	 * While true, the placeholder text stays and neither setTextValue__N nor setDate writes the
	 * date.
	 */
	private boolean firstShow = true;
	/**
	 * Passed to SpDatePickerDialog: 0 shows calendar and spinner, 1 only the calendar, 2 only the
	 * spinner.
	 */
	private int displayMode = 0;

	/**
	 * The text and icon views are created here but added to the layout only after the first size
	 * change.
	 */
	public SpDatePicker(SpratAndroidActivity spratAndroidActivity) {
		super(spratAndroidActivity);
		spratActivity = spratAndroidActivity;
		this.objectRef = 0;
		date = new Date();
		text = new AutoFontSizeTextView(spratAndroidActivity);
		image = new ImageView(spratAndroidActivity);

		// setStateListAnimator exists only from API 21, hence the guard; null removes any
		// state-driven animator from this view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			this.setStateListAnimator(null);
		}
	}

	/**
	 * Sets the native object reference
	 * @param objRef
	 */
	public void setNativeObjectRef__N(long objRef){
		objectRef = objRef;
	}

	/**
	 * Set display mode calendar, spinner, both (default is both)
	 * @param mode
	 */
	public void setDisplayMode__N(int mode){
		displayMode = mode;
	}

	/**
	 *
	 * @param placeHolder
	 * @param format "DD.MM.YYYY"
	 * @param minDate
	 * @param maxDate
	 * @param iconPath
	 */
	public void setProperties__N(final String placeHolder, final String format, final String minDate, final String maxDate, final String iconPath,  final boolean firstShow){
		String _format = format;
		// An empty or null format falls back to the day-first default.
		if(format == null || format.length() == 0){
			_format = "DD.MM.YYYY";
			isFormatted = false;
		}
		else if(format.equals("DD.MM.YYYY")){
			isFormatted = false;
		}
		else{
			isFormatted = true;
		}



		// Upper-cases only the three pattern letters, so "yyyy/mm/dd" becomes "YYYY/MM/DD" and any
		// other character is kept as it is.
		StringBuffer buf = new StringBuffer();
		for(int i = 0; i < _format.length(); i++){
			char c = _format.charAt(i);
			switch(c){
			case 'd':
				c = 'D';
			break;
			case 'm':
				c = 'M';
			break;
			case 'y':
				c = 'Y';
			break;
			}
			buf.append(c);
		}
		_format = buf.toString();

		// Reset first, so a bound that is not given, or a part the format lacks, stays at -1
		// instead of keeping a value from an earlier call.
		min_day = max_day = min_month = max_month = min_year = max_year = -1;
		this.format = _format;
		this.minDate = minDate;
		this.maxDate = maxDate;

		// Must follow the assignment of this.format, which setMinMaxDates reads to map parsed
		// numbers to year, month and day.
		setMinMaxDates(this.minDate, true);
		setMinMaxDates(this.maxDate, false);


		this.iconPath = iconPath;
		this.firstShow = firstShow;
		// objectRef here is whatever setNativeObjectRef__N last stored, or 0 if it has not run.
		setFirstShow( objectRef,firstShow);
		// A placeholder is shown only while no date has been picked; otherwise the current text is
		// left alone.
		if(placeHolder != null && firstShow){
			text.setText(placeHolder);
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw,
			final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);


		// Layout work is posted to the UI thread and delayed by 100 ms. The bitmap of showingPath,
		// if any, gives the icon size; otherwise the icon gets 0 by 0.
		spratActivity.runOnUiThread(new  Runnable() {

			public void run() {
				SpDatePicker.this.postDelayed(new  Runnable() {

					public void run() {
						Bitmap b = spratActivity.getBitmap(showingPath);
						int bitmapWidth = 0;
						int bitmapHeight = 0;
						if(b != null){
							bitmapWidth = b.getWidth();
							bitmapHeight = b.getHeight();
						}


						// Fresh ids are taken on every size change, even when the child views are
						// already attached.
						text.setId(spratActivity.getNewViewId());
						image.setId(spratActivity.getNewViewId());

						LayoutParams l = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
						LayoutParams parentLay = ((LayoutParams)SpDatePicker.this.getLayoutParams() );
						// The icon is right-aligned and vertically centred: with w 300, a 40 by 20
						// bitmap and a layout height of 60, it sits at x 260, y 20. The cast
						// requires this view to carry AbsoluteLayout.LayoutParams.
						LayoutParams l1 = new LayoutParams(bitmapWidth, bitmapHeight, w - bitmapWidth, (parentLay.height - bitmapHeight) / 2);

						text.setLayoutParams(l);
						image.setLayoutParams(l1);

						// The parent checks keep each child from being added twice when the size
						// changes again.
						if(text.getParent() == null)
							SpDatePicker.this.addView(text);

						if(image.getParent() == null)
							SpDatePicker.this.addView(image);

					}
				}, 100);
			}
		});

	}

	public void setImages__N(final float alpha, final int drawMode, final int drawPosition, final String normal,
			final String active, final String pressed, final String disabled, final boolean force, final int repeatBoxContainedRowIndex) {

		SpratAndroidActivity.runUiOperation(new Runnable() {

			@Override
			public void run() {
				// Skips all work when the same normal path is set again; eq treats two nulls as
				// equal.
				if(!eq(showingPath,normal)){
					aplha = alpha;
					Bitmap bitmap = spratActivity.getBitmap(normal);
					// The path is recorded even without a bitmap. A later call with the same path
					// then does nothing, and onSizeChanged gives the icon zero size.
					if(bitmap == null){
						showingPath = normal;
						return;
					}
					// Scales the icon to the view's height, keeping its aspect ratio, with integer
					// division: an 80 by 40 bitmap in a view 60 high gives w 120. Before layout,
					// getHeight is 0 and so is w.
					int w = (bitmap.getWidth()* SpDatePicker.this.getHeight())/bitmap.getHeight();
					// the icon is always drawn in draw mode 2, whatever drawMode says
					BitmapDrawable b = AndroidUI.createDrawable(spratActivity.getResources(), alpha, 2, drawPosition, bitmap);
					image.setImageDrawable(b);
					// Layout params exist only once the delayed task in onSizeChanged has run.
					// Without them, the icon is placed later by onSizeChanged at the bitmap's own
					// size.
					if(image.getLayoutParams() != null){

						LayoutParams lay = (LayoutParams) image.getLayoutParams();
						lay.width = w;
						lay.height = SpDatePicker.this.getHeight();
						lay.x = SpDatePicker.this.getWidth() - w;
						lay.y = 0;

						image.setLayoutParams(lay);

					}
					image.setScaleType(ImageView.ScaleType.FIT_XY);
					showingPath = normal;
				}
			}
		});


	}

	public void setForeground__N(final String fontName,
			final String fontFamilyName, final int color,
			final int pressedColor, final int textAlignH, final int textAlignV,
			final float fontSize, final float fontSizeMin,
			final boolean multiLine, final boolean showScrollBar,
			final boolean autoLink, final boolean autoAdjustFontSize,
			final boolean bold, final boolean italic, final boolean underlined,
			float alpha,boolean strikeThrough) {
		// The typeface comes from the activity's font lookup. The text is always single-line with
		// no strike-through, whatever multiLine and strikeThrough say.
		Typeface tf = spratActivity.getFont(fontName, fontFamilyName, italic, bold);
		AndroidUI.setForeground(text, tf, color, pressedColor, textAlignH,
				textAlignV, fontSize, fontSizeMin,false, showScrollBar,
				autoLink, autoAdjustFontSize, underlined, alpha,false);
	}

	/**
	 * Null-safe string equality: two nulls are equal, and a null never equals a non-null.
	 */
	private static boolean eq(String s1, String s2) {
        return (s1 == s2) || ((s1 != null) && (s1.equals(s2)));
    }


	/**
	 * Splits sampleDate into at most three runs of digits, any non-digit ending a run, and fills
	 * missing runs with "today", meaning the current value of that part. Runs are then given to Y,
	 * M and D in the order those letters first appear in format. With "DD.MM.YYYY", "05.03.2024"
	 * sets day 5, month 2 and year 2024, while "2024" alone makes the day 2024 and takes month and
	 * year from today. A null or blank string leaves the bound untouched.
	 */
	private void setMinMaxDates(String sampleDate, boolean isMin){
		if(sampleDate == null || sampleDate.trim().length() == 0)
			return;
		String[] arr = new String[3];
		StringBuffer buf = new StringBuffer();
		int index = 0;
		for(int i = 0; i < sampleDate.length(); i++){
			char c = sampleDate.charAt(i);
			if(Character.isDigit(c)){
				buf.append(c);
			}
			else{
				if(buf.length() > 0 && index < arr.length){
					arr[index] = buf.toString();
					buf.delete(0, buf.length());
					index++;
				}
			}
			// Stores the run that ends at the last character, where no separator follows to close
			// it; a fourth or later run is dropped.
			if(buf.length() > 0 && i == sampleDate.length() - 1 && index < arr.length){
				arr[index] = buf.toString();
				buf.delete(0, buf.length());
				index++;
			}
		}
		for(int i = 0; i < arr.length; i++){
			if(arr[i] == null)
				arr[i] = "today";
		}

		boolean year_append = false, month_append = false, day_append = false;
		index = 0;
		for(int i = 0; i < format.length(); i++){
			char c = format.charAt(i);
			if(c == 'Y' && !year_append){
				year_append = true;
				if(index < arr.length){
					int year = -1;
					// A digit run too large for int makes parseInt throw NumberFormatException,
					// which reaches the caller.
					if(arr[index].equals("today"))
						year = Calendar.getInstance().get(Calendar.YEAR);
					else
						year = Integer.parseInt(arr[index]);
					if(isMin)
						min_year = year;
					else
						max_year = year;
					index++;
				}
			}
			else if(c == 'M' && !month_append){
				month_append = true;
				if(index < arr.length){
					int month = -1;
					// Text months are 1-based and stored zero-based, so "03" becomes 2. "today"
					// needs no shift because Calendar.MONTH is already zero-based.
					if(arr[index].equals("today"))
						month = Calendar.getInstance().get(Calendar.MONTH);
					else
						month = Integer.parseInt(arr[index]) - 1;
					if(isMin)
						min_month = month;
					else
						max_month = month;
					index++;
				}

			}
			else if(c == 'D' && !day_append){
				day_append = true;
				if(index < arr.length){
					int day = -1;
					if(arr[index].equals("today"))
						day = Calendar.getInstance().get(Calendar.DATE);
					else
						day = Integer.parseInt(arr[index]);
					if(isMin)
						min_day = day;
					else
						max_day = day;
					index++;
				}

			}
		}

	}

	/**
	 * Parses text the same way as setMinMaxDates, writes each part into date, and rebuilds a
	 * padded display string in the format's order. With format "DD.MM.YYYY", "5/3/2024" sets 5
	 * March 2024 and shows "05.03.2024". text must not be null, and format must already be set by
	 * setProperties__N. The parameter shadows the text field, hence this.text below.
	 */
	public void setTextValue__N(String text) {

		String[] arr = new String[3];
		StringBuffer buf = new StringBuffer();
		int index = 0;
		for(int i = 0; i < text.length(); i++){
			char c = text.charAt(i);
			if(Character.isDigit(c)){
				buf.append(c);
			}
			else{
				if(buf.length() > 0 && index < arr.length){
					arr[index] = buf.toString();
					buf.delete(0, buf.length());
					index++;
				}

			}
			if(buf.length() > 0 && i == text.length() - 1 && index < arr.length){
				arr[index] = buf.toString();
				buf.delete(0, buf.length());
				index++;
			}
		}
		for(int i = 0; i < arr.length; i++){
			if(arr[i] == null)
				arr[i] = "today";
		}

		boolean year_append = false, month_append = false, day_append = false;
		buf.delete(0, buf.length());
		index = 0;
		int dayValue = -1;
		// Parking the day at 1 keeps month and year changes from rolling over: on 31 January,
		// setting February without this would give a date in March. The real day is applied after
		// the loop.
		if(format.indexOf('D') >= 0)
			date.setDate(1);
		for(int i = 0; i < format.length(); i++){
			char c = format.charAt(i);
			if(c == 'Y' && !year_append){
				year_append = true;
				if(index < arr.length){
					int year = -1;
					if(arr[index].equals("today"))
						year = Calendar.getInstance().get(Calendar.YEAR);
					else
						year = Integer.parseInt(arr[index]);
					try{
						date.setYear(year - 1900);
					}
					catch(Exception e){
						date.setYear(Calendar.getInstance().get(Calendar.YEAR) - 1900);
					}
					// Year is padded to four digits, and month and day to two, however many
					// letters the format repeats.
					buf.append( zeroFilledString(year, 4) );
					index++;
				}
			}
			if(c == 'M' && !month_append){
				month_append = true;
				if(index < arr.length){
					int month = -1;
					if(arr[index].equals("today"))
						month = Calendar.getInstance().get(Calendar.MONTH);
					else
						month = Integer.parseInt(arr[index]) - 1;
					try{
						date.setMonth(month);
					}
					catch(Exception e){
						date.setMonth(Calendar.getInstance().get(Calendar.MONTH));
					}
					buf.append( zeroFilledString(month+1, 2) );
					index++;
				}

			}
			if(c == 'D' && !day_append){
				day_append = true;
				if(index < arr.length){
					int day = -1;
					if(arr[index].equals("today"))
						day = Calendar.getInstance().get(Calendar.DATE);
					else
						day = Integer.parseInt(arr[index]);
					dayValue = day;
					buf.append( zeroFilledString(day, 2) );
					index++;
				}
			}
			// Pattern letters add nothing here, including repeats such as the second D of DD;
			// every other format character is copied as a separator.
			if(c == 'Y' || c == 'M' || c == 'D')
				continue;
			buf.append(c);
		}
		// dayValue stays -1 only when the format has no D, and then the day of date is left as it
		// was.
		if(dayValue != -1){
			try{
				date.setDate(dayValue);
			}
			catch(Exception e){
				date.setDate(Calendar.getInstance().get(Calendar.DATE));
			}
		}
		// Until a date is picked the placeholder stays, although date has already changed.
		if(!firstShow)
			AndroidUI.setTextValue(this.text, buf.toString());
	}

    /**
     * Left-pads number with zeros to column characters and never truncates: (7, 2) gives "07", and
     * (12345, 4) gives "12345".
     */
    private String zeroFilledString(int number, int column) {
		StringBuffer buf = new StringBuffer();
		buf.append(number);
		while(buf.length() < column)
			buf.insert(0, '0');
		return buf.toString();
	}

	/**
	 * Renders date in the format's order with the same padding rules as setTextValue__N: 5 March
	 * 2024 with "DD.MM.YYYY" gives "05.03.2024". Parts whose letter is missing from format are
	 * left out.
	 */
	public String getTextValue__N() {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		StringBuffer buf = new StringBuffer();
		boolean year_append = false, month_append = false, day_append = false;
		for(int i = 0; i < format.length(); i++){

			char ch = format.charAt(i);
			if(ch == 'Y' && !year_append){
				year_append = true;
				buf.append(zeroFilledString(c.get(Calendar.YEAR), 4));
			}
			else if(ch == 'D' && !day_append){
				day_append = true;
				buf.append(zeroFilledString(c.get(Calendar.DAY_OF_MONTH), 2));
			}
			else if(ch == 'M' && !month_append){
				month_append = true;
				// Calendar.MONTH is zero-based, hence + 1.
				buf.append(zeroFilledString(c.get(Calendar.MONTH) + 1, 2));
			}
			if(ch == 'Y' || ch == 'D' || ch == 'M')
				continue;
			buf.append(ch);
		}
		return buf.toString();
	}

	public void setPosition__N(int left, int top, int width, int height,
			int pivotX, int pivotY) {
		// A call with both width and height 0 leaves the current geometry in place.
		if(width != 0 || height != 0)
			AndroidUI.setPosition(this, left, top, width, height, pivotX, pivotY);
	}

	public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop) {
		// enabled also becomes touchEnable, so a disabled view does not open the picker.
		touchEnable = enabled;
		AndroidUI.setVisible(this, visible, enabled, showOnTop);
	}

	public void setElevation__N(float elevation) {
		AndroidUI.setElevation(this, elevation);
	}

	@Override
	public void setRippleEffectColor__N(int color) {
		AndroidUI.setRippleEffectColor(color);

	}

	@Override
	public void setRippleEffectEnabled__N(boolean enabled) {
		AndroidUI.setRippleEffectEnabled(this, enabled);

	}

	@Override
	public void setRippleEffectMask__N(String path) {
		AndroidUI.setRippleEffectMask(path);
	}

	public void setBackground__N(boolean isTransparent, float alpha,
			float radius, float strokeWidth, int fillColor, int strokeColor,
			int contextFillColor, int contextStrokeColor, int horizontalPadding, int verticalPadding) {
		AndroidUI.setBackground(this, fillColor, strokeColor, isTransparent, alpha, radius, strokeWidth, horizontalPadding, verticalPadding);
	}

	/**
	 * Other event types go to the AndroidUI handler, which receives the current jniEvents; its
	 * result replaces it.
	 */
	public void enableEvent__N(long jniRef, int eventType) {
		// event type 14 is the date change event, fired from the picker itself
		if(eventType == 14)
			eventJniRef = jniRef;
		else
			jniEvents = AndroidUI.createEventHandler(spratActivity, this, jniEvents, jniRef, eventType);
	}

	public void enableTouch__N(boolean value,boolean parentTouchEnable) {
		this.parentTouchEnable = parentTouchEnable;
		touchEnable = value;
		// Touch reaches the shared handler only when both this view and its parent allow it.
		jniEvents = AndroidUI.enableTouch(this, jniEvents, (value ? (parentTouchEnable) : false));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The picker opens when the finger lifts, and other actions still go to super. When touch
		// is off, the event is not consumed.
		if( (touchEnable && parentTouchEnable)){

			if(event.getAction() == MotionEvent.ACTION_UP){
				showPicker(date);
			}

			return super.onTouchEvent(event);
		}

		return false;
	}

	/**
	 * Reports the firstShow flag to the native object referenced by objectRef.
	 */
	public static native void setFirstShow(long objectRef,boolean firstShow);

	/**
	 * Builds optional bounds from the parsed min and max parts, then opens the chooser for the
	 * running API level, starting at date.
	 */
	private void showPicker(final Date date){

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.get(Calendar.YEAR);

		final Calendar maximumDateForDatePicker;
		// Each given part overrides today's value, and the others keep today's. With format
		// "MM.YYYY" and maximum "06.2025" on the 10th of a month, the bound is 10 June 2025.
		// Calendar is lenient by default, so an out-of-range day such as 31 June rolls over to 1
		// July.
		if (max_day != -1 || max_month != -1 || max_year != -1){
			boolean fail = false;
			Calendar i = Calendar.getInstance();

			if (max_year != -1)
				try{
				i.set(Calendar.YEAR, max_year);
			}
			catch(Exception e){
				fail = true;
			}

			if (max_month != -1)
				try{
				i.set(Calendar.MONTH, max_month);
			}
			catch(Exception e){
				fail = true;
			}

			if (max_day != -1)
				try{
				i.set(Calendar.DAY_OF_MONTH, max_day);
			}
			catch(Exception e){
				fail = true;
			}

			if (!fail){
				maximumDateForDatePicker = i;
				// The maximum runs to the last millisecond of its day, and the minimum below
				// starts at midnight, so both bound days stay selectable.
				maximumDateForDatePicker.set(Calendar.HOUR_OF_DAY, 23);
				maximumDateForDatePicker.set(Calendar.MINUTE, 59);
				maximumDateForDatePicker.set(Calendar.SECOND, 59);
				maximumDateForDatePicker.set(Calendar.MILLISECOND, 999);

			}
			else
				maximumDateForDatePicker = null;
		}
		else
			maximumDateForDatePicker = null;

		final Calendar minimumDateForDatePicker;
		if (min_day != -1 || min_month != -1 || min_year != -1){
			boolean fail = false;
			Calendar i = Calendar.getInstance();

			if (min_year != -1)
				try{
				i.set(Calendar.YEAR, min_year);
			}
			catch(Exception e){
				fail = true;
			}

			if (min_month != -1)
				try{
				i.set(Calendar.MONTH, min_month);
			}
			catch(Exception e){
				fail = true;
			}

			if (min_day != -1)
				try{
				i.set(Calendar.DAY_OF_MONTH, min_day);
			}
			catch(Exception e){
				fail = true;
			}

			if (!fail){
				minimumDateForDatePicker = i;
				minimumDateForDatePicker.set(Calendar.HOUR_OF_DAY, 0);
				minimumDateForDatePicker.set(Calendar.MINUTE, 0);
				minimumDateForDatePicker.set(Calendar.SECOND, 0);
				minimumDateForDatePicker.set(Calendar.MILLISECOND, 0);

			}
			else
				minimumDateForDatePicker = null;
		}
		else
			minimumDateForDatePicker = null;



		// Below API 14 MxDateSlider is used, and its callback clamps the choice into the bounds
		// itself. The dialog instead relies on the min and max of its DatePickers.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			MxDateSlider dateslider = new MxDateSlider(spratActivity, format, new MxDateSlider.OnDateSetListener() {

				public void onDateSet(MxDateSlider view, Calendar selectedDate) {

					if(maximumDateForDatePicker != null){
						if (selectedDate.after(maximumDateForDatePicker)){
							selectedDate =  maximumDateForDatePicker;
						}

					}

					if(minimumDateForDatePicker != null){
						if(selectedDate.before(minimumDateForDatePicker)){
							selectedDate = minimumDateForDatePicker;
						}
					}

					// firstShow must be false before setDate, or the new date would not reach the
					// text.
					firstShow = false;
					setFirstShow( objectRef,firstShow);
					setDate(selectedDate.getTime());
					spratActivity.fireEvent(14, eventJniRef);
				}
			}, c, minimumDateForDatePicker, maximumDateForDatePicker, 1);

			dateslider.show();
		}
		else{
			// The dialog gets this view so its OK handler can apply the date last seen by its
			// change listeners before OnSelect applies the spinner's date.
			SpDatePickerDialog dialog = new SpDatePickerDialog(this,spratActivity, c, minimumDateForDatePicker, maximumDateForDatePicker, format, isFormatted,displayMode, new SpDatePickerDialog.DateOnSelect() {

				public void OnSelect(Calendar selectedDate) {
					firstShow = false;
					setFirstShow( objectRef,firstShow);
					setDate(selectedDate.getTime());
					spratActivity.fireEvent(14, eventJniRef);
				}

				public void OnCancel() {
					try{
						// event type 67: the picker was cancelled
						spratActivity.fireEvent(67, eventJniRef);
					}
					catch(Exception e)
					{}
				}
			});
			dialog.show();
		}

	}

	/**
	 * Stores the given Date itself, not a copy.
	 */
	public void setDate(Date date) {
		this.date = date;


		if(!firstShow)
			text.setText(getTextValue__N());
	}


	/**
	 * AlertDialog holding a calendar DatePicker, built only when isFormatted is false, and a
	 * spinner DatePicker, with mode choosing which are shown. Each picker's change listener copies
	 * the date to the other picker and records it in currentDate. OK reads the spinner to build
	 * the result passed to DateOnSelect.
	 */
	public static class SpDatePickerDialog extends AlertDialog {

		// Variables
		private SpDatePicker datePickerObj = null;
		private SpratAndroidActivity spratActivity;

		// Views
		private LinearLayout content;

		private DatePicker spinner;
		private DatePicker calendar;

		private Date currentDate;

		// Data
		private Calendar mInitialTime;
		private Calendar maxDate;
		private Calendar minDate;
		DateOnSelect callback;

		public SpDatePickerDialog(final SpDatePicker datePicker,SpratAndroidActivity sprat, Calendar initialTime, Calendar _minDate, Calendar _maxDate, String format, boolean isFormatted, int mode, DateOnSelect callback) {

			super(sprat);
			datePickerObj = datePicker;
			this.callback = callback;

			// Bounds and initial time are copied into new Calendars, so later changes here leave
			// the caller's objects alone.
			maxDate = _maxDate;
			if(_maxDate != null){
				maxDate = Calendar.getInstance(_maxDate.getTimeZone());
				maxDate.setTimeInMillis(_maxDate.getTimeInMillis());
			}
			minDate = _minDate;
			if(_minDate != null){
				minDate = Calendar.getInstance(_minDate.getTimeZone());
				minDate.setTimeInMillis(_minDate.getTimeInMillis());
			}

			spratActivity = sprat;
			mInitialTime = Calendar.getInstance(initialTime.getTimeZone());
			mInitialTime.setTimeInMillis(initialTime.getTimeInMillis());

			// c aliases mInitialTime. The 24-month moves below add and remove the same amount, so
			// c is back at the initial date when the spinner is initialised from it.
			final Calendar c = mInitialTime;

			content = new LinearLayout(sprat);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER);
			content.setPadding(10, 10, 10, 10);

			// currentDate starts as the owner's current date object and is replaced by each change
			// listener.
			if(datePickerObj != null)
				currentDate = datePickerObj.getDate();
			setView(content);

			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			if(!isFormatted){
				calendar = new DatePicker(sprat);
				calendar.setFocusable(true);
				calendar.setSpinnersShown(false);

				// The calendar is initialised at the initial date when it lies strictly between the
				// bounds. Otherwise it is initialised at the bound the initial date lies beyond.
				if(!((minDate != null && minDate.getTimeInMillis() >= mInitialTime.getTimeInMillis())
						|| (maxDate != null && maxDate.getTimeInMillis() <= mInitialTime.getTimeInMillis()))){
					calendar.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
							c.get(Calendar.DAY_OF_MONTH), calendarOnDateChangedListener );
				}
				else{
					// When the initial date is at or before minDate, the calendar opens on
					// minDate; otherwise it opens on maxDate.
					Calendar b = (minDate != null && minDate.getTimeInMillis() >= mInitialTime.getTimeInMillis()) ? minDate : maxDate;
					calendar.init(b.get(Calendar.YEAR), b.get(Calendar.MONTH),
							b.get(Calendar.DAY_OF_MONTH), calendarOnDateChangedListener );
				}
				// The first day of the week follows the default locale; below API 21 it has to be
				// set on the inner CalendarView.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					calendar.getCalendarView()
							.setFirstDayOfWeek(Calendar.getInstance().getFirstDayOfWeek());
				else
					calendar.setFirstDayOfWeek(Calendar.getInstance().getFirstDayOfWeek());
				// Below API 21 the CalendarView is scrolled: first 24 months ahead, then back to
				// the later of the initial date and minDate. From API 21 on, the calendar's
				// minimum stays at minDate, as the spinner's does.
				if(minDate != null){

					Calendar temp = Calendar.getInstance();
					temp.setTimeInMillis(minDate.getTimeInMillis());
					calendar.setMinDate(temp.getTimeInMillis());
					c.add(Calendar.MONTH, 24);

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						if (minDate != null) {
							calendar.getCalendarView().setDate(c.getTimeInMillis(), false, true);
							c.add(Calendar.MONTH, -24);
							if (c.getTimeInMillis() > minDate.getTimeInMillis())
								calendar.getCalendarView().setDate(c.getTimeInMillis(), false, true);
							else
								calendar.getCalendarView().setDate(minDate.getTimeInMillis(), false, true);
						}
					} else{
						if (minDate != null) {
							c.add(Calendar.MONTH, -24);
						}
					}

				}

				// The maximum is applied only when minDate is absent or lies before maxDate.
				if(maxDate != null && (minDate == null || (minDate != null && maxDate.getTimeInMillis() > minDate.getTimeInMillis()))){

					try{
					Calendar temp = Calendar.getInstance();
					temp.setTimeInMillis(maxDate.getTimeInMillis());
					// The calendar's maximum is pushed 1000 * 10000 = 10,000,000 ms, about 2 h 47
					// min, past maxDate. An exception from setMaxDate is only logged.
					calendar.setMaxDate(temp.getTimeInMillis()+ (1000 * 10000));
					}
					catch(Exception e){
						e.printStackTrace();
					}
				}

				// display mode 0 shows both views, 1 only the calendar
				if(mode == 0 || mode == 1)
					content.addView(calendar,p);

			}

			// the spinner style: the theme's own date picker is a calendar
			spinner = new DatePicker(sprat, null, 0, android.R.style.Widget_DatePicker);
			spinner.setFocusable(true);
			spinner.setCalendarViewShown(false);
			spinner.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH),spinnerOnDateChangedListener );
			if(minDate != null)
				spinner.setMinDate(minDate.getTimeInMillis());

			if(maxDate != null && (minDate == null || (minDate != null && maxDate.getTimeInMillis() > minDate.getTimeInMillis()))){
				try{
				// Unlike the calendar, the spinner's maximum is maxDate itself.
				spinner.setMaxDate(maxDate.getTimeInMillis());
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			// display mode 0 shows both views, 2 only the spinner
			if(mode == 0 || mode == 2)
				content.addView(spinner,p);

			// Only formatted patterns hide spinner columns; setFormat checks format for each
			// pattern letter.
			if(isFormatted)
				setFormat(format);

			// Labels come from the app's language strings, then from the platform's ok and cancel
			// strings, then from fixed English text.
			String ok_str = SpratAndroidActivity.getLangString("ok");
			String cancel_str = SpratAndroidActivity.getLangString("cancel");
			if(ok_str == null)
				try{
				ok_str = sprat.getResources().getString(android.R.string.ok);
			}
			catch(Exception e){
			}
			if(cancel_str == null)
				try{
				cancel_str = sprat.getResources().getString(android.R.string.cancel);
			}
			catch(Exception e){
			}

			if(ok_str == null)
				ok_str = "OK";
			if(cancel_str == null)
				cancel_str = "Cancel";

			// Cancel calls OnCancel before dismissing.
			setButton(DialogInterface.BUTTON_NEGATIVE, cancel_str, new OnClickListener() {

				public void onClick(DialogInterface dialog,
						int which) {
					if(callback != null)
						callback.OnCancel();
					SpDatePickerDialog.this.dismiss();
				}
			});
			setButton(DialogInterface.BUTTON_POSITIVE, ok_str, new OnClickListener() {

				public void onClick(DialogInterface dialog,
						int which) {
					// The result is read from the spinner, which the listeners keep in step with
					// the calendar; its time of day is the current one from Calendar.getInstance.
					// Any exception here is swallowed, so no selection is reported.
					SpDatePickerDialog.this.dismiss();
					try {
						Calendar c = Calendar.getInstance();
						int dayOfMonth = spinner.getDayOfMonth();
						int year = spinner.getYear();
						int monthOfYear = spinner.getMonth();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Applies currentDate first; OnSelect then applies the spinner's date
						// through setDate as well.
						if(datePickerObj != null)
							datePickerObj.setDate(currentDate);


						if(callback != null)
							callback.OnSelect(c);
					} catch (Exception e) {
					}
				}
			});

		}
		/**
		 * Hides the spinner columns whose letter is missing from the format, found by the
		 * platform's ids of the columns. If one can't be found, the exception is swallowed and the
		 * remaining columns stay visible.
		 */
		private void setFormat(String format){
			try{
			if(format.contains("D") == false){
				spinner.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
			}

			if(format.contains("M") == false){
				spinner.findViewById(Resources.getSystem().getIdentifier("month", "id", "android")).setVisibility(View.GONE);
			}

			if(format.contains("Y") == false){
				spinner.findViewById(Resources.getSystem().getIdentifier("year", "id", "android")).setVisibility(View.GONE);
			}
			}
			catch(Exception e){

			}
		}

		/**
		 * Copies a spinner change to the calendar, refreshes the calendar's month label and
		 * records the date. Nothing happens when there is no calendar.
		 */
		DatePicker.OnDateChangedListener spinnerOnDateChangedListener = new DatePicker.OnDateChangedListener() {

			private int lastSetYear = -1;

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				try {
					if(lastSetYear != year){
					}
					if(calendar != null)
					{
						lastSetYear = year;
						view.clearAnimation();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						calendar.updateDate(year, monthOfYear, dayOfMonth);
						adjustDateLabel(c);
						if(datePickerObj != null)
							currentDate = new Date(c.getTimeInMillis());
					}

				} catch (Exception e) {
					try {
						if (calendar != null) {
							Calendar max = maxDate;
						}

					} catch (Exception e2) {
						e.printStackTrace();
						e2.printStackTrace();
					}
				}


			}
		};

		/**
		 * Copies a calendar change to the spinner, through its CalendarView below API 21 and
		 * through updateDate otherwise, then refreshes the label and records the date.
		 */
		DatePicker.OnDateChangedListener calendarOnDateChangedListener = new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				try {
					if(spinner != null){
						view.clearAnimation();
						c.set(Calendar.YEAR, year);
						c.set(Calendar.MONTH, monthOfYear);
						c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
							spinner.getCalendarView().setDate(c.getTimeInMillis(), true, true);
						else
							spinner.updateDate(year, monthOfYear, dayOfMonth);
						adjustDateLabel(c);
						if(datePickerObj != null)
							currentDate = new Date(c.getTimeInMillis());
					}
				} catch (Exception e) {
					try {
						if (spinner != null) {
							Calendar max = maxDate;
						}

					} catch (Exception e2) {
						e.printStackTrace();

					}
				}


			}
		};

		/**
		 * From year 2036 on, rewrites a month label in the calendar as the default locale's long
		 * month name plus the year, such as "March 2040". Only the inner loop breaks, so the label
		 * used is the first TextView of the last child group that holds one. Both callers run only
		 * when calendar exists.
		 */
		private void adjustDateLabel(Calendar date){
			int year = date.get(Calendar.YEAR);
			if (year >= 2036) {
				TextView dateLabel = null;
				int children = 0 ;
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
					children = calendar.getCalendarView().getChildCount();
				else
					children = calendar.getChildCount();
				for (int i=0;i<children;i++){
					View v = null;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
						v = calendar.getCalendarView().getChildAt(i);
					else
						v = calendar.getChildAt(i);
					if (v != null && v instanceof ViewGroup){
						ViewGroup layout = (ViewGroup) v;
						for (int j=0; j < layout.getChildCount(); j++){
							if (layout.getChildAt(j) instanceof TextView){
								dateLabel =  (TextView) layout.getChildAt(j);
								break;
							}
						}

					}
				}

				if (dateLabel != null){
					String dateText = date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + year;
					dateLabel.setText(dateText);
				}
			}
		}
		/**
		 * OnSelect receives the date built from the spinner on OK; OnCancel runs on the Cancel
		 * button.
		 */
		public static interface DateOnSelect{
			void OnSelect(Calendar date);
			void OnCancel();
		}

	}

	/**
	 * Opens the chooser directly, without the touch checks of onTouchEvent.
	 */
	public void pick__N() {
		showPicker(date);
	}

	/**
	 * Animation is delegated to AndroidUI, with this view as its target.
	 */
	public void animate__N(long uiObject, String property,
			String endValue, int ease, int duration, long eventJniRef) {
		AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
	}
	public void revealAnimate__N(long uiObject, String property,int revealCenterX,int revealCenterY,int from,int to, long eventJniRef){
		AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, from, to, eventJniRef);
	}

	/**
	 * Returns the live Date, so changing it changes this view's date without updating the text.
	 */
	public Date getDate() {
		return date;
	}
	/**
	 * Gestures, HTML text and pinch are not handled by this view: these overrides do nothing, and
	 * pinch is always reported as off.
	 */
	@Override
	public void addGesture__N(String gestureId, String type, String direction,
			int requiredTouches, int requiredTaps) {

	}
	@Override
	public void removeGesture__N(String gestureId) {

	}
	@Override
	public void setHtmlTextValue__N(String text) {

	}
	@Override
	public boolean isPinchEnabled() {
		return false;
	}
	@Override
	public void setPinchEnabled(boolean enabled) {

	}


}
