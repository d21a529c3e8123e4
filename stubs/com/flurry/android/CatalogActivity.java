// Stand-in for the Flurry SDK's CatalogActivity (its ad catalogue screen): a plain Activity with
// the ad agent and the current hook that w reads.
package com.flurry.android;

import android.app.Activity;
import android.view.View;

public class CatalogActivity extends Activity implements View.OnClickListener {
    u e = new u();
    b f;
    private long g;

    static long access$7700(CatalogActivity activity) {
        return activity.g;
    }

    @Override
    public void onClick(View view) {
    }
}
