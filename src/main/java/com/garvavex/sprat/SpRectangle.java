/*
 * A native-driven rectangle view: the native side calls the __N methods to set its background,
 * position, visibility, elevation, animations, ripple and touch state, and registers named
 * gestures by id. onTouchEvent passes touches through only when both touch flags are on, tracks
 * velocity and feeds the gesture and scale detectors while any gesture is registered. The detector
 * callbacks send double taps, swipes and pinches to native code as JSON through fireNativeEvent
 * with jniEventRef. They also stamp gestureEventTime, which onTouchEvent compares with an UP
 * event's time before firing the touch-end event.
 */
package com.garvavex.sprat;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SpRectangle extends View implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, AndroidUI.WithAnimatable, AndroidUI.WithEffects, AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithGesture {
	/**
	 * Handler rebuilt by enableEvent__N, enableTouch__N and the gesture add/remove methods; the
	 * touch-end event is checked on it only when it is not null.
	 */
	private AndroidUI.EventNativeBridge jniEvents;
	/**
	 * Native reference sent with every fired event; stays 0 until enableEvent__N sets it.
	 */
	long jniEventRef = 0;
	/**
	 * Size stored by setPosition__N and used by setColor__N to size the background drawable; it is
	 * 0 until then.
	 */
	private int height;
	private int width;
	/**
	 * Both this and parentTouchEnable must be true, or onTouchEvent returns false at once.
	 */
	private boolean touchEnable;
	private boolean parentTouchEnable;
	private SpratAndroidActivity spratAndroid;

	public SpRectangle(SpratAndroidActivity activity) {
		super(activity);
		spratAndroid = activity;
		// -1 means no pinch gesture has been registered yet.
		gesturePinchIndex = -1;
		// The detectors are created inside runOnUiThread, so gd and sgd exist only once that
		// runnable has run.
		spratAndroid.runOnUiThread(new Runnable() {
			public void run() {
				sgd = new ScaleGestureDetector(spratAndroid, SpRectangle.this);
				gd = new GestureDetector(SpRectangle.this);
				gd.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) { return false; }

					@Override
					public boolean onDoubleTapEvent(MotionEvent e) { return false; }

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Only the first registered gesture of type tap is reported, whatever its
						// requiredTaps.
						for (int i = 0; i < gestures.size(); i++) {
							if (gestures.get(i).getGestureType().contentEquals("tap") == true) {
								JSONObject jsobj = new JSONObject();
								try {
									jsobj.put("tap", gestures.get(i).toString());
									jsobj.put("id", gestures.get(i).getId());
									jsobj.put("gestureType", gestures.get(i).getGestureType());
									jsobj.put("direction", gestures.get(i).getDirection());
									jsobj.put("requiredTouches", gestures.get(i).getRequiredTouches());
									jsobj.put("requiredTaps", gestures.get(i).getRequiredTaps());
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								// Event 60 carries the tap gesture's fields; the time stamp lets
								// onTouchEvent compare it with the next UP.
								spratAndroid.fireNativeEvent(60, jsobj.toString(), jniEventRef);
								gestureEventTime = e.getEventTime();
								break;
							}
						}
						// Returning false leaves the event unconsumed by the detector.
						return false;
					}
				});
			}
		});
		// From Lollipop on, clearing the state list animator removes the default press-state
		// animation.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			this.setStateListAnimator(null);
		}
	}

	/**
	 * The drawable is built on the UI thread from the width and height last passed to
	 * setPosition__N.
	 */
	public void setColor__N(final int normalFillColor, final int normalStrokeColor, final boolean transparent, final float alpha, final int roundedEdge, final int strokeWidth, final boolean gradientFill, final int gradientColorStart, final int gradientColorEnd, final int gradientOrientation) {
		SpratAndroidActivity.runUiOperation(new Runnable() {
			@Override
			public void run() {
				Drawable d = AndroidUI.createBackgroundDrawable(normalFillColor, normalStrokeColor, transparent, alpha, roundedEdge, strokeWidth, gradientFill, gradientColorStart, gradientColorEnd, gradientOrientation, width, height);

				setBackgroundDrawable(d);
			}
		});
	}

	@Override
	public void enableEvent__N(long jni, int eventType) {
		// The reference is stored even when it is -1, but -1 skips creating a handler.
		jniEventRef = jni;
		if (jni != -1) {
			jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, jni, eventType);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (touchEnable == false || parentTouchEnable == false) {
			return false;
		}
		final int action = e.getAction();
		final int y = (int) e.getY();
		switch (action) {
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_DOWN:
			// A velocity tracker is used only while gestures exist: it is obtained on DOWN, or
			// lazily on MOVE, and cleared on each new DOWN.
			if (mVelocityTracker == null && gestures.size() > 0) {
				mVelocityTracker = VelocityTracker.obtain();
				isVelocityTrackerRecycled = false;
			} else if (gestures.size() > 0) {
				mVelocityTracker.clear();
			}
			if (gestures.size() > 0) {
				mVelocityTracker.addMovement(e);
			}
			break;
		// CANCEL recycles the tracker and nulls it; the recycled flag stops a second recycle.
		case MotionEvent.ACTION_CANCEL:
			if (isVelocityTrackerRecycled == false && mVelocityTracker != null) {
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				isVelocityTrackerRecycled = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (gestures.size() > 0) {
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
					isVelocityTrackerRecycled = false;
				}
				mVelocityTracker.addMovement(e);
				// Velocity in pixels per second, read by onScale.
				mVelocityTracker.computeCurrentVelocity(1000);
			}
			break;
		}
		boolean gResult = false;
		boolean pResult = false;
		// Detectors run only while gestures are registered, and the scale detector only while
		// pinch is enabled.
		if (gestures.size() > 0) {
			gResult = gd.onTouchEvent(e);
			if (isPinchEnabled() == true) {
				pResult = sgd.onTouchEvent(e);				
			}
		}
		boolean tResult = super.onTouchEvent(e);

		if (jniEvents != null) {
			// Touch end, event 90, fires on UP only when enabled and when no gesture callback
			// stamped this same event time.
			if (jniEvents.isEnableOnTouchEndEvent() == true && e.getAction() == MotionEvent.ACTION_UP && gestureEventTime != e.getEventTime()) {
				spratAndroid.fireEvent(90, jniEventRef);
			}
		}

		// The touch counts as handled if any of the three consumers took it.
		if (gResult == true || tResult == true || pResult == true) {
			return true;
		}
		return false;
	}

	@Override
	public void enableTouch__N(boolean touchEnable, boolean parentTouchEnable) {
		this.parentTouchEnable = parentTouchEnable;
		this.touchEnable = touchEnable;
		// The handler receives the combined flag, so one false flag turns touch off.
		jniEvents = AndroidUI.enableTouch(this, jniEvents, touchEnable && parentTouchEnable);
	}

	@Override
	public void setPosition__N(int left, int top, int width, int height, int right, int bottom) {
		this.width = width;
		this.height = height;
		AndroidUI.setPosition(this, left, top, width, height, right, bottom);

		// Swipe limits scale with the view: for width 500 the horizontal minimum is 100 and the
		// off-path limit 550.
		SWIPE_HORIZONTAL_MIN_DISTANCE = (int) (width * 0.2);
		SWIPE_VERTICAL_MIN_DISTANCE = (int) (height * 0.2);
		SWIPE_HORIZONTAL_MAX_OFF_PATH = (int) (width * 1.1);
		SWIPE_VERTICAL_MAX_OFF_PATH = (int) (height * 1.1);
	}

	@Override
	public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop) {
		AndroidUI.setVisible(this, visible, enabled, showOnTop);
	}

	@Override
	public void setElevation__N(float elevation) {
		AndroidUI.setElevation(this, elevation);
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
	public boolean onDown(MotionEvent e) {
		return false;
	}

	private Vector<GestureParams> gestures = new Vector<>();

	/**
	 * Direction codes double as the native event ids fired by onFling.
	 */
	private int SWIPE_DIRECTION_RIGHT = 502;
	private int SWIPE_DIRECTION_LEFT = 504;
	private int SWIPE_DIRECTION_UP = 501;
	private int SWIPE_DIRECTION_DOWN = 503;

	/**
	 * Defaults hold until setPosition__N recomputes them from the size.
	 */
	private int SWIPE_HORIZONTAL_MIN_DISTANCE = 100;
	private int SWIPE_VERTICAL_MIN_DISTANCE = 100;
	private int SWIPE_HORIZONTAL_MAX_OFF_PATH = 1000;
	private int SWIPE_VERTICAL_MAX_OFF_PATH = 1000;
	/**
	 * Compared with fling velocity in pixels per second.
	 */
	private int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Time of the last fired gesture; -1 means none yet.
	 */
	long gestureEventTime = -1;
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// Reject flings that move further than 110% of the view's height or width across
			// either axis.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_VERTICAL_MAX_OFF_PATH)
				return false;


			if (Math.abs(e1.getX() - e2.getX()) > SWIPE_HORIZONTAL_MAX_OFF_PATH)
				return false;

			boolean leftSwipe = false;
			boolean rightSwipe = false;
			boolean upSwipe = false;
			boolean downSwipe = false;


			int leftIndex = -1;
			int rightIndex = -1;
			int upIndex = -1;
			int downIndex = -1;

			// A later swipe gesture with the same direction overwrites the index, so the last one
			// registered wins.
			for (int i = 0; i < gestures.size(); i++) {
				if (gestures.get(i).getGestureType().contentEquals("swipe") == true) {
					if (gestures.get(i).getDirection().contentEquals("left") == true) {
						leftSwipe = true;
						leftIndex = i;
					} else if (gestures.get(i).getDirection().contentEquals("right") == true) {
						rightSwipe = true;
						rightIndex = i;
					} else if (gestures.get(i).getDirection().contentEquals("up") == true) {
						upSwipe = true;
						upIndex = i;
					} else if (gestures.get(i).getDirection().contentEquals("down") == true) {
						downSwipe = true;
						downIndex = i;
					}
				}
			}

			float xDiff = Math.abs(e1.getX() - e2.getX());
			float yDiff = Math.abs(e1.getY() - e2.getY());

			// Only the dominant axis can match; when both diffs are equal all four directions stay
			// possible.
			if (xDiff > yDiff) {
				upSwipe = false;
				downSwipe = false;
			} else if (yDiff > xDiff) {
				leftSwipe = false;
				rightSwipe = false;
			}

			// Left means the start x exceeds the end x: 400 to 250 on a 500-wide view moves 150 >
			// 100 and passes if speed is above 200.
			if (e1.getX() - e2.getX() > SWIPE_HORIZONTAL_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && leftSwipe == true) {
				JSONObject jsobj = new JSONObject();
				jsobj.put("swipe_left", gestures.get(leftIndex).toString());
				jsobj.put("id", gestures.get(leftIndex).getId());
				jsobj.put("gestureType", gestures.get(leftIndex).getGestureType());
				jsobj.put("direction", gestures.get(leftIndex).getDirection());
				jsobj.put("requiredTouches", gestures.get(leftIndex).getRequiredTouches());
				jsobj.put("requiredTaps", gestures.get(leftIndex).getRequiredTaps());

				spratAndroid.fireNativeEvent(SWIPE_DIRECTION_LEFT, jsobj.toString(), jniEventRef);	
				gestureEventTime = e2.getEventTime();
			} else if (e2.getX() - e1.getX() > SWIPE_HORIZONTAL_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && rightSwipe == true) {
				JSONObject jsobj = new JSONObject();
				jsobj.put("swipe_right", gestures.get(rightIndex).toString());
				jsobj.put("id", gestures.get(rightIndex).getId());
				jsobj.put("gestureType", gestures.get(rightIndex).getGestureType());
				jsobj.put("direction", gestures.get(rightIndex).getDirection());
				jsobj.put("requiredTouches", gestures.get(rightIndex).getRequiredTouches());
				jsobj.put("requiredTaps", gestures.get(rightIndex).getRequiredTaps());

				spratAndroid.fireNativeEvent(SWIPE_DIRECTION_RIGHT, jsobj.toString(), jniEventRef);
				gestureEventTime = e2.getEventTime();
			} else if (e1.getY() - e2.getY() > SWIPE_VERTICAL_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && upSwipe == true) {
				JSONObject jsobj = new JSONObject();
				jsobj.put("swipe_up", gestures.get(upIndex).toString());
				jsobj.put("id", gestures.get(upIndex).getId());
				jsobj.put("gestureType", gestures.get(upIndex).getGestureType());
				jsobj.put("direction", gestures.get(upIndex).getDirection());
				jsobj.put("requiredTouches", gestures.get(upIndex).getRequiredTouches());
				jsobj.put("requiredTaps", gestures.get(upIndex).getRequiredTaps());

				spratAndroid.fireNativeEvent(SWIPE_DIRECTION_UP, jsobj.toString(), jniEventRef);
				gestureEventTime = e2.getEventTime();
			} else if (e2.getY() - e1.getY() > SWIPE_VERTICAL_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && downSwipe == true) {
				JSONObject jsobj = new JSONObject();
				jsobj.put("swipe_down", gestures.get(downIndex).toString());
				jsobj.put("id", gestures.get(downIndex).getId());
				jsobj.put("gestureType", gestures.get(downIndex).getGestureType());
				jsobj.put("direction", gestures.get(downIndex).getDirection());
				jsobj.put("requiredTouches", gestures.get(downIndex).getRequiredTouches());
				jsobj.put("requiredTaps", gestures.get(downIndex).getRequiredTaps());

				spratAndroid.fireNativeEvent(SWIPE_DIRECTION_DOWN, jsobj.toString(), jniEventRef);
				gestureEventTime = e2.getEventTime();
			}

		} catch (Exception e) {
		}

		// Returns false whether or not a swipe fired; exceptions above end the method silently.
		return false;

	}

	@Override
	public void onLongPress(MotionEvent e) {
		return;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		return;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private GestureDetector gd;

	@Override
	public void addGesture__N(final String gestureId, final String type, final String direction, final int requiredTouches, final int requiredTaps) {
		// Adding an existing id replaces the old entry instead of duplicating it.
		removeGesture__N(gestureId);

		gestures.add(new GestureParams(gestureId, type, direction, requiredTouches, requiredTaps));
		if (gestures.size() > 0) {
			// While any gesture exists, the handler is rebuilt and the touch-end event is switched
			// off.
			jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, 0, (int)jniEventRef);
			jniEvents.disableOnTouchEndEvent();

			if (type.equals("pinch")) {
				// The pinch index points at the entry just appended.
				gesturePinchIndex = gestures.size() - 1;
				setPinchEnabled(true);
			}
		}
	}

	private int gesturePinchIndex;

	@Override
	public void removeGesture__N(String gestureId) {
		// A null or empty id returns before the handler reset below.
		if (gestureId == null) {
			return;
		}
		if (gestureId.length() == 0) {
			return;
		}
		int index = -1;
		for (int i = 0; i < gestures.size(); i++) {
			if (gestureId.contentEquals(gestures.get(i).getId())) {
				index = i;
				break;
			}
		}


		if(index != -1) {
			// Removing the pinch entry turns pinch detection off.
			if (gestures.get(index).getGestureType().equals("pinch")) {
				setPinchEnabled(false);
			}
			gestures.remove(index);
			// The pinch gesture moves down with the gestures after the removed one.
			if (index < gesturePinchIndex) gesturePinchIndex--;
		}

		// When the last gesture goes, the handler is rebuilt with -1 and touch end is enabled
		// again.
		if (gestures.size() == 0) {
			jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, 0, -1);
			jniEvents.enableOnTouchEndEvent();
		}
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float velocity = 0.0f;
		if (isVelocityTrackerRecycled == false && mVelocityTracker != null) {
			// Speed is the vector length: velocities 300 and 400 give 500.
			velocity = (float) Math.sqrt(Math.pow(mVelocityTracker.getXVelocity(), 2) + Math.pow(mVelocityTracker.getYVelocity(), 2));
		}
		JSONObject js = new JSONObject();
		try {
			js.put("velocity", velocity);
			js.put("scale", detector.getScaleFactor());
			// The id is added only after a pinch has been registered.
			if (gesturePinchIndex != -1) {
				js.put("id", gestures.get(gesturePinchIndex).getId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Event 515 reports each scale step; returning false lets the detector keep accumulating
		// the scale factor until an event is handled.
		spratAndroid.fireNativeEvent(515, js.toString(), jniEventRef);
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// A scale gesture starts only while pinch is enabled.
		return isPinchEnabled();
	}

	private ScaleGestureDetector sgd;
	private boolean pinchEnabled = false;
	private VelocityTracker mVelocityTracker = null;
	private boolean isVelocityTrackerRecycled = false;

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// Stamps the end time so onTouchEvent can compare it with the matching UP.
		gestureEventTime = detector.getEventTime();
	}

	@Override
	public boolean isPinchEnabled() {
		return pinchEnabled;
	}

	@Override
	public void setPinchEnabled(boolean value) {
		pinchEnabled = value;
	}

	@Override
	public void setRippleEffectColor__N(int color) {
		// Color and mask go to AndroidUI without this view; only the enabled flag is set per view.
		AndroidUI.setRippleEffectColor(color);
	}

	@Override
	public void setRippleEffectEnabled__N(boolean enabled) {
		AndroidUI.setRippleEffectEnabled(this, enabled);
	}

	@Override
	public void setRippleEffectMask__N(String mask) {
		AndroidUI.setRippleEffectMask(mask);
	}

}
