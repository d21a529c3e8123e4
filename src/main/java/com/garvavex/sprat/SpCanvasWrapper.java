/*
 * Wraps an SpCanvas, created in the constructor, in an absolute layout and sizes it to fill the
 * wrapper. Almost every call is forwarded unchanged to that inner canvas: drawing, gestures,
 * events, touch, position, visibility, elevation, ripple, pinch and the native reference. The
 * canvas, not the wrapper, therefore keeps that state. animate__N and revealAnimate__N instead
 * pass the wrapper itself to AndroidUI, so animations move the container together with its child.
 * addToLayout__N and removeFromLayout__N attach and detach the same canvas object on the UI thread
 * without recreating it.
 */
package com.garvavex.sprat;

import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import java.util.Vector;

public class SpCanvasWrapper extends AbsoluteLayout implements AndroidUI.WithAnimatable, AndroidUI.WithEffects, AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithGesture {
	/**
	 * Activity kept so that layout changes can be posted with runOnUiThread.
	 */
	private SpratAndroidActivity sprat;
	/**
	 * The one canvas every forwarding method targets; it is created once and kept even while
	 * detached by removeFromLayout__N.
	 */
	private SpCanvas canvasObj;

	SpCanvasWrapper(SpratAndroidActivity context) {
		super(context);
		canvasObj = new SpCanvas(context);
		this.sprat = context;

		// AbsoluteLayout parameters of MATCH_PARENT in both directions at offset 0,0 make the
		// canvas cover the wrapper from its top-left corner.
		canvasObj.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		this.addView(canvasObj);
	}
	
	public void showBeforeAnimation() {
		canvasObj.showBeforeAnimation();
	}
	
	public void hideBeforeAnimation() {
		canvasObj.hideBeforeAnimation();
	}
	
	public void setVisibilityForSurfaceThread__N(boolean val) {
		canvasObj.setVisibilityForSurfaceThread__N(val);
	}
	
	public void reDraw__N() {
		canvasObj.reDraw__N();
	}

	/**
	 * The three line methods are synchronized on the wrapper, so concurrent line calls run one at
	 * a time; the other draw methods take no lock here.
	 */
	public synchronized void drawLine__N(int startX, int startY, int endX, int endY, int strokeColor, int fillColor,
			int thickness) {
		canvasObj.drawLine__N(startX, startY, endX, endY, strokeColor, fillColor, thickness);
	}

	/**
	 * Gradient coordinates arrive as gradX1, gradX2, gradY1, gradY2, with both x values first, and
	 * are passed on in that same order.
	 */
	public synchronized void drawLineLinearGradient__N(int startX, int startY, int endX, int endY, int gradX1, int gradX2, int gradY1,
											int gradY2, int colorStart, int colorEnd, int thickness) {
		canvasObj.drawLineLinearGradient__N(startX, startY, endX, endY, gradX1, gradX2, gradY1, gradY2, colorStart, colorEnd, thickness);
	}

	/**
	 * Radial variants add the two radii after the gradient points and before the start and end
	 * colours.
	 */
	public synchronized void drawLineRadialGradient__N(int startX, int startY, int endX, int endY, int gradX1, int gradX2, int gradY1,
											int gradY2, int radius1, int radius2, int colorStart, int colorEnd, int thickness) {
		canvasObj.drawLineRadialGradient__N(startX, startY, endX, endY, gradX1, gradX2, gradY1, gradY2, radius1, radius2, colorStart, colorEnd, thickness);
	}

	/**
	 * Rectangles are given by two corner points rather than a size; colour, background colour and
	 * thickness pass through untouched.
	 */
	public void drawRect__N(int startX, int startY, int endX, int endY,
			int color, int backgroundColor, int thickness) {
		canvasObj.drawRect__N(startX, startY, endX, endY, color, backgroundColor, thickness);
	}

