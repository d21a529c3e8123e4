/*
 * Wraps a platform SearchView in a layout so that native code can place it on a page or move it
 * into the action bar menu, and reports focus changes, typing and submits back as native events.
 * SetActionView__N and addToDrawerActionBar detach the bar from parentPage and make the SearchView
 * the action view of a new menu item; SetActionView__N(false) reverses that and puts the bar back
 * on the page. Every native event carries eventJniRef, so events fired before enableEvent__N carry
 * the field's default of zero. text holds the last non-blank query and is read through getText__N.
 */
package com.garvavex.sprat;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import io.smartface.haberbesiktas.R;

import java.util.Random;

public class SpSearchBar extends RelativeLayout implements AndroidUI.WithAnimatable, AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithEffects, AndroidUI.WithGesture, SearchView.OnQueryTextListener {

    /**
     * Handle sent with every native event this bar fires; enableEvent__N sets it.
     */
    public long eventJniRef;
    private AndroidUI.EventNativeBridge jniEvents;
    private SpratAndroidActivity spratAndroid;
    public MenuItem item;
    /**
     * Last non-blank query from typing or submit; it starts empty, and whitespace-only input never
     * replaces it.
     */
    private String text = "";
    private SearchView mSearchView;
    public SpPage parentPage;
    /**
     * touchEnable and parentTouchEnable are set together by enableTouch__N, and both must be true
     * for touches to reach the layout.
     */
    private boolean touchEnable;
    private boolean parentTouchEnable;
    /**
     * Mirrors the last setVisible__N value so that menu insertion can skip or hide a hidden bar.
     */
    private boolean isVisible = true;

