/*
 * Manages a side navigation drawer built on DrawerLayout: content views go into an inner
 * container, which is laid out as the drawer panel, while the activity's viewAnimator becomes the
 * main content. addDrawerFragment(true) has to run first, because it creates the DrawerLayout, a
 * NavigationDrawerFragment and the toggle, and most other calls do nothing until mDrawerLayout
 * exists. Size, side and top offset are kept in lparams. setSliderDrawerTop rebuilds lparams from
 * the width, the side and the visibility of the status bar and action bar, and callers clear
 * lparams to force the rebuilt params onto the container. Touch, ripple and background calls are
 * forwarded to the container.
 */
package com.garvavex.sprat;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.IBinder;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.garvavex.sprat.ui.NavigationDrawerFragment;

import io.smartface.haberbesiktas.R;

public class SpSliderDrawer extends SpContainer implements AndroidUI.WithAnimatable, AndroidUI.WithBackground,
        AndroidUI.WithEffects, AndroidUI.WithEvents, AndroidUI.WithForeground, AndroidUI.WithGeometry,
        AndroidUI.WithGesture {
    
    /**
     * Static, so every instance shares it and each constructor overwrites it with its own
     * activity.
     */
    public static SpratAndroidActivity sprat;
    private String fragmentTag;
    public boolean left;
    /**
     * Cached drawer params for mcontainer. Setting it to null makes the next setSliderDrawerTop
     * apply its params even when the top margin is unchanged.
     */
    public DrawerLayout.LayoutParams lparams;
    /**
     * Native reference set by setNativeObjectRef__N. Its decimal text becomes the fragment tag, so
     * it should be set before addDrawerFragment(true), otherwise the tag is "0".
     */
    private long objectJniRef = 0;
    public ActionBarDrawerToggle mDrawerToggle;
    public DrawerLayout mDrawerLayout;
    public SpContainer mcontainer;
    public long eventJniRef;
    private AndroidUI.EventNativeBridge jniEvents;
    private NavigationDrawerFragment navigationDrawerFragment;
    /**
     * Drawer width in pixels. The initial -1 equals MATCH_PARENT, so the drawer fills its parent
     * until setPosition__N supplies a width.
     */
    private int sliderDrawerWidth;
    /**
     * Drawable resource id handed to NavigationDrawerFragment.setUp. It is only read in
     * addDrawerFragment(true), so a later setDrawerIcon__N shows only after another such call.
     */
    private int toggleIcon;
	/**
	 * View id given to the DrawerLayout and used as the fragment container id in the transaction.
	 */
	public int _id = 1000;
    
	public SpSliderDrawer(SpratAndroidActivity nsprat) {
        super(nsprat);
        sprat = nsprat;
        left = true;
        lparams = null;
        sliderDrawerWidth = -1;
        // Holds the drawer's children; addView, removeView and removeAllViews act on it rather
        // than on this view.
        mcontainer = new SpContainer(sprat);
        toggleIcon = 0;
    }
    
    /** 
     * Remove given View from SpSliderDrawer object. 
     * 
     * @param view View which removed from SpSliderDrawer object.
     */
    @Override
    public void removeView(View view) {
        // Views not in the container are ignored, so the fragment is only re-initialised after an
        // actual removal.
        if (mcontainer != null && mcontainer.indexOfChild(view) != -1) {
            mcontainer.removeView(view);
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.init(this);
            }
        }
    }
    
    /** 
     * Add given View to SpSliderDrawer object. 
     * 
     * @param view View which add to SpSliderDrawer object.
     */
    @Override
    public void addView(View view) {
        if (mcontainer != null) {
            mcontainer.addView(view);
                
            // If containing a sp edittext, add the flag to it.
            if (view instanceof SpEditText) {
                ((SpEditText)view).parentIsSliderDrawer = true;
            }
            
            // If containing a sp map, add the flag to it.
            if (view instanceof SpMapWrapper) {
                ((SpMapWrapper)view).inSliderDrawer(true);
            }
            
            // Clearing lparams makes setSliderDrawerTop push fresh params to the container even if
            // the top margin has not changed.
            lparams = null;
            setSliderDrawerTop();
            // The fragment exists only after addDrawerFragment(true); before that, added views
            // just sit in the container.
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.init(this);
            }
        }
    }
    
    /** 
     * Remove all of the child  View from SpSliderDrawer object. 
     */
    @Override
    public void removeAllViews() {
        if (mcontainer != null) {
            mcontainer.removeAllViews();
        }
        // Unlike removeView, this re-initialises the fragment even when the container was already
        // empty.
        if (navigationDrawerFragment != null) {
            navigationDrawerFragment.init(this);
        }
    }
	
    /**
     * With active true, installs the drawer as the activity's content view. With false, puts
     * viewAnimator back as the content view, locks the drawer closed and detaches the
     * DrawerLayout; this branch does nothing if no drawer was ever created.
     */
    public void addDrawerFragment(boolean active) {
        FragmentManager fragmentManager = sprat.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (active) {
            // Create new layout for NavigationDrawerFragment
            mDrawerLayout = new DrawerLayout(sprat);
            DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mDrawerLayout.setLayoutParams(lp);
                
            System.out.println("---------- creating drawer Layout");
            mDrawerLayout.setId(_id);
            navigationDrawerFragment = new NavigationDrawerFragment();
            // init runs before setUp, and the toggle returned by setUp is kept so the inactive
            // branch can turn its indicator off.
            navigationDrawerFragment.init(this);

            mDrawerToggle = navigationDrawerFragment.setUp(toggleIcon);
                
            // Add DrawerLayout as contentView
            if (mDrawerLayout.getParent() != null) {
                ((ViewGroup)mDrawerLayout.getParent()).removeView(mDrawerLayout);
            }
            // The DrawerLayout must be in the activity's view hierarchy before the transaction
            // runs, because the fragment manager finds the container by the id _id.
            sprat.setContentView(mDrawerLayout);
                
            // Add viewAnimator as center view in DrawerLayout
            if (sprat.viewAnimator.getParent() != null) {
                ((ViewGroup)sprat.viewAnimator.getParent()).removeView(sprat.viewAnimator);
            }
            // viewAnimator is detached from any previous parent first, since a view can have only
            // one parent. As the DrawerLayout's first child it is the main content.
            mDrawerLayout.addView(sprat.viewAnimator);
	            
            fragmentTag = String.valueOf(objectJniRef);
                
	        // Add created fragment on DrawerLayout
            fragmentTransaction.replace(mDrawerLayout.getId(), navigationDrawerFragment, fragmentTag);
            fragmentTransaction.commit();
            // Runs the commit now so the fragment is attached before this method returns.
            fragmentManager.executePendingTransactions();
        } else {
            if (mDrawerLayout != null) {
                // remove drawer toggle button
                if (mDrawerToggle != null) {
                    mDrawerToggle.setDrawerIndicatorEnabled(false);
                }

                // add viewAnimator to the contentView directly
                if (sprat.viewAnimator.getParent() != null && sprat.viewAnimator.getParent() instanceof DrawerLayout) {
                    ((DrawerLayout)sprat.viewAnimator.getParent()).removeView(sprat.viewAnimator);
                }
                // Only a DrawerLayout parent is removed first; viewAnimator then becomes the whole
                // content view again.
                sprat.setContentView(sprat.viewAnimator);
			        

                // Disable swipe reaction
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                if (mDrawerLayout.getParent() != null) {
                    ((ViewGroup)mDrawerLayout.getParent()).removeView(mDrawerLayout);
                }
            }
        }
    }
    
    /**
     * Maps a file name to a drawable resource: "Menu.PNG" becomes "menu" and is looked up with
     * getIdentifier. Text from the first dot on is dropped, so "a.b.png" becomes "a". An empty
     * name, or one with no matching drawable (id 0), leaves toggleIcon unchanged.
     */
    public void setDrawerIcon__N(String iconName) {
    	if (iconName.length() > 0) {
	    	// Remove ".ext" if exists
	    	if (iconName.contains(".")) {
	    		iconName = iconName.substring(0, iconName.indexOf('.'));
	    	}
	    	
	    	// Images are only supportted lowercase, so just make it lowercase
	    	iconName = iconName.toLowerCase();
			Context ctx = SpratAndroidActivity.getInstance();
	        int resId = ctx.getResources().getIdentifier(iconName, "drawable", ctx.getPackageName());
	        if (resId != 0) {
	        	toggleIcon = resId;
	        }
    	}
    }
    
    /**
     * Has no effect until addDrawerFragment(true) has created the layout. navigationDrawerFragment
     * is created in that same step, so it is non-null here.
     */
    public void setDrawerPosition__N(boolean right) {
    	if (mDrawerLayout != null) {
	        left = !right;
	        // Cleared so the setSliderDrawerTop call below reapplies params with the new gravity
	        // and the top margin.
	        lparams = null;
	        if (!left) {
	            DrawerLayout.LayoutParams lpRight = new DrawerLayout.LayoutParams(sliderDrawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
	            lpRight.gravity = Gravity.RIGHT;
	            mcontainer.setLayoutParams(lpRight);
	            navigationDrawerFragment.init(this);
	            setSliderDrawerTop();
	        } else {
	            DrawerLayout.LayoutParams lpLeft = new DrawerLayout.LayoutParams(sliderDrawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
	            lpLeft.gravity = Gravity.LEFT;
	            mcontainer.setLayoutParams(lpLeft);
	            // The shadow drawable is set only for the left edge; the right branch sets none.
	            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);
	            navigationDrawerFragment.init(this);
	            setSliderDrawerTop();
	        }
    	}
    }
    
    /**
     * Rebuilds lparams for the current side and width and picks the top margin. Before the splash
     * has been shown no margin is set, so the drawer starts at the top.
     */
    public void setSliderDrawerTop() {
        DrawerLayout.LayoutParams oldlparams = lparams;
        if (left) {
            lparams = new DrawerLayout.LayoutParams(sliderDrawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            lparams.gravity = Gravity.LEFT;
        }
        else {
            lparams = new DrawerLayout.LayoutParams(sliderDrawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            lparams.gravity = Gravity.RIGHT;
        }
        
        // Status bar height plus action bar height, used when the drawer must sit below both. For
        // example, 75 + 168 gives a top margin of 243 pixels.
        final int TOP_LEFT = SpratAndroidActivity.getInstance().getStatusBarHeight__N() + SpratAndroidActivity.getInstance().getActionbarHeight__N();  
        
        // Calculate drawer top position.
        if (sprat.splashShown) {
            // With the status bar shown, the first test reduces to action bar visible and (overlay
            // off or shiftObjectsDown), which gives TOP_LEFT. The second reduces to overlayEnabled
            // && !shiftObjectsDown and gives 0. Otherwise the margin is the status bar height
            // alone. The same overlay test in the hidden-status-bar branch chooses between 0 and
            // the action bar height.
            if (SpStatusBar.statusBarVisible) {
                // Status bar is visible.
                if (SpActionBar.isVisible() && (!sprat.overlayEnabled || (sprat.overlayEnabled && SpPage.shiftObjectsDown))) {
                    // Actionbar is visible.
                    
                    // Under statusbar and actionbar.
                    lparams.setMargins(0, TOP_LEFT, 0, 0);
                }
                else if (sprat.overlayEnabled && (!sprat.overlayEnabled || !SpPage.shiftObjectsDown)) {
                    // Top of the screen.
                    lparams.setMargins(0, 0, 0, 0);
                }
                else {
                    // Actionbar isn't visible.
                    
                    // Under statusbar.
                    lparams.setMargins(0, SpStatusBar.getStatusBarHeight__N(), 0, 0);
                }
            }
            else {
                // Status bar isn't visible.
                if (SpActionBar.isVisible()) {
                    // Actionbar is visible.
                    if (sprat.overlayEnabled && (!sprat.overlayEnabled || !SpPage.shiftObjectsDown)) {
                        // Top of the screen.
                        lparams.setMargins(0, 0, 0, 0);
                    }
                    else {
                        // Under actionbar.
                        lparams.setMargins(0, sprat.getActionbarHeight__N(), 0, 0);
                    }
                }
                else {
                    // Top of the screen.
                    lparams.setMargins(0, 0, 0, 0);
                }
            }
        }
        
        // Params are applied only on the first call or when the top margin moved. A width or
        // gravity change alone reaches the container only if a caller has cleared lparams first.
        if (oldlparams == null || (oldlparams != null && oldlparams.topMargin != lparams.topMargin)) {
            mcontainer.setLayoutParams(lparams);
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.init(this);
            }
        }
    }
    
    /**
     * Opens the side matching left; both checks use the same flag, so only one openDrawer call
     * runs.
     */
    public void show__N(){
    	if (mDrawerLayout != null && mcontainer != null && !left) {
    		mDrawerLayout.openDrawer(Gravity.RIGHT);
    	}
    	if (mDrawerLayout != null && mcontainer != null && left) {
    		mDrawerLayout.openDrawer(Gravity.LEFT);
    	}
    }
    /**
     * Closes only when the drawer on the current side is open.
     */
    public void hide__N() {
        if (mDrawerLayout != null && mcontainer != null) {
            if (!left) {
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                }
            } else {
                if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerLayout.closeDrawer(Gravity.LEFT);
                }
            }
        }

    }
    /**
     * Only the width is used: the drawer params are rebuilt with it (full height, the side's
     * gravity, the top margin of setSliderDrawerTop).
     */
    @Override
    public void setPosition__N(final int left, final int top, final int width, final int height, final int pivotX, final int pivotY) {
        if (mcontainer != null) {
            sliderDrawerWidth = width;
            // Cleared so the new width is applied even when the top margin is unchanged.
            lparams = null;
            setSliderDrawerTop();
        }
    }

    
    @Override
    public void setVisible__N(final boolean visible, final boolean useAnimation, final boolean showOnTopOfParent) {
    }
    
    @Override
    public void setElevation__N(float elevationValue) {
    	AndroidUI.setElevation(this, elevationValue);
    }
    
    @Override
    public void setRippleEffectColor__N(int color) {
    	AndroidUI.setRippleEffectColor(color);
    }
    
    @Override
    public void setRippleEffectEnabled__N(boolean enable) {
        // Ripple enabling targets the container, while elevation is set on this view itself.
        if (mcontainer != null) {
        	AndroidUI.setRippleEffectEnabled(mcontainer, enable);
        }
    }
    @Override
    public void setRippleEffectMask__N(String rippleEffectMask) {
    	AndroidUI.setRippleEffectMask(rippleEffectMask);
    }

    
    @Override
    public void animate__N(long uiObject, String viewType, String commaSeparatedData, int inOut, int duration, long jniOldObject) {
    }
    
    
    @Override
    public void revealAnimate__N(long uiObject, String property, int revealCenterX, int revealCenterY, int from, int to, long eventJniRef) 
    {
    }
    
    @Override
    public void enableEvent__N(long newEventJni,int events) {
        // The reference is stored even when it is -1, but a handler is only created for other
        // values. The old handler is passed in and the returned one replaces it.
        eventJniRef = newEventJni;
        if (newEventJni != -1) {
    		jniEvents = AndroidUI.createEventHandler(sprat, this, jniEvents, newEventJni, events);
        }
    }
    
    @Override
    public void enableTouch__N(boolean enable, boolean parentStatus) {
    	// Flags are stored on this view and on the container; touch on the container is enabled
    	// only when both are true.
    	touchEnable = enable;
    	parentTouchEnable = parentStatus;
    	if (this.mcontainer != null) {
	    	mcontainer.touchEnable = enable;
	    	mcontainer.parentTouchEnable = parentStatus;
	    	jniEvents = AndroidUI.enableTouch(this.mcontainer, jniEvents, enable && parentStatus);
    	}
    }
    
    public void closeKeyboard__N()
    {
        // Posted to the UI thread. The token is this view's window token, so the keyboard is
        // hidden from the window this drawer is attached to.
        sprat.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				 InputMethodManager imm = (InputMethodManager) sprat.getSystemService(Context.INPUT_METHOD_SERVICE);
				 IBinder token = SpSliderDrawer.this.getWindowToken();
			     imm.hideSoftInputFromWindow(token, 0);
			}
		});

    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	// Returns false when either flag is off, so the event is not consumed here.
    	if(touchEnable && parentTouchEnable)
    		return super.onTouchEvent(ev);
    	else
    		return false;
    }
    
    @Override
    public void setForeground__N(String fontName, String fontFamilyName, int color, int pressedColor, int textAlignH, int textAlignV, float fontSize, float fontSizeMin, boolean multiLine, boolean showScrollBar, boolean autoLink, boolean autoAdjustFontSize, boolean bold, boolean italic, boolean underlined, float alpha, boolean strikeThrough) {
    }
    
    @Override public void setBackground__N(boolean transparent, float alpha, float roundedEdge, float strokeWidth, int normalFillColor, int normalStrokeColor, int activeFillColor, int activeStrokeColor, int horizontalPad, int verticalPad) {
        if (mcontainer != null) {
            // Background styling goes to the container, which is laid out as the drawer panel.
            mcontainer.setBackground__N(transparent, alpha, roundedEdge, strokeWidth, normalFillColor, normalStrokeColor, activeFillColor, activeStrokeColor, horizontalPad, verticalPad);
        }
    }

	public void setNativeObjectRef__N(long nativeObjectObjRef) {
		objectJniRef = nativeObjectObjRef;
	}
}
