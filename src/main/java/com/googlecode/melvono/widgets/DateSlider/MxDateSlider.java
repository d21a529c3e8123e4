package com.googlecode.melvono.widgets.DateSlider;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvavex.sprat.SpratAndroidActivity;
import com.googlecode.melvono.widgets.DateSlider.labeler.DayDateLabeler;
import com.googlecode.melvono.widgets.DateSlider.labeler.HourLabeler;
import com.googlecode.melvono.widgets.DateSlider.labeler.MinuteLabeler;
import com.googlecode.melvono.widgets.DateSlider.labeler.MonthWithNameLabeler;
import com.googlecode.melvono.widgets.DateSlider.labeler.YearLabeler;

import java.util.Calendar;

/***
 * Dialog that prompts the user for a date and time
 * using a Slider 
 * widget.
 */
public class MxDateSlider {

	/***
	 * The callback interface used to indicate the user is done filling in
	 * the date (e.g. they clicked on the 'OK' button).
	 */
	public interface OnDateSetListener {
		/**
		 * @param view The view associated with this listener.
		 * @param datetime The datetime set with the SpratSlider.
		 */
		void onDateSet(MxDateSlider view, Calendar datetime);
	}

	/* Callback notified when the user confirms the date. */
	protected OnDateSetListener onDateSetListener;

	/* The initial time that should be set when the Dialog appears */
	protected Calendar mInitialTime;

	/* Sets the intervals between minute showed */
	protected int minuteInterval;

	/**
	 * Either bound may be null. show() skips null bounds, and setTitle clamps only when maxTime is
	 * set.
	 */
	protected Calendar minTime;
	protected Calendar maxTime;

	/** Slider container used by this dialog. */
	protected SliderContainer mContainer;

	protected TextView mTitleText;

	private String title = "";
	private String titleFormat;
	private int titleFormatCount;

	private String format;
	private SpratAndroidActivity sprat;


	/**
	 * @param ctx Parent.
	 * @param format DateTime format (i.e. YYYY-MM-DD hh:mm)
	 * @param l Date set listener.
	 * @param datetime The initial datetime for the SpratSlider.
	 * @param minTime The minimum initial datetime for the SpratSlider.
	 * @param maxTime The maximum initial datetime for the SpratSlider.
	 * @param minuteInterval The interval between minutes
	 */
	public MxDateSlider(
			SpratAndroidActivity ctx, 
			String format, 
			OnDateSetListener l,
			Calendar datetime, Calendar minTime, Calendar maxTime,
			int minuteInterval) {

		sprat = ctx;
		this.format = format;
		this.onDateSetListener = l;

		this.minTime = minTime;
		this.maxTime = maxTime;

		// datetime must be non-null. Its time zone is kept and its time copied, so later changes
		// to datetime do not reach the dialog.
		this.mInitialTime = Calendar.getInstance(datetime.getTimeZone());
		
		// On API level 14 and up the dialog starts at datetime. Below that it starts at minTime
		// when one is given, and datetime is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mInitialTime.setTimeInMillis(datetime.getTimeInMillis());
		} else {
			if(minTime == null){
				// No min time specified
				mInitialTime.setTimeInMillis(datetime.getTimeInMillis());
			} else {
				// Set the initial time the same as the min time
				mInitialTime.setTimeInMillis(minTime.getTimeInMillis());
			}
		}

		this.minuteInterval = minuteInterval;