    public SpSearchBar(final SpratAndroidActivity spratApp) {
        super(spratApp);
        spratAndroid = spratApp;
        parentPage = null;

        mSearchView = new SearchView(spratAndroid);
        mSearchView.setOnQueryTextListener(this);

        // Gaining focus fires one native event and losing it fires another, both with eventJniRef.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {//when open focus
                    spratAndroid.fireNativeEvent(141, eventJniRef);
                } else {//when exit focus
                    spratAndroid.fireNativeEvent(67, eventJniRef);
                }
            }
        });
        // A null uri installs the bundled search icon into the SearchView's own button; the lookup
        // searches only mSearchView's tree, so it works before addView.
        setIcon__N(null);
        addView(mSearchView);
        // From API 21, clearing the state list animator stops pressed or focused states from
        // animating elevation or z.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }
    }

    public void addToDrawerActionBar(final boolean flag) {
        // Does nothing when flag is false or the bar already owns a menu item; unlike
        // SetActionView__N, it does not register the bar in SpActionBar.searchItems.
        if (flag) {
            if (item == null) {
                spratAndroid.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (parentPage != null) {//Remove searchBar from parent view
                            parentPage.removeView(SpSearchBar.this);
                        }
                        // A hidden bar is removed from the page but gets no item, so item stays
                        // null and a later call can try again.
                        if (isVisible) {
                            // The item id is random; later removal relies on item.getItemId()
                            // rather than a fixed id.
                            item = SpActionBar.actionMenu.add(0, new Random().nextInt(), 0, "");
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                            item.setActionView(mSearchView);
                        }
                    }
                });
            }
        }
    }

    public void SetActionView__N(final boolean isAction) {
        if (isAction) {
            spratAndroid.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (parentPage != null) {//Remove searchBar from parent view
                        parentPage.removeView(SpSearchBar.this);
                    }
                    // Any existing item is removed first, so the bar never owns two menu items at
                    // once.
                    if (item != null) {//Remove search bar in drawer actionbar
                        SpActionBar.actionMenu.removeItem(item.getItemId());
                        SpActionBar.searchItems.remove(SpSearchBar.this);
                        item = null;
                    }

                    item = SpActionBar.actionMenu.add(0, new Random().nextInt(), 0, "");
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    item.setActionView(mSearchView);
                    // A hidden bar still gets its item, with the SearchView set to GONE inside it.
                    if (!isVisible) mSearchView.setVisibility(View.GONE);
                    SpActionBar.searchItems.add(SpSearchBar.this);
                }
            });
        }else if (item != null) {//Remove search bar in drawer actionbar
            SpActionBar.actionMenu.removeItem(item.getItemId());
            SpActionBar.searchItems.remove(this);
            item = null;
            addView(mSearchView);
            if (parentPage != null) {
                parentPage.addView(this);
            }
        }
    }

    public String getText__N() {
        return text;
    }

    public void setQueryText__N(final String text) {
        if (mSearchView != null && text != null && !mSearchView.getQuery().equals(text)) {
            // Passing false changes the text without submitting; the SearchView still reports the
            // new text to onQueryTextChange.
            mSearchView.setQuery(text, false);
        } else if (mSearchView != null) {
            mSearchView.setQuery("", false);
        }
    }

    /**
     * A null placeholder leaves an empty hint.
     */
    public void setPlaceHolderString__N(final String placeHolder) {
        if (mSearchView != null && placeHolder != null) {
            mSearchView.setQueryHint(placeHolder);
        } else if (mSearchView != null) {
            mSearchView.setQueryHint("");
        }
    }

    @Override
    public void setPosition__N(final int x, final int y, final int width, final int height, final int pivotX, final int pivotY) {
        AndroidUI.setPosition(this, x, y, width, height, pivotX, pivotY);
    }

    @Override
    public void setVisible__N(final boolean visible, final boolean parentVisible, final boolean animation) {
        // Visibility is applied to the inner SearchView rather than this layout, so it also takes
        // effect while the SearchView sits in a menu item.
        isVisible = visible;
        AndroidUI.setVisible(mSearchView, visible, parentVisible, animation);
    }

    public void setAlpha__N(final float alpha) {
        mSearchView.setAlpha(alpha);
    }

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public void setPinchEnabled(boolean pinchEnabled) {
    }

    @Override
    public void setElevation__N(float value) {
        AndroidUI.setElevation(this, value);
    }

    @Override
    public void animate__N(long animationCallbackId, final String propertyName, final String valueString, final int time, final int delay, long controller) {
        AndroidUI.animate(this, animationCallbackId, propertyName, valueString, time, delay, controller);
    }

    @Override
    public void revealAnimate__N(long animationCallbackId, final String color, int centerX, int centerY, int startRadius, int endRadius, long controller) {
        AndroidUI.revealAnimate(this, animationCallbackId, color, centerX, centerY, startRadius, endRadius, controller);
    }

    @Override
    public void enableEvent__N(long jniRef, int eventType) {
        eventJniRef = jniRef;
        // A jniRef of -1 is still stored as eventJniRef, but no event handler is created for it.
        if (jniRef == -1) return;
        jniEvents = AndroidUI.createEventHandler(spratAndroid, this, jniEvents, jniRef, eventType);
    }

    @Override
    public void enableTouch__N(boolean enable, boolean enableChilds) {
        touchEnable = enable;
        parentTouchEnable = enableChilds;
        // The bridge is enabled for touch only when both flags are true, matching the check in
        // onTouchEvent.
        jniEvents = AndroidUI.enableTouch(this, jniEvents, (enable && enableChilds));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnable && parentTouchEnable) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public void addGesture__N(final String gestureId, String type, String direction, int requiredTouches, int requiredTaps) {

    }

    @Override
    public void removeGesture__N(final String gestureId) {

    }

    public void setIcon__N(String uri) {
        // Without a support action bar the icon is left unchanged.
        if (!(spratAndroid.getSupportActionBar() == null)) {
            Drawable d;
            if (uri != null) {
                d = new BitmapDrawable(SpratAndroidActivity.getInstance().getBitmap(uri));
            } else {
                Resources resources = SpratAndroidActivity.getInstance().getResources();
                d = resources.getDrawable(R.drawable.ic_action_search);
            }
            if (d != null) {
                // Looks up the SearchView's internal search button by its resource name; if the
                // lookup finds no view, the icon stays as it was.
                int searchImgId = mSearchView.getContext().getResources().getIdentifier("android:id/search_button", null, null);
                ImageView searchIcon = (ImageView) mSearchView.findViewById(searchImgId);
                if (searchIcon != null)
                    searchIcon.setImageDrawable(d);
            }
        }
    }

    public void cancel__N() {
        spratAndroid.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Collapsing the SearchView clears its query and closes it back to the icon; text
                // keeps the last non-blank value.
                mSearchView.onActionViewCollapsed();
            }
        });
    }

    public void closeKeyboard__N() {
        spratAndroid.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) spratAndroid.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Uses the SearchView's window token, so the keyboard is hidden for the window
                // that the bar sits in.
                IBinder binder = mSearchView.getWindowToken();
                imm.hideSoftInputFromWindow(binder, 0);
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {

        // Submits that are blank after trimming are ignored; returning true marks the submit as
        // handled, so the SearchView takes no default action.
        if (query.trim().length() > 0) {
            text = query;
            spratAndroid.fireNativeEvent(142, eventJniRef);
            cancel__N();
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Clearing the box does not reset text, so after typing "ab" and deleting it, getText__N
        // still returns "a", the last non-blank value.
        if (newText.trim().length() > 0) {
            text = newText;
            spratAndroid.fireNativeEvent(143, eventJniRef);
        }

        return true;
    }

    @Override
    public void setRippleEffectColor__N(final int rippleColor) {
        AndroidUI.setRippleEffectColor(rippleColor);
    }

    @Override
    public void setRippleEffectEnabled__N(final boolean enabled) {
        AndroidUI.setRippleEffectEnabled(this, enabled);
    }

    @Override
    public void setRippleEffectMask__N(String mask) {
        AndroidUI.setRippleEffectMask(mask);
    }


}