	public void drawRectLinearGradient__N(int startX, int startY, int endX, int endY, int gradX1, int gradX2, int gradY1,
											int gradY2, int colorStart, int colorEnd, int thickness) {
		canvasObj.drawRectLinearGradient__N(startX, startY, endX, endY, gradX1, gradX2, gradY1, gradY2, colorStart, colorEnd, thickness);
	}

	public void drawRectRadialGradient__N(int startX, int startY, int endX, int endY, int gradX1, int gradX2, int gradY1,
											int gradY2, int radius1, int radius2, int colorStart, int colorEnd, int thickness) {
		canvasObj.drawRectRadialGradient__N(startX, startY, endX, endY, gradX1, gradX2, gradY1, gradY2, radius1, radius2, colorStart, colorEnd, thickness);
	}

	/**
	 * rx and ry come between the corner points and the colours, in the same position for the
	 * gradient variants below.
	 */
	public void drawRoundRect__N(int startX, int startY, int endX, int endY,
			int rx, int ry, int color, int backgroundColor, int thickness) {
		canvasObj.drawRoundRect__N(startX, startY, endX, endY, rx, ry, color, backgroundColor, thickness);
	}

	public void drawRoundRectLinearGradient__N(int startX, int startY, int endX, int endY,
			int rx, int ry, int gradX1, int gradX2, int gradY1, int gradY2,
			int colorStart, int colorEnd, int thickness) {
		canvasObj.drawRoundRectLinearGradient__N(startX, startY, endX, endY, rx, ry, gradX1, gradX2, gradY1, gradY2, colorStart, colorEnd, thickness);
	}

	public void drawRoundRectRadialGradient__N(int startX, int startY, int endX, int endY,
			int rx, int ry, int gradX1, int gradX2, int gradY1, int gradY2,
			int radius1, int radius2, int colorStart, int colorEnd, int thickness) {
		canvasObj.drawRoundRectRadialGradient__N(startX, startY, endX, endY, rx, ry, gradX1, gradX2, gradY1, gradY2, radius1, radius2, colorStart, colorEnd, thickness);
	}

	/**
	 * Circles take one point and a radius instead of an end point.
	 */
	public void drawCircle__N(int startX, int startY, int radius, int color,
			int backgroundColor, int thickness) {
		canvasObj.drawCircle__N(startX, startY, radius, color, backgroundColor, thickness);
	}

	public void drawCircleLinearGradient__N(int startX, int startY, int radius, int gradX1, int gradX2, int gradY1, int gradY2,
			int colorStart, int colorEnd, int thickness) {
		canvasObj.drawCircleLinearGradient__N(startX, startY, radius, gradX1, gradX2, gradY1, gradY2, colorStart, colorEnd, thickness);
	}

	public void drawCircleRadialGradient__N(int startX, int startY, int radius, int gradX1, int gradX2, int gradY1, int gradY2,
			int radius1, int radius2, int colorStart, int colorEnd, int thickness) {
		canvasObj.drawCircleRadialGradient__N(startX, startY, radius, gradX1, gradX2, gradY1, gradY2, radius1, radius2, colorStart, colorEnd, thickness);
	}

	/**
	 * fillCenter comes last, after thickness, and is forwarded unchanged.
	 */
	public void drawArc__N(int startX, int startY, int endX, int endY, int startAngle, int endAngle, int color,
							 int backgroundColor, int thickness, boolean fillCenter) {
		canvasObj.drawArc__N(startX, startY, endX, endY, startAngle, endAngle, color, backgroundColor, thickness, fillCenter);
	}

	/**
	 * Source coordinates are forwarded even when hasSrcRect is false; whether they are used is
	 * left to the canvas.
	 */
	public void drawBitmap__N(int startXSrc, int startYSrc, int endXSrc, int endYSrc,
			int startXDes, int startYDes, int endXDes, int endYDes, String pathSrc,
			boolean hasSrcRect) {
		canvasObj.drawBitmap__N(startXSrc, startYSrc, endXSrc, endYSrc, startXDes, startYDes, endXDes, endYDes,
				pathSrc, hasSrcRect);
	}

