/*
 * Shows a list whose rows are built by native code. A pull-to-refresh ListView and a header
 * container sit inside this AbsoluteLayout. RepeatAdapter asks native code to render each row, and
 * native code sends the child views back through addViewToRepeatRow__N into the row being built.
 * Each row container holds an inactive child and, when active items are used, an active child that
 * selection swaps in. Methods ending in __N set state and mostly push view work onto the UI
 * thread. Touches, scrolls, pulls and gestures go back through fireNativeEvent, and per-type
 * settings live in itemProperties, indexed by the ITEM_ constants.
 */
package com.garvavex.sprat;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garvavex.sprat.ui.rpbxpullitems.PullToRefreshAdapterViewBase;
import com.garvavex.sprat.ui.rpbxpullitems.PullToRefreshBase;
import com.garvavex.sprat.ui.rpbxpullitems.PullToRefreshListView;
import com.garvavex.sprat.ui.rpbxpullitems.internal.LoadingLayout;

import io.smartface.haberbesiktas.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Repeat box view
 */
public class SpRepeatBoxNew extends AbsoluteLayout implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, AbsListView.OnScrollListener, AndroidUI.WithAnimatable, AndroidUI.WithEffects, AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithGesture, AndroidUI.WithOverScrollGlow {
    /** active */
    private static final int ITEM_ACTIVE = 0;
    /** inactive */
    private static final int ITEM_INACTIVE = 1;
    /** header */
    private static final int ITEM_HEADER = 2;
    /** grouping header */
    private static final int ITEM_GROUPINGHEADER = 3;
    /** pull down */
    private static final int ITEM_PULL_DOWN = 4;
    /** pull up */
    private static final int ITEM_PULL_UP = 5;
    /** temp header for disappeared pull down */
    private static final int ITEM_TEMP_HEADER_FOR_DISSAPPEARED_PULL_DOWN = 9999;
    /** temp header for disappeared pull up */
    private static final int ITEM_TEMP_HEADER_FOR_DISSAPPEARED_PULL_UP = 9998;


    /** section header */
    private static int TYPE_SECTION_HEADER = 0;

    /** scroll debug flag */
    private static final boolean time_debug = false;

    /** times for scrolling */
    static HashMap<Integer, Integer> times = new HashMap<Integer, Integer>();
    /** counters for scrolling */
    static HashMap<Integer, Integer> counters = new HashMap<Integer, Integer>();

    /**
     * JniObjectRef
     */
    private long jniObjectRef;
    /**
     * JniEventRef
     */
    private long jniEventRef;
    /**
     * List view
     */
    private ListView listView;
    /**
     * Header
     */
    private AbsoluteLayout header;
    /**
     * Header container
     */
    private AbsoluteLayout header_container_nonscrollable;
    /**
     * Repeat adapter
     */
    private RepeatAdapter listAdapter;
    /**
     * Row count
     */
    private int rowCount;
    /**
     * Active row number
     */
    private int activeRowPosition = -2;
    /**
     * Enable scrolling
     */
    private boolean enableScrolling = true;
    /**
     * Renderer position
     */
    private int renderingPosition;
    /**
     * Active seperator
     */
    private Paint activeSeperatorPaint = new Paint();
    /**
     * Inactive seperator
     */
    private Paint inactiveSeperatorPaint = new Paint();
    /**
     * Geometry height
     */
    private int geometry_height = 0;
    /**
     * Geometry top
     */
    private int geometry_top = 0;
    /**
     * Geometry bottom
     */
    private int geometry_bottom = 0;
    /**
     * Geometry left
     */
    private int geometry_left = 0;
    /**
     * Geometry right
     */
    private int geometry_right = 0;
    /**
     * Geometry width
     */
    private int geometry_width = 0;

    /**
     * Vertical move distance after which a touch on an item no longer counts as a swipe.
     */
    private int clearActiveAndInactiveRowsBackgroundsLimit = -1;

    /**
     * If this flag is true, list becomes circular and row count goes to
     * infinite.
     */
    private boolean isCircular = false;
    /**
     * Circular list adapter
     */
    private CircularListAdapter circularAdapter;
    /**
     * True once this object is no longer used; rows are not rendered anymore.
     */
    private boolean unusefulObject = false;
    /**
     * True if items are scrolling now
     */
    private boolean isScrolling = false;

    /**
     * True if user is touching the box w/o selecting an item.
     */
    private boolean isTouching = false;
    /**
     * Hash map for background stack
     */
    private HashMap<String, Drawable> backgroundStack = new HashMap<String, Drawable>();
    /**
     * Queue for background stack
     */
    private Vector<String> backgroundStackQueue = new Vector<String>();
    /**
     * View holder for child views
     */
    private ViewHolder currentViewHolder;
    /**
     * Velocity tracker
     */
    private VelocityTracker mVelocityTracker = null;
    /**
     * Horizontal min distance
     */
    private int SWIPE_HORIZONTAL_MIN_DISTANCE = 100;
    /**
     * Vertical min distance
     */
    private int SWIPE_VERTICAL_MIN_DISTANCE = 100;
    /**
     * Horizontal max off set
     */
    private int SWIPE_HORIZONTAL_MAX_OFF_PATH = 1000;
    /**
     * Vertical max off set
     */
    private int SWIPE_VERTICAL_MAX_OFF_PATH = 1000;
    /**
     * Threshold velocity
     */
    private int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Recycled velocity tracker flag
     */
    private boolean isVelocityTrackerRecycled = false;
    /**
     * True if we will be used active item
     */
    private boolean useActiveItem = false;
    /**
     * Cached items
     */
    private HashMap<Integer, AbsoluteLayout> visibleRowsCache = new HashMap<Integer, AbsoluteLayout>();
    /**
     * Row count of the visible area, on the screen.
     */
    private int visibleRowCount = 0;
    /**
     * Rows to refresh
     */
    private Vector<Integer> rowsToRefresh = new Vector<Integer>();
    /**
     * Gesture params
     */
    private Vector<GestureParams> gestures = new Vector<GestureParams>();
    /**
     * Gesture detector
     */
    private GestureDetector gd;
    /**
     * Scale gesture detector
     */
    private ScaleGestureDetector sgd;
    /**
     * Pinch enabled
     */
    private boolean pinchEnabled = false;
    /**
     * Gesture event time
     */
    long gestureEventTime = -1;
    /**
     * True once the list has been scrolled; false while a scroll target set by code is pending.
     */
    private boolean scrolledOnce = true;
    /**
     * Previous first visible item
     */
    private int previousFirstVisibleItem = 0;
    /**
     * Time stamp
     */
    private long previousEventTime = 0;
    /**
     * Speed
     */
    private double speed = 0;
    /**
     * Saved list view scroll position.
     */
    private int savedScrollIndex;
    /**
     * Saved list view scroll position.
     */
    private int savedScrollPosition;
    /**
     * Saved list view scroll last position.
     */
    private int lastScrollPosition = 0;
    /**
     * Scroll to the row index, used to restore scroll top position after setRowCount()
     */
    private int scrollToRowIndex;
    /**
     * Scroll to the row top position, used to restore scroll top position after setRowCount()
     */
    private int scrollToRowPosition;
    /**
     * mCurrentScrollState
     */
    private int mCurrentScrollState;
    /**
     * allow deleting items
     */
    private boolean allowDeleteItems;
    /**
     * True: allow reordering items
     */
    private boolean allowReorderItems;
    /**
     * Edit mode enabled
     */
    private boolean editModeEnabled;
    /**
     * pull up refreshing
     */
    private boolean pullUpRefreshing;
    /**
     * pull down refreshing
     */
    private boolean pullDownRefreshing;
    /**
     * pull up enabled
     */
    private boolean pullUpEnabled;
    /**
     * pull down enabled
     */
    private boolean pullDownEnabled;
    /**
     * pull down cloer handler
     */
    private Handler pullDownCloser;
    /**
     * pull up cloer handler
     */
    private Handler pullUpCloser;
    /**
     * pull down constructed
     */
    private boolean pullDownConstructed = false;
    /**
     * pull up constructed
     */
    private boolean pullUpConstructed = false;
    /**
     * Cancel pull down action
     */
    private boolean cancelPullDownAction;
    /**
     * Cancel up down action
     */
    private boolean cancelUpDownAction;
    /**
     * Cache array
     */
    private HashMap<Integer, AbsoluteLayout> cache = new HashMap <Integer, AbsoluteLayout>();
    /**
     * Grouping header cache
     */
    private HashMap<Integer, AbsoluteLayout> cache_grouping_header = new HashMap <Integer, AbsoluteLayout>();

    /**
     * Rows indexes on the screen
     */
    Vector<Integer> rowIndexesOnScreen = new Vector<Integer>();
    /**
     * Pull up view
     */
    private AbsoluteLayout pull_up_view;
    /**
     * Pull down view
     */
    private AbsoluteLayout pull_down_view;
    /**
     * Pull up view container
     */
    private AbsoluteLayout pull_up_view_container;
    /**
     * Pull down view container
     */
    private AbsoluteLayout pull_down_view_container;
    /**
     * Pull to refresh view
     */
    private PullToRefreshListView pullToRefreshView;

    /**
     * View border width
     */
    private int borderWidth;
    /**
     * View border color
     */
    private int borderColor;
    /**
     * True if area background is transparent
     */
    private boolean bgTransparent;
    /**
     * Pixel edge
     */
    private float pixelEdge;
    /**
     * True if scroll bar is shown
     */
    private boolean showScrollBar;
    /**
     * On long touch enabled
     */
    private boolean on_long_touch_enabled;
    /**
     * True if click is enabled
     */
    private boolean touchEnabled;
    /**
     * On scroll handling enabled
     */
    private boolean on_scroll_enabled;
    /**
     * On swipe handling enabled
     */
    private boolean on_swipe_enabled;
    /**
     * Edit button drawable
     */
    private Drawable editButtonDrawableDelete;
    /**
     * Edit button drawable
     */
    private Drawable editButtonDrawableUp;
    /**
     * Edit button drawable
     */
    private Drawable editButtonDrawableDown;
    /**
     * True if in scroll view.
     */
    private boolean inScrollView;
    /**
     * Item properties
     */
    private ItemProperties[] itemProperties;
    /** True if the parent allows touches */
    private boolean parentTouchEnable;
    /** Border color drawable */
    private Drawable borderColorDrawable;

    /**
     * Active row index. When we select repeat box, first items background changes selected color, if useActiveItem flag
     * is true. If declared -1, not selected any row on repeatbox.
     */
    private int active_position_that_has_inactive_background;
    /**
     * Inactive row index. When we select repeat box, first items background changes selected color, if useActiveItem
     * flag is true. If declared -1, not declared any row on repeatbox.
     */
    private int inactive_position_that_has_active_background;


    /**
     * Long touch listener for list view items.
     */
    private OnLongClickListener items_long_touch_listener = new OnLongClickListener() {

	/**
	 * Long touch listener for list view items.
	 *
	 * @param v Which item is long touched.
	 */
	@Override
	public boolean onLongClick(View v) {
	    // A long touch is handled only when both the box's own touch flag and the parent's flag
	    // are on. Otherwise returning false leaves the long click unconsumed.
	    if(touchEnabled && parentTouchEnable) {
		// When deletion is allowed, a long touch does not select the row. It opens a confirmation
		// dialog instead, and the dialog's positive button deletes the row.
		if (allowDeleteItems) {
		    showDeleteItemAlert(v);
		} else {
		    // Selects the row and fires the long-touch and change events, but not the press event.
		    item_select(v, false, true, true, false);
		}
		// Returning true consumes the long click, so Android does not also deliver a click for the
		// same press.
		return true;
	    } else {
		return false;
	    }
	}
    };
    /**
     * Click listener for list view items.
     */
    private OnClickListener items_click_listener = new OnClickListener() {

	/**
	 * Click listener for list view items.
	 *
	 * @param v Which item is clicked.
	 */
	@Override
	public void onClick(View v) {
	    // While touch is enabled, a click selects the row and fires both the select and the change
	    // event.
	    if(touchEnabled && parentTouchEnable) item_select(v, true, true, false, false);
	}
    };

    /**
     * Touch listener for all items. Handles swipes, row backgrounds and gestures.
     */
    private OnTouchListener items_touch_listener = new OnTouchListener() {

	/**
	 * Moving distance for swipe gesture detection
	 */
	private int moving_distance;
	/**
	 * Moving distance in y axis for swipe gesture event. If this value is greater than minimum, we assume it as
	 * scrolling. We should stop swipe gesture if it fired when scrolling.
	 */
	private int moving_y_distance;
	/**
	 * Starting and previous touch positions
	 */
	private float startx, starty, oldx, oldy;
	/**
	 * This flag is setted true if it is potential swipe gesture
	 */
	private boolean starging_swipe;

	/**
	 * Previous swipe event time
	 */
	private long last_on_swipe_fired_time;

	/**
	 * Listen all touch events of items and makes that all visible items states user presses, based on each items
	 * related long.
	 *
	 * @param v View of the target item
	 *
	 * @param event Motion event interface
	 * @return true if a gesture detector consumed the event
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Touches are returned unconsumed unless both touch flags are on. Every row container this
	    // listener is attached to carries its type and index as view tags, set by
	    // RepeatAdapter.getView. The unboxing below needs the type tag to be present.
	    if(touchEnabled && parentTouchEnable){
		boolean fire_swipe;
		int mRowtype = (Integer)v.getTag(R.id.RPBX_ROW_TYPE);

		// Grouping headers swallow every touch, so they are never selected, swiped or passed to
		// the gesture detectors.
		if (mRowtype == ITEM_GROUPINGHEADER) {
		    return true;
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    // A swipe is armed only once per finger-down. The down time of the sequence that last
		    // fired a swipe is remembered, so an ACTION_DOWN carrying that same down time does not
		    // arm it again.
		    if (on_swipe_enabled && last_on_swipe_fired_time != event.getDownTime()) {
			last_on_swipe_fired_time = event.getDownTime();
			starging_swipe = true;
		    }
		    // Distances and anchors reset on every finger-down. startx is the point a swipe is
		    // measured from, and oldx/oldy hold the last position so moves can be added up step by
		    // step.
		    moving_distance = 0;
		    moving_y_distance = 0;
		    startx = oldx = event.getX();
		    starty = oldy = event.getY();

		    /**
		     * When we touch an inactive item, active item makes background of inactive item.
		     */
		    int position = (Integer)v.getTag(R.id.RPBX_ROW_INDEX);
		    int rowtype = (Integer)v.getTag(R.id.RPBX_ROW_TYPE);
		    AbsoluteLayout row = (AbsoluteLayout)v;
		    // With active items in use, touching an inactive row previews the active look on its
		    // inactive child. If the active child's background is an image or layered drawable,
		    // that drawable is copied over. If it is a plain color, the inactive item's own color
		    // (or transparent) is applied instead. The old background is stored in a tag so
		    // clearActiveAndInactiveRowsBackgrounds can put it back.
		    if (rowtype == ITEM_INACTIVE && row.getChildCount() > 0 && useActiveItem) {
			AbsoluteLayout inactiveRow = (AbsoluteLayout)row.getChildAt(0);
			Drawable d = ((AbsoluteLayout)row.getTag(R.id.RBOX_ACTIVE_ROW_CHILD)).getBackground();
			Drawable willSave = inactiveRow.getBackground();
			if(d instanceof ColorDrawable) {
			    if(!itemProperties[ITEM_INACTIVE].backgroundTransparent) {
				inactiveRow.setBackgroundColor(itemProperties[ITEM_INACTIVE].backgroundColor);
			    } else {
				inactiveRow.setBackgroundColor(Color.TRANSPARENT);
			    }
			} else {
			    inactiveRow.setBackgroundDrawable(d);
			}
			inactiveRow.setTag(R.id.RPBX_SAVED_BACKGROUND, willSave);
			// Records which row now wears the swapped background.
			inactive_position_that_has_active_background = position;
		    }

		    /**
		     * Another active row gets the background of its inactive row.
		     */
		    active_position_that_has_inactive_background = -1;
		    // Scans the visible rows for the first active row other than the touched one. That
		    // row's active child takes the inactive child's background, and the old background is
		    // saved in the same tag. The loop breaks after one row, so at most one active row is
		    // changed per touch.
		    for (int i = 0; i < listView.getChildCount(); i++) {
			if(listView.getChildAt(i).getTag(R.id.RPBX_ROW_TYPE) != null) {
			    int r_rowtype = (Integer)listView.getChildAt(i).getTag(R.id.RPBX_ROW_TYPE);
			    if(r_rowtype == ITEM_ACTIVE && useActiveItem) {
				AbsoluteLayout rowContainer = (AbsoluteLayout)listView.getChildAt(i);
				int r_position = (Integer)rowContainer.getTag(R.id.RPBX_ROW_INDEX);
				if (position != r_position) {
				    AbsoluteLayout activeRow = (AbsoluteLayout)rowContainer.getTag(R.id.RBOX_ACTIVE_ROW_CHILD);
				    Drawable d = ((AbsoluteLayout)rowContainer.getTag(R.id.RBOX_INACTIVE_ROW_CHILD)).getBackground();
				    Drawable willSave = activeRow.getBackground();
				    activeRow.setBackgroundDrawable(d);
				    activeRow.setTag(R.id.RPBX_SAVED_BACKGROUND, willSave);
				    active_position_that_has_inactive_background = r_position;
				    break;
				}
			    }
			}
		    }
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
		    // Moves are measured from the previous event, not from the start. moving_distance adds
		    // up path length, and moving_y_distance adds up signed vertical travel, positive
		    // upward since it is old minus new.
		    float difx = oldx - event.getX();
		    float dify = oldy - event.getY();
		    moving_distance += Math.sqrt(difx * difx + dify * dify);
		    moving_y_distance += dify;
		    oldx = event.getX();
		    oldy = event.getY();
		    // Vertical travel beyond the limit set in the constructor (a tenth of the screen dpi,
		    // e.g. 48 at 480 dpi) is treated as scrolling. The accumulator resets and any armed
		    // swipe is cancelled for the rest of this touch.
		    if (Math.abs(moving_y_distance) > clearActiveAndInactiveRowsBackgroundsLimit) {
			moving_y_distance = 0;
			starging_swipe = false;
		    }
		}
		fire_swipe = false;
		// A swipe fires once the finger is farther from its down point horizontally than a third
		// of the row width. The width is divided as an int, so a 900 px row needs more than 300 px
		// of travel.
		if (starging_swipe && Math.abs(event.getX() - startx) > v.getWidth() / 3) {
		    fire_swipe = true;
		}

