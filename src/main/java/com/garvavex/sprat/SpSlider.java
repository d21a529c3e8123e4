/*
 * A horizontal slider view that native code drives through its __N methods and that reports value
 * changes back to native code. setProperties__N sets the range, the track and thumb colors and the
 * firing mode, setImages__N optionally swaps the painted shapes for bitmaps, and setValue__N or a
 * touch stores currentValue. draw then maps currentValue to an x position and paints the left
 * track, the right track and an optional thumb around it. setImages__N stores the shifted alpha
 * before queuing its UI work, and setProperties__N ORs that alpha into its colors, so colors take
 * the image alpha only if setImages__N was called first. onTouchEvent updates the value and fires
 * native event 14 either while dragging or only on release.
 */
package com.garvavex.sprat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

public class SpSlider extends View implements AndroidUI.WithAnimatable, AndroidUI.WithBitmap, AndroidUI.WithEffects, AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithGesture {
	private AndroidUI.EventNativeBridge jniEvents;
	/**
	 * Native handle for event type 45, kept apart from jniEvents; while it is zero, onTouchEvent
	 * fires no change event.
	 */
	private long eventJniOnChange;
	
	/**
	 * When true, the change event fires on each down and move; when false, it fires only on up.
	 */
	private boolean continuous;

	private SpratAndroidActivity sprat;
	private int padding = 2;
	private boolean parentTouchEnable;
	private boolean touchEnable;
	private int minValue;
	/**
	 * Maximum minus minimum; setProperties__N keeps it at least 1 because draw divides by it.
	 */
	private int rangeOfValue;
	private int currentValue;
	/**
	 * Image alpha already shifted into bits 24 to 31, so it can be ORed onto a colour masked to
	 * 24-bit RGB.
	 */
	private int alpha;
	private boolean showThumb;
	
	private Bitmap minBitmap;
	private Bitmap maxBitmap;
	private Bitmap trackBitmap;

	private Paint p_track = new Paint();
	private Paint p_min = new Paint();
	private Paint p_max = new Paint();
	private RectF trackRect = new RectF();
	
	private Paint p_images = new Paint();
	private Rect minBitmapRectDst;
	private Rect minBitmapRectSrc;
	private Rect maxBitmapRectDst;
	private Rect maxBitmapRectSrc;
	private Rect trackBitmapRectDst;
	private Rect trackBitmapRectSrc;
	private long nativeObjectRef = 0;

	public void setNativeObjectRef__N(long nativeObjectRef) {
		this.nativeObjectRef = nativeObjectRef;
	}
	
	/**
	 * 32dp in pixels, set in the constructor; it is the minimum laid-out height and the default
	 * thumb diameter, and defaultHeight/8 is the track half-thickness.
	 */
	private int defaultHeight = 0;
	/**
	 * Tallest of the images last loaded by setImages__N; setPosition__N never lays the view out
	 * shorter than this.
	 */
	private int highestImageHeight = 0;