	/**
	 * Returns the canvas's string as is, with no check.
	 */
	public String saveAsImage__N() {
		return canvasObj.saveAsImage__N();
	}

	public void drawArcLinearGradient__N(int startX, int startY, int endX, int endY, int startAngle, int endAngle,
			int gradX1, int gradX2, int gradY1, int gradY2, int colorStart, int colorEnd, int thickness) {
		canvasObj.drawArcLinearGradient__N(startX, startY, endX, endY, startAngle, endAngle, gradX1, gradX2, gradY1, gradY2, colorStart, colorEnd, thickness);
	}

	public void drawArcRadialGradient__N(int startX, int startY, int endX, int endY, int startAngle, int endAngle,
			int gradX1, int gradX2, int gradY1, int gradY2, int radius1, int radius2, int colorStart, int colorEnd, int thickness) {
		canvasObj.drawArcRadialGradient__N(startX, startY, endX, endY, startAngle, endAngle, gradX1, gradX2, gradY1, gradY2, radius1, radius2, colorStart, colorEnd, thickness);
	}

	/**
	 * Gestures are registered on the inner canvas, so they belong to that view and not to the
	 * wrapper.
	 */
	@Override
	public void addGesture__N(String id, String type, String direction, int touches, int taps) {
		canvasObj.addGesture__N(id, type, direction, touches, taps);
	}
	@Override
	public void removeGesture__N(String id) {
		canvasObj.removeGesture__N(id);
	}

	@Override
	public void enableEvent__N(long eventRefNumber, int eventType) {
		canvasObj.enableEvent__N(eventRefNumber, eventType);
	}
	
	/**
	 * Touch state is held by the canvas; the wrapper adds no filtering of its own.
	 */
	@Override
	public void enableTouch__N(boolean touchEnable, boolean parentTouchEnable) {
		canvasObj.enableTouch__N(touchEnable, parentTouchEnable);
	}
		
	/**
	 * Position and size go to the inner canvas, and the wrapper's own layout parameters are not
	 * changed here. sizex and sizey fill the last two slots of the canvas's setPosition__N.
	 */
	@Override
	public void setPosition__N(int x, int y, final int width, final int height, int sizex, int sizey) {
		canvasObj.setPosition__N(x, y, width, height, sizex, sizey);
	}

	/**
	 * Visibility, elevation and ripple settings below likewise apply to the inner canvas rather
	 * than the wrapper.
	 */
	@Override
	public void setVisible__N(boolean val, boolean makeTransparentIfParentBad, boolean makeOnTop) {
		canvasObj.setVisible__N(val, makeTransparentIfParentBad, makeOnTop);
	}
	
	@Override
	public void setElevation__N(final float value) {
		canvasObj.setElevation__N(value);
	}

	@Override
	public void setRippleEffectColor__N(int color) {
		canvasObj.setRippleEffectColor__N(color);
	}
	
	@Override
	public void setRippleEffectEnabled__N(boolean enabled) {
		canvasObj.setRippleEffectEnabled__N(enabled);
	}
	
	@Override
	public void setRippleEffectMask__N(String path) {
		canvasObj.setRippleEffectMask__N(path);
	}
	
	

	public void setProperties__N(boolean b, int period) {
		canvasObj.setProperties__N(b, period);
	}

	/**
	 * Polygon points stay in the Vector<Object> the caller built; how its elements are read is up
	 * to the canvas.
	 */
	public void drawPolygon__N(Vector<Object> verticlePoints, int color, int backgroundColor,
			int thickness) {
		canvasObj.drawPolygon__N(verticlePoints, color, backgroundColor, thickness);
	}

	public void drawPolygonLinearGradient__N(Vector<Object> verticlePoints, int gradX1, int gradX2, int gradY1, int gradY2, int colorStart, int colorEnd,
			int thickness) {
		canvasObj.drawPolygonLinearGradient__N(verticlePoints, gradX1, gradX2, gradY1, gradY2, colorStart, colorEnd, thickness);
	}