		// Round this initial time to the resolution of a minuteinterval
		if(minuteInterval > 1){
			int mins = mInitialTime.get(Calendar.MINUTE);
			// Rounds to the nearest multiple of the interval. With interval 15, minute 37 gives -7
			// (to 30). Minute 53 gives +7 (to 60), which Calendar.add carries into the next hour.
			int roundMins = (((mins + (minuteInterval / 2)) / minuteInterval) * minuteInterval) - mins;
			mInitialTime.add(Calendar.MINUTE, roundMins);
		}
		
		
	}

	/** Called when user clicks OK. Send back datetime set. */
	private OkButtonClickListener okButtonClickListener = new OkButtonClickListener();

	/** Called when user clicks Cancel. Nothing to do. */
	private CancelButtonClickListener cancelButtonClickListener = new CancelButtonClickListener();

	/** Refresh the title when the sliders change */
	private SliderContainer.OnTimeChangeListener onTimeChangeListener = new SliderContainer.OnTimeChangeListener() {
		@Override
		public void onTimeChange(Calendar time) {
			setTitle();
		}
	};


	/**
	 * Builds and shows the dialog. It creates views, so it must run on the UI thread. setTime,
	 * getTime and setTitle depend on the mContainer set here.
	 */
	public void show()
	{
		// Create the root layout
		RelativeLayout rl = new RelativeLayout(sprat);

		// Add a TextView for the title
		mTitleText = new TextView(sprat); 
		RelativeLayout.LayoutParams title_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mTitleText.setLayoutParams(title_lp);
		mTitleText.setGravity(Gravity.CENTER);
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 10);

		// Add the sprat time slider
		mContainer = new SliderContainer(sprat);
		mContainer.setTime(mInitialTime);		
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mContainer.setLayoutParams(rl1);
		mContainer.setId(sprat.getNewViewId());
		rl.addView(mContainer);

		// Set up sizes for the sliders
		int objw = sprat.getScreenWidth__N()/3;
		int objh = sprat.getScreenHeight__N()/10;

		// Get the resource ID for the backgrounds and borders for the individual sliders
		int slider_back = 0;
		try{
			// getIdentifier yields 0 when the drawable is missing, and 0 passed to
			// setBackgroundResource means no background.
			slider_back = sprat.getResources().getIdentifier("slider_back", "drawable", 
					sprat.getPackageName());
		} catch (Exception e){
		}

		// Parse the format string
		String out = format.toString();

		// Make sure they're all single letters.
		while(out.indexOf("DD") != -1){
			// replace is non-overlapping, so the loop is needed: "YYYY" becomes "YY", then "Y".
			// Case matters: M is month, m is minute, h is hour.
			out = out.replace("DD", "D");
		}
		while(out.indexOf("MM") != -1){
			out = out.replace("MM", "M");
		}
		while(out.indexOf("YY") != -1){
			out = out.replace("YY", "Y");
		}
		while(out.indexOf("hh") != -1){
			out = out.replace("hh", "h");
		}
		while(out.indexOf("mm") != -1){
			out = out.replace("mm", "m");
		}

		// Build the title format string: one %t conversion per date letter
		String format = "";
		titleFormatCount = 0;
		// Each date letter becomes one %t conversion and every other character is copied
		// literally, so a '%' in format would be read as a conversion. Example: "YYYY-MM-DD hh:mm"
		// gives "%tY-%tm-%td %tH:%tM" with a count of 5.
		for(int i = 0; i < out.length(); i++){
			char c = out.charAt(i);

			if(c == 'M'){ 
				format += "%tm";
				titleFormatCount++;
			} else if (c == 'Y') { 
				format += "%tY";
				titleFormatCount++;
			} else if (c == 'D') { 
				format += "%td";
				titleFormatCount++;
			} else if (c == 'h') { 
				format += "%tH";
				titleFormatCount++;
			} else if (c == 'm') {
				format += "%tM";
				titleFormatCount++;
			} else {
				format += c;
			}
		}
		titleFormat = format;



		// Uses the field, not the local that shadows it. Sliders are always added in year, month,
		// day, hour, minute order, whatever the order in format.
		if( this.format.contains("Y") ) {
			ScrollLayout s_year = new ScrollLayout(sprat, YearLabeler.class, "%tY", objw, objh);
			s_year.setBackgroundResource(slider_back);
			LinearLayout.LayoutParams l_year = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			l_year.setMargins(3, 3, 3, 3);
			s_year.setLayoutParams(l_year);
			mContainer.addView(s_year);
		}

		if( this.format.contains("M") ) {
			ScrollLayout s_mon = new ScrollLayout(sprat, MonthWithNameLabeler.class, "%tm %tb", objw, objh);
			s_mon.setBackgroundResource(slider_back);
			LinearLayout.LayoutParams l_mon = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
			l_mon.setMargins(3, 3, 3, 3);
			s_mon.setLayoutParams(l_mon);
			mContainer.addView(s_mon);
		}

		if( this.format.contains("D") ) {
			ScrollLayout s_day = new ScrollLayout(sprat, DayDateLabeler.class, "%td %ta", objw, objh);
			s_day.setBackgroundResource(slider_back);
			LinearLayout.LayoutParams l_day = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
			l_day.setMargins(3, 3, 3, 3);
			s_day.setLayoutParams(l_day);
			mContainer.addView(s_day);
		}

		if( this.format.contains("h") ) {
			ScrollLayout s_hr = new ScrollLayout(sprat, HourLabeler.class, "%tk", objw, objh);
			s_hr.setBackgroundResource(slider_back);
			LinearLayout.LayoutParams l_hour = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
			l_hour.setMargins(3, 3, 3, 3);
			s_hr.setLayoutParams(l_hour);
			mContainer.addView(s_hr);
		}

		if( this.format.contains("m") ) {
			ScrollLayout s_min = new ScrollLayout(sprat, MinuteLabeler.class, "%tM", objw, objh);
			s_min.setBackgroundResource(slider_back);
			LinearLayout.LayoutParams l_min = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);		
			l_min.setMargins(3, 3, 3, 3);
			s_min.setLayoutParams(l_min);
			mContainer.addView(s_min);
		}
		mContainer.setOnTimeChangeListener(onTimeChangeListener);

		mContainer.setMinuteInterval(minuteInterval);
		// Set again once the sliders and the minute interval are in place.
		mContainer.setTime(mInitialTime);

		if( minTime!=null ) 
			mContainer.setMinTime(minTime);
		if( maxTime!=null )
			mContainer.setMaxTime(maxTime);

		// The container is built in code, not inflated, so onFinishInflate is called by hand after
		// its children are added.
		mContainer.onFinishInflate();

		// Add a dummy view at the bottom to push the buttons down.
		View v = new View(sprat);
		v.setId(sprat.getNewViewId());		
		// A zero-size view anchored below the container.
		RelativeLayout.LayoutParams l_dummy = new RelativeLayout.LayoutParams(0,0);
		l_dummy.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		l_dummy.addRule(RelativeLayout.BELOW, mContainer.getId());
		v.setLayoutParams(l_dummy);
		rl.addView(v);


		// Button labels fall back from the app's language strings to the platform's strings, then
		// to fixed English words.
		String ok_str = SpratAndroidActivity.getLangString("ok");
		String cancel_str = SpratAndroidActivity.getLangString("cancel");
		
		// Move on to using some inbuilt android language
		if(ok_str == null){
			try{
				ok_str = sprat.getResources().getString(android.R.string.ok);
			} catch (Exception e) {
			}
		}
		if(cancel_str == null){
			try{
				cancel_str = sprat.getResources().getString(android.R.string.cancel);
			} catch (Exception e) {
			}
		}
		
		// Default to normal words if could not get from language files.
		if(ok_str == null){
			ok_str = "OK";
		}
		if(cancel_str == null){
			cancel_str = "Cancel";
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(sprat);
		builder.setPositiveButton(			
				ok_str,
				okButtonClickListener
				);
		builder.setNegativeButton(
				cancel_str,
				cancelButtonClickListener
				);
		builder.setCancelable(true);
		builder.setView(rl); 
		builder.setCustomTitle(mTitleText);
		AlertDialog alert = builder.create();

		// Tapping outside the dialog dismisses it
		alert.setCanceledOnTouchOutside(true);

		alert.show();

	}

	/* Set the time on the slider */
	public void setTime(Calendar t){
		// Only valid after show(); before that mContainer is null.
		this.mContainer.setTime(t);
	}

	/** 
	 * Get the time in the slider 
	 */
	protected Calendar getTime(){
		return this.mContainer.getTime();
	}

	/**
	 * Get the time in the calendar, and set this as the new date in the title.
	 */
	protected void setTitle(){
		// Does nothing until show() has set titleFormat.
		if(titleFormat != null){	
			Calendar datetime = this.getTime();
			
			// Calendar.after(null) is false, so without maxTime nothing is clamped. The clamp
			// affects only the title, not what getTime reports.
			if (datetime.after(maxTime)) {
				// Clamp to the maximum time
				datetime = maxTime;
			}
		
			// Each %t conversion takes one argument, so the same calendar is supplied
			// titleFormatCount times. The Calendar[] is passed as the varargs array itself.
			Calendar[] cs = new Calendar[titleFormatCount];
			for(int i = 0; i < cs.length; i++){
				cs[i] = datetime;
			}
			title = String.format(titleFormat, cs);

			// Finally update the title
			mTitleText.setText(title);
		}
	}

	class OkButtonClickListener implements DialogInterface.OnClickListener {

		protected OkButtonClickListener() {}

		public void onClick(DialogInterface dialog, int which) {
			// The listener is optional; the dialog closes either way.
			if (onDateSetListener != null) {
				
				Calendar c = getTime();
				onDateSetListener.onDateSet(MxDateSlider.this, c);
			}
			dialog.dismiss();
		}
	}

	class CancelButtonClickListener implements DialogInterface.OnClickListener {

		protected CancelButtonClickListener() {}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}
