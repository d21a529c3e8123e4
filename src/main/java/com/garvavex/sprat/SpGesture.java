/*
 * Turns touches inside this view's bounds into events sent to native code through
 * spratAndroid.fireNativeEvent, each tagged with jniRef. A child layout fills the view, and its
 * touch listener passes every touch to a GestureDetector backed by MyGestureDetector and to this
 * view's onTouchEvent. MyGestureDetector reports swipes as JSON and also reports double taps.
 * onTouchEvent reports down, move and up and keeps a VelocityTracker. Nothing is reported until
 * enableTouch__N has set both touch flags to true. setPosition__N scales the swipe limits to the
 * view's size, and enableEvent__N supplies the handle.
 */
package com.garvavex.sprat;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.AbsoluteLayout;

import org.json.JSONObject;

public class SpGesture extends AbsoluteLayout implements AndroidUI.WithEvents, AndroidUI.WithGeometry {

	private SpratAndroidActivity spratAndroid;

    /*
     * Swipe Gesture
     */
    AbsoluteLayout content;
    /**
     * Feeds fling and double-tap callbacks to MyGestureDetector; content's touch listener drives
     * it.
     */
    private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;
	
	private AndroidUI.EventNativeBridge jniEvents;
	/**
	 * Native handle sent with every event; it stays 0 until enableEvent__N sets it.
	 */
	private long jniRef;
	
    /**
     * These are default pixel limits. setPosition__N replaces the four distance and off-path
     * limits with values based on the view's size. SWIPE_THRESHOLD_VELOCITY stays at 200, compared
     * against the pixels-per-second velocities that onFling receives.
     */
    private int SWIPE_HORIZONTAL_MIN_DISTANCE = 100;
    private int SWIPE_VERTICAL_MIN_DISTANCE = 100;
    private int SWIPE_HORIZONTAL_MAX_OFF_PATH = 1000;
    private int SWIPE_VERTICAL_MAX_OFF_PATH = 1000;
    private int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Created on the first down or move, cleared on each later down, and released only on cancel.
     */
    private VelocityTracker mVelocityTracker = null;
    
    /**
     * Sent as gestureDirection in the swipe JSON, alongside a swipe name.
     */
    private static final int SWIPE_LEFT_TO_RIGHT = 0;
    private static final int SWIPE_UP_TO_DOWN = 1;
    private static final int SWIPE_RIGHT_TO_LEFT = 2;
    private static final int SWIPE_BOTTOM_TO_UP = 3;
    
    /**
     * Both flags default to false, so the view ignores all touches until enableTouch__N sets them.
     */
    private boolean touchEnable;
    private boolean parentTouchEnable;
	
