package com.garvavex.sprat.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.garvavex.sprat.SpSliderDrawer;

/**
 * The fragment SpSliderDrawer attaches to its DrawerLayout. It has no view of its own; once its
 * activity is created it puts the drawer's panel (SpSliderDrawer.mcontainer) into the drawer's
 * DrawerLayout, and init moves the panel again whenever the drawer changes it.
 */
public class NavigationDrawerFragment extends Fragment {
    private SpSliderDrawer drawer;
    private DrawerLayout mDrawerLayout;

    public NavigationDrawerFragment() {
    }

    /**
     * Takes the drawer's current layout and panel. Once the fragment is added, the panel is
     * (re)placed in the layout at once; before that, onActivityCreated places it.
     */
    public void init(SpSliderDrawer drawer) {
        this.drawer = drawer;
        mDrawerLayout = drawer.mDrawerLayout;
        if (isAdded()) {
            placePanel();
        }
    }

    /**
     * Builds the action bar toggle for the drawer's layout. It may run before the fragment is
     * attached, so the activity is taken from the layout.
     *
     * @param icon drawable resource of the drawer indicator, 0 for none.
     */
    public ActionBarDrawerToggle setUp(int icon) {
        // The app has no strings for the open/close descriptions; 0 means none.
        return new ActionBarDrawerToggle((Activity) mDrawerLayout.getContext(), mDrawerLayout,
                icon, 0, 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        placePanel();
    }

    /**
     * Puts the panel into mDrawerLayout as its drawer. The panel keeps the DrawerLayout params the
     * slider drawer gave it; lacking those, it gets the drawer's last params, or full-size params
     * on the drawer's side.
     */
    private void placePanel() {
        View panel = drawer.mcontainer;
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        if (!(params instanceof DrawerLayout.LayoutParams)) {
            if (drawer.lparams != null) {
                params = drawer.lparams;
            } else {
                DrawerLayout.LayoutParams side = new DrawerLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                side.gravity = drawer.left ? Gravity.LEFT : Gravity.RIGHT;
                params = side;
            }
        }
        if (panel.getParent() != mDrawerLayout) {
            if (panel.getParent() != null) {
                ((ViewGroup) panel.getParent()).removeView(panel);
            }
            mDrawerLayout.addView(panel, params);
        } else if (params != panel.getLayoutParams()) {
            panel.setLayoutParams(params);
        }
    }
}
