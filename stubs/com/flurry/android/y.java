// Stand-in for the Flurry SDK's hook view: a View with the ad agent it reports to.
package com.flurry.android;

import android.content.Context;
import android.view.View;

final class y extends View {
    private final u b;

    y(Context context, u agent) {
        super(context);
        b = agent;
    }

    u a() {
        return b;
    }
}
