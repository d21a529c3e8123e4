/*
 * An image-backed button whose background is a StateListDrawable built from up to four bitmaps:
 * normal, active (focused), pressed and disabled. setImages__N loads each bitmap whose path
 * changed. If an original path was set through setOriginalPaths__N, it reports the result to
 * native code as event 149 on failure or 58 on success, then rebuilds the drawable on the UI
 * thread. setPosition__N records the size and rebuilds the drawable when the size changes in draw
 * mode 4, where bitmaps are scaled to fit. Touch is accepted only while touchEnable,
 * parentTouchEnable and enabled all hold.
 */
package com.garvavex.sprat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

import com.garvavex.sprat.ui.AutoFontSizeButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SpImageButton extends AutoFontSizeButton implements AndroidUI.WithAnimatable, AndroidUI.WithBackground,	AndroidUI.WithBitmap,
		AndroidUI.WithEffects, AndroidUI.WithEvents, AndroidUI.WithForeground, AndroidUI.WithGeometry, AndroidUI.WithGesture,
		AndroidUI.WithTextString {

	private SpratAndroidActivity spratAndroid;
	
	/**
	 * A bitmap is null when its path did not load or was never given; the drawable then falls back
	 * or uses color filters.
	 */
	private Bitmap normalBitmap, activeBitmap, pressedBitmap, disabledBitmap;
	/**
	 * Used only to decide whether to send load reports and what to put in them; null means no
	 * report.
	 */
	private String normalOriginalPath, activeOriginalPath, pressedOriginalPath, disabledOriginalPath;
	/**
	 * The last requested paths, compared with eq so that unchanged images are not loaded again.
	 */
	private String normalPath, activePath, pressedPath, disabledPath;
	
	private long eventJniRef;
	private AndroidUI.EventNativeBridge jniEvents;

	private boolean touchEnable;
	private boolean enabled;
	private boolean parentTouchEnable;
	/**
	 * drawMode 4 scales bitmaps to fit the recorded width and height; both values are passed on to
	 * AndroidUI.createDrawable.
	 */
	private int drawMode;
	private int drawPosition;
	/**
	 * Gravity chosen in setForeground__N and applied again after each position change.
	 */
	private int verticalAlignment;
	Typeface tf;
	private int width, height;
	Canvas cnv;
	float alpha;
	/**
	 * Counts setPosition__N calls so that a queued position update can tell whether a newer one
	 * has replaced it.
	 */
	private int positionCounter = 0;
	
	/**
	 * A negative attribute requires that state to be absent, so STATE_NORMAL matches an enabled
	 * view that is not pressed.
	 */
	private static final int[] STATE_NORMAL = { android.R.attr.state_enabled, -android.R.attr.state_pressed };
	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed, android.R.attr.state_enabled };
	private static final int[] STATE_FOCUSED = { android.R.attr.state_focused, android.R.attr.state_enabled };
	private static final int[] STATE_DISABLED = { -android.R.attr.state_enabled };
	
	static long longestTime;

	public SpImageButton(SpratAndroidActivity context) {
		super(context);
		spratAndroid = context;
		// Focusable so that the focused entry can match and show the active bitmap.
		setFocusable(true);
		
		normalOriginalPath = null;
		activeOriginalPath = null;
		pressedOriginalPath = null;
		disabledOriginalPath = null;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// Removes the platform's default press animation on Lollipop and later.
			setStateListAnimator(null);
		}
			
	}
	
	/**
	 * Must be called before setImages__N for that call to send load reports; paths left null or
	 * empty send none.
	 */
	public void setOriginalPaths__N(String normalOriginalPath, String activeOriginalPath, String pressedOriginalPath, String disabledOriginalPath)
	{
		this.normalOriginalPath = normalOriginalPath;
		this.activeOriginalPath = activeOriginalPath;
		this.pressedOriginalPath = pressedOriginalPath;
		this.disabledOriginalPath = disabledOriginalPath;
	}

	@Override
	public void setTextValue__N(String value) {
		AndroidUI.setTextValue(this, value);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// Lollipop-style buttons upper-case their text by default; this keeps the text as
			// given.
			setAllCaps(false);
		}
	}
	
	@Override
	public String getTextValue__N() {
		return getText().toString();
	}

	@Override
	public void setPosition__N(int x, int y, final int width, final int height, final int pivotX, final int pivotY) {
		positionCounter++;
		boolean reSize = false;
		if (this.width != width || this.height != height) {
			reSize = true;
		}
		this.width = width;
		this.height = height;
		final boolean reScale = reSize;
		spratAndroid.runUiOperation(new Runnable() {
			// Example: two calls queue runnables holding snapshots 1 and 2. When the first runs,
			// the counter is already 2, so only the second applies its position.
			int positionSnapshot = positionCounter;

			@Override
			public void run() {
				if (positionSnapshot == positionCounter) {
					AndroidUI.setPosition(SpImageButton.this, x, y, width, height, pivotX, pivotY);
					alignVerticalAlingment(verticalAlignment, height);
				}
				// The rebuild still runs for a replaced update, because the size fields already
				// hold the latest values.
				if (reScale) { // Size Change 후 Background ReDraw
					if (normalBitmap != null) {
						 if (drawMode == 4) {
							makeStateDrawableLists();
						}
					}
				}
			}
		});
	}
	
	public void setIsInRepeatBox__N(boolean isInReatBox){
		// Stored in a field that this class inherits, since it is not declared here.
		isInRepeatBox = isInReatBox;
	}

	@Override
	public void setVisible__N(boolean visible, boolean enable, boolean raise) {
		// Kept for enableTouch__N, the state drawable and setDisabledFontColor__N.
		enabled = enable;
		AndroidUI.setVisible(this, visible, enabled, raise);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {// Pre-Honeycomb: mark disabled buttons as selected
			setSelected(!enable);
		}
	}

	@Override
	public void setElevation__N(float elevation) {
		AndroidUI.setElevation(this, elevation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touch;
		// Returning false leaves the touch unconsumed, so the button neither presses nor clicks.
		if(touchEnable && parentTouchEnable)	// Ignore touches while touch is disabled.
			touch = super.onTouchEvent(event);
		else
			touch = false;
		return touch;
	}

	@Override
	public void setBackground__N(boolean transparent, float alpha, float roundedEdge, float strokeWidth,
			int normalFillColor, int normalStrokeColor, int activeFillColor, int activeStrokeColor,
			final int horizontalPad, final int verticalPad) {
		// Only the padding is applied; the background comes from the images.
		spratAndroid.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setPadding(horizontalPad, verticalPad, horizontalPad, verticalPad);
			}
		});
	}

	@Override
	public void setForeground__N(String font, String fontPath, int fontColor, int focusedFontColor, int alignX,
			int alignY, float fontSize, float autoFontSize, boolean multiline, boolean showScrollbar, boolean link,
			boolean autoSize, boolean bold, boolean italic, boolean underline, float alpha,
			boolean implicitAnimation) {
		// alignY 0 maps to top, 2 maps to bottom, and any other value (for example 1) maps to
		// centered.
		if (alignY == 0) {
			verticalAlignment = Gravity.TOP;
		}else if(alignY == 2){
			verticalAlignment = Gravity.BOTTOM;
		}else{	//Default Center
			verticalAlignment = Gravity.CENTER_VERTICAL;
		}
		// Bold and italic only choose the typeface; they are not passed on to setForeground.
		tf = spratAndroid.getFont(font, fontPath, italic, bold);
		this.alpha = alpha;

		// implicitAnimation is replaced by false, and the bold and italic flags are left out.
		AndroidUI.setForeground(this, tf, fontColor, focusedFontColor, alignX,
				alignY, fontSize, autoFontSize, multiline, showScrollbar, link,
				autoSize, underline, alpha, false);
	}
	
	public void setDisabledFontColor__N(final int disabledFontColor){
		spratAndroid.runOnUiThread(new Runnable() {
			public void run() {
				// Checked when the runnable runs, so the color applies only if the button is
				// disabled at that moment.
				if (!enabled) {
					setTextColor(AndroidUI.getColorValueWithAlpha(disabledFontColor, alpha));
				}
			}
		});
	}

	@Override
	public void setImages__N(float alpha, int drawMode, int position, String normalPath, String activePath,
			String pressedPath, String disabledPath, boolean reloadImages, int rowindex) {
		this.drawMode = drawMode;
		this.drawPosition = position;

		// eq treats two nulls as equal, so a path that stays null is never loaded again.
		if (!eq(this.normalPath, normalPath)) {
			normalBitmap = spratAndroid.getBitmap(normalPath);
			this.normalPath = normalPath;
			// 이미지 로딩 실패 시, Image Load  Failure 이벤트 발송.
			if(normalOriginalPath!=null && normalOriginalPath.length() > 0){
				// A null bitmap sends event 149 with a message; a loaded one sends event 58 with
				// the original source.
				if(normalBitmap == null){
					JSONObject js = new JSONObject();
					try {
						js.put("message", "Image Path is Wrong : "+normalOriginalPath);
						js.put("imageType", "defaultImage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					spratAndroid.fireNativeEvent(149, js.toString(), eventJniRef);
				}else{
					JSONObject js = new JSONObject();
					try {
						js.put("originalSource", normalOriginalPath);
						js.put("imageType", "defaultImage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					spratAndroid.fireNativeEvent(58, js.toString(), eventJniRef);
				}
			}
		}
		if (!eq(this.activePath, activePath)) {
			activeBitmap = spratAndroid.getBitmap(activePath);
			this.activePath = activePath;
			if(activeOriginalPath !=null && activeOriginalPath.length() > 0){
				if(activeBitmap == null){
					JSONObject js = new JSONObject();
					try {
						js.put("message", "Image Path is Wrong : "+activeOriginalPath);
						js.put("imageType", "focusedImage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					spratAndroid.fireNativeEvent(149, js.toString(), eventJniRef);
				}else{
					JSONObject js = new JSONObject();
					try {
						js.put("originalSource", activeOriginalPath);
						js.put("imageType", "focusedImage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					spratAndroid.fireNativeEvent(58, js.toString(), eventJniRef);
				}
			}
		}
		if (!eq(this.pressedPath, pressedPath)) {
			pressedBitmap = spratAndroid.getBitmap(pressedPath);
			this.pressedPath = pressedPath;
			if(pressedOriginalPath !=null && pressedOriginalPath.length() > 0){
				if(pressedBitmap == null){
					JSONObject js = new JSONObject();
					try {
						js.put("message", "Image Path is Wrong : "+pressedOriginalPath);
						js.put("imageType", "highlightedImage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					spratAndroid.fireNativeEvent(149, js.toString(), eventJniRef);
				}else{
					JSONObject js = new JSONObject();
					try {
						js.put("originalSource", pressedOriginalPath);
						js.put("imageType", "highlightedImage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					spratAndroid.fireNativeEvent(58, js.toString(), eventJniRef);
				}
			}
		}
		if (!eq(this.disabledPath, disabledPath)) {
			disabledBitmap = spratAndroid.getBitmap(disabledPath);
			this.disabledPath = disabledPath;
			if(disabledOriginalPath !=null && disabledOriginalPath.length() > 0){
				if(disabledBitmap == null){
					JSONObject js = new JSONObject();
					try {
						js.put("message", "Image Path is Wrong : "+disabledOriginalPath);
						js.put("imageType", "inactiveImage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					spratAndroid.fireNativeEvent(149, js.toString(), eventJniRef);
				}else{
					JSONObject js = new JSONObject();
					try {
						js.put("originalSource", disabledOriginalPath);
						js.put("imageType", "inactiveImage");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					spratAndroid.fireNativeEvent(58, js.toString(), eventJniRef);
				}
			}
		}

		// The drawable is rebuilt even when no path changed, so new drawMode, position and alpha
		// values take effect.
		spratAndroid.runUiOperation(new Runnable() {
			@Override
			public void run() {
				makeStateDrawableLists();
			}
		});
	}

	private void makeStateDrawableLists() {
		// Without a disabled bitmap, a not-fully-enabled button gets a translucent white filter
		// and returns early, skipping the pressed handling. Without a pressed bitmap, the pressed
		// attribute is replaced by -1 in the states array and a dark filter is applied. The normal
		// entry, which requires the view not to be pressed, can then match.
		StateListDrawable statesDrawable = new StateListDrawable() {

			@Override
			protected boolean onStateChange(int[] states) {
				if (disabledBitmap == null) {// 비활성 이미지를 지정하지 않음. 적절한 색상 변경 필요.
					if (enabled && touchEnable && parentTouchEnable) {
						if (getCurrent() != null) {
							super.clearColorFilter();
						}
					} else {
						if (getCurrent() != null) {
							super.setColorFilter(Color.argb(100, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);	//White Tranceperancy
						}
						return super.onStateChange(states);
					}
				}
				if (pressedBitmap == null) {// 누름이미지를 지정하지 않음. 자동으로 색상 변경 필요.
					boolean nonePressedAction = true;
					for (int i = 0; i < states.length; i++) {
						if (states[i] == android.R.attr.state_pressed) {
							nonePressedAction = false;
							if (getCurrent() != null) {
								super.setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
								states[i] = -1;
							}
						}
					}
					if (nonePressedAction) {
						if (getCurrent() != null) {
							super.clearColorFilter();
						}
					}

				}
				return super.onStateChange(states);
			}
		};
		// Fallback bitmap for any other state
		Bitmap allbitmap = null;
		if (normalBitmap != null) {
			allbitmap = normalBitmap;
		} else if (activeBitmap != null) {
			allbitmap = activeBitmap;
		} else if (disabledBitmap != null) {
			allbitmap = disabledBitmap;
		} else {
			allbitmap = pressedBitmap;
		}
		Resources res = spratAndroid.getResources();

		// A StateListDrawable uses the first entry that matches, so pressed wins over focused,
		// focused over normal, and the states-free entry last catches the rest. A null bitmap adds
		// no entry.
		add(this, res, statesDrawable, alpha, drawMode, drawPosition, pressedBitmap, STATE_PRESSED);
		add(this, res, statesDrawable, alpha, drawMode, drawPosition, activeBitmap, STATE_FOCUSED);
		add(this, res, statesDrawable, alpha, drawMode, drawPosition, normalBitmap, STATE_NORMAL);
		add(this, res, statesDrawable, alpha, drawMode, drawPosition, disabledBitmap, STATE_DISABLED);
		// No state arguments give an empty state set, which matches any state.
		add(this, res, statesDrawable, alpha, drawMode, drawPosition, allbitmap);

		statesDrawable.setDither(true);
		AndroidUI.setAlpha(statesDrawable, alpha);
		setBackgroundDrawable(statesDrawable);
	}

	private static void add(SpImageButton btn, Resources res, StateListDrawable statesDrawable, float alpha,
			int drawMode, int position, Bitmap bitmap, int... state) {
		if (bitmap != null) {
			// Aspect fit using the size recorded by setPosition__N. Example: a 200x100 button and
			// a 400x100 bitmap give ratios 0.5 and 1.0, so the bitmap is scaled to 200x50. Equal
			// ratios leave the bitmap unscaled.
			if (drawMode == 4) {
				AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) btn.getLayoutParams(); 
				//image ratio
				float scaleRatioW = (float) btn.width / (float) bitmap.getWidth();
				float scaleRatioH = (float) btn.height / (float) bitmap.getHeight();
				if (scaleRatioW < scaleRatioH) {
					int calculatedHeight = (int) (bitmap.getHeight() * scaleRatioW);
					bitmap = Bitmap.createScaledBitmap(bitmap, btn.width, calculatedHeight, true);
				} else if (scaleRatioW > scaleRatioH) {
					int calculatedWidth = (int) (bitmap.getWidth() * scaleRatioH);
					bitmap = Bitmap.createScaledBitmap(bitmap, calculatedWidth, btn.height, true);
				}
			}

			BitmapDrawable drawable = AndroidUI.createDrawable(res, alpha, drawMode, position, bitmap);
			statesDrawable.addState(state, drawable);
		}
	}

	/**
	 * Null-safe string equality; two nulls are equal.
	 */
	private static boolean eq(String a, String b) {
		return (a == b) || (a != null && a.equals(b));
	}

	@Override
	public void enableEvent__N(long ref, int events) {
		// Handle attached to the image load events sent from setImages__N.
		eventJniRef = ref;
		jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, ref, events);
	}

	
	@Override
	public void enableTouch__N(boolean enable, boolean parentEnable) {
		this.parentTouchEnable = parentEnable;
		this.touchEnable = enable;
		spratAndroid.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Disabling the view also moves the drawable to its disabled state. enabled comes
				// from the last setVisible__N call, so call that first.
				setEnabled(enable && parentEnable && enabled); // ImageButton 자체가 비활성화.
			}			
		});
		jniEvents = AndroidUI.enableTouch(this, jniEvents, enable && parentEnable && enabled);
	}

	@Override
	public void addGesture__N(String gestureId, String type, String direction, final int requiredTouches, final int requiredTaps) {
	}

	@Override
	public void removeGesture__N(String gestureId) {
	}

	@Override
	public void animate__N(long uiObject, String property, String endValue, int ease, int duration, long eventRef) {
		AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventRef);
	}

	@Override
	public void revealAnimate__N(long uiObject, String property, int revealCenterX, int revealCenterY, int from, int to, long eventRef) {
		AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, from, to, eventRef);
	}

	@Override
	public boolean isPinchEnabled() {
		return false;
	}

	@Override
	public void setPinchEnabled(boolean pinchEnabled) {
	}

	@Override
	public void setRippleEffectColor__N(int rippleEffectColor) {
		AndroidUI.setRippleEffectColor(rippleEffectColor);
	}

	@Override
	public void setRippleEffectEnabled__N(boolean rippleEffectEnabled) {
		AndroidUI.setRippleEffectEnabled(this, rippleEffectEnabled);
	}

	@Override
	public void setRippleEffectMask__N(String rippleEffectMask) {
		AndroidUI.setRippleEffectMask(rippleEffectMask);
	}

	@Override
	public void setHtmlTextValue__N(String value) {
	}
}