	public void drawPolygonRadialGradient__N(Vector<Object> verticlePoints, int gradX1, int gradX2, int gradY1, int gradY2, int radius1, int radius2,
			int colorStart, int colorEnd, int thickness) {
		canvasObj.drawPolygonRadialGradient__N(verticlePoints, gradX1, gradX2, gradY1, gradY2, radius1, radius2, colorStart, colorEnd, thickness);
	}

	/**
	 * Calls setZOrderOnTop on the canvas directly, not an __N method.
	 */
	public void setZOrderOnTop__N(boolean b) {
		canvasObj.setZOrderOnTop(b);
	}

	/**
	 * fontScale is passed as a string and textSize as an int, both unchanged.
	 */
	public void drawText__N(String textValue, String fontFile, String fontScale, int startX, int startY, int strokeColor, int fillColor, int mRectWidth, int textSize) {
		canvasObj.drawText__N(textValue, fontFile, fontScale, startX, startY, strokeColor, fillColor, mRectWidth, textSize);
	}

	public void drawTextLinearGradient__N(String textValue, String fontFile, String fontScale, int startX, int startY, int gradX1, int gradX2, int gradY1,
			int gradY2, int colorStart, int colorEnd, int mRectWidth, int textSize) {

		canvasObj.drawTextLinearGradient__N(textValue, fontFile, fontScale, startX, startY, gradX1, gradX2, gradY1, gradY2, colorStart, colorEnd, mRectWidth, textSize);
	}

	public void drawTextRadialGradient__N(String textValue, String fontFile, String fontScale, int startX, int startY, int gradX1, int gradX2, int gradY1,
			int gradY2, int radius1, int radius2, int colorStart, int colorEnd, int mRectWidth, int textSize) {
		canvasObj.drawTextRadialGradient__N(textValue, fontFile, fontScale, startX, startY, gradX1, gradX2, gradY1, gradY2, radius1, radius2, colorStart, colorEnd, mRectWidth, textSize);
	}

	/**
	 * addView throws if the child already has a parent, so the canvas is removed first; removeView
	 * of a non-child does nothing. The re-add places the canvas last, above any other children.
	 */
	public void addToLayout__N() {
			sprat.runOnUiThread(new Runnable() {
				public void run() {
						SpCanvasWrapper.this.removeView(canvasObj);
						SpCanvasWrapper.this.addView(canvasObj);
				}
			});
	}
	/**
	 * Detaches the canvas but keeps the object, so forwarded calls still reach it and
	 * addToLayout__N can attach it again.
	 */
	public void removeFromLayout__N() {
		sprat.runOnUiThread(new Runnable() {
			public void run() {
					SpCanvasWrapper.this.removeView(canvasObj);
			}
		});
	}

	/**
	 * The native object reference is stored on the canvas; the wrapper keeps none.
	 */
	public void setNativeObjectRef__N(long canvasRefNumber) {
		canvasObj.setNativeObjectRef__N(canvasRefNumber);
	}

	@Override
	public boolean isPinchEnabled() {
		return canvasObj.isPinchEnabled();
	}
    
	@Override
	public void setPinchEnabled(boolean value) {
		canvasObj.setPinchEnabled(value);
	}

	/**
	 * Unlike the forwarded geometry calls, animation targets the wrapper itself, so transforms
	 * move the container and its canvas together.
	 */
	@Override
	public void animate__N(long uiObject, String property, String endValue, int ease, int duration, long eventJniRef) {
		AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
	}

	@Override
	public void revealAnimate__N(long eventRefNumber, String propertyName, int centerX, int centerY, int minSize, int maxSize, long eventJniRef) {
		AndroidUI.revealAnimate(this, eventRefNumber, propertyName, centerX, centerY, minSize, maxSize, eventJniRef);
	}
}
