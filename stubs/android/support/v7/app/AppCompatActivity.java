// Stand-in for the support library's AppCompatActivity: a platform Activity whose support action
// bar hands on to the platform's action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    private ActionBar supportActionBar;

    /**
     * Wraps the platform's getActionBar(), or returns null when the platform has none. The same
     * wrapper is returned as long as the platform bar stays the same.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        if (bar == null) {
            return null;
        }
        if (supportActionBar == null || supportActionBar.platformBar() != bar) {
            supportActionBar = new ActionBar(bar);
        }
        return supportActionBar;
    }
}