		// Every finger-down on a row is reported as a touch, whatever follows it.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
		    sprat.fireNativeEvent(EventID.ON_TOUCH, jniEventRef);
		}
		// A cancelled touch restores any backgrounds that were swapped on the down event.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
		    clearActiveAndInactiveRowsBackgrounds();
		}
		// Firing disarms the swipe, so one touch sequence selects the row only once. The direction
		// is right (0) or left (2) from where the finger went down.
		if (fire_swipe) {
		    starging_swipe = false;
		    mSwipeDirection = event.getX() > startx ? 0 : 2;
		    last_on_swipe_fired_time = event.getDownTime();
		    // Passes on_change and on_swipe as true. item_select therefore fires the swipe event,
		    // using the direction just stored, and then the change event, but no press event.
		    item_select(v, false, true, false, true);
		}
		// The velocity tracker is kept only while gestures are registered. It is obtained lazily,
		// cleared on each new down and recycled on cancel. isVelocityTrackerRecycled guards
		// against recycling it twice, and onScale reads it for the pinch velocity.
		int action = event.getAction();
		int y = (int) event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
		    if (mVelocityTracker == null && gestures.size() > 0) {
			// Retrieve a new VelocityTracker object to watch the
			// velocity of a motion.
			mVelocityTracker = VelocityTracker.obtain();
			isVelocityTrackerRecycled = false;
		    } else if (gestures.size() > 0) {
			// Reset the velocity tracker back to its initial state.
			mVelocityTracker.clear();
		    }

		    // Add a user's movement to the tracker.
		    if (gestures.size() > 0) {
			mVelocityTracker.addMovement(event);
		    }
		    break;
		case MotionEvent.ACTION_MOVE:
		    if (gestures.size() > 0) {
			if (mVelocityTracker == null) {
			    // Retrieve a new VelocityTracker object to watch
			    // the velocity of a motion.
			    mVelocityTracker = VelocityTracker.obtain();
			    isVelocityTrackerRecycled = false;
			}

			// Add a user's movement to the tracker.
			mVelocityTracker.addMovement(event);

			// When you want to determine the velocity, call
			// computeCurrentVelocity(). Then call getXVelocity()
			// and getYVelocity() to retrieve the velocity for each
			// pointer ID.
			mVelocityTracker.computeCurrentVelocity(1000);
		    }
		    break;
		case MotionEvent.ACTION_CANCEL:
		    if (!isVelocityTrackerRecycled && mVelocityTracker != null) {

			// Return a VelocityTracker object back to be re-used by
			// others.
			mVelocityTracker.recycle();
			isVelocityTrackerRecycled = true;
			mVelocityTracker = null;
		    }
		    break;
		}
		// The gesture detectors are fed only when at least one gesture is registered, and the
		// scale detector only while a pinch is enabled. The row reports the touch as consumed if
		// either detector consumes it.
		boolean gResult = false;
		boolean pResult = false;
		if (gestures.size() > 0) {
		    gResult = gd.onTouchEvent(event);
		    if (isPinchEnabled()) {
			pResult = sgd.onTouchEvent(event);
		    }
		}
		// Touch-end (native event 90) is reported on up or cancel only when no gesture is
		// registered, because addGesture__N sets onTouchEndDisabled. It is also skipped when a
		// gesture already fired on this exact event, matched by event time through
		// gestureEventTime.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) &&
			!onTouchEndDisabled && gestureEventTime != event.getEventTime()) {
		    sprat.fireNativeEvent(90, jniEventRef);
		}

		return gResult || pResult;
	    } else {
		return false;
	    }
	}
    };
    /**
     * Use delta x value for swipe left swipe right swipe up swipe down
     */
    private int mSwipeDirection = -1;
    /**
     * Pinch gesture index
     */
    private int gesturePinchIndex = -1;
    /**
     * Delete animation type
     */
    private int deleteAnimationtype = -1;
    /**
     * Screen orientation old value
     */
    private int oldOrientation;

    /**
     * Instead of false, on touch event ends
     */
    private boolean onTouchEndDisabled = false;



    public void setPullUpRefreshing__N(boolean val) {

    }

    public void closePullItems__N() {
	// The pull-to-refresh view is changed on the UI thread; onRefreshComplete asks it to leave its
	// refreshing state.
	sprat.runOnUiThread(new Runnable() {
	    public void run() {
		pullToRefreshView.onRefreshComplete();
	    }
	});
    }

    public void setInScrollView(boolean inscollview) {
	this.inScrollView = inscollview;
    }

    /**
     * Context
     */
    private SpratAndroidActivity sprat;

    @Override
    public void setOverScrollGlowColor__N(int color) {
	// The glow color is applied to the inner list view rather than to this layout.
	AndroidUI.setOverScrollGlowColor(listView, color);
    }

    @Override
    public void removeGesture__N(String gestureId) {
	// Null or empty ids are ignored.
	if(gestureId == null || gestureId.length() == 0) {
	    return;
	}
	int index = -1;
	// Only the first gesture with a matching id is removed. addGesture__N removes by id before
	// adding, so each id appears at most once.
	for(int i = 0; i < gestures.size(); i++) {
	    if(gestureId.contentEquals(gestures.get(i).getId())) {
		index = i;
		break;
	    }
	}
	if(index != -1) {
	    // Removing a pinch gesture also turns pinch detection off.
	    if(gestures.get(index).getGestureType().equals("pinch")) {
		setPinchEnabled(false);
	    }
	    gestures.remove(index);
	    // The pinch gesture moves down with the gestures after the removed one.
	    if(index < gesturePinchIndex) gesturePinchIndex--;
	}
	// Once no gestures are left, the row touch listener reports touch-end events again.
	if(gestures.size() == 0) {
	    onTouchEndDisabled = false;
	}
    }

    /**
     * Construct pull up and down containers before setPosition.
     *
     * @param sprat Activity
     */
    public SpRepeatBoxNew(SpratAndroidActivity sprat) {
	super(sprat);

	// The pull-to-refresh wrapper owns the ListView. It starts disabled, and
	// setRepeatboxProperties__N later picks the mode from the pull flags.
	pullToRefreshView = new PullToRefreshListView(sprat);
	pullToRefreshView.setRepeatBoxParent(this);
	pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);

	// A pull that starts a refresh marks which side is refreshing and fires native event 84 for a
	// pull from the start or 85 for a pull from the end. addRowCount__N and setRowCount__N later
	// clear these flags and reset the view.
	pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

	    @Override
	    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
		    pullDownRefreshing = true;
		    sprat.fireNativeEvent(84, jniEventRef);
		}
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
		    pullUpRefreshing = true;
		    sprat.fireNativeEvent(85, jniEventRef);
		}
	    }

	});

	// Scrolling of the pull items is reported as a non-list scroll that carries the pull offset,
	// separate from the list's own scrolling.
	pullToRefreshView.setPullItemsScrollNotifier(new PullToRefreshAdapterViewBase.PullItemsScrollNotifier() {

	    @Override
	    public void onScroll(int top) {
		notifyOnScrollEvent(false, top);
	    }
	});

	// Stored so that onConfigurationChanged reacts only when the orientation really changes.
	oldOrientation = sprat.getResources().getConfiguration().orientation;

	// The field starts at -1, so this runs only here. The threshold becomes a tenth of the screen
	// dpi, e.g. 32 at 320 dpi.
	if(clearActiveAndInactiveRowsBackgroundsLimit == -1) {
	    int dpi = sprat.getScreenDpi__N();
	    clearActiveAndInactiveRowsBackgroundsLimit = dpi / 10;
	}

	// The field is set here; the lines above use the constructor parameter, and everything below
	// may read the field.
	this.sprat = sprat;
	listView = pullToRefreshView.getRefreshableView();
	listView.setScrollingCacheEnabled(false);
	listView.setId(sprat.getNewViewId());
	listView.setOnScrollListener(this);

	new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0);

	// The pull-to-refresh view fills the box. prepareHeader__N later moves it down by the header
	// height and shortens it by the same amount.
	LayoutParams l2 = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0);
	pullToRefreshView.setLayoutParams(l2);
	addView(pullToRefreshView);

	// The pull-down and pull-up content each sit in a container inside the library's header and
	// footer frames. Their sizes are fixed later, when rows are first counted and geometry_height
	// is known.
	FrameLayout.LayoutParams l4 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	pull_down_view_container = new AbsoluteLayout(sprat);
	pull_down_view_container.setLayoutParams(l4);
	pull_down_view_container.setTag(R.id.RPBX_ROW_TYPE, ITEM_PULL_DOWN);

	LayoutParams l5 = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0);
	pull_down_view = new AbsoluteLayout(sprat);
	pull_down_view.setLayoutParams(l5);
	pull_down_view_container.addView(pull_down_view);

	FrameLayout.LayoutParams l6 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	pull_up_view_container = new AbsoluteLayout(sprat);
	pull_up_view_container.setTag(R.id.RPBX_ROW_TYPE, ITEM_PULL_UP);
	pull_up_view_container.setLayoutParams(l6);
	LayoutParams l7 = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0);
	pull_up_view = new AbsoluteLayout(sprat);
	pull_up_view.setLayoutParams(l7);
	pull_up_view_container.addView(pull_up_view);

	// The first child of the library's header and footer pull layouts is used as the frame for the
	// custom pull views. The cast needs that child to be a FrameLayout.
	FrameLayout pullHeaderLayout = (FrameLayout)pullToRefreshView.getHeaderPullLayout().getChildAt(0);
	FrameLayout pullFooterLayout = (FrameLayout)pullToRefreshView.getFooterPullLayout().getChildAt(0);

	pullFooterLayout.addView(pull_up_view_container);
	pullHeaderLayout.addView(pull_down_view_container);

	// The header container is added after the pull-to-refresh view, so it is drawn above it at the
	// box's top edge.
	header_container_nonscrollable = new AbsoluteLayout(sprat);
	header_container_nonscrollable.setId(sprat.getNewViewId());
	LayoutParams ll = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0, 0);
	header_container_nonscrollable.setLayoutParams(ll);
	removeView(header_container_nonscrollable);
	addView(header_container_nonscrollable);
	header_container_nonscrollable.setTag(R.id.RPBX_ROW_TYPE, ITEM_HEADER);

	// Both adapters share one RepeatAdapter. isCircular is still false here, so the plain adapter
	// is set, and setIsCircular__N swaps in the circular one later.
	listAdapter = new RepeatAdapter();
	listView.setCacheColorHint(0);

	circularAdapter = new CircularListAdapter(listAdapter);
	if (isCircular) {
	    listView.setAdapter(circularAdapter);
	} else {
	    listView.setAdapter(listAdapter);
	}

	// One slot per item type, from ITEM_ACTIVE (0) to ITEM_PULL_UP (5). Slots start null and are
	// created by the setItem... methods. getBackgroundDrawable and row building read a slot
	// without checking it, so the matching type must be configured first.
	itemProperties = new ItemProperties[6];

	// The gesture detectors are created on the UI thread, so gd and sgd stay null until this runs.
	// The row touch listener calls them only while gestures are registered.
	sprat.runOnUiThread(new Runnable() {

	    @Override
	    public void run() {

		sgd = new ScaleGestureDetector(sprat, SpRepeatBoxNew.this);
		// The GestureDetector reports to this box, whose onFling turns registered swipes into
		// events.
		gd = new GestureDetector(SpRepeatBoxNew.this);
		gd.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
		    @Override
		    public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		    }

		    @Override
		    public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		    }

		    @Override
		    public boolean onDoubleTap(MotionEvent e) {
			// A double tap fires event 60 for the first registered tap gesture only, then returns.
			// gestureEventTime keeps the touch-end report from firing for the same event.
			for (int i = 0; i < gestures.size(); i++) {
			    if (!gestures.get(i).getGestureType().contentEquals("tap")) {
				continue;
			    }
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

			    sprat.fireNativeEvent(60, jsobj.toString(), jniEventRef);
			    gestureEventTime = e.getEventTime();
			    return false;
			}
			return false;
		    }
		});
	    }
	});

	// From API 21 the list takes part in nested scrolling, and the box's default state list
	// animator is cleared.
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    listView.setNestedScrollingEnabled(true);
	    this.setStateListAnimator(null);
	}

	// Must exist before any row is built, because both row layout methods look up per-row heights
	// in it.
	exceptionHeights = new HashMap<Integer, Integer>();
    }

    /**
     * Stop fling object
     */
    private StopListFling stop_fling_animation;

    private StopListFling stop_fling_animation() {
	// Created lazily and reused, so the reflective lookup happens once per box.
	if (stop_fling_animation == null) {
	    stop_fling_animation = new StopListFling();
	}
	return stop_fling_animation;
    }

    /**
     * Stops the fling of a list view through reflection.
     */
    static class StopListFling {

	/** m fling end field */
	private Field mFlingEndField = null;
	/** m fling end method */
	private Method mFlingEndMethod = null;

	/**
	 * StopListFling object harvest method and field for use.
	 */
	private StopListFling() {
	    // Looks up the list's private fling runnable field and its endFling method by reflection.
	    // If anything fails, the method stays null and stop() falls back.
	    try {
		mFlingEndField = AbsListView.class.getDeclaredField("mFlingRunnable");
		mFlingEndField.setAccessible(true);
		mFlingEndMethod = mFlingEndField.getType().getDeclaredMethod("endFling");
		mFlingEndMethod.setAccessible(true);
	    } catch (Exception e) {
		mFlingEndMethod = null;
	    }
	}

	/**
	 * Stops fling
	 * @param list list to stop scrolling effect
	 */
	public void stop(ListView list) {
	    // When reflection succeeded, a running fling is ended directly and errors from the call
	    // are swallowed. Otherwise only the list's view animation is cleared.
	    if (mFlingEndMethod != null) {
		try {
		    mFlingEndMethod.invoke(mFlingEndField.get(list));
		} catch (Exception e) {
		}
	    } else {
		list.clearAnimation();
	    }
	}
    }

    /**
     * Returns scrolling speed of list view.
     *
     * @return first visible item changes per second
     */
    public double getSpeed() {
	return speed;
    }

    /**
     * Tracks the scroll state, speed and circular wrap-around of the list.
     */
    @Override
    public void onScroll(AbsListView view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount) {

	// Every list scroll is reported first, when scroll events are enabled, before the bookkeeping
	// below.
	notifyOnScrollEvent(true, 0);

	// A real scroll means the next saved position is read from the list itself, not from a pending
	// scrollTo__N target.
	scrolledOnce = true;

	firstVisibleItem = _firstVisibleItem;
	visibleItemCount = _visibleItemCount;

	// Speed is one change of first visible item divided by the time since the previous change, per
	// second. For example, 250 ms between changes gives 1/250*1000 = 4.0.
	if (previousFirstVisibleItem != firstVisibleItem) {
	    long currTime = System.currentTimeMillis();

	    speed = 1.0 / ((double) (currTime - previousEventTime)) * 1000.0;

	    previousFirstVisibleItem = firstVisibleItem;
	    previousEventTime = currTime;
	}

	// In circular mode, reaching either end of the long list jumps back near the middle so
	// scrolling can go on. midpoint is the largest multiple of rowCount not above half the list,
	// plus one. For example, 10 rows give 5000 positions, halfWay 2500 and midpoint 2501, which
	// maps to row 1.
	if (isCircular && _visibleItemCount < rowCount) {

	    int midpoint = 0;
	    if (isCircular && rowCount > 0) {
		int halfWay = circularMaxRowCount / 2;
		midpoint = (halfWay - (halfWay % rowCount)) + 1;
	    }

	    // At the top, the list jumps to the middle with that row flush with the top edge.
	    if (_firstVisibleItem == 0) {
		listView.setSelectionFromTop(midpoint, 0);
	    } else if (listView.getLastVisiblePosition() == _totalItemCount - 1) {
		// At the bottom, the list jumps to the middle with that row placed at the list's bottom
		// edge, an offset equal to the list height.
		View v = listView.getChildAt(listView.getChildCount() - 1);
		v.getTop();
		listView.setSelectionFromTop(midpoint, listView.getHeight());
	    }

	}
    }

    /**
     * Reports a scroll to native code only while scroll events are enabled by event 140 in
     * enableEvent__N. A list scroll sends the first visible child's top and index. A pull-item
     * scroll sends a zero top, the first visible index and the pull offset as pullTop.
     */
    private void notifyOnScrollEvent(boolean listViewScroll, int pullTop) {
	if (on_scroll_enabled) {
	    if (listViewScroll) {
		if (listView != null && listView.getChildCount() > 0) {
		    View c = listView.getChildAt(0);
		    notifyOnScroll(jniObjectRef, listViewScroll, c.getTop(), listView.getFirstVisiblePosition(), 0);
		}
	    } else {
		notifyOnScroll(jniObjectRef, listViewScroll, 0, listView.getFirstVisiblePosition(), pullTop);
	    }
	}
    }


    /** First visible item */
    private int firstVisibleItem;
    /** Visible item count */
    private int visibleItemCount;

    /**
     * Updates isScrolling; when the list is not flinging, tells the pictures of the visible rows that scrolling
     * stopped.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

	// A change of scroll state also counts as scrolling having happened, as in onScroll.
	scrolledOnce = true;
	mCurrentScrollState = scrollState;
	// Only a fling counts as scrolling. On idle or touch scrolling, every visible row's pictures
	// are told scrolling stopped, using the picture list that fillChildPictures stores on each
	// row.
	if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
	    isScrolling = true;
	} else {
	    isScrolling = false;
	    for (int i = 0; i < listView.getChildCount(); i++) {
		View v = listView.getChildAt(i);
		if (v != null) {
		    if (v.getTag(R.id.RPBX_PICTURES) != null) {
			Vector<SpPicture> pictures = (Vector<SpPicture>)v.getTag(R.id.RPBX_PICTURES);
			for(int j = 0; j < pictures.size(); j++) {
			    pictures.get(j).setScrolling(isScrolling);
			}
		    }
		}
	    }
	}
    }

    /**
     * Sets whether the active item is used
     */
    public void setUseActiveItem__N(boolean useActiveItem) {
	this.useActiveItem = useActiveItem;
    }

    /**
     * Enable scroll
     */
    public void enableScroll__N(boolean value) {
	enableScrolling = value;
    }

    /**
     * Set deleting allowation
     */
    public void deletingAllowationUpdated__N(boolean value) {
	allowDeleteItems = value;
    }

    /**
     * Sets properties of this repeat box
     * @param pixelEdge pixel edge
     * @param borderWidt border width
     * @param borderColor border color
     * @param bgTransparent background color
     * @param enableScrolling enable scrolling
     * @param scrollableHeader scrollable header
     * @param allowDeleteItems allow delete items
     * @param allowReorderItems allow reorder items
     * @param pullUpEnable pull up enable
     * @param pullDownEnable pull down enable
     * @param showScrollBar show scroll bar
     * @param scrollIndex scroll index
     * @param scrollPosition scroll position
     */
    public void setRepeatboxProperties__N(final float pixelEdge, final int borderWidt, final int borderColor,
	    final boolean bgTransparent, final boolean enableScrolling, final boolean scrollableHeader,
	    final boolean allowDeleteItems, final boolean allowReorderItems, boolean pullUpEnable, final boolean pullDownEnable,
	    final boolean showScrollBar, final int scrollIndex, final int scrollPosition) {

	// Plain fields are stored on the calling thread; the view changes below run as a UI operation.
	this.pixelEdge = pixelEdge;
	this.borderColor = borderColor;
	this.borderWidth = borderWidt;
	// Border widths above 10 are replaced by 1.
	if(borderWidth > 10) {
	    borderWidth = 1;
	}
	this.showScrollBar = showScrollBar;
	this.bgTransparent = bgTransparent;
	this.enableScrolling = enableScrolling;
	this.allowDeleteItems = allowDeleteItems;
	this.allowReorderItems = allowReorderItems;
	this.pullUpEnabled = pullUpEnable;
	this.pullDownEnabled = pullDownEnable;

	SpratAndroidActivity.runUiOperation(new Runnable() {

	    @Override
	    public void run() {
		listView.setVerticalScrollBarEnabled(showScrollBar);
		// The mode is first taken from the two pull flags, then reconsidered below based on
		// whether the rows fill the box.
		if (pullUpEnabled && pullDownEnabled) {
		    pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		} else if (pullUpEnabled) {
		    pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} else if (pullDownEnabled) {
		    pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
		    pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		}

		// Adds up the visible rows' heights plus the pull-up row height, to tell whether the
		// content is shorter than the box.
		int visibleItemHeight = 0;
		for (int i = 0; i < listView.getChildCount(); i++) {
		    visibleItemHeight += listView.getChildAt(i).getHeight();
		}

		if (pullUpEnabled && itemProperties != null && itemProperties[ITEM_PULL_UP] != null) {
		    visibleItemHeight += itemProperties[ITEM_PULL_UP].rowHeight;
		}

		// && binds tighter than ||, so there are two separate cases. Pull-up is dropped, keeping
		// pull-down if it is enabled, when there are no rows. It is also dropped when the rows
		// plus the pull-up row are shorter than the box and there are fewer rows than visible
		// children. In every other case pull-up is kept alongside pull-down.
		if (pullUpEnabled && rowCount == 0 || pullUpEnabled && visibleItemHeight < getHeight()
			&& rowCount < listView.getChildCount()) {
		    if (pullDownEnabled) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		    } else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
		    }
		} else if (pullUpEnabled) {
		    if (pullDownEnabled) {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		    } else {
			pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		    }
		}
		// The border color serves both as the box's drawn border and as the list divider,
		// borderWidth pixels high.
		borderColorDrawable = new ColorDrawable(borderColor);

		int pads = (int)pixelEdge;

		AndroidUI.setBackground(SpRepeatBoxNew.this, 0, borderColor, true, 1, pixelEdge, borderWidth, pads, pads);
		listView.setDivider(borderColorDrawable);
		listView.setDividerHeight(borderWidth);

		// When pixelEdge is zero, padding of borderWidth on every side keeps the list inside the
		// drawn border.
		if (pixelEdge == 0) {
		    setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
		}
		// The given index and offset become both the saved position and the pending target.
		// Setting scrolledOnce to false makes saveScrollPosition__N report this target until the
		// list actually scrolls.
		savedScrollIndex = scrollIndex;
		savedScrollPosition = scrollPosition;
		scrollToRowIndex = savedScrollIndex;
		scrollToRowPosition = savedScrollPosition;
		scrolledOnce = false;
		// Applied at once; restoreScrollPosition__N does nothing while there are no rows.
		restoreScrollPosition__N(false);
	    }
	});
    }

    /**
     * Scrolling enabled getter method
     */
    public boolean getEnableScrolling() {
	return enableScrolling;
    }

    /**
     * Touch enabled getter method
     */
    public boolean isTouchEnabled() {
	return touchEnabled && parentTouchEnable;
    }

    /**
     * get gesture count
     */
    public int getGestureCount() {
	return gestures.size();
    }

    /**
     * Velocity tracker getter method
     */
    public VelocityTracker getVelocityTracker() {
	return mVelocityTracker;
    }

    /**
     * Velocity tracker recycled flag getter method
     */
    public boolean isVelocityTrackerRecycled() {
	return isVelocityTrackerRecycled;
    }

    /**
     * Velocity tracker recycled flag setter method
     */
    public void setVelocityTrackerRecycled(boolean isVelocityTrackerRecycled) {
	this.isVelocityTrackerRecycled = isVelocityTrackerRecycled;
    }

    /**
     * Gesture detector getter method
     */
    public GestureDetector getGestureDetector() {
	return gd;
    }

    /**
     * @return eventJniRef
     */
    public long getEventJniRef() {
	return jniEventRef;
    }

    /**
     * Consumes move events while scrolling or touch is disabled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

	// Move events stop here and never reach the list while scrolling is disabled or touch is off.
	// Down and up events still pass through, so clicks keep working.
	if (ev.getAction() == MotionEvent.ACTION_MOVE && (!enableScrolling || !isTouchEnabled())) {
	    return true;
	}
	return super.dispatchTouchEvent(ev);
    }

    /**
     * Item types:
     *
     * <pre>
     * <code>
     *
     *  0: Active row item type,
     *  1: Deactive row item type,
     *  2: Header,
     *  3: Grouping header,
     *  4: Pull down,
     *  5: Pull up
     * </code>
     * </pre>
     *
     * @param item The index of row item.
     * @param backgroundImgPath Background image for row item.
     * @param drawMode Image is draw draw mode
     * @param drawPosition Image is draw position.
     */
    public void setItemBackgroundImage__N(int item, String backgroundImgPath, int drawMode, int drawPosition) {
	// Creates the slot for this item type on first use.
	if(itemProperties[item] == null) {
	    itemProperties[item] = new ItemProperties();
	}
	if(itemProperties[item].backgroundHash == null) {
	    itemProperties[item].makeBackgroundHash();
	}
	// The hash describes the look: color only when there is no image, otherwise color, image path,
	// draw position, draw mode and row height. When it changes, the image is dropped and
	// getBackgroundDrawable rebuilds the background on its next call.
	String newHash;
	if(backgroundImgPath == null || backgroundImgPath.length() == 0) {
	    newHash = "c:" + itemProperties[item].backgroundColor;
	} else {
	    newHash = "c:" + itemProperties[item].backgroundColor + ",i:" + backgroundImgPath + ",p:" + drawPosition + ",m:" + drawMode + ",h:" + itemProperties[item].rowHeight;
	}
	if(!newHash.equals(itemProperties[item].backgroundHash)) {
	    itemProperties[item].backgroundHash = newHash;
	    itemProperties[item].backgroundImgCreated = false;
	    itemProperties[item].backgroundImg = null;

	    itemProperties[item].backgroundImgPath = backgroundImgPath;
	    itemProperties[item].drawMode = drawMode;
	    itemProperties[item].drawPosition = drawPosition;
	}

	// If a row of this type is being built right now, its child takes the new background at once.
	// Pull views are updated only when their pull side is enabled.
	if (item == ITEM_ACTIVE && currentConstructingActiveRow != null) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    if (getBackgroundDrawable(ITEM_ACTIVE) != null) {
			currentConstructingActiveRow.setBackgroundDrawable(getBackgroundDrawable(ITEM_ACTIVE));
		    }
		}
	    });
	} else if (item == ITEM_INACTIVE && currentConstructingInactiveRow != null) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    if (getBackgroundDrawable(ITEM_INACTIVE) != null) {
			currentConstructingInactiveRow.setBackgroundDrawable(getBackgroundDrawable(ITEM_INACTIVE));
		    }
		}
	    });
	} else if (item == ITEM_PULL_DOWN && pullDownEnabled) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    if (getBackgroundDrawable(ITEM_PULL_DOWN) != null) {
			pull_down_view.setBackgroundDrawable(getBackgroundDrawable(ITEM_PULL_DOWN));
		    }
		    FrameLayout pullHeaderLayout = (FrameLayout)pullToRefreshView.getHeaderPullLayout().getChildAt(0);
		    // Unless the box background is transparent, the library frame around the pull view and
		    // its container also take the item's color.
		    if(!bgTransparent) {
			pullHeaderLayout.setBackgroundColor(itemProperties[ITEM_PULL_DOWN].backgroundColor);
			pull_down_view_container.setBackgroundColor(itemProperties[ITEM_PULL_DOWN].backgroundColor);
		    } else {
			pullHeaderLayout.setBackgroundColor(Color.TRANSPARENT);
			pull_down_view_container.setBackgroundColor(Color.TRANSPARENT);
		    }
		}
	    });
	} else if (item == ITEM_PULL_UP && pullUpEnabled) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {

		    if (getBackgroundDrawable(ITEM_PULL_UP) != null) {
			pull_up_view.setBackgroundDrawable(getBackgroundDrawable(ITEM_PULL_UP));
		    }
		    FrameLayout pullFooterLayout = (FrameLayout)pullToRefreshView.getFooterPullLayout().getChildAt(0);
		    if(!bgTransparent) {
			pullFooterLayout.setBackgroundColor(itemProperties[ITEM_PULL_UP].backgroundColor);
			pull_up_view_container.setBackgroundColor(itemProperties[ITEM_PULL_UP].backgroundColor);
		    } else {
			pullFooterLayout.setBackgroundColor(Color.TRANSPARENT);
			pull_up_view_container.setBackgroundColor(Color.TRANSPARENT);
		    }
		}
	    });

	}

    }

    /**
     * Sets background color for.
     *
     * @param item The index number for a row item.
     * @param color The color of the row item background.
     */
    public void setItemBackgroundColor__N(int item, int color) {
	// Marks the background for rebuild and recomputes the hash, so the next getBackgroundDrawable
	// call finds or builds a drawable for the new color.
	if(itemProperties[item] == null) {
	    itemProperties[item] = new ItemProperties();
	}

	itemProperties[item].backgroundImgCreated = false;
	itemProperties[item].backgroundColor = color;
	itemProperties[item].makeBackgroundHash();

	// Applied at once to a row under construction or an enabled pull view, just as in
	// setItemBackgroundImage__N.
	if (item == ITEM_ACTIVE && currentConstructingActiveRow != null) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    if (getBackgroundDrawable(ITEM_ACTIVE) != null) {
			currentConstructingActiveRow.setBackgroundDrawable(getBackgroundDrawable(ITEM_ACTIVE));
		    }
		}
	    });
	} else if (item == ITEM_INACTIVE && currentConstructingInactiveRow != null) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    if (getBackgroundDrawable(ITEM_INACTIVE) != null) {
			currentConstructingInactiveRow.setBackgroundDrawable(getBackgroundDrawable(ITEM_INACTIVE));
		    }
		}
	    });
	} else if (item == ITEM_PULL_DOWN && pullDownEnabled) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    if (getBackgroundDrawable(ITEM_PULL_DOWN) != null) {
			pull_down_view.setBackgroundDrawable(getBackgroundDrawable(ITEM_PULL_DOWN));
		    }
		    FrameLayout pullHeaderLayout = (FrameLayout)pullToRefreshView.getHeaderPullLayout().getChildAt(0);
		    if(!bgTransparent) {
			pullHeaderLayout.setBackgroundColor(itemProperties[ITEM_PULL_DOWN].backgroundColor);
			pull_down_view_container.setBackgroundColor(itemProperties[ITEM_PULL_DOWN].backgroundColor);
		    } else {
			pullHeaderLayout.setBackgroundColor(Color.TRANSPARENT);
			pull_down_view_container.setBackgroundColor(Color.TRANSPARENT);
		    }
		}
	    });
	} else if (item == ITEM_PULL_UP && pullUpEnabled) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {

		    if (getBackgroundDrawable(ITEM_PULL_UP) != null) {
			pull_up_view.setBackgroundDrawable(getBackgroundDrawable(ITEM_PULL_UP));
		    }
		    FrameLayout pullFooterLayout = (FrameLayout)pullToRefreshView.getFooterPullLayout().getChildAt(0);
		    if(!bgTransparent) {
			pullFooterLayout.setBackgroundColor(itemProperties[ITEM_PULL_UP].backgroundColor);
			pull_up_view_container.setBackgroundColor(itemProperties[ITEM_PULL_UP].backgroundColor);
		    } else {
			pullFooterLayout.setBackgroundColor(Color.TRANSPARENT);
			pull_up_view_container.setBackgroundColor(Color.TRANSPARENT);
		    }
		}
	    });

	}
    }

    /**
     * Set item height
     *
     * @param item
     * @param rowHeight
     */
    public void setItemHeight__N(final int item, final int rowHeight) {
	// The height is stored for later rows. A row under construction also gets new layout params at
	// once.
	if (itemProperties[item] == null) {
	    itemProperties[item] = new ItemProperties();
	}
	itemProperties[item].rowHeight = rowHeight;

	if (item == ITEM_ACTIVE && currentConstructingActiveRow != null) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    AbsoluteLayout.LayoutParams l1 = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			    itemProperties[ITEM_ACTIVE].rowHeight, 0, 0);
		    currentConstructingActiveRow.setLayoutParams(l1);
		    // The hash includes the row height only when an image path is set, so a new height
		    // rebuilds only image backgrounds.
		    String oldHash = itemProperties[ITEM_ACTIVE].backgroundHash;
		    itemProperties[ITEM_ACTIVE].makeBackgroundHash();
		    String newHash = itemProperties[ITEM_ACTIVE].backgroundHash;

		    if(oldHash == null || !oldHash.equals(newHash)) {
			itemProperties[ITEM_ACTIVE].backgroundImgCreated = false;
			itemProperties[ITEM_ACTIVE].backgroundImg = null;
		    }
		    if(getBackgroundDrawable(ITEM_ACTIVE) != null) {
			currentConstructingActiveRow.setBackgroundDrawable(getBackgroundDrawable(ITEM_ACTIVE));
		    }
		}
	    });
	} else if (item == ITEM_INACTIVE && currentConstructingInactiveRow != null) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    AbsoluteLayout.LayoutParams l1 = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			    itemProperties[ITEM_INACTIVE].rowHeight, 0, 0);
		    currentConstructingInactiveRow.setLayoutParams(l1);
		    String oldHash = itemProperties[ITEM_INACTIVE].backgroundHash;
		    itemProperties[ITEM_INACTIVE].makeBackgroundHash();
		    String newHash = itemProperties[ITEM_INACTIVE].backgroundHash;

		    if(oldHash == null || !oldHash.equals(newHash)) {
			itemProperties[ITEM_INACTIVE].backgroundImgCreated = false;
			itemProperties[ITEM_INACTIVE].backgroundImg = null;
		    }
		    if (getBackgroundDrawable(ITEM_INACTIVE) != null) {
			currentConstructingInactiveRow.setBackgroundDrawable(getBackgroundDrawable(ITEM_INACTIVE));
		    }
		}
	    });
	} else if (item == ITEM_PULL_DOWN && pullDownEnabled) {

	} else if (item == ITEM_PULL_UP && pullUpEnabled) {

	}
    }

    /**
     * Exception heights hash map
     *
     * Key is row index, value is new row height
     */
    private Map<Integer, Integer> exceptionHeights;

    /**
     * Pairs indices[i] with heights[i], so heights needs at least as many entries as indices. A
     * later call overwrites the height for the same index. The row layout methods use these
     * heights in place of the type's default.
     */
    public void setExceptionHeights__N(Vector<Integer> indices, Vector<Integer> heights){
	for(int i=0;i<indices.size();i++){
	    exceptionHeights.put(indices.get(i), heights.get(i));
	}
    }

    /**
     * Sets the item properties.
     *
     * @param item The index number of row item.
     * @param rowHeight Row height of item.
     * @param backgroundColor Background color of item.
     * @param borderColor Border color of item.
     * @param drawPosition The position is the image is draw.
     * @param drawMode The mode is the image is draw.
     * @param imagePath The path of image that is drawed on background of row.
     * @param backgroundTransparent True if the item background is transparent.
     * @return 1 if item properties updated, 0 otherwise
     */
    public int setItemProperties__N(int item, int rowHeight, int backgroundColor, int borderColor, int drawPosition, int drawMode, String imagePath, boolean backgroundTransparent) {
	// Each setting is compared with the stored value, so the return value tells the caller whether
	// anything changed. A newly created slot counts as a change.
	boolean changed = false;
	if(itemProperties[item] == null) {
	    itemProperties[item] = new ItemProperties();
	    changed = true;
	}
	if (itemProperties[item].rowHeight != rowHeight) {
	    itemProperties[item].rowHeight = rowHeight;
	    changed = true;
	}
	if (itemProperties[item].backgroundColor != backgroundColor) {
	    itemProperties[item].backgroundColor = backgroundColor;
	    changed = true;
	}
	if (itemProperties[item].drawPosition != drawPosition) {
	    itemProperties[item].drawPosition = drawPosition;
	    changed = true;
	}
	// A new draw mode evicts the drawable cached under the old hash from both the map and its
	// queue.
	if(drawMode != itemProperties[item].drawMode) {
	    backgroundStack.remove(itemProperties[item].backgroundHash);
	    backgroundStackQueue.remove(itemProperties[item].backgroundHash);
	    changed = true;
	}
	itemProperties[item].drawMode = drawMode;

	if (imagePath == null ? itemProperties[item].backgroundImgPath != null : !imagePath.equals(itemProperties[item].backgroundImgPath)) {
	    itemProperties[item].backgroundImgPath = imagePath;
	    changed = true;
	}
	// On every call any built image is dropped and the background is marked for rebuild. Dropping
	// an image also counts as a change.
	if(itemProperties[item].backgroundImg != null) {
	    itemProperties[item].backgroundImg = null;
	    changed = true;
	}
	itemProperties[item].backgroundImgCreated = false;
	if (itemProperties[item].backgroundTransparent != backgroundTransparent) {
	    itemProperties[item].backgroundTransparent = backgroundTransparent;
	    changed = true;
	}
	itemProperties[item].makeBackgroundHash();
	// The border color is kept in separator paints for active and inactive items only. Enabled
	// pull types instead repaint their views at once.
	if (item == ITEM_ACTIVE) {
	    if(activeSeperatorPaint.getColor() != borderColor) {
		changed = true;
	    }
	    activeSeperatorPaint.setColor(borderColor);
	    activeSeperatorPaint.setStyle(Paint.Style.FILL);
	} else if (item == ITEM_INACTIVE) {
	    if(inactiveSeperatorPaint.getColor() != borderColor) {
		changed = true;
	    }
	    inactiveSeperatorPaint.setColor(borderColor);
	    inactiveSeperatorPaint.setStyle(Paint.Style.FILL);

	} else if (pullDownEnabled && item == ITEM_PULL_DOWN) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    if (getBackgroundDrawable(ITEM_PULL_DOWN) != null) {
			pull_down_view.setBackgroundDrawable(getBackgroundDrawable(ITEM_PULL_DOWN));
		    }
		    FrameLayout pullHeaderLayout = (FrameLayout)pullToRefreshView.getHeaderPullLayout().getChildAt(0);
		    if(!bgTransparent) {
			pullHeaderLayout.setBackgroundColor(itemProperties[ITEM_PULL_DOWN].backgroundColor);
			pull_down_view_container.setBackgroundColor(itemProperties[ITEM_PULL_DOWN].backgroundColor);
		    } else {
			pullHeaderLayout.setBackgroundColor(Color.TRANSPARENT);
			pull_down_view_container.setBackgroundColor(Color.TRANSPARENT);
		    }
		}
	    });
	} else if (pullUpEnabled && item == ITEM_PULL_UP) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    if (getBackgroundDrawable(ITEM_PULL_UP) != null) {
			pull_up_view.setBackgroundDrawable(getBackgroundDrawable(ITEM_PULL_UP));
		    }
		    FrameLayout pullFooterLayout = (FrameLayout)pullToRefreshView.getFooterPullLayout().getChildAt(0);
		    if(!bgTransparent) {
			pullFooterLayout.setBackgroundColor(itemProperties[ITEM_PULL_UP].backgroundColor);
			pull_up_view_container.setBackgroundColor(itemProperties[ITEM_PULL_UP].backgroundColor);
		    } else {
			pullFooterLayout.setBackgroundColor(Color.TRANSPARENT);
			pull_up_view_container.setBackgroundColor(Color.TRANSPARENT);
		    }
		}
	    });
	}
	return changed ? 1 : 0;
    }

    /**
     * Notifies the attached observers that the underlying data has been changed and any View reflecting the data
     * set should refresh itself.
     */
    public void notifyDataSetChanged__N() {
	// Adapter notification runs on the UI thread.
	sprat.runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		listAdapter.notifyDataSetChanged();
	    }
	});

    }

    /**
     * Returns the current selected row index.
     *
     * @return The active row index.
     */
    public int getActiveRow__N() {
	return activeRowPosition;
    }

    /**
     * Sets active row.
     *
     * @param requested The active row index. Negative values clear the selection.
     */
    public void setActiveRow__N(final int requested) {
	final int position;

	if(requested < 0) {
	    position = -1;
	} else {
	    position = requested;
	}

	// Nothing happens when the requested position already equals the stored active position.
	if (activeRowPosition != position) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    for (int i = 0; i < listView.getChildCount(); i++) {
			if(listView.getChildAt(i).getTag(R.id.RPBX_ROW_TYPE) != null) {
			    int r_rowtype = (Integer)listView.getChildAt(i).getTag(R.id.RPBX_ROW_TYPE);
			    // Only active and inactive rows are switched; grouping headers are left alone.
			    if (r_rowtype == ITEM_ACTIVE || r_rowtype == ITEM_INACTIVE) {
				AbsoluteLayout row = (AbsoluteLayout)listView.getChildAt(i);
				int r_position = (Integer)row.getTag(R.id.RPBX_ROW_INDEX);
				// The matching visible row becomes the active container, but it only shows its
				// active child, at that child's height, when active items are used. Any other row
				// still active is switched back to its inactive child.
				if (position == r_position) {
				    row.removeAllViews();
				    row.setTag(R.id.RPBX_ROW_TYPE, ITEM_ACTIVE);
				    AbsoluteLayout activeRow = (AbsoluteLayout)row.getTag(R.id.RBOX_ACTIVE_ROW_CHILD);
				    if(useActiveItem && activeRow != null) {
					if(activeRow.getParent() != null) {
					    activeRow.removeView(activeRow);
					}
					row.addView(activeRow);
					row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, activeRow.getLayoutParams().height));
				    }
				} else {
				    if (r_rowtype == ITEM_ACTIVE) {
					row.removeAllViews();
					row.setTag(R.id.RPBX_ROW_TYPE, ITEM_INACTIVE);
					AbsoluteLayout inactiveRow = (AbsoluteLayout)row.getTag(R.id.RBOX_INACTIVE_ROW_CHILD);
					if(inactiveRow.getParent() != null) {
					    inactiveRow.removeView(inactiveRow);
					}
					row.addView(inactiveRow);
					row.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				    }
				}
			    }
			}
		    }
		    // In circular mode the selection lands in the middle copy of the rows. With 10 rows
		    // midpoint is 2501, so row 3 is selected at list position 2504. Otherwise midpoint is
		    // 0 and the position is used directly.
		    int midpoint = 0;
		    if (isCircular && rowCount > 0) {
			int halfWay = circularMaxRowCount / 2;
			midpoint = (halfWay - (halfWay % rowCount)) + 1;
		    }

		    // In circular mode, clearing the selection also sends the list back to the middle and
		    // records that as the saved position.
		    if (position == -1) {
			if (isCircular && rowCount > 0) {
			    listView.setSelectionFromTop(midpoint, 0);
			    savedScrollIndex = midpoint;
			    savedScrollPosition = 0;
			}
			listView.setSelected(false);
		    } else {
			listView.setSelected(true);
			listView.setSelection(midpoint + position);
			if (isCircular && rowCount > 0) {
			    savedScrollIndex =  midpoint + position;
			    savedScrollPosition = 0;
			}
		    }
		    // The stored active position includes the circular offset.
		    activeRowPosition = position == -1 ? -1 : midpoint + position;
		}
	    });
	}
    }
    /**
     * Increases our row count by count. If we have an pull up, pull down operation we should handle this exceptional situation.
     *
     * @param count Number of rows to add.
     */
    public synchronized void addRowCount__N(final int count) {
	// Nothing is added once the box is marked unused.
	if (unusefulObject) {
	    return;
	}
	SpratAndroidActivity.runUiOperation(new Runnable() {

	    @Override
	    public void run() {

		// The count is changed inside the UI operation, right before the adapter is notified.
		rowCount += count;

		// Added rows end any refresh in progress, and the pull view snaps back without animation.
		if (pullUpRefreshing || pullDownRefreshing) {
		    pullUpRefreshing = false;
		    pullDownRefreshing = false;
		    pullToRefreshView.resetWithoutAnimation();
		}

		// Each picture in a visible row has cancelAnimatinOnce called before the rows are
		// refreshed.
		for (int i = 0; i < listView.getChildCount(); i++) {
		    Vector<SpPicture> pictures = (Vector<SpPicture>)listView.getChildAt(i).getTag(R.id.RPBX_PICTURES);
		    if (pictures != null) {
			for(int j = 0; j < pictures.size(); j++) {
			    pictures.get(j).cancelAnimatinOnce();
			}
		    }
		}
		listAdapter.notifyDataSetChanged();

		// The pull-down area is laid out once. Its header frame and container are half the box
		// height and bottom-aligned, with the pull-down row at the container's bottom. For
		// example, an 800 px box with a 100 px pull row gives a 400 px container and the row at y
		// = 300. The loading view is then sized to the row height and constructRow builds the
		// row's content.
		if (pullDownEnabled && !pullDownConstructed) {
		    SpratAndroidActivity.runUiOperation(new Runnable() {

			@Override
			public void run() {

			    pullDownConstructed = true;
			    android.widget.FrameLayout.LayoutParams l0 = (android.widget.FrameLayout.LayoutParams)pull_down_view_container
				    .getLayoutParams();

			    FrameLayout pullHeaderLayout = (FrameLayout)pullToRefreshView.getHeaderPullLayout().getChildAt(0);

			    pullHeaderLayout.setPadding(0, 0, 0, 0);
			    android.widget.FrameLayout.LayoutParams plp0 = (android.widget.FrameLayout.LayoutParams)pullHeaderLayout
				    .getLayoutParams();
			    l0.height = geometry_height / 2;
			    plp0.height = geometry_height / 2;
			    plp0.gravity = Gravity.BOTTOM;
			    plp0.width = LayoutParams.MATCH_PARENT;
			    plp0.bottomMargin = 0;
			    plp0.topMargin = 0;
			    plp0.leftMargin = 0;
			    plp0.rightMargin = 0;
			    pullHeaderLayout.setLayoutParams(plp0);

			    l0.height = geometry_height / 2;
			    l0.gravity = Gravity.BOTTOM;
			    l0.width = LayoutParams.MATCH_PARENT;
			    l0.bottomMargin = 0;
			    l0.topMargin = 0;
			    l0.leftMargin = 0;
			    l0.rightMargin = 0;
			    pull_down_view_container.setLayoutParams(l0);

			    AbsoluteLayout.LayoutParams l1 = (AbsoluteLayout.LayoutParams)pull_down_view.getLayoutParams();
			    l1.height = itemProperties[ITEM_PULL_DOWN].rowHeight;
			    l1.y = l0.height - itemProperties[ITEM_PULL_DOWN].rowHeight;
			    pull_down_view.setLayoutParams(l1);
			    FrameLayout pullHeaderLoadingView = (FrameLayout)pullToRefreshView.getHeaderLoadingView().getChildAt(0);

			    pullHeaderLoadingView.setPadding(0, 0, 0, 0);
			    android.widget.FrameLayout.LayoutParams hlvParams = (android.widget.FrameLayout.LayoutParams)pullHeaderLoadingView
				    .getLayoutParams();
			    hlvParams.height = l1.height;
			    hlvParams.width = LayoutParams.MATCH_PARENT;
			    pullHeaderLoadingView.setLayoutParams(hlvParams);

			    LoadingLayout headerLoadingViewParent = pullToRefreshView.getHeaderLoadingView();
			    android.widget.FrameLayout.LayoutParams hlvpParams = (android.widget.FrameLayout.LayoutParams)headerLoadingViewParent
				    .getLayoutParams();
			    hlvpParams.height = l1.height;
			    headerLoadingViewParent.setLayoutParams(hlvpParams);

			    pull_down_view.removeAllViews();
			    constructRow(jniObjectRef, 0, ITEM_PULL_DOWN, -1, null, null, null);
			}
		    });
		}

		// Pull-up is laid out once in the same way, but top-aligned, with the row at the
		// container's top.
		if (pullUpEnabled && !pullUpConstructed) {
		    SpratAndroidActivity.runUiOperation(new Runnable() {

			@Override
			public void run() {
			    pullUpConstructed = true;
			    FrameLayout pullFooterLayout = (FrameLayout)pullToRefreshView.getFooterPullLayout().getChildAt(0);
			    pullFooterLayout.setPadding(0, 0, 0, 0);
			    android.widget.FrameLayout.LayoutParams plp0 = (android.widget.FrameLayout.LayoutParams)pullFooterLayout
				    .getLayoutParams();

			    android.widget.FrameLayout.LayoutParams l0 = (android.widget.FrameLayout.LayoutParams)pull_up_view_container
				    .getLayoutParams();
			    l0.height = geometry_height + 5 * itemProperties[ITEM_PULL_UP].rowHeight;
			    l0.height = geometry_height / 2;
			    plp0.height = geometry_height / 2;
			    plp0.gravity = Gravity.TOP;
			    plp0.width = LayoutParams.MATCH_PARENT;
			    plp0.bottomMargin = 0;
			    plp0.topMargin = 0;
			    plp0.leftMargin = 0;
			    plp0.rightMargin = 0;
			    pullFooterLayout.setLayoutParams(plp0);
			    l0.height = geometry_height / 2;
			    l0.gravity = Gravity.TOP;
			    l0.width = LayoutParams.MATCH_PARENT;
			    l0.bottomMargin = 0;
			    l0.topMargin = 0;
			    l0.leftMargin = 0;
			    l0.rightMargin = 0;
			    pull_up_view_container.setLayoutParams(l0);
			    AbsoluteLayout.LayoutParams l1 = (AbsoluteLayout.LayoutParams)pull_up_view.getLayoutParams();
			    l1.height = itemProperties[ITEM_PULL_UP].rowHeight;
			    pull_up_view.setLayoutParams(l1);
			    FrameLayout pullFooterLoadingView = (FrameLayout)pullToRefreshView.getFooterLoadingView().getChildAt(0);
			    pullFooterLoadingView.setPadding(0, 0, 0, 0);
			    android.widget.FrameLayout.LayoutParams flvParams = (android.widget.FrameLayout.LayoutParams)pullFooterLoadingView
				    .getLayoutParams();
			    flvParams.height = l1.height;
			    flvParams.width = LayoutParams.MATCH_PARENT;
			    pullFooterLoadingView.setLayoutParams(flvParams);

			    LoadingLayout footerLoadingViewParent = pullToRefreshView.getFooterLoadingView();
			    android.widget.FrameLayout.LayoutParams flvpParams = (android.widget.FrameLayout.LayoutParams)footerLoadingViewParent
				    .getLayoutParams();
			    flvpParams.height = l1.height;
			    footerLoadingViewParent.setLayoutParams(flvpParams);

			    pull_up_view.removeAllViews();
			    constructRow(jniObjectRef, 0, ITEM_PULL_UP, -1, null, null, null);
			}
		    });
		}
	    }
	});

    }

    /**
     * Sets the row count and clears the row caches on the UI thread.
     *
     * @param rowCount New row count
     */
    public synchronized void setRowCount__N(final int rowCount) {

	// Cleared on the calling thread; the rest runs as a UI operation.
	rowIndexesOnScreen.clear();
	SpratAndroidActivity.runUiOperation(new Runnable() {

	    @Override
	    public void run() {

		// A growing count while pull-up is refreshing resets the pull view here. A pull-down
		// refresh on its own is left to the runOnUiThread step at the end of this method.
		if ((pullUpRefreshing || pullDownRefreshing) && SpRepeatBoxNew.this.rowCount < rowCount) {
		    if (pullUpRefreshing) {
			pullUpRefreshing = false;
			pullDownRefreshing = false;
			pullToRefreshView.resetWithoutAnimation();
		    }
		}
		// The circular list holds 500 copies of the rows, e.g. 20 rows give 10000 positions.
		if (isCircular) {
		    circularMaxRowCount = rowCount * 500;

		}
		// All row caches are dropped, so every row is rebuilt on the next layout. The record of
		// which inactive row holds a swapped background is cleared as well.
		visibleRowsCache.clear();
		SpRepeatBoxNew.this.rowCount = rowCount;
		SpRepeatBoxNew.this.inactive_position_that_has_active_background = -1;
		cache.clear();
		cache_grouping_header.clear();
		listAdapter.notifyDataSetChanged();
	    }
	});


	// The same one-time pull-down and pull-up layout as in addRowCount__N. pullDownConstructed and
	// pullUpConstructed stop the layout from being repeated by whichever method runs second.
	if (pullDownEnabled && !pullDownConstructed) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    pullDownConstructed = true;
		    android.widget.FrameLayout.LayoutParams l0 = (android.widget.FrameLayout.LayoutParams)pull_down_view_container
			    .getLayoutParams();

		    FrameLayout pullHeaderLayout = (FrameLayout)pullToRefreshView.getHeaderPullLayout().getChildAt(0);

		    pullHeaderLayout.setPadding(0, 0, 0, 0);
		    android.widget.FrameLayout.LayoutParams plp0 = (android.widget.FrameLayout.LayoutParams)pullHeaderLayout
			    .getLayoutParams();
		    l0.height = geometry_height / 2;
		    plp0.height = geometry_height / 2;
		    plp0.gravity = Gravity.BOTTOM;
		    plp0.width = LayoutParams.MATCH_PARENT;
		    plp0.bottomMargin = 0;
		    plp0.topMargin = 0;
		    plp0.leftMargin = 0;
		    plp0.rightMargin = 0;
		    pullHeaderLayout.setLayoutParams(plp0);

		    l0.height = geometry_height / 2;
		    l0.gravity = Gravity.BOTTOM;
		    l0.width = LayoutParams.MATCH_PARENT;
		    l0.bottomMargin = 0;
		    l0.topMargin = 0;
		    l0.leftMargin = 0;
		    l0.rightMargin = 0;
		    pull_down_view_container.setLayoutParams(l0);

		    AbsoluteLayout.LayoutParams l1 = (AbsoluteLayout.LayoutParams)pull_down_view.getLayoutParams();
		    l1.height = itemProperties[ITEM_PULL_DOWN].rowHeight;
		    l1.y = l0.height - itemProperties[ITEM_PULL_DOWN].rowHeight;
		    pull_down_view.setLayoutParams(l1);
		    FrameLayout pullHeaderLoadingView = (FrameLayout)pullToRefreshView.getHeaderLoadingView().getChildAt(0);

		    pullHeaderLoadingView.setPadding(0, 0, 0, 0);
		    android.widget.FrameLayout.LayoutParams hlvParams = (android.widget.FrameLayout.LayoutParams)pullHeaderLoadingView
			    .getLayoutParams();
		    hlvParams.height = l1.height;
		    hlvParams.width = LayoutParams.MATCH_PARENT;
		    pullHeaderLoadingView.setLayoutParams(hlvParams);

		    LoadingLayout headerLoadingViewParent = pullToRefreshView.getHeaderLoadingView();
		    android.widget.FrameLayout.LayoutParams hlvpParams = (android.widget.FrameLayout.LayoutParams)headerLoadingViewParent
			    .getLayoutParams();
		    hlvpParams.height = l1.height;
		    headerLoadingViewParent.setLayoutParams(hlvpParams);

		    pull_down_view.removeAllViews();
		    constructRow(jniObjectRef, 0, ITEM_PULL_DOWN, -1, null, null, null);
		}
	    });

	}

	if (pullUpEnabled && !pullUpConstructed) {
	    SpratAndroidActivity.runUiOperation(new Runnable() {

		@Override
		public void run() {
		    pullUpConstructed = true;
		    FrameLayout pullFooterLayout = (FrameLayout)pullToRefreshView.getFooterPullLayout().getChildAt(0);
		    pullFooterLayout.setPadding(0, 0, 0, 0);
		    android.widget.FrameLayout.LayoutParams plp0 = (android.widget.FrameLayout.LayoutParams)pullFooterLayout
			    .getLayoutParams();

		    android.widget.FrameLayout.LayoutParams l0 = (android.widget.FrameLayout.LayoutParams)pull_up_view_container
			    .getLayoutParams();
		    l0.height = itemProperties[ITEM_PULL_UP].rowHeight * 5 + geometry_height;
		    l0.height = geometry_height / 2;
		    plp0.height = geometry_height / 2;
		    plp0.gravity = Gravity.TOP;
		    plp0.width = LayoutParams.MATCH_PARENT;
		    plp0.bottomMargin = 0;
		    plp0.topMargin = 0;
		    plp0.leftMargin = 0;
		    plp0.rightMargin = 0;
		    pullFooterLayout.setLayoutParams(plp0);
		    l0.height = geometry_height / 2;
		    l0.gravity = Gravity.TOP;
		    l0.width = LayoutParams.MATCH_PARENT;
		    l0.bottomMargin = 0;
		    l0.topMargin = 0;
		    l0.leftMargin = 0;
		    l0.rightMargin = 0;
		    pull_up_view_container.setLayoutParams(l0);
		    AbsoluteLayout.LayoutParams l1 = (AbsoluteLayout.LayoutParams)pull_up_view.getLayoutParams();
		    l1.height = itemProperties[ITEM_PULL_UP].rowHeight;
		    pull_up_view.setLayoutParams(l1);
		    FrameLayout pullFooterLoadingView = (FrameLayout)pullToRefreshView.getFooterLoadingView().getChildAt(0);
		    pullFooterLoadingView.setPadding(0, 0, 0, 0);
		    android.widget.FrameLayout.LayoutParams flvParams = (android.widget.FrameLayout.LayoutParams)pullFooterLoadingView
			    .getLayoutParams();
		    flvParams.height = l1.height;
		    flvParams.width = LayoutParams.MATCH_PARENT;
		    pullFooterLoadingView.setLayoutParams(flvParams);
		    LoadingLayout footerLoadingViewParent = pullToRefreshView.getFooterLoadingView();
		    android.widget.FrameLayout.LayoutParams flvpParams = (android.widget.FrameLayout.LayoutParams)footerLoadingViewParent
			    .getLayoutParams();
		    flvpParams.height = l1.height;
		    footerLoadingViewParent.setLayoutParams(flvpParams);

		    pull_up_view.removeAllViews();
		    constructRow(jniObjectRef, 0, ITEM_PULL_UP, -1, null, null, null);
		}
	    });
	}

	// Any refresh still marked as in progress is finished with the library's completion call.
	sprat.runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		if (pullUpRefreshing || pullDownRefreshing) {
		    pullUpRefreshing = false;
		    pullDownRefreshing = false;
		    pullToRefreshView.onRefreshComplete();
		}
	    }
	});
    }

    /**
     * Marks the box unused. From then on getView returns an empty text view, row additions and
     * child views are ignored, and scroll saving stops. The count is zeroed here and again on the
     * UI thread before the current adapter is notified.
     */
    public void setThisUnusefulObject__N() {
	unusefulObject = true;
	rowCount = 0;
	sprat.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		rowCount = 0;
		if (isCircular) {
		    circularAdapter.notifyDataSetChanged();
		}else{
		    listAdapter.notifyDataSetChanged();
		}
	}
	});

    }

    /**
     * Circular circularMaxRowCount
     */
    private int circularMaxRowCount;

    /**
     * Sets the isCircular property. If that property is set as true, RepeatBox circularly list all of the items. That
     * means "scrolling is run infinitely at both of the directions".
     */
    public void setIsCircular__N(final boolean isCircular) {
	// Swaps adapters on the UI thread. Both wrap the same RepeatAdapter, so rows and caches are
	// shared. circularMaxRowCount is set only in setRowCount__N, so the circular count is updated
	// by the next setRowCount__N call.
	sprat.runOnUiThread(new Runnable() {
	    public void run() {
		SpRepeatBoxNew.this.isCircular = isCircular;

		if (isCircular) {
		    listView.setAdapter(circularAdapter);
		}else{
		    if (listView.getAdapter() != listAdapter) {
			listView.setAdapter(listAdapter);
		    }
		}
	    }
	});

    }

    /**
     * Adds a view to the row being constructed.
     *
     * @param type of item type
     * @param v view to add
     * @param baseRef base object ref
     * @param copyRef copied object ref
     */
    public void addViewToRepeatRow__N(int type, View v, long baseRef, long copyRef) {
	// Views from native code are tagged with their native references, the row being rendered
	// (renderingPosition, set by getView) and a weak link back to this box. collectRowViews later
	// reads these references to hand the views back for reuse.
	if (unusefulObject) {
	    return;
	}
	if (v != null) {
	    v.setTag(R.id.RPBX_BASE_OBJECT_REF, baseRef);
	    v.setTag(R.id.RPBX_COPY_OBJECT_REF, copyRef);
	    v.setTag(R.id.RPBX_ROW_INDEX, renderingPosition);
	    v.setTag(R.id.RPBX_PARENT, new WeakReference<SpRepeatBoxNew>(this));

	    // A view carries at most one WeakHolder; the previous one is freed before a new one is
	    // attached.
	    if(v.getTag(R.id.WEAK_HOLDER) != null) {
		WeakHolder holder = (WeakHolder)v.getTag(R.id.WEAK_HOLDER);
		holder.free();
	    }
	    WeakHolder holder = new WeakHolder(v);
	    v.setTag(R.id.WEAK_HOLDER, holder);

	    if (v instanceof SpTextViewNew) {
		((SpTextViewNew)v).setIsInRepeatBox__N(true);
	    }

	    // A view can have only one parent, so it is first detached from any old row.
	    if (v.getParent() != null) {
		((ViewGroup)v.getParent()).removeView(v);
	    }
	}

	// The view goes into whichever row of its type is being built. Active and inactive children
	// are also recorded in currentViewHolder, which getView stores on the row so the views can be
	// collected when the row is recycled.
	if (type == ITEM_INACTIVE) {
	    if (v != null && currentConstructingInactiveRow != null) {
		currentConstructingInactiveRow.addView(v);
		currentViewHolder.views.add(v);
	    }
	} else if (type == ITEM_ACTIVE) {
	    if (v != null && currentConstructingActiveRow != null) {
		currentConstructingActiveRow.addView(v);
		currentViewHolder.views.add(v);
	    }
	} else if (type == ITEM_GROUPINGHEADER) {
	    if (v != null && currentConstructingGroupingHeaderRow != null) {
		currentConstructingGroupingHeaderRow.addView(v);
	    }
	} else if (type == ITEM_HEADER) {
	    if (v != null) {
		header.addView(v);
	    }
	} else if (type == ITEM_PULL_DOWN) {
	    pull_down_view.addView(v);
	} else if (type == ITEM_PULL_UP) {
	    pull_up_view.addView(v);
	}
    }

    /**
     * Fires on screen orientation changed event. That method saves the scroll position before changes and then restore
     * it again.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
	// Runs only when the orientation changes. The position is saved, every row is rebuilt through
	// setRowCount__N with the same count, and the saved position is restored.
	super.onConfigurationChanged(newConfig);
	if (oldOrientation != newConfig.orientation) {
	    oldOrientation = newConfig.orientation;
	    saveScrollPosition__N();
	    setRowCount__N(rowCount);
	    restoreScrollPosition__N(false);
	}
    }

    /**
     * Removes all cached object to reuse.
     */
    public void clearCaches__N() {
	// Drops the grouping-header caches and redraws the visible rows; visibleRowsCache is not
	// touched here.
	SpratAndroidActivity.runUiOperation(new Runnable() {

	    @Override
	    public void run() {
		cache.clear();
		cache_grouping_header.clear();
		listView.invalidateViews();
	    }
	});
    }

    /**
     * Collects the pictures of the row and stores them on the row container.
     * @param mainView   row container
     * @param activeRow  activeRow
     * @param inactiveRow inactiveRow
     */
    private void fillChildPictures(AbsoluteLayout mainView, AbsoluteLayout activeRow, AbsoluteLayout inactiveRow) {
	// Active-child pictures are collected only when active items are used, because otherwise
	// activeRow may be null. The combined list is what the scroll-state and reload calls walk
	// through.
	Vector<SpPicture> pictures = new Vector<SpPicture>();
	if (useActiveItem) {
	    for (int i = 0; i < activeRow.getChildCount(); i++) {
		View v = activeRow.getChildAt(i);
		if (v instanceof SpPicture) {
		    pictures.add((SpPicture)v);
		}
	    }
	}
	for (int i = 0; i < inactiveRow.getChildCount(); i++) {
	    View v = inactiveRow.getChildAt(i);
	    if (v instanceof SpPicture) {
		pictures.add((SpPicture)v);
	    }
	}
	mainView.setTag(R.id.RPBX_PICTURES, pictures);
    }

    /** Current constructing active row */
    private AbsoluteLayout currentConstructingActiveRow;
    /** Current constructing inactive row */
    private AbsoluteLayout currentConstructingInactiveRow;
    /** CurrentConstructingGroupingHeaderRow */
    private AbsoluteLayout currentConstructingGroupingHeaderRow;


    /**
     * Collects the child views of a recycled active or inactive row so they can be reused, and stores the old row
     * position.
     *
     * @param info collected data
     * @param convertView recycled row container
     * @param position new row position
     */
    private void collectRowViews(RowViewsInfo info, View convertView, int position) {
	// Only recycled active or inactive rows give reusable views. For a null or grouping-header
	// row, every array stays null, and constructRow receives that as having nothing to reuse.
	// rowPosition is taken from any row that has an index tag.
	int[] unusedchilds_ids = null;
	long[] unusedchilds_owners = null;
	long[] unusedchilds_bases = null;
	Object[] unusedchilds = null;

	if(convertView != null && convertView.getTag(R.id.RPBX_ROW_INDEX) != null) {
	    info.rowPosition = ((Integer)convertView.getTag(R.id.RPBX_ROW_INDEX)).intValue();
	}
	if(convertView == null || !(((Integer)convertView.getTag(R.id.RPBX_ROW_TYPE)).intValue() == ITEM_ACTIVE || ((Integer)convertView.getTag(R.id.RPBX_ROW_TYPE)).intValue() == ITEM_INACTIVE)) {
	    info.childs_ids = null;
	    info.childs_owners = null;
	    info.childs_bases = null;
	    info.childs_views = null;
	    return;
	}

	ViewGroup group = (ViewGroup)convertView;

	Object unused_row_index_obj = convertView.getTag(R.id.RPBX_ROW_INDEX);
	Object unused_row_type_obj = convertView.getTag(R.id.RPBX_ROW_TYPE);

	if (unused_row_type_obj == null || unused_row_index_obj == null) {
	    info.childs_ids = null;
	    info.childs_owners = null;
	    info.childs_bases = null;
	    info.childs_views = null;
	    return;
	}

	int unused_row_type = ((Integer)unused_row_type_obj).intValue();

	if (unused_row_type == ITEM_ACTIVE || unused_row_type == ITEM_INACTIVE) {

	    Vector<Integer> childs_smfids = new Vector<Integer>();
	    Vector<Long> childs_owners = new Vector<Long>();
	    Vector<Long> childs_bases = new Vector<Long>();
	    Vector<Object> childs = new Vector<Object>();

	    // The ViewHolder that getView stored on the row lists the native-built child views. Each
	    // one needs the SMFID tag and both reference tags, or the unboxing throws.
	    ViewHolder viewHolder = (ViewHolder)convertView.getTag();
	    for (int i = 0; viewHolder != null && i < viewHolder.views.size(); i++) {
		View v = viewHolder.views.get(i);
		int unused_smf_id = ((Integer)v.getTag(R.id.SMFID)).intValue();

		long unused_owner = ((Long)v.getTag(R.id.RPBX_COPY_OBJECT_REF)).longValue();
		long unused_base = ((Long)v.getTag(R.id.RPBX_BASE_OBJECT_REF)).longValue();
		// Picture tasks are cancelled as a view leaves its old row, and each view is retagged with
		// the new position.
		if(v instanceof SpPicture) {
		    ((SpPicture)v).cancelTask();
		}
		childs_smfids.add(Integer.valueOf(unused_smf_id));
		childs_owners.add(Long.valueOf(unused_owner));
		if(v instanceof SpPicture) {
		    ((SpPicture)v).cancelDownloadTask();
		}
		childs.add(v);
		childs_bases.add(Long.valueOf(unused_base));
		v.setTag(R.id.RPBX_ROW_INDEX, position);

	    }

	    // The vectors are copied into parallel arrays, where index i in each array describes the
	    // same view.
	    unusedchilds_ids = new int[childs_smfids.size()];
	    unusedchilds_owners = new long[childs_smfids.size()];
	    unusedchilds_bases = new long[childs_smfids.size()];
	    unusedchilds = new Object[childs_smfids.size()];

	    for (int i = 0; i < unusedchilds_ids.length; i++) {
		unusedchilds_ids[i] = childs_smfids.get(i).intValue();
		unusedchilds_owners[i] = childs_owners.get(i).longValue();
		unusedchilds_bases[i] = childs_bases.get(i).longValue();
		unusedchilds[i] = childs.get(i);
	    }
	}

	info.childs_ids = unusedchilds_ids;
	info.childs_owners = unusedchilds_owners;
	info.childs_views = unusedchilds;
	info.childs_bases = unusedchilds_bases;
    }

    /**
     * Clears the visible rows cache.
     */
    public void clearVisibleRowsCache__N() {
	// Forgets which rows are on screen and which built rows can be reused, so the next getView
	// calls rebuild them.
	rowIndexesOnScreen.clear();
	visibleRowsCache.clear();
    }



    /**
     * Get row layout
     *
     * @param position row index to get
     */
    public AbsoluteLayout getRowForMenuShow(int position) {
	// Only grouping-header containers are put into cache (by getView). Any other position falls
	// back to the box itself.
	return cache.get(Integer.valueOf(position)) != null ? cache.get(Integer.valueOf(position)) : this;
    }

    /**
     * Restores the saved backgrounds of the visible active and inactive rows.
     */
    private void clearActiveAndInactiveRowsBackgrounds() {
	// Undoes the background swaps made on finger-down. Each child holding a saved background gets
	// it back and the tag is cleared, so a second run finds no tags and changes nothing.
	active_position_that_has_inactive_background = -1;
	for (int i = 0; i < listView.getChildCount(); i++) {
	    if(listView.getChildAt(i).getTag(R.id.RPBX_ROW_TYPE) != null) {
		int type = ((Integer)listView.getChildAt(i).getTag(R.id.RPBX_ROW_TYPE)).intValue();
		if (type == ITEM_ACTIVE || type == ITEM_INACTIVE) {
		    AbsoluteLayout r = (AbsoluteLayout)listView.getChildAt(i);
		    AbsoluteLayout activeRow = null;
		    if(r != null) {
			activeRow = (AbsoluteLayout)r.getTag(R.id.RBOX_ACTIVE_ROW_CHILD);
		    }
		    if (activeRow != null && activeRow.getTag(R.id.RPBX_SAVED_BACKGROUND) != null) {
			activeRow.setBackgroundDrawable((Drawable)activeRow.getTag(R.id.RPBX_SAVED_BACKGROUND));
			activeRow.setTag(R.id.RPBX_SAVED_BACKGROUND, null);
		    }
		    AbsoluteLayout inactiveRow = null;
		    if (r != null) {
			inactiveRow = (AbsoluteLayout)r.getTag(R.id.RBOX_INACTIVE_ROW_CHILD);
		    }
		    if (inactiveRow != null && inactiveRow.getTag(R.id.RPBX_SAVED_BACKGROUND) != null) {
			inactiveRow.setBackgroundDrawable((Drawable)inactiveRow.getTag(R.id.RPBX_SAVED_BACKGROUND));
			inactiveRow.setTag(R.id.RPBX_SAVED_BACKGROUND, null);
		    }
		}
	    }
	}
    }

    /**
     * Shows the delete item alert
     */
    private void showDeleteItemAlert(final View v) {
	// The texts come from native code. A null or empty text falls back to built-in English, or to
	// Turkish when the default locale's display language is Türkçe.
	String message = getDeleteAlertText(jniObjectRef);
	String positiveButton = getDeleteAlertPositiveButtonText(jniObjectRef);
	String negativeButton = getDeleteAlertNegativeButtonText(jniObjectRef);

	if(message == null || message.length() == 0) {
	    message = "Continue deleting item";
	    if(Locale.getDefault().getDisplayLanguage().contentEquals("Türkçe")) {
		message = "Nesneyi silmeye devam et";
	    }
	}
	if(positiveButton == null || positiveButton.length() == 0) {
	    positiveButton = "Ok";
	    if(Locale.getDefault().getDisplayLanguage().contentEquals("Türkçe")) {
		positiveButton = "Tamam";
	    }
	}
	if(negativeButton == null || negativeButton.length() == 0) {
	    negativeButton = "Cancel";
	    if(Locale.getDefault().getDisplayLanguage().contentEquals("Türkçe")) {
		negativeButton = "İptal et";
	    }
	}
	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(sprat);

	// set dialog message
	alertDialogBuilder.setMessage(message).setCancelable(false).setPositiveButton(positiveButton,
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
			// The position is saved before deleting so the restore in deleteRow__N returns near
			// it. The row index is read from the touched row's tag.
			saveScrollPosition__N();
			int position = ((Integer)v.getTag(R.id.RPBX_ROW_INDEX)).intValue();
			deleteRow__N(position);
		    }
		}).setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
		    }
		});

	// create alert dialog
	AlertDialog alertDialog = alertDialogBuilder.create();

	// show it
	alertDialog.show();
    }

    /**
     * Selects current row of item.
     *
     * @param v The view which has been touched.
     * @param on_select The call back flag.
     */
    private void item_select(View v, boolean on_select, boolean on_change, boolean on_long_touch, boolean on_swipe) {
	// Both the index tag and the type tag must be set on the touched row.
	int position = ((Integer)v.getTag(R.id.RPBX_ROW_INDEX)).intValue();
	int rowtype = ((Integer)v.getTag(R.id.RPBX_ROW_TYPE)).intValue();

	// With active items in use, selecting an inactive row first switches every other active
	// visible row back to its inactive child. Edit buttons are added in edit mode, and each row is
	// resized to its inactive child's height.
	if (rowtype == ITEM_INACTIVE && useActiveItem) {
	    for (int i = 0; i < listView.getChildCount(); i++) {
		if(listView.getChildAt(i).getTag(R.id.RPBX_ROW_TYPE) != null) {
		    int r_rowtype = (Integer)listView.getChildAt(i).getTag(R.id.RPBX_ROW_TYPE);
		    if (r_rowtype == ITEM_ACTIVE) {
			AbsoluteLayout rowContainer = (AbsoluteLayout)listView.getChildAt(i);
			int r_position = (Integer)rowContainer.getTag(R.id.RPBX_ROW_INDEX);
			if (position != r_position) {
			    rowContainer.removeAllViews();
			    rowContainer.setTag(R.id.RPBX_ROW_TYPE, ITEM_INACTIVE);
			    AbsoluteLayout inactiveRow = (AbsoluteLayout)rowContainer.getTag(R.id.RBOX_INACTIVE_ROW_CHILD);
			    if (inactiveRow.getParent() != null) {
				((ViewGroup)inactiveRow.getParent()).removeView(inactiveRow);
			    }
			    rowContainer.addView(inactiveRow);
			    if (editModeEnabled) {
				rowContainer.addView(getEditModeButtons(r_position));
			    }
			    AbsListView.LayoutParams l1 = (AbsListView.LayoutParams)rowContainer.getLayoutParams();
			    l1.height = inactiveRow.getLayoutParams().height;
			    rowContainer.setLayoutParams(l1);
			}
		    }
		}
	    }

	    // The touched row then becomes active. Native code is told about the selection, is given
	    // the row's current views, renders the row and frees the handed-over references. After
	    // that the active child is put in at its own height.
	    AbsoluteLayout rowContainer = (AbsoluteLayout)v;
	    rowContainer.removeAllViews();
	    rowContainer.setTag(R.id.RPBX_ROW_TYPE, ITEM_ACTIVE);

	    activeRowPosition = position;
	    notifySelectedRow(jniObjectRef, position, true);
	    RowViewsInfo info = new RowViewsInfo();
	    collectRowViews(info, v, position);
	    notifyViewsForOnRowRender(jniObjectRef, info.childs_ids, info.childs_bases, info.childs_views,
		    info.childs_owners);
	    fireOnRowRender(jniObjectRef, position);
	    freeNotifiedViews(jniObjectRef, info.childs_bases, info.childs_owners);
	    AbsoluteLayout activeRow = (AbsoluteLayout)rowContainer.getTag(R.id.RBOX_ACTIVE_ROW_CHILD);

	    if(activeRow == null) {
		System.err.println("item_select.activeRow=null this is error.");
		return;
	    }
	    if(activeRow.getParent() != null) {
		((ViewGroup)activeRow.getParent()).removeView(activeRow);
	    }
	    rowContainer.addView(activeRow);
	    AbsListView.LayoutParams l1 = (AbsListView.LayoutParams)rowContainer.getLayoutParams();
	    l1.height = activeRow.getLayoutParams().height;
	    rowContainer.setLayoutParams(l1);

	    // The scroll position is saved before the events fire and restored right after them.
	    saveScrollPosition__N();
	    if(on_select)sprat.fireNativeEvent(EventID.ON_PRESS, jniEventRef);
	    if(on_long_touch)sprat.fireNativeEvent(EventID.ON_LONG_TOUCH, jniEventRef);
	    if(on_swipe){
		JSONObject jsobj = new JSONObject();
		try {
		    jsobj.put("gestureDirection", mSwipeDirection);
		    // Direction codes: 0 right, 1 down, 2 left, 3 up. A row swipe sets 0 or 2 as it fires.
		    switch (mSwipeDirection) {
		    case 0:
			jsobj.put("gestureTypePtr", "swipeRight");
			break;
		    case 1:
			jsobj.put("gestureTypePtr", "swipeDown");
			break;
		    case 2:
			jsobj.put("gestureTypePtr", "swipeLeft");
			break;
		    case 3:
			jsobj.put("gestureTypePtr", "swipeUp");
			break;
		    default:
			jsobj.put("gestureTypePtr", "null");
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		sprat.fireNativeEvent(88, jsobj.toString(), jniEventRef);
	    }
	    if(on_change)sprat.fireNativeEvent(14, jniEventRef);
	    restoreScrollPosition__N(false);

	    // Pictures in the newly active row take the current scroll state and reload.
	    Vector<SpPicture> pictures = (Vector<SpPicture>)rowContainer.getTag(R.id.RPBX_PICTURES);
	    if(pictures != null) {
		for(int i = 0; i < pictures.size(); i++) {
		    pictures.get(i).setScrolling(isScrolling);
		    pictures.get(i).reloadForRepeatBox();
		}
	    }
	} else {
	    // An already active row, or any row when active items are not used, is only reported as
	    // selected and fires the requested events, with no view swap.
	    activeRowPosition = position;
	    notifySelectedRow(jniObjectRef, position, true);
	    if(on_select)sprat.fireNativeEvent(EventID.ON_PRESS, jniEventRef);
	    if(on_long_touch)sprat.fireNativeEvent(EventID.ON_LONG_TOUCH, jniEventRef);
	    if(on_swipe){
		JSONObject jsobj = new JSONObject();
		try {
		    jsobj.put("gestureDirection", mSwipeDirection);
		    switch (mSwipeDirection) {
		    case 0:
			jsobj.put("gestureTypePtr", "swipeRight");
			break;
		    case 1:
			jsobj.put("gestureTypePtr", "swipeDown");
			break;
		    case 2:
			jsobj.put("gestureTypePtr", "swipeLeft");
			break;
		    case 3:
			jsobj.put("gestureTypePtr", "swipeUp");
			break;
		    default:
			jsobj.put("gestureTypePtr", "null");
		    }
		} catch (JSONException e) {
		    e.printStackTrace();
		}
		sprat.fireNativeEvent(88, jsobj.toString(), jniEventRef);
	    }
	    if(on_change)sprat.fireNativeEvent(14, jniEventRef);
	}
	// Any background preview from finger-down is undone after every selection.
	clearActiveAndInactiveRowsBackgrounds();
    }

    /**
     * Nullify object on main thread
     */
    public void clearCopiedObjectsOnMainThread__N() {
	// The native cleanup runs on the UI thread.
	sprat.runOnUiThread(new Runnable() {
	    public void run() {
		clearCopiedObjectsOnMainThread(jniObjectRef);
	    }
	});
    }

    /**
     * Facade for saveScrollPosition. Save scroll position to ndk.
     *
     */
    public void saveScrollPositionToNDK() {
	// Returns early once the box is unused. Otherwise it saves through saveScrollPosition__N, then
	// passes the saved fields to the native store.
	if (unusefulObject) {
	    return;
	}
	saveScrollPosition__N();
	saveScrollPositionToNDK(jniObjectRef, savedScrollIndex, savedScrollPosition);
    }

    /**
     * Saves the scroll position.
     *
     */
    public void saveScrollPosition__N() {

	if (unusefulObject) {
	    return;
	}

	// After a real scroll, the first visible row's index and top offset are read from the list;
	// the top is zero or negative when that row is partly scrolled off. Before any scroll, the
	// pending target from setRepeatboxProperties__N or scrollTo__N is kept instead.
	if (scrolledOnce) {
	    int idx = listView.getFirstVisiblePosition();
	    View vfirst = listView.getChildAt(0);
	    int pos = 0;
	    if (vfirst != null) {
		pos = vfirst.getTop();
	    }
	    savedScrollIndex = idx;
	    savedScrollPosition = pos;
	} else {
	    savedScrollIndex = scrollToRowIndex;
	    savedScrollPosition = scrollToRowPosition;
	}

	int scrollIndex = savedScrollIndex;
	int scrollPosition = savedScrollPosition;

	saveScrollPositionToNDK(jniObjectRef, scrollIndex, scrollPosition);

    }

    /**
     * Restores the scroll position.
     *
     * @param reset indicate state reset or not
     */
    public void restoreScrollPosition__N(final boolean reset) {
	// Runs on the UI thread and does nothing while there are no rows; reset starts from the top.
	SpratAndroidActivity.getInstance().runOnUiThread(new Runnable() {
	    public void run() {

		if(rowCount > 0){
		    if (reset) {
			savedScrollIndex = 0;
			savedScrollPosition = 0;
		    }

		    // An index past the end, or a last-row target with a positive offset, sends the list
		    // back to row 0.
		    if (savedScrollIndex >= rowCount || savedScrollIndex == rowCount - 1 && savedScrollPosition > 0) {
			savedScrollIndex = rowCount - 1;
			savedScrollIndex = 0;
		    }

		    listView.setSelectionFromTop(savedScrollIndex, savedScrollPosition);
		}

	    }
	});

    }

    /**
     * Row view info wrapper class.
     *
     */
    private class RowViewsInfo {
	/**
	 * Parallel arrays, null when the recycled row had no reusable views; rowPosition stays -1
	 * unless a recycled row had an index.
	 */
	int[] childs_ids = null;
	long[] childs_owners = null;
	long[] childs_bases = null;
	Object[] childs_views = null;
	int rowPosition = -1;
    }

    /**
     * Holds the native-built views added to a row's active and inactive children, stored as the
     * row's plain tag.
     */
    static class ViewHolder {
	Vector<View> views = new Vector<View>();
    }

    /**
     * Get grouping header row layout
     *
     * @param position row index of grouping header
     */
    private AbsoluteLayout getGroupingHeaderRowLayout(final int position) {

	// Builds a fresh grouping-header row on each call, sized to the grouping-header height, and
	// caches it by position. addViewToRepeatRow__N fills it while constructRow runs, so the
	// grouping-header slot of itemProperties must be set.
	currentConstructingGroupingHeaderRow = new AbsoluteLayout(sprat);
	AbsListView.LayoutParams l1 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, itemProperties[ITEM_GROUPINGHEADER].rowHeight);
	currentConstructingGroupingHeaderRow.setLayoutParams(l1);
	if(getBackgroundDrawable(ITEM_GROUPINGHEADER) != null) {
	    currentConstructingGroupingHeaderRow.setBackgroundDrawable(getBackgroundDrawable(ITEM_GROUPINGHEADER));
	}
	constructRow(jniObjectRef, position, ITEM_GROUPINGHEADER, -1, null, null, null);
	cache_grouping_header.put(position, currentConstructingGroupingHeaderRow);
	return currentConstructingGroupingHeaderRow;
    }

    /**
     * Returns inactive row layout.
     *
     * @param position inactive row position.
     * @param unusedRowPosition previous position of the recycled row.
     * @param unusedObjectSmfids smfids of the reusable views
     * @param unusedObjectOwners copied object ids
     * @param unusedObjects reusable views
     */
    private AbsoluteLayout getInactiveRowLayout(int position, int unusedRowPosition, int[] unusedObjectSmfids, long[] unusedObjectOwners, Object[] unusedObjects) {

	{
	    // A per-row exception height is written into the shared inactive properties only while
	    // this row is built, then restored. For example, with a default of 60 and an exception of
	    // 120 for row 4, row 4 is built at 120 and later rows at 60. getView must have set
	    // currentConstructingInactiveRow before this runs.
	    final int rowHeight;
	    final int defaultRowHeight = itemProperties[ITEM_INACTIVE].rowHeight;
	    if(exceptionHeights.containsKey(position)){
		rowHeight = exceptionHeights.get(position);
		itemProperties[ITEM_INACTIVE].rowHeight = rowHeight;
	    }else{
		rowHeight = itemProperties[ITEM_INACTIVE].rowHeight;
	    }
	    AbsoluteLayout.LayoutParams l1 = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
		    rowHeight, 0, 0);
	    currentConstructingInactiveRow.setLayoutParams(l1);
	    // A plain color background is set as a color, following the transparency flag. Image or
	    // layered backgrounds are set as drawables taken from the shared background cache.
	    Drawable drawable = getBackgroundDrawable(ITEM_INACTIVE);
	    if (drawable != null) {
		if(drawable instanceof ColorDrawable) {
		    if(!itemProperties[ITEM_INACTIVE].backgroundTransparent) {
			currentConstructingInactiveRow.setBackgroundColor(itemProperties[ITEM_INACTIVE].backgroundColor);
		    } else {
			currentConstructingInactiveRow.setBackgroundColor(Color.TRANSPARENT);
		    }
		} else {
		    currentConstructingInactiveRow.setBackgroundDrawable(drawable);
		}
	    }
	    // Reused pictures drop their weak holder. Their loading task is cancelled unless the row
	    // is being refreshed or is already on screen.
	    if(unusedObjects != null) {
		for(int i = 0; i<unusedObjects.length; i++) {
		    Object o = unusedObjects[i];
		    if(o instanceof SpPicture) {
			SpPicture p = (SpPicture)o;

			if(p.getTag(R.id.WEAK_HOLDER) != null) {
			    WeakHolder w = (WeakHolder)p.getTag(R.id.WEAK_HOLDER);
			    w.free();
			}
			p.setTag(R.id.WEAK_HOLDER, null);

			if(!rowsToRefresh.contains(position) && !rowIndexesOnScreen.contains(position)) {
			    p.cancelTask();
			}
		    }
		}
	    }
	    // Native code fills the row through addViewToRepeatRow__N, reusing views from the recycled
	    // row where it can.
	    constructRow(jniObjectRef, position, ITEM_INACTIVE, unusedRowPosition, unusedObjectSmfids, unusedObjectOwners, unusedObjects);
	    itemProperties[ITEM_INACTIVE].rowHeight = defaultRowHeight;
	}
	return currentConstructingInactiveRow;
    }


    /**
     * Builds the edit mode buttons (delete, up, down) of a row.
     *
     * @param position The row index of items.
     * @return layout holding the buttons
     */
    @SuppressWarnings("deprecation")
    private View getEditModeButtons(int position) {

	// The delete, up and down buttons are built fresh for each row, but their drawables are loaded
	// once, shared, and set to alpha 100 of 255.
	LinearLayout editModeButtons = new LinearLayout(sprat);
	editModeButtons.setOrientation(LinearLayout.HORIZONTAL);

	if (editButtonDrawableDelete == null) {
	    editButtonDrawableDelete = sprat.getResources().getDrawable(R.drawable.delete);
	    editButtonDrawableDelete.setAlpha(100);
	}

	// Right padding is half the delete icon's width, at least 3 px; a 48 px icon gives 24.
	int rightPad = (editButtonDrawableDelete.getMinimumWidth() / 2);

	if(rightPad < 3) {
	    rightPad = 3;
	}

	if (allowDeleteItems) {
	    ImageButton delete = new ImageButton(sprat);
	    LinearLayout.LayoutParams dl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
	    dl.gravity = Gravity.CENTER_VERTICAL;
	    delete.setLayoutParams(dl);
	    delete.setPadding(0, 0, rightPad, 0);
	    delete.setImageDrawable(editButtonDrawableDelete);
	    delete.setBackgroundDrawable(null);
	    editModeButtons.addView(delete);

	    // Delete saves the position, removes the row in native code and lowers the count. It moves
	    // the selection to rowCount - 1 when the selection equals rowCount, then clears the caches
	    // and restores the position.
	    delete.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    saveScrollPosition__N();
		    deleteRow(jniObjectRef, position);
		    setRowCount__N(rowCount - 1);
		    if (getActiveRow__N() == rowCount) {
			setActiveRow__N(rowCount - 1);
		    }
		    clearCaches__N();
		    restoreScrollPosition__N(false);
		}

	    });
	}

	if (allowReorderItems) {
	    ImageButton up = new ImageButton(sprat);
	    LinearLayout.LayoutParams ul = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
	    ul.gravity = Gravity.CENTER_VERTICAL;
	    up.setPadding(0, 0, rightPad, 0);
	    up.setLayoutParams(ul);
	    if (editButtonDrawableUp == null) {
		editButtonDrawableUp = sprat.getResources().getDrawable(R.drawable.up);
		editButtonDrawableUp.setAlpha(100);
	    }
	    up.setImageDrawable(editButtonDrawableUp);
	    up.setBackgroundDrawable(null);

	    editModeButtons.addView(up);

	    // Up and down move the row in native code. When the moved row is the active one and stays
	    // in range, the selection follows it.
	    up.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    saveScrollPosition__N();
		    moveRow(jniObjectRef, position, true);
		    if (activeRowPosition == position && position > 0) {
			setActiveRow__N(position - 1);
		    }
		    clearCaches__N();
		    restoreScrollPosition__N(false);
		}

	    });

	    ImageButton down = new ImageButton(sprat);
	    LinearLayout.LayoutParams dol = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
		    LinearLayout.LayoutParams.WRAP_CONTENT);
	    dol.gravity = Gravity.CENTER_VERTICAL;
	    down.setPadding(0, 0, rightPad, 0);
	    down.setLayoutParams(dol);
	    if (editButtonDrawableDown == null) {
		editButtonDrawableDown = sprat.getResources().getDrawable(R.drawable.down);
		editButtonDrawableDown.setAlpha(100);
	    }
	    down.setImageDrawable(editButtonDrawableDown);
	    down.setBackgroundDrawable(null);
	    editModeButtons.addView(down);

	    down.setOnClickListener(new OnClickListener() {

		@Override
		public void onClick(View v) {
		    saveScrollPosition__N();
		    moveRow(jniObjectRef, position, false);
		    if (activeRowPosition == position && position < rowCount - 1) {
			setActiveRow__N(position + 1);
		    }
		    clearCaches__N();
		    restoreScrollPosition__N(false);
		}
	    });
	}

	LayoutParams l1 = new AbsoluteLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 0, 0);
	editModeButtons.setLayoutParams(l1);
	return editModeButtons;
    }

    /**
     * Get background drawable
     *
     * @param type
     */
    private Drawable getBackgroundDrawable(int type) {

	// Returns the built drawable until a settings change marks it for rebuild. The slot for this
	// type must exist.
	if (itemProperties[type].backgroundImgCreated) {
	    return itemProperties[type].background;
	}

	itemProperties[type].backgroundImgCreated = true;
	Drawable[] d;
	itemProperties[type].backgroundImg = null;

	// Backgrounds are shared by hash across types and rebuilds, and a hit reuses the drawable. On
	// a miss, the image is loaded if a path is set and layered over the item color unless the box
	// is transparent. Without an image, a plain color is used, or fully transparent 0 when
	// bgTransparent is set.
	if(backgroundStack.containsKey(itemProperties[type].backgroundHash)) {
	    itemProperties[type].background = backgroundStack.get(itemProperties[type].backgroundHash);
	} else {
	    if (itemProperties[type].backgroundImgPath != null && itemProperties[type].backgroundImgPath.length() > 0) {
		Bitmap bitmap = sprat.getBitmap(itemProperties[type].backgroundImgPath);
		itemProperties[type].backgroundImg = AndroidUI.createDrawable(sprat.getResources(), 1f, itemProperties[type].drawMode, itemProperties[type].drawPosition, bitmap);
	    }
	    if (itemProperties[type].backgroundImg != null) {
		if(bgTransparent) {
		    itemProperties[type].background = itemProperties[type].backgroundImg;
		} else {
		    d = new Drawable[] { new ColorDrawable(itemProperties[type].backgroundColor), itemProperties[type].backgroundImg };
		    itemProperties[type].background = new LayerDrawable(d);
		}
	    } else {
		if(!bgTransparent) {
		    itemProperties[type].background = new ColorDrawable(itemProperties[type].backgroundColor);
		} else {
		    itemProperties[type].background = new ColorDrawable(0);
		}
	    }
	    // The cache keeps at most five hashes and evicts the oldest added first. Adding a sixth
	    // removes the first key from both the queue and the map.
	    backgroundStack.put(itemProperties[type].backgroundHash, itemProperties[type].background);
	    backgroundStackQueue.add(itemProperties[type].backgroundHash);

	    while (backgroundStackQueue.size() > 5) {
		String key = backgroundStackQueue.firstElement();
		backgroundStackQueue.remove(key);
		backgroundStack.remove(key);
	    }
	}
	return itemProperties[type].background;
    }
    /**
     * Returns active row layout.
     *
     * @param position active row position.
     * @param unusedRowPosition previous position of the recycled row.
     * @param unusedObjectSmfids smfids of the reusable views
     * @param unusedObjectOwners copied object ids
     * @param unusedObjects reusable views
     */
    public AbsoluteLayout getActiveRowLayout(int position, int unusedRowPosition, int[] unusedObjectSmfids, long[] unusedObjectOwners, Object[] unusedObjects) {

	{
	    // The same per-row height override and restore as in getInactiveRowLayout, applied to the
	    // active item properties.
	    final int rowHeight;
	    final int defaultRowHeight = itemProperties[ITEM_ACTIVE].rowHeight;
	    if(exceptionHeights.containsKey(position)){
		rowHeight = exceptionHeights.get(position);
		itemProperties[ITEM_ACTIVE].rowHeight = rowHeight;
	    }else{
		rowHeight = itemProperties[ITEM_ACTIVE].rowHeight;
	    }
	    AbsoluteLayout.LayoutParams l1 = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight, 0, 0);
	    currentConstructingActiveRow.setLayoutParams(l1);
	    Drawable drawable = getBackgroundDrawable(ITEM_ACTIVE);
	    if(drawable != null) {

		if(drawable instanceof ColorDrawable) {
		    if(!itemProperties[ITEM_ACTIVE].backgroundTransparent) {
			currentConstructingActiveRow.setBackgroundColor(itemProperties[ITEM_ACTIVE].backgroundColor);
		    } else {
			currentConstructingActiveRow.setBackgroundColor(Color.TRANSPARENT);
		    }
		} else {
		    currentConstructingActiveRow.setBackgroundDrawable(drawable);
		}

	    }
	    if(unusedObjects != null) {
		for(int i = 0; i<unusedObjects.length; i++) {
		    Object o = unusedObjects[i];
		    if(o instanceof SpPicture) {
			SpPicture p = (SpPicture)o;

			if(p.getTag(R.id.WEAK_HOLDER) != null) {
			    WeakHolder w = (WeakHolder)p.getTag(R.id.WEAK_HOLDER);
			    w.free();
			}
			p.setTag(R.id.WEAK_HOLDER, null);

			if(!rowsToRefresh.contains(position) && !rowIndexesOnScreen.contains(position)) {
			    p.cancelTask();
			}
		    }
		}
	    }
	    constructRow(jniObjectRef, position, ITEM_ACTIVE, unusedRowPosition, unusedObjectSmfids, unusedObjectOwners, unusedObjects);
	    itemProperties[ITEM_ACTIVE].rowHeight = defaultRowHeight;
	}
	return currentConstructingActiveRow;
    }

    /**
     * Prepare header
     */
    public void prepareHeader__N() {

	SpratAndroidActivity.runUiOperation(new Runnable() {

	    @Override
	    public void run() {
		// Builds a new header on each call and fills it through constructRow with position -1. It
		// replaces any old header and moves the list down below it. For example, a 600 px box with
		// a 50 px header puts the list at y 50 with height 550, so setPosition__N must come first.
		header = new AbsoluteLayout(sprat);
		AbsoluteLayout.LayoutParams l1 = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
			itemProperties[ITEM_HEADER].rowHeight, 0, 0);
		header.setLayoutParams(l1);
		AndroidUI.setBackground(header, itemProperties[ITEM_HEADER].backgroundColor, 0, false, 1, 0, 0, 0, 0);

		constructRow(jniObjectRef, -1, ITEM_HEADER, -1, null, null, null);
		Drawable d = getBackgroundDrawable(ITEM_HEADER);
		header.setBackgroundDrawable(d);
		header.setTag(R.id.RPBX_ROW_INDEX, ITEM_HEADER);
		header_container_nonscrollable.removeAllViews();
		header_container_nonscrollable.addView(header);
		AbsoluteLayout.LayoutParams lay = (AbsoluteLayout.LayoutParams)pullToRefreshView.getLayoutParams();
		lay.y = itemProperties[ITEM_HEADER].rowHeight;
		lay.height = geometry_height - itemProperties[ITEM_HEADER].rowHeight;
		pullToRefreshView.setLayoutParams(lay);

	    }
	});
    }

    /**
     * Sets the jni references.
     *
     * @param jniObjectRef
     * @param jniEventRef
     */
    public void setJniRefs__N(long jniObjectRef, long jniEventRef) {
	this.jniObjectRef = jniObjectRef;
	this.jniEventRef = jniEventRef;
    }

    /**
     * Refresh rows
     *
     * @param refreshAll --> is refresh all flag.
     * @param rows --> row indexes.
     */
    public void refreshRows__N(final boolean refreshAll, final int[] rows) {
	sprat.runOnUiThread(new Runnable() {

	    @Override
	    public void run() {
		// Only visible positions affect the caches. refreshAll marks every visible position and
		// drops both screen caches. Otherwise each listed row is marked, and visible ones lose
		// their visibleRowsCache entry so getView rebuilds them. rowsToRefresh keeps the pictures
		// in those rows from being cancelled during the rebuild.
		int start = listView.getFirstVisiblePosition();
		int end = listView.getLastVisiblePosition();
		rowsToRefresh.clear();
		if (refreshAll) {
		    for (int i = 0; i < listView.getChildCount(); i++) {
			int row = start + i;
			rowsToRefresh.add(row);
		    }
		    rowIndexesOnScreen.clear();
		    visibleRowsCache.clear();
		    listAdapter.notifyDataSetChanged();
		} else {
		    for (int i = 0; i < rows.length; i++) {
			if (rows[i] < start || rows[i] > end) {

			} else {
			    if (visibleRowsCache.containsKey(Integer.valueOf(rows[i]))) {
				visibleRowsCache.remove(Integer.valueOf(rows[i]));
			    }
			}
			rowsToRefresh.add(rows[i]);
		    }
		    listAdapter.notifyDataSetChanged();
		}
	    }
	});
    }


    /**
     * Sets layout's height.
     * If the given height is less than the geometry height, the bottom is moved by the difference.
     * If not, the stored geometry is applied.
     *
     * @param h int
     */
    public void setTotalHeight(int h) {
	// A smaller height shrinks the box and adds the difference to the bottom value. For example,
	// geometry height 500, bottom 20 and h 400 give bottom 120. A larger height uses the stored
	// geometry, so the box never grows beyond it.
	if (h < geometry_height) {
	    int newBottom = geometry_bottom + (geometry_height - h);
	    AndroidUI.setPosition(this, geometry_left, geometry_top, geometry_width, h, geometry_right, newBottom);
	} else {
	    AndroidUI.setPosition(this, geometry_left, geometry_top, geometry_width, geometry_height, geometry_right,
		    geometry_bottom);
	}
    }

    /**
     * Posts an empty operation to the UI thread; no cell is replaced.
     * @param x 		the x position in RepeatBoxNew
     * @param y 		the y position in RepeatBoxNew
     * @param isActive	replace active if true
     * @param newView 	new View to replace
     */
    public void setRepeatBoxCell(final int x, final int y, final boolean isActive, final View newView) {
	SpratAndroidActivity.runUiOperation(new Runnable() {
	    @Override
	    public void run() {
	    }
	});
    }

    private static native void saveScrollPositionToNDK(long jniObjectRef, int scrollIndex, int scrollPosition);

    /**
     * A row or cell index out of range is ignored.
     */
    private static void replaceCellInRows(List<AbsoluteLayout> rows, int x, int y, View v) {
	if (y >= 0 && y < rows.size()) {
	    AbsoluteLayout row = rows.get(y);
	    if (x >= 0 && x < row.getChildCount()) {
		replaceCellOnRow(row, x, v);
	    }
	}
    }

    /**
     * The new view takes the old one's layout params and child index, so it takes the same place
     * in the row.
     */
    private static void replaceCellOnRow(AbsoluteLayout row, int index, View v) {
	View oldChild = row.getChildAt(index);
	if (oldChild != null) {
	    v.setLayoutParams(oldChild.getLayoutParams());
	    row.removeViewAt(index);
	    row.addView(v, index);
	}
    }

    /**
     * Sets position and sizes of this panel view.
     */
    @Override
    public void setPosition__N(int left, int top, int width, int height,
	    int right, int bottom) {
	// The geometry is kept for pull and header sizing and for setTotalHeight. The swipe thresholds
	// follow the size: minimum travel is 20% and the maximum off-path is 110% of each dimension. A
	// 500 px wide box therefore needs more than 100 px of horizontal travel and rejects more than
	// 550 px of horizontal drift.
	geometry_height = height;
	geometry_width = width;
	geometry_left = left;
	geometry_top = top;
	geometry_right = right;
	geometry_bottom = bottom;
	AndroidUI.setPosition(this, left, top, width, height, right, bottom);

	restoreScrollPosition__N(false);

	SWIPE_HORIZONTAL_MIN_DISTANCE = (int)(width * 0.2);
	SWIPE_VERTICAL_MIN_DISTANCE = (int)(height * 0.2);
	SWIPE_HORIZONTAL_MAX_OFF_PATH = (int)(width * 1.1);
	SWIPE_VERTICAL_MAX_OFF_PATH = (int)(height* 1.1);
    }

    /**
     * Enables the event interface.
     */
    @Override
    public void enableEvent__N(long jni, int eventType) {
	// Only these three event types switch on handling here; any other type is ignored.
	if (eventType == EventID.ON_LONG_TOUCH) {
	    on_long_touch_enabled = true;
	} else if(eventType == 88) {
	    on_swipe_enabled = true;
	} else if(eventType == 140) {
	    on_scroll_enabled = true;
	}
    }

    /**
     * Enables the touch interface.
     *
     * @param touchEnable
     * @param parentTouchEnable 
     */
    @Override
    public void enableTouch__N(boolean touchEnable, boolean parentTouchEnable) {
	this.parentTouchEnable = parentTouchEnable;
	this.touchEnabled = touchEnable;
    }

    /**
     * VisibleAndEnabled mode setter.
     *
     * @param visible Visible
     * @param enabled Enable
     * @param showOnTop True if panel is on top
     */
    @Override
    public void setVisible__N(boolean visible, boolean enabled, boolean showOnTop) {
	AndroidUI.setVisible(this, visible, enabled, showOnTop);
    }

    /**
     * Sets elevation
     * @param elevation elevation
     *
     */
    @Override
    public void setElevation__N(float elevation) {
	AndroidUI.setElevation(this, elevation);

    }
    /**
     * Performs animation on this view.
     * @param uiObject UI Object
     * @param property Property
     * @param endValue End value
     * @param ease Ease type
     * @param duration Duration
     * @param eventJniRef JNI Event ref
     */
    @Override
    public void animate__N(long uiObject, String property, String endValue,
	    int ease, int duration, long eventJniRef) {
	AndroidUI.animate(this, uiObject, property, endValue, ease, duration, eventJniRef);
    }

    @Override
    public void revealAnimate__N(long uiObject, String property,
	    int revealCenterX, int revealCenterY, int from, int to,
	    long eventJniRef) {
	AndroidUI.revealAnimate(this, uiObject, property, revealCenterX, revealCenterY, from, to, eventJniRef);
    }

    @Override
    public boolean onDown(MotionEvent e) {
	return false;
    }

    /**
     * Fires the registered swipe gesture events.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	// A fling that drifts too far along either axis is ignored, and any exception from building
	// the JSON is swallowed.
	try {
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

	    // For each direction, the last registered swipe gesture with that direction wins, because
	    // later matches overwrite the index.
	    for (int i = 0; i < gestures.size(); i++) {
		if (gestures.get(i).getGestureType().contentEquals("swipe")) {
		    if (gestures.get(i).getDirection().contentEquals("left")) {
			leftSwipe = true;
			leftIndex = i;
		    } else if(gestures.get(i).getDirection().contentEquals("right")) {
			rightSwipe = true;
			rightIndex = i;
		    } else if(gestures.get(i).getDirection().contentEquals("up")) {
			upSwipe = true;
			upIndex = i;
		    } else if(gestures.get(i).getDirection().contentEquals("down")) {
			downSwipe = true;
			downIndex = i;
		    }
		}
	    }

	    float xDiff = Math.abs(e1.getX() - e2.getX());
	    float yDiff = Math.abs(e1.getY() - e2.getY());

	    // Only the dominant axis can match, so a mostly horizontal fling never fires up or down.
	    // Equal travel on both axes keeps all four directions.
	    if (xDiff > yDiff) {// Horizontal movement
		upSwipe = false;
		downSwipe = false;
	    } else if (yDiff > xDiff) {// Vertical movement
		leftSwipe = false;
		rightSwipe = false;
	    }

	    // right to left swipe

	    if (e1.getX() - e2.getX() > SWIPE_HORIZONTAL_MIN_DISTANCE
		    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && leftSwipe) {
		// A match needs travel beyond the minimum distance and speed above 200 px/s along that
		// axis. Only the first match in left, right, up, down order fires. Each direction fires
		// its own event code with the gesture's details and records the event time, so the
		// touch-end report skips it.
		mSwipeDirection = 2;
		JSONObject jsobj = new JSONObject();
		jsobj.put("swipe_left", gestures.get(leftIndex).toString());
		jsobj.put("id", gestures.get(leftIndex).getId());
		jsobj.put("gestureType", gestures.get(leftIndex).getGestureType());
		jsobj.put("direction", gestures.get(leftIndex).getDirection());
		jsobj.put("requiredTouches", gestures.get(leftIndex).getRequiredTouches());
		jsobj.put("requiredTaps", gestures.get(leftIndex).getRequiredTaps());

		sprat.fireNativeEvent(504, jsobj.toString(), jniEventRef);
		gestureEventTime = e2.getEventTime();
		return false;

	    } else if (e2.getX() - e1.getX() > SWIPE_HORIZONTAL_MIN_DISTANCE
		    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY && rightSwipe) {
		mSwipeDirection = 0;
		JSONObject jsobj = new JSONObject();
		jsobj.put("swipe_right", gestures.get(rightIndex).toString());
		jsobj.put("id", gestures.get(rightIndex).getId());
		jsobj.put("gestureType", gestures.get(rightIndex).getGestureType());
		jsobj.put("direction", gestures.get(rightIndex).getDirection());
		jsobj.put("requiredTouches", gestures.get(rightIndex).getRequiredTouches());
		jsobj.put("requiredTaps", gestures.get(rightIndex).getRequiredTaps());

		sprat.fireNativeEvent(502, jsobj.toString(), jniEventRef);
		gestureEventTime = e2.getEventTime();
		return false;

	    } else if (e1.getY() - e2.getY() > SWIPE_VERTICAL_MIN_DISTANCE
		    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && upSwipe) {
		mSwipeDirection = 3;
		JSONObject jsobj = new JSONObject();
		jsobj.put("swipe_up", gestures.get(upIndex).toString());
		jsobj.put("id", gestures.get(upIndex).getId());
		jsobj.put("gestureType", gestures.get(upIndex).getGestureType());
		jsobj.put("direction", gestures.get(upIndex).getDirection());
		jsobj.put("requiredTouches", gestures.get(upIndex).getRequiredTouches());
		jsobj.put("requiredTaps", gestures.get(upIndex).getRequiredTaps());

		sprat.fireNativeEvent(501, jsobj.toString(), jniEventRef);
		gestureEventTime = e2.getEventTime();
		return false;

	    } else if (e2.getY() - e1.getY() > SWIPE_VERTICAL_MIN_DISTANCE
		    && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && downSwipe) {
		mSwipeDirection = 1;
		JSONObject jsobj = new JSONObject();
		jsobj.put("swipe_down", gestures.get(downIndex).toString());
		jsobj.put("id", gestures.get(downIndex).getId());
		jsobj.put("gestureType", gestures.get(downIndex).getGestureType());
		jsobj.put("direction", gestures.get(downIndex).getDirection());
		jsobj.put("requiredTouches", gestures.get(downIndex).getRequiredTouches());
		jsobj.put("requiredTaps", gestures.get(downIndex).getRequiredTaps());

		sprat.fireNativeEvent(503, jsobj.toString(), jniEventRef);
		gestureEventTime = e2.getEventTime();
		return false;
	    }
	} catch (Exception e) {
	}
	return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
	return false;
    }

    /**
     * Adding an existing id replaces the earlier gesture. Any registered gesture turns off row
     * touch-end reports. A pinch also records its index for onScale and enables the scale
     * detector.
     */
    @Override
    public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {
	removeGesture__N(gestureId);
	gestures.add(new GestureParams(gestureId, type, direction, requiredTouches, requiredTaps));
	if (gestures.size() > 0) {
	    onTouchEndDisabled = true;
	    if (type.equals("pinch")) {
		gesturePinchIndex = gestures.size() - 1;
		setPinchEnabled(true);
	    }
	}
    }

    /**
     * RepeatAdapter class
     */
    class RepeatAdapter extends BaseAdapter {

	public RepeatAdapter() {
	    super();
	}

	@Override
	public void notifyDataSetChanged() {
	    super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	    return SpRepeatBoxNew.this.rowCount;
	}

	@Override
	public Object getItem(int position) {
	    // Items and ids are just the positions themselves.
	    return position;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	/**
	 * getView2 method.
	 *
	 * @param position ListView current item position.
	 * @param convertView View of current item position.
	 * @param parent
	 */
	public View getView2(int position, View convertView, ViewGroup parent) {

	    // Wraps getView with timing. The elapsed milliseconds are added, per SMFID tag, into the
	    // shared static maps times and counters, so times divided by counters gives an average.
	    // The tag is read from the enclosing box, not from the row.
	    final boolean use_smfids_hashmap = true;
	    long ti = 0;
	    int smfid = 0;
	    if(use_smfids_hashmap){
		ti = System.currentTimeMillis();
	    }
	    View v = getView(position, convertView, parent);

	    if(use_smfids_hashmap){
		ti = System.currentTimeMillis() - ti;
		if (getTag(R.id.SMFID) != null) {
		    smfid = (Integer)getTag(R.id.SMFID);
		}
		if (smfid != 0) {
		    int t = 0;
		    if (SpRepeatBoxNew.times.containsKey(Integer.valueOf(smfid))) {
			t = (SpRepeatBoxNew.times.get(Integer.valueOf(smfid))).intValue();
		    }

		    int c = 0;
		    if (SpRepeatBoxNew.counters.containsKey(Integer.valueOf(smfid))) {
			c = (SpRepeatBoxNew.counters.get(Integer.valueOf(smfid))).intValue();
		    }
		    t += ti;
		    c++;
		    SpRepeatBoxNew.times.put(Integer.valueOf(smfid), Integer.valueOf(t));
		    SpRepeatBoxNew.counters.put(Integer.valueOf(smfid), Integer.valueOf(c));

		}
	    }
	    return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    // An unused box returns an empty text view for every position.
	    if (SpRepeatBoxNew.this.unusefulObject) {
		return new TextView(sprat);
	    }

	    AbsoluteLayout rowContainer;

	    if (!visibleRowsCache.containsKey(Integer.valueOf(position))) {
	    }

	    // Once more rows are cached than fit on screen, cached rows outside the visible range are
	    // dropped.
	    if (visibleRowsCache.size() > visibleRowCount && listView.getChildCount() > 0) {

		Object[] values = visibleRowsCache.values().toArray();

		for (int counter = 0; counter < values.length; counter++) {

		    int pst = Integer.parseInt(((View)values[counter]).getTag(R.id.RPBX_ROW_INDEX).toString());
		    if (pst < listView.getFirstVisiblePosition() || pst > listView.getLastVisiblePosition()) {
			visibleRowsCache.remove(Integer.valueOf(pst));
		    }
		}
	    }

	    // The list of on-screen indexes is pruned the same way, allowing one position past the
	    // last visible one.
	    if (rowIndexesOnScreen.size() > visibleRowCount && listView.getChildCount() > 0) {

		Object[] values = rowIndexesOnScreen.toArray();

		for (int counter = 0; counter < values.length; counter++) {
		    int pst = Integer.parseInt(values[counter].toString());
		    if ((pst < listView.getFirstVisiblePosition() || pst > listView.getLastVisiblePosition() + 1) && rowIndexesOnScreen.contains(Integer.valueOf(pst))) {
			rowIndexesOnScreen.remove(Integer.valueOf(pst));
		    }
		}
	    }

	    // visibleRowCount grows to the largest visible child count seen while there are more rows
	    // than children.
	    if (visibleRowCount < listView.getChildCount() && listView.getChildCount() < rowCount) {
		visibleRowCount = listView.getChildCount();
	    }

	    // A recycled row showing a position that is not cached, not being refreshed and not
	    // already on screen has its picture tasks cancelled.
	    if (convertView != null && convertView.getTag(R.id.RPBX_PICTURES) != null) {
		if (!visibleRowsCache.containsKey(Integer.valueOf(position)) && !rowsToRefresh.contains(position)
			&& !rowIndexesOnScreen.contains(Integer.valueOf(position))) {
		    Vector<SpPicture> pictures = (Vector<SpPicture>)convertView.getTag(R.id.RPBX_PICTURES);
		    for(int i = 0; i < pictures.size(); i++) {
			pictures.get(i).cancelTask();
		    }
		}
	    }
	    if (!rowIndexesOnScreen.contains(Integer.valueOf(position))) {
		rowIndexesOnScreen.add(Integer.valueOf(position));
	    }

	    // A cached row for this position is returned as it is, skipping native construction.
	    if (visibleRowsCache.containsKey(Integer.valueOf(position))) {
		rowContainer = visibleRowsCache.get(Integer.valueOf(position));
	    } else {

		// A recycled row hands its active and inactive children back for reuse. Each child is
		// emptied and detached and becomes the row under construction, so addViewToRepeatRow__N
		// fills the same layout objects.
		currentConstructingActiveRow = null;
		currentConstructingInactiveRow = null;

		if (convertView == null) {
		    rowContainer = new AbsoluteLayout(sprat);
		    AbsListView.LayoutParams l1 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
			    LayoutParams.WRAP_CONTENT);
		    rowContainer.setLayoutParams(l1);
		} else {
		    rowContainer = (AbsoluteLayout)convertView;
		    if(rowContainer.getTag(R.id.RBOX_ACTIVE_ROW_CHILD) != null) {
			AbsoluteLayout a = (AbsoluteLayout)rowContainer.getTag(R.id.RBOX_ACTIVE_ROW_CHILD);
			a.removeAllViews();
			if(a.getParent() != null) {
			    ((ViewGroup)a.getParent()).removeView(a);
			}
			currentConstructingActiveRow = a;
		    }
		    if(rowContainer.getTag(R.id.RBOX_INACTIVE_ROW_CHILD) != null) {
			AbsoluteLayout a = (AbsoluteLayout)rowContainer.getTag(R.id.RBOX_INACTIVE_ROW_CHILD);
			a.removeAllViews();
			if(a.getParent() != null) {
			    ((ViewGroup)a.getParent()).removeView(a);
			}
			currentConstructingInactiveRow = a;
		    }
		    rowContainer.removeAllViews();
		}
		// The position and a default inactive type are tagged before construction.
		// renderingPosition tells addViewToRepeatRow__N which row the incoming views belong to.
		rowContainer.setTag(R.id.RPBX_ROW_INDEX, position);
		renderingPosition = position;
		rowContainer.setTag(R.id.RPBX_ROW_TYPE, ITEM_INACTIVE);

		// Native code decides whether this position is a grouping header. Such rows get a fresh
		// header layout, go into cache and take the grouping-header height.
		boolean isGroupingHeader = isGroupingHeader(jniObjectRef, position);
		if (isGroupingHeader) {
		    AbsoluteLayout groupingHeaderRow = getGroupingHeaderRowLayout(position);

		    rowContainer.addView(groupingHeaderRow);
		    rowContainer.setTag(R.id.RPBX_ROW_TYPE, ITEM_GROUPINGHEADER);

		    cache.put(position, rowContainer);

		    AbsListView.LayoutParams l1 = (AbsListView.LayoutParams)rowContainer.getLayoutParams();
		    l1.height = itemProperties[ITEM_GROUPINGHEADER].rowHeight;
		    rowContainer.setLayoutParams(l1);
		} else {
		    // Views from the recycled row are collected before the new children are built, so
		    // native code can reuse them.
		    RowViewsInfo info = new RowViewsInfo();
		    collectRowViews(info, convertView, position);

		    if(currentConstructingActiveRow == null) {
			currentConstructingActiveRow = new AbsoluteLayout(sprat);
		    }
		    if(currentConstructingInactiveRow == null) {
			currentConstructingInactiveRow = new AbsoluteLayout(sprat);
		    }
		    // A new holder collects the views added while this row is built.
		    currentViewHolder = new ViewHolder();

		    // The active position is built as active. Other visible active rows are switched back
		    // to inactive first. Native code is then told about the selection and renders the row,
		    // both children are built, and the active child is shown at its height. The inactive
		    // child is kept for later swaps.
		    if (activeRowPosition == position && useActiveItem) {

			for (int i = 0; i < listView.getChildCount(); i++) {

			    View v = listView.getChildAt(i);

			    if(v.getTag(R.id.RPBX_ROW_TYPE) != null) {
				if (((Integer)(v.getTag(R.id.RPBX_ROW_TYPE))).intValue() == ITEM_ACTIVE) {
				    AbsoluteLayout row = (AbsoluteLayout)v;
				    int r_position = ((Integer)row.getTag(R.id.RPBX_ROW_INDEX)).intValue();
				    if (position != r_position) {
					row.removeAllViews();
					row.setTag(R.id.RPBX_ROW_TYPE, ITEM_INACTIVE);
					AbsoluteLayout inactiveRow = (AbsoluteLayout)row
						.getTag(R.id.RBOX_INACTIVE_ROW_CHILD);
					if(inactiveRow.getParent() != null) {
					    inactiveRow.removeView(inactiveRow);
					}
					row.addView(inactiveRow);
				    }
				}
			    }

			}

			SpRepeatBoxNew.notifySelectedRow(jniObjectRef, position, false);
			SpRepeatBoxNew.fireOnRowRender(jniObjectRef, position);
			AbsoluteLayout activeRow = getActiveRowLayout(position, info.rowPosition, info.childs_ids, info.childs_owners,
				info.childs_views);

			rowContainer.setTag(R.id.RBOX_ACTIVE_ROW_CHILD, activeRow);
			if(activeRow.getParent() != null) {
			    ((ViewGroup)activeRow.getParent()).removeView(activeRow);
			}
			AbsoluteLayout inactiveRow = getInactiveRowLayout(position, info.rowPosition, info.childs_ids, info.childs_owners,
				info.childs_views);
			rowContainer.setTag(R.id.RBOX_INACTIVE_ROW_CHILD, inactiveRow);
			rowContainer.setTag(R.id.RPBX_ROW_TYPE, ITEM_ACTIVE);

			rowContainer.addView(activeRow);
			fillChildPictures(rowContainer, activeRow, inactiveRow);
			rowContainer.setOnTouchListener(items_touch_listener);
			rowContainer.setOnClickListener(items_click_listener);
			rowContainer.setOnLongClickListener(items_long_touch_listener);

			AbsListView.LayoutParams l1 = (AbsListView.LayoutParams)rowContainer.getLayoutParams();
			l1.height = activeRow.getLayoutParams().height;
			rowContainer.setLayoutParams(l1);
		    } else {
			// Any other row is rendered and shows its inactive child at the inactive height. When
			// active items are used, the active child is built as well, so a later selection can
			// swap it in.
			long ti = System.currentTimeMillis();
			fireOnRowRender(jniObjectRef, position);
			long renderTime = System.currentTimeMillis() - ti;

			AbsoluteLayout activeRow = null;
			if (useActiveItem) {
			    activeRow = getActiveRowLayout(position, info.rowPosition, info.childs_ids, info.childs_owners, info.childs_views);
			}
			ti = System.currentTimeMillis();

			AbsoluteLayout inactiveRow = getInactiveRowLayout(position, info.rowPosition, info.childs_ids, info.childs_owners, info.childs_views);
			long inactiveTime = System.currentTimeMillis() - ti;

			rowContainer.addView(inactiveRow);
			rowContainer.setTag(R.id.RBOX_INACTIVE_ROW_CHILD, inactiveRow);
			if (useActiveItem) {
			    rowContainer.setTag(R.id.RBOX_ACTIVE_ROW_CHILD, activeRow);
			}
			fillChildPictures(rowContainer, activeRow, inactiveRow);
			rowContainer.setOnTouchListener(items_touch_listener);
			rowContainer.setOnClickListener(items_click_listener);
			rowContainer.setOnLongClickListener(items_long_touch_listener);

			AbsListView.LayoutParams l1 = (AbsListView.LayoutParams)rowContainer.getLayoutParams();

			l1.height = inactiveRow.getLayoutParams().height;
			rowContainer.setLayoutParams(l1);
		    }
		}

		// Pictures in the finished row take the current scroll state and reload.
		Vector<SpPicture> pictures = (Vector<SpPicture>)rowContainer.getTag(R.id.RPBX_PICTURES);
		if(pictures != null) {
		    for(int i = 0; i < pictures.size(); i++) {
			pictures.get(i).setScrolling(isScrolling);
			pictures.get(i).reloadForRepeatBox();
		    }
		}

		if (!isGroupingHeader && !rowIndexesOnScreen.contains(Integer.valueOf(position))) {

		}

		// The holder is stored as the row's plain tag for collectRowViews, then cleared.
		if (!isGroupingHeader) {
		    rowContainer.setTag(currentViewHolder);
		    currentViewHolder = null;
		}

		// While edit mode is on, edit buttons are added to every freshly built row.
		if (editModeEnabled) {
		    rowContainer.addView(getEditModeButtons(position));
		}
	    }
	    return rowContainer;
	}
    }

    /**
     * Presents circularMaxRowCount positions over the same rows. Each call goes to RepeatAdapter
     * with the position wrapped by % rowCount. With no rows, position-based calls return an empty
     * value instead.
     */
    public class CircularListAdapter extends BaseAdapter {
	private RepeatAdapter mListAdapter;

	public CircularListAdapter(RepeatAdapter listAdapter) {
	    // A null adapter is rejected at construction.
	    if (listAdapter == null) {
		throw new IllegalArgumentException("listAdapter cannot be null.");
	    }
	    mListAdapter = listAdapter;
	}

	@Override
	public int getCount() {
	    // The count is circularMaxRowCount, or 0 with no rows; setRowCount__N sets it to rowCount * 500. Every
	    // call maps a list position to a row by position % rowCount. Example: with 10 rows,
	    // position 2507 is row 7.
	    return rowCount == 0 ? 0 : circularMaxRowCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    return rowCount == 0 ? null : mListAdapter.getView(position % rowCount, convertView, parent);
	}

	@Override
	public Object getItem(int position) {
	    return rowCount == 0 ? null : mListAdapter.getItem(position % rowCount);
	}

	@Override
	public long getItemId(int position) {
	    return rowCount == 0 ? -1 : mListAdapter.getItemId(position % rowCount);
	}

	@Override
	public boolean areAllItemsEnabled() {
	    return mListAdapter.areAllItemsEnabled();
	}

	@Override
	public int getItemViewType(int position) {
	    return rowCount == 0 ? -1 : mListAdapter.getItemViewType(position % rowCount);
	}

	@Override
	public int getViewTypeCount() {
	    return mListAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty() {
	    return mListAdapter.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
	    return rowCount == 0 ? false : mListAdapter.isEnabled(position % rowCount);
	}

	@Override
	public void notifyDataSetChanged() {
	    // Both adapters are notified, so observers of either one see the change.
	    mListAdapter.notifyDataSetChanged();
	    super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
	    mListAdapter.notifyDataSetInvalidated();
	    super.notifyDataSetInvalidated();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    return rowCount == 0 ? null : mListAdapter.getDropDownView(position % rowCount, convertView, parent);
	}

	@Override
	public boolean hasStableIds() {
	    return mListAdapter.hasStableIds();
	}

    }

    /**
     * Item properties class
     *
     */
    private class ItemProperties {
	/**
	 * background is the built drawable and backgroundImg the image layer. backgroundHash is the
	 * cache key, and backgroundImgCreated says whether background matches the current settings.
	 */
	Drawable background;
	BitmapDrawable backgroundImg;
	String backgroundImgPath;
	int drawPosition;
	int drawMode;
	int rowHeight;
	int backgroundColor;
	String backgroundHash;
	boolean backgroundImgCreated;
	boolean backgroundTransparent;

	/**
	 * Without an image, the key holds the color and transparency flag, e.g.
	 * "c:-1,bgTransparent:false" for opaque white. With an image it also holds the path, draw
	 * position, draw mode and row height.
	 */
	void makeBackgroundHash() {
	    if(backgroundImgPath == null || backgroundImgPath.length() == 0) {
		backgroundHash = "c:" + backgroundColor + ",bgTransparent:" + backgroundTransparent;
	    } else {
		backgroundHash = "c:" + backgroundColor + ",i:" + backgroundImgPath + ",p:" + drawPosition + ",m:" + drawMode + ",h:" + rowHeight + ",bgTransparent:" + backgroundTransparent;
	    }
	}
    }

    /**
     * selectedRow notify method.
     *
     * @param jniObjectRef current object memory location.
     * @param position row position
     * @param focus current row focus value
     */
    public static native void notifySelectedRow(long jniObjectRef, int position, boolean focus);

    /**
     * Returns whether the row at the given position is a grouping header.
     *
     * @param jniObjectRef current object memory location.
     * @param position row position
     * @return true if the row is a grouping header
     */
    public static native boolean isGroupingHeader(long jniObjectRef, int position);

    /**
     * onScroll method
     *
     * @param jniObjectRef
     * @param listViewScroll true if the list view itself scrolled
     * @param top top of the first visible row
     * @param firstVisible first visible position
     * @param pullTop top of the pull items
     */
    private static native void notifyOnScroll(long jniObjectRef, boolean listViewScroll, int top, int firstVisible,
	    int pullTop);

    /**
     * Gets the text of Delete Alert Title.
     *
     * @param jniObjectRef
     * @return title of alert
     */
    private static native String getDeleteAlertTitle(long jniObjectRef);

    /**
     * Gets the message of Delete Alert.
     *
     * @param jniObjectRef
     * @return message of alert
     */
    private static native String getDeleteAlertText(long jniObjectRef);

    /**
     * Gets the text of Alert Title for positive button.
     *
     * @param jniObjectRef
     * @return positive button text
     */
    private static native String getDeleteAlertPositiveButtonText(long jniObjectRef);

    /**
     * Gets the text of Delete Alert negative button.
     *
     * @param jniObjectRef
     * @return negative button text
     */
    private static native String getDeleteAlertNegativeButtonText(long jniObjectRef);

    /**
     * Move row to up or down on our row set. When we complete this operation, notify native layer.
     *
     * @param jniObjectRef
     * @param rowPosition
     * @param up whether to move up
     */
    public static native void moveRow(long jniObjectRef, int rowPosition, boolean up);

    /**
     * Delete row.
     *
     * @param jniObjectRef
     * @param rowPosition
     */
    public static native void deleteRow(long jniObjectRef, int rowPosition);

    /**
     * On row render event. This method is for making ready a row for showing on the list.
     *
     * @param jniObjectRef
     * @param position current row index.
     */
    public static native void fireOnRowRender(long jniObjectRef, int position);

    /**
     * Send smfids and views as seperate parameter to row constructor
     *
     * @param jniObjectRef
     * @param position
     * @param type
     * @param unusedRowPosition
     * @param unusedObjectSmfids
     * @param unusedObjectOwners
     * @param unusedObjects
     */
    public static native void constructRow(long jniObjectRef, int position, int type, int unusedRowPosition, int[] unusedObjectSmfids,
	    long[] unusedObjectOwners, Object[] unusedObjects);

    /**
     * notify views
     *
     * @param jniObjectRef
     * @param childSmfids
     * @param childOwners
     */
    public static native void notifyViewsForOnRowRender(long jniObjectRef, int[] childSmfids, long[] childBases,
	    Object[] childViews, long[] childOwners);

    /**
     * free notified views notify
     *
     * @param jniObjectRef
     * @param childOwners
     */
    public static native void freeNotifiedViews(long jniObjectRef, long[] childBases, long[] childOwners);

    /**
     * Clears the copied objects on the main thread.
     *
     * @param jniObjectRef
     */
    public native void clearCopiedObjectsOnMainThread(long jniObjectRef);

    @Override
    public boolean isPinchEnabled() {
	return pinchEnabled;
    }

    @Override
    public void setPinchEnabled(boolean value) {
	pinchEnabled = value;
    }

    /**
     * Reports each scale step with a velocity and the scale factor. The velocity is the length of
     * the tracker's x and y velocities, so 300 and 400 give 500. The gesture id is added when a
     * pinch index is known. Returning false lets the detector keep building the factor since the
     * last handled step.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
	float velocity = 0;
	if(!isVelocityTrackerRecycled && mVelocityTracker != null)
	    velocity = (float) Math.sqrt(Math.pow(mVelocityTracker.getXVelocity(), 2) + Math.pow(mVelocityTracker.getYVelocity(), 2));
	JSONObject js = new JSONObject();
	try {
	    js.put("velocity", velocity);
	    js.put("scale", detector.getScaleFactor());
	    if(gesturePinchIndex != -1) {
		js.put("id", gestures.get(gesturePinchIndex).getId());
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	sprat.fireNativeEvent(515, js.toString(), jniEventRef);
	return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
	// Scaling starts only while pinch detection is enabled.
	return isPinchEnabled();
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
	// The end time stops the touch-end report for the same event.
	gestureEventTime = detector.getEventTime();
    }

    /**
     * Scrolls on the UI thread. rowPosition 100 puts the next row at the top. Any other value
     * places rowIndex above the top by one row plus (100 - rowPosition)% of a row: 80 px rows and
     * rowPosition 25 give -(80 + 60) = -140. The result becomes the pending target that
     * saveScrollPosition__N reports until the list scrolls.
     */
    public void scrollTo__N(int groupingIndex, final int _rowIndex, final int _rowPosition) {
	sprat.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		int rowIndex = _rowIndex;
		int rowPosition = _rowPosition;
		if (rowIndex < 0){
		    rowIndex = 0;
		}
		final int fromTop;
		if (rowPosition == 100){
		    fromTop = 0;
		    rowIndex++;
		}else{
		    fromTop = -(itemProperties[ITEM_INACTIVE].rowHeight + (int) (itemProperties[ITEM_INACTIVE].rowHeight * ((100 - rowPosition) / 100f)));
		}

		listView.setSelectionFromTop(rowIndex, fromTop);
		scrollToRowIndex = rowIndex;
		scrollToRowPosition = fromTop;
		scrolledOnce = false;
	    }});
    }

    public void setScrollY__N(final int y) {
	sprat.runOnUiThread(new Runnable() {
	    public void run() {
		// scrollListBy moves the list by pixels, with positive values scrolling down the list.
		listView.scrollListBy(y);
	    }});
    }

    public void setDeleteAnimationType__N(int type) {
	this.deleteAnimationtype = type;
    }

    /**
     * Fires event 150 with the row index, then deletes. A visible row with animation type 0 (fade
     * out) or 1 (slide out right) animates for 600 ms. The native delete runs when the animation
     * starts, and the count, selection, caches and position are updated when it ends. In every
     * other case all of this happens at once.
     */
    public void deleteRow__N(final int rowPosition) {
	boolean animationVisible = true;
	int fstVisPos = listView.getFirstVisiblePosition();
	int lastVisPos = listView.getLastVisiblePosition();

	if(rowPosition > lastVisPos || rowPosition < fstVisPos){
	    animationVisible = false;
	}

	JSONObject jobj = new JSONObject();
	try {
	    jobj.put("rowIndex", rowPosition);
	} catch (JSONException e) {
	    e.printStackTrace();
	}
	sprat.fireNativeEvent(150, jobj.toString(), jniEventRef);
	listView.getChildAt(rowPosition + 1);
	if (animationVisible && deleteAnimationtype > -1 && deleteAnimationtype < 2) {
	    Animation anim = null;
	    switch (deleteAnimationtype) {
	    case 0:
		anim = AnimationUtils.loadAnimation(sprat, android.R.anim.fade_out);
		break;
	    case 1:
		anim = AnimationUtils.loadAnimation(sprat, android.R.anim.slide_out_right);
		break;
	    }
	    anim.setDuration(600);
	    // The child index is the row's offset from the first visible position.
	    listView.getChildAt(rowPosition - fstVisPos).startAnimation(anim);
	    anim.setAnimationListener(new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		    deleteRow(jniObjectRef, rowPosition);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		    setRowCount__N(rowCount - 1);
		    if (getActiveRow__N() == rowCount) {
			setActiveRow__N(rowCount - 1);
		    }
		    clearCaches__N();
		    restoreScrollPosition__N(false);

		}
	    });
	} else {
	    deleteRow(jniObjectRef, rowPosition);
	    setRowCount__N(rowCount - 1);
	    if (getActiveRow__N() == rowCount) {
		setActiveRow__N(rowCount - 1);
	    }
	    clearCaches__N();
	    restoreScrollPosition__N(false);
	}
    }

    @Override
    public void setRippleEffectColor__N(int color) {
	AndroidUI.setRippleEffectColor(color);
    }

    @Override
    public void setRippleEffectEnabled__N(boolean enabled) {
	AndroidUI.setRippleEffectEnabled(listView, enabled);

    }

    @Override
    public void setRippleEffectMask__N(String mask) {
	AndroidUI.setRippleEffectMask(mask);
    }
}
