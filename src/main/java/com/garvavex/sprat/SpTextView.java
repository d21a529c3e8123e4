package com.garvavex.sprat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.Scroller;

import com.garvavex.sprat.ui.AutoFontSizeTextView;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TextView implementation with swipe/tap/pinch gesture detection and scrolling logic.
 */
public class SpTextView extends AutoFontSizeTextView implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener, AndroidUI.WithAnimatable, AndroidUI.WithBackground,
		AndroidUI.WithEvents, AndroidUI.WithForeground, AndroidUI.WithGeometry, AndroidUI.WithGesture,
		AndroidUI.WithTextString
{
	private static final boolean DEBUG_TEXT_CONTENT = false;
	private boolean alignmentSet;
	private boolean scrollEnabled;
	private boolean showScrollBar;
	private boolean hasScrolled = false;
	private int verticalAlignment;
	private Handler scrollHandler = new Handler();
	private ScaleGestureDetector sgd;
	private SpratAndroidActivity spratAndroid;
	
	/**
	 * Event handler object for java->native events
	 */
	private AndroidUI.EventNativeBridge jniEvents;
	private long jniEventRef;
	
	/**
	 * Detector for gesture events
	 */
	GestureDetector gd;
	
	boolean didMove;
	int mFlingV;
	int mLastMotionY;
	int mMinScroll;
	int mScrollY;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	int sHeight;
    
	private int SWIPE_HORIZONTAL_MIN_DISTANCE = 100;
	private int SWIPE_VERTICAL_MIN_DISTANCE = 100;
	private int SWIPE_HORIZONTAL_MAX_OFF_PATH = 1000;
	private int SWIPE_VERTICAL_MAX_OFF_PATH = 1000;
	private int SWIPE_THRESHOLD_VELOCITY = 200;
	
	
	private Vector<GestureParams> gestures = new Vector<GestureParams>();
	private boolean pinchEnabled = false;
	
	String fontName = "";
	float fontSize;
	/**
	 * Timestamp of the latest gesture-event
	 */
	long gestureEventTime = -1;
	
	private boolean isSingleLine = true;

    public SpTextView(final SpratAndroidActivity spratAndroid)
    {
        super(spratAndroid);
        this.spratAndroid = spratAndroid;
        setVerticalFadingEdgeEnabled(false);
        setPadding(0, 0, 0, 0);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
 
        spratAndroid.runOnUiThread(new Runnable() {
            
            @Override
            public void run() 
            {
        	     sgd = new ScaleGestureDetector(spratAndroid, SpTextView.this);
               	 gd = new GestureDetector(SpTextView.this);
                 gd.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener(){

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						if(jniEventRef > 0){ 
							for(int i = 0; i < gestures.size(); i++){
								GestureParams g = gestures.get(i);
								if(g.getGestureType().contentEquals("tap")){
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
									spratAndroid.fireNativeEvent(60,
											jsobj.toString(), jniEventRef);
									gestureEventTime = e.getEventTime();
	                        		return false;
								} 
							}
						}
						return false;
					}

	          		@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
	          			return false;
	          		}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						return false;
					}
                	 
                 });
                  	  
            }
        });
        
        InitScroller(spratAndroid);
    }

	@Override
	public void setTextValue__N(final String text) {
		spratAndroid.runOnUiThread(new Runnable() {

			@Override
			public void run() {
                new Handler().post(new Runnable() {
					
					@Override
					public void run() {
						AndroidUI.setTextValue(SpTextView.this, text);	
					}
				});
			}
		});
				
	}
    
    public void InitScroller(Context ctxt)
    {
    	mScroller = new Scroller(ctxt);
    	mScrollY = 0;
    	
    	mMinScroll = getLineHeight()/2;
    	//Min velocity for fling
    	mFlingV = 750;
    	Display display = spratAndroid.getWindowManager().getDefaultDisplay();
    	sHeight = display.getHeight();
    }
    
    @Override
    public void computeScroll() 
    {
		if (mScroller.computeScrollOffset()) 
		{
			mScrollY = mScroller.getCurrY();
			scrollTo(0, mScrollY);
			postInvalidate();
		}
	}

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if(!this.touchEnable || !this.parentTouchEnable)
            return false;
        boolean result = false;
    	if(isSingleLine && gestures.size() == 0){
    		result = super.onTouchEvent(event);
    	}else{
	    	if(!isSingleLine)
	    	{
	    		if (scrollEnabled)
	    		{
		    		if(mVelocityTracker == null) {
		                mVelocityTracker = VelocityTracker.obtain();
		            }
		    		mVelocityTracker.addMovement(event);
		        	int action = event.getAction();
		        	int y = (int) event.getY();
		        	int lineHeight = 0;
		        	if(!fontName.contains("Default") && spratAndroid.hasFont(fontName+"_n.otf"))
		        		lineHeight = (int)fontSize;
		        	else
		        		lineHeight = getLineHeight();
		        	//Max scroll (from top)
		        	int maxScroll = (getLineCount() + 1) * lineHeight - sHeight;
		        	
		        	switch (action) 
		        	{
			        	case MotionEvent.ACTION_DOWN:
			        	{
			        		if (!mScroller.isFinished()) {
			                    mScroller.abortAnimation();
			                }
			                mLastMotionY = y;
			                mScrollY = getScrollY();
			                setCursorVisible(true);
			                
			                didMove = false;
			        		break;
			        	}
			        	case MotionEvent.ACTION_UP:
			        	{
			        		// here we actually handle the fling logic. 
			                VelocityTracker velocityTracker = mVelocityTracker;
			                velocityTracker.computeCurrentVelocity(mFlingV);
			                int initialVelocity = (int) velocityTracker.getYVelocity();
			
			                if ((Math.abs(initialVelocity) > mFlingV)) {
			                    mScroller.fling(0, mScrollY, 0, -initialVelocity, 0, 0, 0, maxScroll);
			                    // invalidate explicitly on older API levels
			                    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
			                        postInvalidate();
			                } else {
			                    if (mVelocityTracker != null) {
			                        mVelocityTracker.recycle();
			                        mVelocityTracker = null;
			                    }
			                } 
			        		break;
			        	}
			        	case MotionEvent.ACTION_MOVE:
			        	{
							didMove = true;
							
			                int deltaY = mLastMotionY - y;
			                mLastMotionY = y;
			
			                if (deltaY < 0) 
			                {
			                	if (mScrollY > 0)
			                	{
			                		int diff = mScrollY - mMinScroll;
			                		if (diff < 0)
			                			diff = mScrollY;
			                		else
			                			diff = mMinScroll;
			                		
			                		scrollBy(0, -diff);
			                	}
			                } 
			                else if (deltaY > 0)
			                {
			                	if (mScrollY < maxScroll - mMinScroll)
			                		scrollBy(0, mMinScroll);
			                }
			        		postInvalidate();
			        		
			        		break;
			        	}
		        	}
		        	mScrollY = getScrollY();
	    		}
	    		else
	    		{

	    	    	int action = event.getAction();
	    	        int y = (int) event.getY();
	    	        switch (action) {
		    	        case MotionEvent.ACTION_DOWN: 
		    	        	if(mVelocityTracker == null && gestures.size() >0) {
		    	        		mVelocityTracker = VelocityTracker.obtain();
		    	        	}else // Reset the velocity tracker back to its initial state.
		    	        	if(gestures.size() > 0) mVelocityTracker.clear();
		    	        	if(gestures.size() > 0)
		    	        	{
		    	        		mVelocityTracker.addMovement(event);
		    	        	}
		    	            break;    		        
		    	        case MotionEvent.ACTION_MOVE: 
		    	        	if(gestures.size() > 0)
		    	        	{
		    	        		if(mVelocityTracker == null)
		    	        		{
		        	        		mVelocityTracker = VelocityTracker.obtain();
		    	        		}
	    	        			mVelocityTracker.addMovement(event);
	    	        			mVelocityTracker.computeCurrentVelocity(1000);
		    	        	}
		    	        	break;
		    	        case MotionEvent.ACTION_UP: 
		    	        	break;
		    	        case MotionEvent.ACTION_CANCEL: 
		    	        	if(mVelocityTracker != null)
		    	            {
		    	        	    mVelocityTracker.recycle();
		    	        	    mVelocityTracker = null;
		    	            }
		    	            break;         
	    	        }
	    		}
			}
	    	
	    	boolean tResult = false;
	    	if(event.getAction() != MotionEvent.ACTION_MOVE && event.getAction() !=  MotionEvent.ACTION_UP  && event.getAction() !=  MotionEvent.ACTION_DOWN && gestureEventTime != event.getEventTime())
	    	{
	    		tResult = super.onTouchEvent(event);
	    	}
	    	boolean gResult = false;
	    	boolean pResult = false;
	    	if(gestures.size() > 0){
	    		gResult = gd.onTouchEvent(event);
	    		if (isPinchEnabled())
	    			pResult = sgd.onTouchEvent(event);
	    	}
	    	if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_DOWN)
	    		tResult = super.onTouchEvent(event);
	    	if (jniEvents != null && jniEvents.isEnableOnTouchEndEvent() && event.getAction() == MotionEvent.ACTION_UP)
	    		spratAndroid.fireEvent(90, jniEventRef);
	    	
	    	result = gResult || tResult || pResult;
    	}
    	
    	return result;
    }

    /**
     * Helper method to display (logcat) each character of a string.
     * Used when debugging.
     */
    private static void debugDisplayTextAsHex(String str) {

		StringBuilder bu = new StringBuilder((str.length() +1 ) * 7);
		int n = str.length();
		for (int i = 0; i < n; i++) {
			char ch = str.charAt(i);
			String hex = Integer.toHexString(ch);
			if (hex.length() == 1) {
				bu.append("\\u000");
			} else if (hex.length() == 2) {
				bu.append("\\u00");
			} else if (hex.length() == 3) {
				bu.append("\\u0");
			} else {
				bu.append("\\u");
			}
			bu.append(hex);
		}
		Log.d("SpTextView", bu.toString());
    }


	public void setIsInRepeatBox__N(boolean val)
	{
		this.isInRepeatBox = val;
	}
	

	@Override
	public String getTextValue__N()
	{
		return this.getText().toString();
	}
	
	@Override
	public void setPosition__N(int left, int top, int width, int height, int pivotX, int pivotY)
	{
		AndroidUI.setPosition(this, left, top, width, height, pivotX, pivotY);
		SWIPE_HORIZONTAL_MIN_DISTANCE = (int) (0.2 * width);
		SWIPE_VERTICAL_MIN_DISTANCE = (int) (0.2 * height);
		SWIPE_HORIZONTAL_MAX_OFF_PATH = (int) (1.1 * width);
		SWIPE_VERTICAL_MAX_OFF_PATH = (int) (1.1 * height);
		this.sHeight = height;
		
	}
	
	@Override
	public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop)
	{
		AndroidUI.setVisible(this, visible, enabled, showOnTop);
	}
	
	@Override
	public void setElevation__N(float elevationValue)
	{
		AndroidUI.setElevation(this, elevationValue);	
	}

	@Override
	public void setBackground__N(boolean transparent, float alpha,
			float roundedEdge, float borderWidth, int normalFillColor,
			int normalBorderColor, int activeFillColor, int activeBorderColor, int horizontalPadding, int verticalPadding) {
		AndroidUI.setBackground(this, normalFillColor, normalBorderColor, transparent, alpha, roundedEdge, borderWidth, horizontalPadding, verticalPadding);
	}
	@Override
	public void setHtmlTextValue__N(String str) {
		AndroidUI.setHtmlTextValue(this, Html.fromHtml(str));
	}

	public void setFontColor__N(int color, float alpha) {
		setTextColor(AndroidUI.getColorValueWithAlpha(color, alpha));		
	}
	
    @Override
    public void setForeground__N(String fontName, String fontFamilyName, int color, int pressedColor, int textAlignH, int textAlignV,
            float fontSize, float fontSizeMin, boolean multiLine, boolean showScrollBar, boolean autoLink, boolean autoAdjustFontSize, boolean bold, boolean italic, boolean underlined, float alpha, boolean strikeThrough)
    {
    	this.fontName = fontName;
    	this.fontSize = fontSize;
		if (textAlignV == 0)
		{
			verticalAlignment = Gravity.TOP;
		}
		else if (textAlignV == 1)
		{
			verticalAlignment = Gravity.CENTER_VERTICAL;
		}
		else
		{
			verticalAlignment = Gravity.BOTTOM;
		}
		isSingleLine = !multiLine;
		scrollEnabled = multiLine;
		this.showScrollBar = showScrollBar;
		
		if (scrollEnabled) 
		{
			setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		else
		{
		    SpratAndroidActivity.runUiOperation(new Runnable()
		    {

		        @Override
		        public void run()
		        {
		            setVerticalScrollBarEnabled(false);
		            setHorizontalScrollBarEnabled(false);
		        }
		    });
		}
		
		Typeface tf =  spratAndroid.getFont(fontName, fontFamilyName, italic, bold);
		AndroidUI.setForeground(this, tf, color, pressedColor, textAlignH, textAlignV, fontSize, fontSizeMin, multiLine, showScrollBar, autoLink, autoAdjustFontSize, underlined, alpha, strikeThrough);
    }

	public void resetView__N()
	{
		alignmentSet = false;		
	}


	public void setAutoLink__N(boolean enabled) {
		this.setLinksClickable(enabled);
		if(isSingleLine && enabled){
			this.setAutoLinkMask(Linkify.ALL);
	       	this.setMovementMethod(LinkMovementMethod.getInstance());
		}else{
			this.setAutoLinkMask(0);
	       	this.setMovementMethod(isSingleLine ? null : ScrollingMovementMethod.getInstance()) ;
		}
	}

    @Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		
		if (!alignmentSet)
		{
			alignmentSet = true;
			alignVerticalAlingment();
		}
	}
	
	public void alignVerticalAlingment()
	{
	}
	 
	@Override
	protected void onScrollChanged(int w, int h, int ow, int oh)
	{
		if (scrollEnabled)
		{
			super.onScrollChanged(w, h, ow, oh);
		
			hasScrolled = true;
			scrollHandler.removeCallbacks(hasScrolledRunnable);
			scrollHandler.postDelayed(hasScrolledRunnable, ViewConfiguration.getScrollDefaultDelay());
		}
	}
	
	private Runnable hasScrolledRunnable = new Runnable() 
	{
		@Override
        public void run() 
		{
			hasScrolled = false;
			invalidate();
        }
	};
	
	
	// Methods for gesture handling
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
        try {
            if (Math.abs(e1.getY() - e2.getY()) > SWIPE_VERTICAL_MAX_OFF_PATH)
                return false;
            if(Math.abs(e1.getX() - e2.getX()) > SWIPE_HORIZONTAL_MAX_OFF_PATH)
                return false;
            
			boolean leftSwipe = false;
			boolean rightSwipe = false;
			boolean upSwipe = false;
			boolean downSwipe = false;
			
			int leftIndex = -1;
			int rightIndex = -1;
			int upIndex = -1;
			int downIndex = -1;
			
			for(int i = 0; i < gestures.size(); i++){
				GestureParams g = gestures.get(i);
				if(g.getGestureType().contentEquals("swipe")){
					if(gestures.get(i).getDirection().contentEquals("left")){
						leftSwipe = true;
						leftIndex = i;
					} else if(gestures.get(i).getDirection().contentEquals("right")){
						rightSwipe = true;
						rightIndex = i;
					} else if(gestures.get(i).getDirection().contentEquals("up")){
						upSwipe = true;
						upIndex = i;
					} else if(gestures.get(i).getDirection().contentEquals("down")){
						downSwipe = true;
						downIndex = i;
					}
					
				}
			}
			
			float xDiff = Math.abs(e1.getX() - e2.getX());
			float yDiff = Math.abs(e1.getY() - e2.getY());
			// if x swipe was the largest
			if(xDiff > yDiff){
				upSwipe = false;
				downSwipe = false;
			} else if(yDiff > xDiff){ // if y swipe was largest
				leftSwipe = false;
				rightSwipe = false;
			}
			
            if(e1.getX() - e2.getX() > SWIPE_HORIZONTAL_MIN_DISTANCE && Math.abs(velocityX)>SWIPE_THRESHOLD_VELOCITY 
            		&& leftSwipe){  
            	JSONObject jsobj = new JSONObject();
            	jsobj.put("swipe_left", gestures.get(leftIndex).toString());
            	jsobj.put("id", gestures.get(leftIndex).getId());
            	jsobj.put("gestureType", gestures.get(leftIndex).getGestureType());
            	jsobj.put("direction", gestures.get(leftIndex).getDirection());
            	jsobj.put("requiredTouches", gestures.get(leftIndex).getRequiredTouches());
            	jsobj.put("requiredTaps", gestures.get(leftIndex).getRequiredTaps());
            	spratAndroid.fireNativeEvent(504, jsobj.toString(), jniEventRef);
				gestureEventTime = e2.getEventTime();
            }else if(e2.getX() - e1.getX() > SWIPE_HORIZONTAL_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY
            		&& rightSwipe){
            	JSONObject jsobj = new JSONObject();
            	jsobj.put("swipe_right", gestures.get(rightIndex).toString());
            	jsobj.put("id", gestures.get(rightIndex).getId());
            	jsobj.put("gestureType", gestures.get(rightIndex).getGestureType());
            	jsobj.put("direction", gestures.get(rightIndex).getDirection());
            	jsobj.put("requiredTouches", gestures.get(rightIndex).getRequiredTouches());
            	jsobj.put("requiredTaps", gestures.get(rightIndex).getRequiredTaps());
            	spratAndroid.fireNativeEvent(502,
    					jsobj.toString(), jniEventRef);	
            	gestureEventTime = e2.getEventTime();
            }else if(e1.getY() - e2.getY() > SWIPE_VERTICAL_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
            		&& upSwipe){
            	JSONObject jsobj = new JSONObject();
            	jsobj.put("swipe_up", gestures.get(upIndex).toString());
            	jsobj.put("id", gestures.get(upIndex).getId());
            	jsobj.put("gestureType", gestures.get(upIndex).getGestureType());
            	jsobj.put("direction", gestures.get(upIndex).getDirection());
            	jsobj.put("requiredTouches", gestures.get(upIndex).getRequiredTouches());
            	jsobj.put("requiredTaps", gestures.get(upIndex).getRequiredTaps());
            	spratAndroid.fireNativeEvent(501,
    					jsobj.toString(), jniEventRef);	
				gestureEventTime = e2.getEventTime();
            }else if(e2.getY() - e1.getY() > SWIPE_VERTICAL_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY
            		&& downSwipe){
            	JSONObject jsobj = new JSONObject();
            	jsobj.put("swipe_down", gestures.get(downIndex).toString());
            	jsobj.put("id", gestures.get(downIndex).getId());
            	jsobj.put("gestureType", gestures.get(downIndex).getGestureType());
            	jsobj.put("direction", gestures.get(downIndex).getDirection());
            	jsobj.put("requiredTouches", gestures.get(downIndex).getRequiredTouches());
            	jsobj.put("requiredTaps", gestures.get(downIndex).getRequiredTaps());
            	spratAndroid.fireNativeEvent(503,
    					jsobj.toString(), jniEventRef);	
				gestureEventTime = e2.getEventTime();
            }
        } catch (Exception e) {
        }
		return false;
	}
 
	@Override
	public void onLongPress(MotionEvent e) {
	}
 
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}
 
	@Override
	public void onShowPress(MotionEvent e) {
	}
 
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
    
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float velocity = 0;
		if (mVelocityTracker != null)
			velocity = (float)Math.sqrt(Math.pow(mVelocityTracker.getXVelocity(),2) + Math.pow(mVelocityTracker.getYVelocity(),2));
		JSONObject js = new JSONObject();
		try {
			js.put("velocity", velocity);
			js.put("scale", detector.getScaleFactor());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		spratAndroid.fireNativeEvent(515, js.toString(), jniEventRef);
		return false;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return isPinchEnabled();
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) 
	{
		gestureEventTime = detector.getEventTime();
	}
	
	@Override
	public boolean isPinchEnabled() {
		return pinchEnabled;
	}
	
	@Override
	public void setPinchEnabled(boolean isEnabled){
		pinchEnabled = isEnabled;
	}

	@Override
	public void enableEvent__N(long jniEventRef, int eventsToEnable)
	{
		this.jniEventRef = jniEventRef;
		if (jniEventRef != -1)
			jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, jniEventRef, eventsToEnable);
	}
	
	@Override
	public void enableTouch__N(boolean isTouchable, boolean parentTouchable)
	{
	    this.parentTouchEnable = parentTouchable;
	    this.touchEnable = isTouchable;
	    jniEvents = AndroidUI.enableTouch(this, jniEvents, this.touchEnable && this.parentTouchEnable);
	}

	@Override
	public void animate__N(long uiObject, String property, String endValue,
			int ease, int duration, long jniEventRef)
	{
		AndroidUI.animate(this, uiObject, property, endValue, ease, duration, jniEventRef);
	}
	
	@Override
	public void revealAnimate__N(long jObj, String property, int x, int y, int start, int end, long jniEventRef)
	{
		AndroidUI.revealAnimate(this, jObj, property, x, y, start, end, jniEventRef);
	}
	
	
	@Override
	public void draw(Canvas canvas)
	{
		super.draw(canvas);
		if(hasScrolled)
		{
			float unit = spratAndroid.getScreenHeight__N() / 250;
			if(unit<1) unit=1;
			float scrollPosHeight = getHeight()/10.0f;
			
			float size = (getTextSize() * (getLineCount()+2)) + ((getPaddingBottom()+getPaddingTop()) * (getLineCount()+2));
			float verticalOffset = getScrollY();
			float verticalScrollRange = size - getHeight();
			float verticalOffset_pos = 0;
			if (verticalScrollRange > 0)
			{
				verticalOffset_pos = (size-((scrollPosHeight-2*unit)*2))*verticalOffset/verticalScrollRange;
			}
			float horizontalOffset = getScrollX();
			int textPad = 0;
			if(!fontName.contains("Default") && spratAndroid.hasFont(fontName+"_n.otf"))
				textPad = (int) (4*getTextSize());
		
			if (!isSingleLine && showScrollBar)
			{
				Paint p_posV = new Paint();
				p_posV.setColor(getCurrentTextColor());
				RectF pos_rectV = new RectF(getWidth()-2*unit+horizontalOffset,verticalOffset_pos,getWidth()+horizontalOffset,verticalOffset_pos+2*unit);
				canvas.drawRect(getWidth()-2*unit+horizontalOffset,verticalOffset_pos+unit,getWidth()+horizontalOffset,(verticalOffset_pos+scrollPosHeight)+textPad,p_posV);
				RectF neg_rectV = new RectF(getWidth()-2*unit+horizontalOffset,(verticalOffset_pos+scrollPosHeight)-unit,getWidth()+horizontalOffset,verticalOffset_pos+scrollPosHeight+unit);
			}
		}
	}
	
	@Override
	public void addGesture__N(String gestureId, String gestureType,
			String direction, int requiredFingers, int requiredTaps) {
		// clear prev gestures with same id (i.e. only one per id)
		removeGesture__N(gestureId);
		
		gestures.add(new GestureParams(gestureId, gestureType, direction, requiredFingers, requiredTaps));
		if(gestures.size()>0){ // registering a gesture event
			jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, 0, -1);
			jniEvents.disableOnTouchEndEvent();
			if(gestureType.equals("pinch"))
				setPinchEnabled(true);
		}
	}

	@Override
	public void removeGesture__N(String gestureId) {
		if(gestureId == null || gestureId.length() == 0){
			return;
		}
		
		int index = -1;
		
		for(int i = 0; i < gestures.size(); i++){
			GestureParams g = gestures.get(i);
			if(gestureId.contentEquals(g.getId())){
				index = i;
				break;
			}
		}
		
		if(index != -1){
			if(gestures.get(index).getGestureType().equals("pinch")) 
				setPinchEnabled(false);
			gestures.remove(index);
		}
		if(gestures.size() == 0){ // unregistering a gesture event
			jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, 0, -1);
			jniEvents.enableOnTouchEndEvent();
		}
	}
	
    /**
     * Enables/disables scrolling.
     * 
     * @param value true if scrolling is enabled, false otherwise
     */
    public void enableScrollBar__N(boolean value)
    {
        scrollEnabled = value;
    }
    
    /**
     * Enables/disables multiline. Sets the view to single/multiline.
     * 
     * @param value true if multiline is enabled.
     */
    public void enableMultiline__N(boolean value)
    {
        setSingleLine(!value);
        isSingleLine = !value;
        
        setEllipsize(value ? null : TextUtils.TruncateAt.END);

	     // if scrolling is enabled, make sure a scrolling movement method is set
	     if (value && scrollEnabled &&
	             (getMovementMethod() == null || !(getMovementMethod() instanceof ScrollingMovementMethod)))
	     {
	         setMovementMethod(ScrollingMovementMethod.getInstance());
	     }
	     else if (!(value && scrollEnabled))
	     {
	         setMovementMethod(null);
	     }
        
        scrollTo(0, 0);
    }
}
