/*
 * Bridges a native UI button onto an Android button with automatic font sizing, driven through the
 * __N methods. The constructor records the theme padding and the background's minimum size.
 * setBackground__N later replaces the padding values, and setPosition__N and setForeground__N pass
 * them to adjustPadding, which turns them into currentScale. draw lowers the canvas density by
 * currentScale so the background shrinks, and onDraw sets the display density back before the text
 * is drawn. Touch flags set by enableTouch__N gate onTouchEvent and setDisabledFontColor__N, and
 * the event handler reference is shared with enableEvent__N.
 */
package com.garvavex.sprat;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;

import com.garvavex.sprat.ui.AutoFontSizeButton;

public class SpButton extends AutoFontSizeButton implements AndroidUI.WithAnimatable, AndroidUI.WithBackground, AndroidUI.WithEffects, AndroidUI.WithEvents,
	AndroidUI.WithForeground, AndroidUI.WithGeometry, AndroidUI.WithGesture, AndroidUI.WithTextString {
	
	private static final boolean USE_LIGHTING = false;
	private static final boolean USE_MATRIX = true;
	private static final boolean USE_PORTER_DUFF = false;
	/**
	 * StateListDrawable uses the first entry whose states all match, and a negative id means that
	 * state must be absent. Normal requires enabled and not pressed, so it never overlaps pressed.
	 * Disabled matches any view that is not enabled.
	 */
	private static final int[] STATE_NORMAL = { android.R.attr.state_enabled, -android.R.attr.state_pressed };
	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed, android.R.attr.state_enabled };
	private static final int[] STATE_FOCUSED = { android.R.attr.state_focused, android.R.attr.state_enabled };
	private static final int[] STATE_DISABLED = { -android.R.attr.state_enabled };
	private SpratAndroidActivity spratAndroid;
	private boolean touchEnable;
	private AndroidUI.EventNativeBridge jniEvents;
	private int verticalAlignment;
	Typeface tf;
	/**
	 * Opacity fraction stored by setForeground__N; setDisabledFontColor__N scales it by 255 into
	 * the alpha byte of the disabled colour.
	 */
	float alpha;
	
	private boolean parentTouchEnable;
	/**
	 * Factor applied to the canvas density in draw; stays 1 until adjustPadding finds the view
	 * smaller than its content.
	 */
	private float currentScale = 1.0f;
	/**
	 * Padding taken from the theme in the constructor and overwritten by setBackground__N;
	 * adjustPadding reads only the top and bottom values.
	 */
	private int paddingTop;
	private int paddingBottom;
	private int paddingLeft;
	private int paddingRight;
	/**
	 * Display density, used as the base when the canvas reports none and to reset text drawing in
	 * onDraw.
	 */
	private int densityDpi;
	/**
	 * Minimum size of the background present at construction, used as a lower bound for the
	 * content size in adjustPadding.
	 */
	private int minimumWidth;
	private int minimumHeight;
	
	public SpButton(SpratAndroidActivity spratAndroid) {
		super(spratAndroid);
		this.spratAndroid = spratAndroid;
		
		this.setFocusable(true);
		ColorMatrixUtil.init(spratAndroid, null);
		
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();
		
		Drawable backgroundDrawable = this.getBackground();
		if (backgroundDrawable instanceof StateListDrawable) {
			StateListDrawable stateList = (StateListDrawable)backgroundDrawable;
			Drawable.ConstantState constantState = stateList.getConstantState();
			if (constantState instanceof DrawableContainer.DrawableContainerState) {
				DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)constantState;
				Drawable[] children = drawableContainerState.getChildren();
				// Replace missing state drawables with an empty one
				BitmapDrawable temp = new BitmapDrawable(getResources());
				for (int i = 0, l = children.length; i < l; i++) {
					if (children[i] == null) {
						children[i] = temp;
					}
				}
			}
		}

		DisplayMetrics displayMetrics = spratAndroid.getResources().getDisplayMetrics();
		densityDpi = displayMetrics.densityDpi;
		// Read from the constructor-time background only; a later setBackground__N does not
		// refresh these bounds.
		minimumWidth = backgroundDrawable.getMinimumWidth();
		minimumHeight = backgroundDrawable.getMinimumHeight();

		// On Lollipop and later, clearing the state list animator removes the press elevation
		// animation of the default button style.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			setStateListAnimator(null);
	}
	
	public void setIsInRepeatBox__N(boolean b) {
		isInRepeatBox = b;
	}
	
	public void setTextValue__N(final String text) {
		AndroidUI.setTextValue(this, text);
		// Runs after every text change so the text keeps the case it was given instead of being
		// shown in capitals by the theme.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			setAllCaps(false);
	}
	
	public String getTextValue__N() {
		return getText().toString();
	}

	public void setPosition__N(final int x, final int y, final int width, final int height, final int pivotX, final int pivotY) {
		restorePadding(width, height);
		AndroidUI.setPosition(this, x, y, width, height, pivotX, pivotY);
		// The position is applied before this task. Padding scale and vertical alignment are then
		// recomputed on the UI thread from the requested width and height, not from the laid-out
		// size.
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
				adjustPadding(width, height);
				alignVerticalAlingment(verticalAlignment, height);
			}
		});
	}

	private void restorePadding(int width, int height) {
	}
	
	// Computes the drawing scale so that the padded text fits into the given size
	private void adjustPadding(final int width, final int height) {
		int textSize = (int)getTextSize();

		// Content height is top plus bottom padding plus text size, raised to the background's
		// minimum height. For example, padding 10 + 10 and text 30 give 50, and a background
		// minimum of 40 leaves 50.
		int minHeight = paddingTop + paddingBottom + textSize;
		minHeight = Math.max(minHeight, minimumHeight);
		// A zero or negative size leaves currentScale unchanged. This covers setForeground__N
		// before layout, when getWidth and getHeight return 0.
		if (height > 0 && width > 0) {
			if (height >= minHeight && width >= minimumWidth)
				currentScale = 1f;
			else {
				// The smaller ratio wins. Height 40 against 50 gives 0.8 and width 200 against 100
				// gives 2, so currentScale becomes 0.8. A zero minimum width gives an infinite
				// ratio that never wins.
				float scaleH = ((float)height) / minHeight;
				float scaleW = ((float)width) / minimumWidth;
				currentScale = Math.min(scaleW, scaleH);
			}
		}
	}
	
	public void setVisible__N(boolean visible, boolean visibleIfParent, boolean makeOnTop) {
		AndroidUI.setVisible(this, visible, visibleIfParent, makeOnTop);
	}

	public void setElevation__N(final float value) {
		AndroidUI.setElevation(this, value);
	}
	
	public void setBackground__N(final boolean isRound, final float alpha, final float roundEdge, final float borderWidth, final int normalColor, final int normalBorderColor, final int selectedColor, final int selectedBorderColor, final int horizontalPad, final int verticalPad) {
		// The first task rebuilds the background and updates the padding fields adjustPadding
		// reads; the second applies the same padding to the view.
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
				paddingLeft = horizontalPad;
				paddingTop = verticalPad;
				paddingRight = horizontalPad;
				paddingBottom = verticalPad;
				StateListDrawable drawable = new StateListDrawable();

				Drawable normal = AndroidUI.createBackgroundDrawable(normalColor, normalBorderColor, false, alpha, roundEdge, borderWidth);
				Drawable pressed = AndroidUI.createBackgroundDrawable(selectedColor, selectedBorderColor, false, alpha, roundEdge, borderWidth);
				Drawable disabled = AndroidUI.createBackgroundDrawable(normalColor, normalBorderColor, false, alpha, roundEdge, borderWidth);
				// Only the shaped variant greys the disabled state with the colour filter; the
				// plain-colour branch below reuses the normal drawable instead.
				disabled.setColorFilter(AndroidUI.DISABLED_COLORFILTER);

				// With no corner radius and no border, plain ColorDrawables replace the shapes.
				// OR-ing 0xff000000 forces full opacity, so any transparency has to come from the
				// alpha set on the whole list below.
				if (roundEdge <= 0 && borderWidth <= 0) {
					normal = new ColorDrawable(0xff000000 | normalColor);
					pressed = new ColorDrawable(0xff000000 | selectedColor);
					disabled = normal;
				}

				drawable.addState(STATE_NORMAL, normal);
				drawable.addState(STATE_PRESSED, pressed);
				drawable.addState(STATE_DISABLED, disabled);
				
				AndroidUI.setAlpha(drawable, alpha);
				
				SpButton.this.setBackgroundDrawable(drawable);
			}
		});
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
				SpButton.this.setPadding(horizontalPad, verticalPad, horizontalPad, verticalPad);
			}
		});
	}
	
	public void setDisabledFontColor__N(final int disabledFontColor) {
		spratAndroid.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The alpha fraction is scaled to 0..255, shifted into the top byte and OR-ed in.
				// Alpha 0.5 gives 127, so 0x00FF0000 becomes 0x7FFF0000; alpha bits already in the
				// colour are combined, not replaced.
				int alphaToSet = (int) (255 * alpha);
				alphaToSet = alphaToSet << 24;
				int newColor = disabledFontColor | alphaToSet;
				// The colour is applied only if touch is off when the task runs; enabling touch
				// later does not restore another colour here.
				if (!touchEnable) {
					SpButton.this.setTextColor(newColor);
				}
			}
		});
	}

	public void setForeground__N(String fontFile, String fontName, int fillColor, int borderColor, int horAlign, int verAlign, float fontSize, float minFontSize, boolean multiLine, boolean useScrollBar, boolean hasLinks, boolean reduceToOneLine, boolean isBold, boolean isItalic, boolean isUnderlined, float alpha, boolean letterSpaceDouble) {
		int width = getWidth();
		int height = getHeight();
		// verAlign 0 maps to top, 2 to bottom and any other value to vertical centre;
		// setPosition__N later applies this gravity.
		verticalAlignment = (verAlign == 0 ? Gravity.TOP : (verAlign == 2 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL));
		restorePadding(width, height);
		tf = spratAndroid.getFont(fontFile, fontName, isItalic, isBold);
		this.alpha = alpha;

		AndroidUI.setForeground(this, tf, fillColor, borderColor, horAlign, verAlign, fontSize, minFontSize, multiLine, useScrollBar, hasLinks, reduceToOneLine, isUnderlined, alpha, false);
		// Runs after AndroidUI.setForeground, so getTextSize reads the size left by that call,
		// together with the width and height read at the start of the method.
		adjustPadding(width, height);
	}

	private static ColorFilter createFilter(int color) {
		int colorNormalized = 0xffffff & color;

		return createHueRotationFilter(colorNormalized);
	}

	private static ColorFilter createHueRotationFilter(int color) {
		// Create a ColorMatrix and modify the color
		ColorMatrix cm = new ColorMatrix();

		ColorMatrixUtil.setHueSaturation(cm, color, 0.333f);

		return new ColorMatrixColorFilter(cm);
	}

	private static int addition(int color) {
		int r = ((color >> 16) & 0xff) / 2;
		int g = ((color >> 8) & 0xff) / 2;
		int b = ((color >> 0) & 0xff) / 2;

		return (r << 16) | (g << 8) | b;
	}

	public void enableEvent__N(long eventJniRef, int events) {
		// The previous handler is passed in and the returned one replaces it; enableTouch__N
		// updates the same field.
		jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, eventJniRef, events);
	}

	public void setRippleEffectColor__N(int color) {
		// Unlike setRippleEffectEnabled__N, the colour and mask calls pass no view to AndroidUI.
		AndroidUI.setRippleEffectColor(color);
	}
	
	public void setRippleEffectEnabled__N(boolean enabled) {
		AndroidUI.setRippleEffectEnabled(this, enabled);
	}
	
	public void setRippleEffectMask__N(String path) {
		AndroidUI.setRippleEffectMask(path);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both the button's own flag and its parent's flag must be set. Returning false leaves the
		// event unconsumed, so it goes on to the parent view.
		return this.touchEnable && this.parentTouchEnable ? super.onTouchEvent(event) : false;
	}
	
	public void enableTouch__N(final boolean touchEnable, final boolean parentTouchEnable) {
		// The flags are stored on the calling thread at once, so onTouchEvent sees them
		// immediately; the enabled state and the event handler change later in a UI-thread task.
		this.parentTouchEnable = parentTouchEnable;
		this.touchEnable = touchEnable;
		spratAndroid.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SpButton.this.setEnabled(touchEnable && parentTouchEnable);
				jniEvents = AndroidUI.enableTouch(SpButton.this, jniEvents, touchEnable && parentTouchEnable);
			}
		});
	}
	
	@Override
	public void setHtmlTextValue__N(String text) {
		// on button Html text is not supported
	}
	
	@Override
	public void addGesture__N(String id, String type, String direction, int touches, int taps) {
		// not supported
	}
	@Override
	public void removeGesture__N(String id) {
		// not supported
	}
	

	@Override
	public boolean isPinchEnabled() {
		// not supported
		return false;
	}

	@Override
	public void setPinchEnabled(boolean value) {
		// not supported
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Lowering the canvas density shrinks the bitmaps drawn by the background by currentScale:
		// 480 dpi at 0.75 becomes 360. A canvas that reports no density scales from the display
		// density, and the canvas's own density is restored below.
		int canvasDensity = canvas.getDensity();
		if (currentScale != 1f) {
			int baseDensity = canvasDensity != 0 ? canvasDensity : densityDpi;
			int density = (int)(currentScale * baseDensity);
			canvas.setDensity(density);
		}
		super.draw(canvas);
		if (currentScale != 1f)
		// restore the original density for other draw calls
			canvas.setDensity(canvasDensity);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// draw the text with the original density
		if (currentScale != 1f)
			canvas.setDensity(densityDpi);
		super.onDraw(canvas);
	}

	@Override
	public void animate__N(long uiObject, String property, String endValue, int ease, int duration, long eventJniRef) {
		AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
	}

	@Override
	public void revealAnimate__N(long eventRefNumber, String propertyName, int centerX, int centerY, int minSize, int maxSize, long eventJniRef) {
		AndroidUI.revealAnimate(this, eventRefNumber, propertyName, centerX, centerY, minSize, maxSize, eventJniRef);
	}
	
}
