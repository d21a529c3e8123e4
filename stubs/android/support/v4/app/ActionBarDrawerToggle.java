// Stand-in for the support library's ActionBarDrawerToggle: shows the drawer image as the
// activity's home-as-up indicator while the drawer indicator is enabled.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;

public class ActionBarDrawerToggle {

    private final Activity activity;
    private final int drawerImageRes;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerImageRes = drawerImageRes;
    }

    /** Disabling puts the platform's default up indicator back (resource 0). */
    public void setDrawerIndicatorEnabled(boolean enable) {
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null) {
            bar.setHomeAsUpIndicator(enable ? drawerImageRes : 0);
        }
    }
}