	public SpSlider(SpratAndroidActivity sprat) {
		super(sprat, null, android.R.attr.progressBarStyleHorizontal);
		this.sprat = sprat;
		defaultHeight = (int)convertDpToPixel(32);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// Clearing the state list animator means no press-state animator changes this view's
			// elevation or translation.
			this.setStateListAnimator(null);
		}
	}

	@Override
	public void animate__N(long uiObject, String property, String endValue, int ease, int duration, long eventJniRef) {
		AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
	}

	@Override
	public void revealAnimate__N(long uiObject, String property, int revealCenterX, int revealCenterY, int from, int to, long eventJniRef) {
		AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, from, to, eventJniRef);
	}

	@Override
	public void setPosition__N(int left, int top, int width, int height, int pivotX, int pivotY) {
		heightCopy = height;
    	trackWidth = height;
    	// The height is raised twice, first to the tallest image and then to defaultHeight.
    	// Example: a request of 20 with a 40-pixel image and a defaultHeight of 84 becomes 40,
    	// then 84.
    	if(height < highestImageHeight){
    		height = highestImageHeight;
    	}
		AndroidUI.setPosition(this, left, top, width, (height < defaultHeight) ? defaultHeight : height, pivotX, pivotY);
	}
		
	int heightCopy;

	@Override
	public void setVisible__N(final boolean visible, final boolean enabled, final boolean showOnTop) {
		AndroidUI.setVisible(this, visible, enabled, showOnTop);
	}

	@Override
	public void setElevation__N(float depth) {
		AndroidUI.setElevation(this, depth);
	}

	@Override
	public void setImages__N(float alpha, int color, int alignment, final String imageOnSource, final String imageOffSource, final String imageUInitializedSource, final String table, boolean usesImageEffectColor, int align) {
		final int my_alpha;
		// Clamps alpha to 0..255 and truncates it. Example: 0.5 gives 127, anything below 0.002
		// gives 0, and anything above 1 gives 255.
		if(alpha < 0.002f) {
			my_alpha = 0;
		}
		else if (alpha > 1.0f) {
			my_alpha = 255;
		}
		else {
			my_alpha = (int)(alpha * 255);
		}
		
		// Stored on the calling thread before the UI runnable is queued, so a later
		// setProperties__N sees it.
		this.alpha = my_alpha << 24;
		
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
				p_images.setAntiAlias(true);
				// Keeps the paint's RGB and replaces only its alpha byte.
				int color = p_images.getColor() & 0x00FFFFFF;
				p_images.setColor(color | (my_alpha << 24));
				// A value of -1 means no image was given; each loaded image can raise it to its
				// own height.
				int maxImageHeight = -1;
				if (imageOnSource != null) {
					minBitmap = sprat.getBitmap(imageOnSource);
					if (maxImageHeight < minBitmap.getHeight()) {
						maxImageHeight = minBitmap.getHeight();
					}
					minBitmapRectSrc = new Rect(0, 0, minBitmap.getWidth(), minBitmap.getHeight());
					minBitmapRectDst = new Rect(0, 0, minBitmap.getWidth(), minBitmap.getHeight());
				} else {
					minBitmap = null;
					minBitmapRectSrc = null;
					minBitmapRectDst = null;
				}
				if (imageOffSource != null) {
					maxBitmap = sprat.getBitmap(imageOffSource);
					if (maxImageHeight < maxBitmap.getHeight()) {
						maxImageHeight = maxBitmap.getHeight();
					}
					maxBitmapRectSrc = new Rect(0, 0, maxBitmap.getWidth(), maxBitmap.getHeight());
					maxBitmapRectDst = new Rect(0, 0, maxBitmap.getWidth(), maxBitmap.getHeight());
				} else {
					maxBitmap = null;
					maxBitmapRectSrc = null;
					maxBitmapRectDst = null;
				}
				if (imageUInitializedSource != null) {
					trackBitmap = sprat.getBitmap(imageUInitializedSource);
					if (maxImageHeight < trackBitmap.getHeight()) {
						maxImageHeight = trackBitmap.getHeight();
					}
					trackBitmapRectSrc = new Rect(0, 0, trackBitmap.getWidth(), trackBitmap.getHeight());
					trackBitmapRectDst = new Rect(0, 0, trackBitmap.getWidth(), trackBitmap.getHeight());
				} else {
					trackBitmap = null;
				}
				// When any image loaded, the tallest one becomes the new minimum height. The
				// layout params are grown only if they are shorter, and native code is told the
				// new height through notifyHeight. The cast requires an AbsoluteLayout parent.
				if(maxImageHeight != -1){
					highestImageHeight = maxImageHeight;
					AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)getLayoutParams();
					if(params.height < highestImageHeight){
						params.height = maxImageHeight;
						setLayoutParams(params);
						notifyHeight(nativeObjectRef, params.height);
					}
				}
			}
		});
	}
	
	public native void notifyHeight(long nativeRef, int height);

	@Override
	public void enableEvent__N(long jni, int eventType) {
		// Type 45 is kept locally for the change notification fired in onTouchEvent; every other
		// type goes to the shared handler.
		if (eventType == 45) {
			eventJniOnChange = jni;
		}
		else {
			jniEvents = AndroidUI.createEventHandler(sprat, this, jniEvents, jni, eventType);
		}
	}

	@Override
	public void enableTouch__N(boolean enabled, boolean parentEnabled) {
		parentTouchEnable = parentEnabled;
		touchEnable = enabled;
		// Touch handling takes effect only when both this view and its parent are enabled.
		jniEvents = AndroidUI.enableTouch(this, jniEvents, enabled && parentEnabled);
	}
	
	public void setProperties__N(final int minValue, final int maxValue, final int stepSize, final int minTrackColor, final int maxTrackColor, final int thumbTrackColor, final boolean showThumb, final boolean continuous) {
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
				SpSlider.this.continuous = continuous;
				int color = thumbTrackColor & 0x00FFFFFF;
				p_track.setColor(color | alpha);
				p_track.setStyle(Paint.Style.FILL);
				p_track.setAntiAlias(true);
				color = minTrackColor & 0x00FFFFFF;
				p_min.setColor(color | alpha);
				p_min.setStyle(Paint.Style.FILL);
				p_min.setAntiAlias(true);
				color = maxTrackColor & 0x00FFFFFF;
				p_max.setColor(color | alpha);
				p_max.setStyle(Paint.Style.FILL);
				p_max.setAntiAlias(true);
				SpSlider.this.minValue = minValue;
				rangeOfValue = (maxValue - minValue);
				// Example: min 10 and max 10 give 0, which is stored as 1.
				if(rangeOfValue <= 0){
					rangeOfValue = 1;
				}
				SpSlider.this.showThumb = showThumb;
				invalidate();
			}
		});
	}
	
	/**
	 * Multiplies dp by the display density and rounds up. Example: 32dp at density 2.625 is 84
	 * pixels.
	 */
	public float convertDpToPixel ( float dp ){
        Resources resources = SpratAndroidActivity.getInstance().getResources(); 
        DisplayMetrics metrics = resources.getDisplayMetrics();
        SpratAndroidActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float px = dp * ( metrics.density );
        return (int) Math.ceil(px);
	}  

	public void setValue__N(final int value) {
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
				SpSlider.this.currentValue = value;
				invalidate();
			}
		});
	}
	
	public int getValue__N() {		
		return currentValue;
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Integer pixel offset of the value, multiplied before dividing to keep precision.
		// Example: min 0, range 100, value 25 and width 400 give x = 100.
		int x = (((currentValue - minValue) * getWidth()) / rangeOfValue);
		if (minBitmap != null) {
			minBitmapRectDst.right = x;
			minBitmapRectDst.top = ((getHeight() - minBitmap.getHeight()) / 2);
			minBitmapRectDst.bottom = minBitmapRectDst.top + minBitmap.getHeight();
			canvas.drawBitmap(minBitmap, minBitmapRectSrc, minBitmapRectDst, p_images);
		} else if (p_min != null) { 
    		int r = defaultHeight / 8;
    		float top = getHeight() / 2 - r;
    		float bottom = getHeight() / 2 + r;
	    	RectF rect = new RectF(0, top, r*2, bottom);
	    	canvas.drawArc(rect, 90, 180, true, p_min);
	    	canvas.drawRect(r, top, x-5, bottom, p_min);
		}
		if (maxBitmap != null) {
			maxBitmapRectDst.right = getWidth();
			maxBitmapRectDst.left = x;
			maxBitmapRectDst.top = ((getHeight() - maxBitmap.getHeight()) / 2);
			maxBitmapRectDst.bottom = maxBitmapRectDst.top + maxBitmap.getHeight();
			canvas.drawBitmap(maxBitmap, maxBitmapRectSrc, maxBitmapRectDst, p_images);
		} else if (p_max != null) { 
    		int r = defaultHeight / 8;
    		float top = getHeight() / 2 - r;
    		float bottom = getHeight() / 2 + r;
	    	RectF rect = new RectF(getWidth()-r*2, top, getWidth(), bottom);
	    	canvas.drawArc(rect, 270, 180, true, p_max);
	    	canvas.drawRect(x+5, top, getWidth()-r, bottom, p_max);
		}
		if (showThumb) {
			if (trackBitmap != null) {
				// Centres the thumb bitmap on x. If the bitmap is narrower than the view, it is
				// shifted so it stays inside. Example: width 400, thumb 40 and x 10 give left -10,
				// which becomes 0 to 40.
				trackBitmapRectDst.left = x - trackBitmapRectSrc.right / 2;
				trackBitmapRectDst.right = x + (trackBitmapRectSrc.right / 2);
				trackBitmapRectDst.top = ((getHeight() - trackBitmap.getHeight()) / 2);
				trackBitmapRectDst.bottom = trackBitmapRectDst.top + trackBitmap.getHeight();
				if (trackBitmap.getWidth() < getWidth()) {
					if (trackBitmapRectDst.left < 0) {
						trackBitmapRectDst.left = 0;
						trackBitmapRectDst.right = trackBitmap.getWidth();
					} else if (trackBitmapRectDst.right > getWidth()) {
						trackBitmapRectDst.left = getWidth() - trackBitmap.getWidth();
						trackBitmapRectDst.right = getWidth();
					}
				}
				canvas.drawBitmap(trackBitmap, trackBitmapRectSrc, trackBitmapRectDst, p_images);
			} else {
				// The default thumb is a circle of diameter defaultHeight around x, clamped to the
				// view edges in the same way.
				trackRect.left = x - defaultHeight / 2;
				trackRect.top = getHeight() / 2 - defaultHeight / 2;
				trackRect.right = x + defaultHeight / 2;
				trackRect.bottom = getHeight() / 2 + defaultHeight / 2;
				if (trackRect.left < 0) {
					trackRect.left = 0;
					trackRect.right = defaultHeight;
				} else if (trackRect.right > getWidth()) {
					trackRect.left = getWidth() - defaultHeight;
					trackRect.right = getWidth();
				}
				canvas.drawArc(trackRect, 0, 360, true, p_track);
			}
		}
	}

	private int trackWidth;

	@Override
    public boolean onTouchEvent(MotionEvent e) {
		if (touchEnable && parentTouchEnable) {
			int action = e.getAction();
			int tumbSize = 0;
			if (showThumb) {
				if (trackBitmap == null) {
					tumbSize = defaultHeight;
				} else {
					tumbSize = trackBitmap.getWidth();
				}
			}
			
			// A cancel is consumed without changing the value or firing an event.
			if (action == MotionEvent.ACTION_CANCEL)  {
				if (super.onTouchEvent(e)) {
				}
				return true;
			} else {
				// Maps the touch point over the full view width, the same way draw places the
				// thumb, so the thumb centre follows the finger. Example: width 400, a touch at
				// 200 is 0.5 of the width, so progress is 50 for a range of 100.
				float x_mouse = e.getX();
				float width = getWidth();
			
				int progress = Math.round(rangeOfValue * (x_mouse / width));
				// On a down with the thumb shown, a press counts only near the thumb rectangle
				// from the last draw: up to 50dp left of its left edge or 25dp right of its right
				// edge. A false return there leaves the gesture unclaimed.
				if (showThumb && action == MotionEvent.ACTION_DOWN) {
			    	float padding_px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			    	float trackRectLeft;
			    	if (trackBitmap != null) {
			    		trackRectLeft = trackBitmapRectDst.left;
			    	} else {
			    		trackRectLeft = trackRect.left;
			    	}
			
					if (x_mouse > (padding_px/2 + (trackBitmap != null ? trackBitmapRectDst.right : trackRect.right)) || x_mouse < (trackRectLeft - padding_px)) {
						return false;
					}
				}
				// Clamps progress to 0..rangeOfValue. Example: a touch at x 450 on a 400-pixel
				// view with range 100 rounds to 113, which is clamped to 100.
				if (progress < 0) {
					progress = 0;
				} 
				if (progress > rangeOfValue) {
					progress = rangeOfValue;
				}
	
				currentValue = minValue + progress;
				invalidate();
	
				// In continuous mode, down and move fire the event; otherwise only up fires it,
				// once the final value is stored.
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE){
					if (eventJniOnChange != 0 && continuous) {
						sprat.fireNativeEvent(14, eventJniOnChange);
					}
				} else if (action == MotionEvent.ACTION_UP) {
					if (eventJniOnChange != 0 && continuous == false) {
						sprat.fireNativeEvent(14, eventJniOnChange);
					}
				}
	
				if (super.onTouchEvent(e)) {
				}
				return true;
			}
		}
        // Returning false while touch is disabled lets the event go to other views.
        return false; 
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
	public void setRippleEffectMask__N(String table) {
		AndroidUI.setRippleEffectMask(table);		
	}

	@Override
	public boolean isPinchEnabled() {
		return false;
	}

	@Override
	public void setPinchEnabled(boolean enabled) {
	}

	@Override
	public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {
	}

	@Override
	public void removeGesture__N(String gestureId) {
	}
}