	public SpGesture(final SpratAndroidActivity spratAndroidActivity) {
		super(spratAndroidActivity);
		
		spratAndroid = spratAndroidActivity;
		
		//Touch Gesture 처리
		content = new AbsoluteLayout(spratAndroidActivity);
		gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touchTrue = false;
                if (touchEnable && parentTouchEnable) { // Touch Off일 때 Event 동작 안함.
                    // The detector sees every event, and so does the view's onTouchEvent, which
                    // fires down, move and up (90). The listener returns its result, or false when
                    // touch is off.
                    gestureDetector.onTouchEvent(event);
                    touchTrue = onTouchEvent(event);
                }
                return touchTrue;
            }
        };
        
		// content fills this view, so the listener receives touches from anywhere inside its
		// bounds.
		content.setOnTouchListener(gestureListener);
        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
        		LayoutParams.MATCH_PARENT,
        		LayoutParams.MATCH_PARENT,
                0, 0);
        content.setLayoutParams(params);
        addView(content);
	}

	@Override
	public void setPosition__N(int x, int y, int width, int height, int pivotX, int pivotY) {
		AndroidUI.setPosition(this, x, y, width, height, pivotX, pivotY);
		// For a 500x800 view, a horizontal swipe needs at least 100 px and a vertical swipe needs
		// at least 160 px.
		SWIPE_HORIZONTAL_MIN_DISTANCE = (int) (width * 0.2);
		SWIPE_VERTICAL_MIN_DISTANCE = (int) (height * 0.2);
		// Gestures drifting more than 110% of the size off their path are ignored.
		SWIPE_HORIZONTAL_MAX_OFF_PATH = (int) (width * 1.1);
		SWIPE_VERTICAL_MAX_OFF_PATH = (int) (height * 1.1);
	}

	@Override
	public void setVisible__N(boolean visible, boolean enable, boolean raise) {
        AndroidUI.setVisible(this, visible, enable, raise);
	}

	@Override
	public void setElevation__N(float elevation) {
		AndroidUI.setElevation(this, elevation);
	}

	@Override
	public void enableEvent__N(long jniRef, int events) {
		this.jniRef = jniRef;
		jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, jniRef, events);

	}

	@Override
	public void enableTouch__N(boolean hasUserEvent, boolean parentHasUserEvent) {
		parentTouchEnable = parentHasUserEvent;
		touchEnable = hasUserEvent;
		// The event bridge only receives the combined flag; the two flags stay separate so that
		// both checks below can test them.
		jniEvents = AndroidUI.enableTouch(this, jniEvents, hasUserEvent && parentHasUserEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean touch = false;
		if (touchEnable && parentTouchEnable) {// Touch Off일 때 Event 동작 안함.
			final int pointerIndex = event.getActionIndex();
			final int action = event.getActionMasked();
			final int pointerId = event.getPointerId(pointerIndex);

			switch (action) {
			// Starts a new gesture by clearing any velocity left over from the previous one.
			case MotionEvent.ACTION_DOWN: {
				spratAndroid.fireNativeEvent(EventID.ON_TOUCH, jniRef);
				if (mVelocityTracker == null) {
					// Retrieve a new VelocityTracker object to watch the
					// velocity of a motion.
					mVelocityTracker = VelocityTracker.obtain();
				} else {
					// Reset the velocity tracker back to its initial state.
					mVelocityTracker.clear();
				}
				// Add a user's movement to the tracker.
				mVelocityTracker.addMovement(event);
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				spratAndroid.fireNativeEvent(61, jniRef);
				if (mVelocityTracker == null) {
					mVelocityTracker = VelocityTracker.obtain();
				}
				mVelocityTracker.addMovement(event);
				
				// Units of 1000 make the tracker compute velocity in pixels per second.
				int maxVelocity = 1000;
				
				mVelocityTracker.computeCurrentVelocity(maxVelocity);
				
				break;
			}
			case MotionEvent.ACTION_UP: {
				// The tracker is kept after an up; the next down clears it.
				spratAndroid.fireNativeEvent(90, jniRef);

				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				if (mVelocityTracker != null) {
					mVelocityTracker.recycle();
					mVelocityTracker = null;
				}
				break;
			}
			}
			// The return value comes from the base View handling, not from the events fired above.
			touch = super.onTouchEvent(event);
		}
		return touch;
	}
	/**
	 * Receives fling and double-tap callbacks from gestureDetector and turns them into native
	 * events.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener implements GestureDetector.OnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent e) {
			// Returns true so that the detector treats each down as the start of a gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The drift checks run first, and horizontal swipes are tested before vertical ones.
			// Example for a 500x800 view: a fling from x=400 to x=250 with velocityX -600 moves
			// 150 px, which is more than 100, and 600 is more than 200, so it reports swipeLeft.
			try {
				final int IMPLICIT_FACTOR = 1;// 0:보정없이   1:보정해서.
				
				// 다른 방향에 대한 민감도.  부정확하게 연속된 이벤트에 대해서 처리
				// 좌우로 스크롤에 대한 변위(0에 가까울수록 정확해야하며 정말 불편하게 된다.)
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_VERTICAL_MAX_OFF_PATH) {
					// too far off the path: no swipe
				}
				// 상하로 스크롤에 대한 변위
				else if (Math.abs(e1.getX() - e2.getX()) > SWIPE_HORIZONTAL_MAX_OFF_PATH) {
					// too far off the path: no swipe
				}
				// 가로 방향으로 변위를 체크
				else if (((e1.getX() - e2.getX()) > SWIPE_HORIZONTAL_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
						|| ((e1.getX() - e2.getX()) > SWIPE_HORIZONTAL_MIN_DISTANCE * IMPLICIT_FACTOR && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY * IMPLICIT_FACTOR)) {
					// Event 88 carries a direction code and a swipe name; left, right, up and down
					// differ only in these two values.
					JSONObject jsobj = new JSONObject();
					jsobj.put("gestureDirection",SWIPE_RIGHT_TO_LEFT);
					jsobj.put("gestureTypePtr","swipeLeft");
					spratAndroid.fireNativeEvent(88, jsobj.toString(), jniRef);
				} else if (((e2.getX() - e1.getX()) > SWIPE_HORIZONTAL_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
						|| ((e2.getX() - e1.getX()) > SWIPE_HORIZONTAL_MIN_DISTANCE * IMPLICIT_FACTOR && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY * IMPLICIT_FACTOR)) {
					JSONObject jsobj = new JSONObject();
					jsobj.put("gestureDirection",SWIPE_LEFT_TO_RIGHT);
					jsobj.put("gestureTypePtr","swipeRight");
					spratAndroid.fireNativeEvent(88, jsobj.toString(), jniRef);
				}
				// 세로 방향으로 변위를 체크
				else if (((e1.getY() - e2.getY()) > SWIPE_VERTICAL_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
						|| ((e1.getY() - e2.getY()) > SWIPE_VERTICAL_MIN_DISTANCE * IMPLICIT_FACTOR && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY * IMPLICIT_FACTOR)) {
					JSONObject jsobj = new JSONObject();
					jsobj.put("gestureDirection",SWIPE_BOTTOM_TO_UP);
					jsobj.put("gestureTypePtr","swipeUp");
					spratAndroid.fireNativeEvent(88, jsobj.toString(), jniRef);
				} else if (((e2.getY() - e1.getY()) > SWIPE_VERTICAL_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)
						|| ((e2.getY() - e1.getY()) > SWIPE_VERTICAL_MIN_DISTANCE * IMPLICIT_FACTOR && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY * IMPLICIT_FACTOR)) {
					JSONObject jsobj = new JSONObject();
					jsobj.put("gestureDirection",SWIPE_UP_TO_DOWN);
					jsobj.put("gestureTypePtr","swipeDown");
					spratAndroid.fireNativeEvent(88, jsobj.toString(), jniRef);
				}
			} catch (Exception e) {
			}
			// Returns false whether or not a swipe was reported.
			return false;
		}
		
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Reports the double tap, then returns the base listener's result.
			spratAndroid.fireNativeEvent(EventID.ON_DOUBLE_TAP, jniRef);			
			return super.onDoubleTap(e);
		}
	}
}
