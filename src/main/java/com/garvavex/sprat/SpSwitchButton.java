/*
 * Wraps an Android ToggleButton that shows no on or off text and lets a native layer drive it
 * through the __N methods, most of which forward to AndroidUI helpers. The constructor fills null
 * entries in a state-list background with an empty bitmap and records the original padding and the
 * background's minimum size. setPosition__N restores that padding, positions the view, then lets
 * adjustPadding pick currentScale and shrink the padding when the given size is below the minimum.
 * draw multiplies the canvas density by currentScale around each drawing pass.
 */
package com.garvavex.sprat;

import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.widget.ToggleButton;

public class SpSwitchButton extends ToggleButton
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
	 * Both must be true for a touch to reach the ToggleButton; both start false.
	 */
	private boolean touchEnable;
	private boolean parentTouchEnable;

	public SpSwitchButton( SpratAndroidActivity activity ) {
		super( activity );
		spratActivity = activity;
    	// store original padding, used to restore original padding after switch resizes it
    	paddingLeft = this.getPaddingLeft();
    	paddingTop = this.getPaddingTop();
    	paddingRight = this.getPaddingRight();
    	paddingBottom = this.getPaddingBottom();
	    // Make sure that every missing item in the state lists is replaced by an empty bitmap.
	    Drawable bg = this.getBackground();
	    // Only a StateListDrawable background is patched; any other kind is kept as it is.
	    if( bg instanceof StateListDrawable ) {
	        // Get all drawables from the state list drawable.
            StateListDrawable stateDrawable = ( StateListDrawable ) bg;
	        Drawable.ConstantState constants = stateDrawable.getConstantState();
	        if( constants instanceof android.graphics.drawable.DrawableContainer.DrawableContainerState ) {
	            android.graphics.drawable.DrawableContainer.DrawableContainerState state 
	                = ( android.graphics.drawable.DrawableContainer.DrawableContainerState ) constants;
	            Drawable[] drawables = state.getChildren();
	            BitmapDrawable empty = new BitmapDrawable( this.getResources() );
	            int length = drawables.length;
	            // For each drawable item in the list...
	            for( int i = 0; i < length; ++i ) {
	                // ...check that there is an image set.
	                if( drawables[ i ] == null ) {
	                    // One shared empty drawable fills every null slot, so each state has
	                    // something to draw.
	                    drawables[ i ] = empty;
	                }
	            }
	        }
	    }
        // Fallback for draw when the canvas reports density 0, and the density onDraw uses while
        // scaled.
        densityDpi = spratActivity.getResources().getDisplayMetrics().densityDpi;
    	// The background must be non-null here; its minimum size is the floor adjustPadding
    	// compares the requested size against.
    	minimumWidth = bg.getMinimumWidth();
    	minimumHeight = bg.getMinimumHeight();
    	// Don't show any text on the switch.
    	this.setTextOff( "" );
    	this.setTextOn( "" );
    	if( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ) {
    		this.setStateListAnimator( null );
    	}
	}

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int densityDpi;
	private float currentScale;
	private int minimumWidth;
	private int minimumHeight;

	@Override
	public void setPosition__N( int x, int y, int measuredWidth, int measuredHeight, int width, int height ) {
		// Restoring first makes adjustPadding scale the original padding rather than an already
		// scaled one; without it a scale of 0.5 would turn padding 20 into 10, then 5 on the next
		// call.
		restorePadding( width, height );
        AndroidUI.setPosition( this, x, y, measuredWidth, measuredHeight, width, height );
		adjustPadding( width, height );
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
		jniEvents = AndroidUI.createEventHandler( spratActivity, this, jniEvents, jniEventRef, eventType );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		return touchEnable && parentTouchEnable ? super.onTouchEvent( event ) : false;
	}
	
	@Override
	public void enableTouch__N( boolean enabled, boolean parentEnabled ) {
		parentTouchEnable = parentEnabled;
		touchEnable = enabled;
		jniEvents = AndroidUI.enableTouch( this, jniEvents, enabled && parentEnabled );
	}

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


	@Override public void draw( Canvas canvas ) {
		int canvasDensity = canvas.getDensity();
		if( currentScale != 1f ) {
			// A canvas density of 0 means none is set, so the constructor's resource density is
			// used; example: 480 with scale 0.75 draws at 360.
			int baseDensity = canvasDensity != 0 ? canvasDensity : densityDpi;
			int densityNew = (int) ( ( float ) baseDensity * currentScale );
			canvas.setDensity( densityNew );
		}
		super.draw( canvas );
		if( currentScale != 1f ) {
			// The saved value is put back, even 0, so the canvas leaves as it came in.
			canvas.setDensity( canvasDensity );
		}
	}

	@Override
	public void onDraw( Canvas canvas ) {
		if( currentScale != 1f ) {
			// onDraw runs inside super.draw, so its content uses the resource density while the
			// rest of draw uses the scaled one.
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
	
	private void adjustPadding( int width, int height ) {
        // Scale the padding down when the given size is below the minimum
		int textHeight = ( int ) this.getTextSize();
		// Text size plus the original top and bottom padding, never less than the minimum height;
		// example: text 30 with padding 10 and 10 gives 50, which beats a minimum of 40.
		int newHeight = Math.max( textHeight + paddingTop + paddingBottom, minimumHeight );
        // A zero or negative size changes neither padding nor currentScale, so the previous scale
        // stays in force.
        if( height > 0 && width > 0 ) {
        	if( height < newHeight || width < minimumWidth ) {
				// Example with newHeight 50 and minimumWidth 100: a 60 by 40 size gives X 0.6 and
				// Y 0.8, so the scale is 0.6 and padding 10 becomes 6 after truncation; one factor
				// is below 1, so the minimum is too.
				float stretchFactorY = ( float ) height / newHeight;
				float stretchFactorX = ( float ) width / minimumWidth;
				currentScale = Math.min( stretchFactorX, stretchFactorY );
                setPadding( 
            		( int ) ( getPaddingLeft()   * currentScale ), 
            		( int ) ( getPaddingTop()    * currentScale ), 
            		( int ) ( getPaddingRight()  * currentScale ),
            		( int ) ( getPaddingBottom() * currentScale ) );
        	} else {
                // The size fits, so drawing keeps the normal density.
                currentScale = 1f;
        	}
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
