/*
 * Wraps an Android Switch so a native layer can drive it through the methods ending in __N, most
 * of which pass the view on to static AndroidUI helpers. Color, alpha and checked-state changes
 * run in Runnables posted with runOnUiThread, so they take effect after the call returns. Touches
 * reach the Switch only when both flags set by enableTouch__N are true. onMeasure caches the size
 * for the two size getters, and draw and onDraw swap the canvas density whenever currentScale is
 * not 1.
 */
package com.garvavex.sprat;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Switch;

public class SpSwitch extends Switch
	implements 
		AndroidUI.WithAnimatable,
		AndroidUI.WithBackground,
		AndroidUI.WithEffects,
		AndroidUI.WithEvents,
		AndroidUI.WithGeometry,
		AndroidUI.WithGesture {

	private SpratAndroidActivity spratActivity;
	private AndroidUI.EventNativeBridge jniEvents;
	/**
	 * Both flags must be true for a touch to reach the Switch; they start false, so touches are
	 * ignored until enableTouch__N runs.
	 */
	private boolean touchEnable;
	private boolean parentTouchEnable;
	/**
	 * Last color applied by setThumbColor__N, written on the UI thread after the filter is set; a
	 * white color never reaches it.
	 */
	private int tintColor;
	private int onTintColor;

	public SpSwitch( SpratAndroidActivity activity ) {
		super( activity );
		spratActivity = activity;
		// store original padding, used to restore original padding after switch resizes it
		paddingLeft = this.getPaddingLeft();
		paddingTop = this.getPaddingTop();
		paddingRight = this.getPaddingRight();
		paddingBottom = this.getPaddingBottom();
		// Starting density for onDraw; draw overwrites it with the canvas density whenever
		// currentScale is not 1.
		densityDpi = spratActivity.getResources().getDisplayMetrics().densityDpi;
		// Show "O" / "I" as the off / on labels.
		this.setTextOff( "  O  " );
		this.setTextOn( "  I  " );
		// setStateListAnimator exists only from API 21; null removes the default animator that
		// changes view properties with the pressed or enabled state.
		if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
			this.setStateListAnimator( null );
		}
	}

	/*
	* Sets the thumb color; on Lollipop and later the track is tinted as well.
	*/
	private void setThumbColor__N( final int color ) {
	   	// White is skipped and the default look stays; below API 16 nothing happens, since
	   	// getThumbDrawable is available only from there.
	   	if( color != Color.WHITE && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ) {
		   	spratActivity.runOnUiThread( new Runnable() {	
				@Override 
				public void run() {
			    	Drawable thumbNew = getThumbDrawable();
			    	// Moves the low byte into the red slot and the red byte into the low byte,
			    	// keeps green and forces full alpha, dropping the input's alpha; example:
			    	// 0x00112233 becomes 0xff332211.
			    	int colorWithAlpha = ( 0xff << 24 ) | ( ( color & 0xff0000 ) >> 16 ) | ( ( color & 0x0000ff ) << 16 ) | ( color & 0x00ff00 );
			    	// SRC_ATOP paints the flat color only where the drawable is not transparent,
			    	// so the thumb keeps its shape.
			    	thumbNew.setColorFilter( new PorterDuffColorFilter( colorWithAlpha, PorterDuff.Mode.SRC_ATOP ) );
			    	setThumbDrawable( thumbNew );
			    	if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
			    		// Posts a second Runnable, so on API 21 and later the track takes the same
			    		// color one UI-thread turn after the thumb.
			    		setTrackColor__N( color );
			    	}
			    	tintColor = color;
				}
			} );
	   	}
	}
	
	/**
	 * Uses the same byte reordering and SRC_ATOP filter as the thumb, ignores white and posts the
	 * work, so it may be called from any thread.
	 */
	public void setTrackColor__N( final int color ) {
		if( color != Color.WHITE && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN ) {
		   	spratActivity.runOnUiThread( new Runnable() {	
				@Override 
				public void run() {
			    	Drawable trackNew = getTrackDrawable();
			    	int colorWithAlpha = ( 0xff << 24 ) | ( ( color & 0xff0000 ) >> 16 ) | ( ( color & 0x0000ff ) << 16 ) | ( color & 0x00ff00 );
			    	trackNew.setColorFilter( new PorterDuffColorFilter( colorWithAlpha, PorterDuff.Mode.SRC_ATOP ) );
			        setTrackDrawable( trackNew );
				}
			} );
		}
	}

	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	private int densityDpi;
	// Calculate the dimensions.
	private int dpWidth;
	private int dpHeight;
	private float currentScale;

	@Override
	public void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Pixels divided by xdpi/160; both axes use xdpi. Example: xdpi 320 and a 100 px width
		// give 50. The size just measured by super.onMeasure is used.
		dpWidth  = Math.round( getMeasuredWidth()  / ( metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT ) );
		dpHeight = Math.round( getMeasuredHeight() / ( metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT ) );
	}

    /**
     * Value from the last onMeasure; 0 before the first measure.
     */
    public int getSwitchHeight__N() {
        return dpHeight;
    }

    public int getSwitchWidth__N() {
        return dpWidth;
    }

	// Ignore the given size and let the switch wrap its content.
	@Override
	public void setPosition__N( int x, int y, int width, int height, int pivotX, int pivotY ) {
        // WRAP_CONTENT is -2, so restorePadding's positive-size check fails and the current
        // padding is kept.
        int wrapContent = FrameLayout.LayoutParams.WRAP_CONTENT;
		restorePadding( wrapContent, wrapContent );
        // The caller's size is replaced with WRAP_CONTENT, so the switch keeps its natural
        // size. The pivot values are still passed on.
        AndroidUI.setPosition( this, x, y, wrapContent, wrapContent, pivotX, pivotY );
	}

	@Override
	public void setVisible__N( boolean visible, boolean clip, boolean padding ) {
		AndroidUI.setVisible( this, visible, clip, padding );
	}
	
	@Override
	public void setElevation__N( float elevation ) {
		AndroidUI.setElevation( this, elevation );
	}

	@Override
	public void enableEvent__N( long jniEventRef, int eventType ) {
		// The helper takes the current bridge and returns the one to keep, so the field must be
		// reassigned for enableTouch__N to work with it later.
		jniEvents = AndroidUI.createEventHandler( spratActivity, this, jniEvents, jniEventRef, eventType );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// Returning false without calling super leaves the switch untoggled and lets the event go
		// to views beneath it.
		return touchEnable && parentTouchEnable ? super.onTouchEvent( event ) : false;
	}
	
	@Override
	public void enableTouch__N( boolean enabled, boolean parentEnabled ) {
		parentTouchEnable = parentEnabled;
		touchEnable = enabled;
		jniEvents = AndroidUI.enableTouch( this, jniEvents, enabled && parentEnabled );
	}
		
	public void setAlpha__N( final float alpha ) {
	    // Lets the native side call this from any thread; the alpha changes when the UI thread
	    // runs the Runnable.
	    spratActivity.runOnUiThread( new Runnable() {
            @Override 
            public void run() {
        		setAlpha( alpha );
            }
        });
	}

	@Override
	public void draw( Canvas canvas ) {
		// When scaled, the canvas density is saved into densityDpi, multiplied by currentScale for
		// the whole draw pass and set back afterwards; example: 320 with scale 0.5 draws at 160.
		if( currentScale != 1f ) {
			densityDpi = canvas.getDensity();
			int densityNew = (int) ( ( float ) densityDpi * currentScale );
			canvas.setDensity( densityNew );
		}
		super.draw( canvas );
		if( currentScale != 1f ) {
			canvas.setDensity( densityDpi );
		}
	}

	@Override
	public void onDraw( Canvas canvas ) {
		if( currentScale != 1f ) {
			// Puts the saved density back for onDraw itself, so only what draw paints outside
			// onDraw, such as the background, uses the scaled density.
			canvas.setDensity( densityDpi );
		}
		super.onDraw( canvas );
	}
	
	private void restorePadding( int width, int height ) {
        // Restore the original padding
        if( height > 0 && width > 0 ) {
	        setPadding( paddingLeft, paddingTop, paddingRight, paddingBottom );
        }
	}

	// ---------------------------------------------------------------------------------------------------------
    //
    // Animation
    //
    // ---------------------------------------------------------------------------------------------------------

    @Override
    public void animate__N( long jniEventsRef, String jsonAnimSetup, String jsonPropSetup, int duration, int delay, long jniAnimRef ) {
        AndroidUI.animate( this, jniEventsRef, jsonAnimSetup, jsonPropSetup, duration, delay, jniAnimRef );
    }

    @Override 
	public void revealAnimate__N( long jniEventsRef, String type, int originPosition, int cx, int cy, int radius, long jniAnimRef ) {
        AndroidUI.revealAnimate( this, jniEventsRef, type, originPosition, cx, cy, radius, jniAnimRef );
	}
	
	@Override 
	public void setChecked( boolean checked ) {
	    final boolean value = checked;
	    SpratAndroidActivity spratActivity = SpratAndroidActivity.getInstance();
		// Uses the activity from getInstance rather than the field; because the change is posted,
		// isChecked may still return the old state right after this returns.
		spratActivity.runOnUiThread( new Runnable() {	
			@Override 
			public void run() {
				// Goes through setThisChecked to reach Switch.setChecked; calling setChecked here
				// would post another Runnable and repeat without end.
				setThisChecked( value );
			}
		} );
	}
	
	private void setThisChecked( boolean checked ) {
		super.setChecked( checked );
	}

	// -------------------------------------------------------------------------------------------------------
	//
	// Stub methods 
	//
	// -------------------------------------------------------------------------------------------------------

	@Override
	public boolean isPinchEnabled() {
		return false;
	}

	@Override
	public void setPinchEnabled( boolean pPinchEnabled ) {
		// not implemented
	}
	
	// -------------------------------------------------------------------------------------------------------
	//
	// Background
	//
	// -------------------------------------------------------------------------------------------------------
	@Override
	public void setBackground__N( 
			boolean isRoundedRectangle, 
			float alpha, 
			float cornerRadius, 
			float strokeWidth, 
			int fillColor, 
			int strokeColor,
			int activeFillColor,
			int activeStrokeColor,
			int horizontalPadding,
			int verticalPadding ) 
	{
	    // Not implemented
	}

	// -------------------------------------------------------------------------------------------------------
	//
	// Effects
	//
	// -------------------------------------------------------------------------------------------------------

	@Override
	public void setRippleEffectColor__N( int pColor ) {
		AndroidUI.setRippleEffectColor( pColor );
	}

	@Override
	public void setRippleEffectEnabled__N( boolean pEnabled ) {
		AndroidUI.setRippleEffectEnabled( this, pEnabled );
	}

	@Override
	public void setRippleEffectMask__N( String pEffectType ) {
		AndroidUI.setRippleEffectMask( pEffectType );
	}

	// ---------------------------------------------------------------------------------------------------------
    //
    // Gesture
    //
    // ---------------------------------------------------------------------------------------------------------

	@Override
	public void addGesture__N( String gestureId, String type, String direction, int requiredTouches, int requiredTaps ) {
		// not implemented
	}

	@Override
	public void removeGesture__N( String gestureId ) {
		// not implemented
	}

}
