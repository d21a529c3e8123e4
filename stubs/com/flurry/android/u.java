// Stand-in for the Flurry SDK's ad agent that m and w reach. No ads are served: it offers no hook
// views, and what it is told is kept in FlurryAgent's list.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

class u {
    static String a = "FlurryAgent";
    private long b;

    static void access$7800(u agent, String adId, String url) {
        FlurryAgent.getEvents().add("ad " + adId + " " + url);
    }

    long j() {
        return b;
    }

    void e(String message) {
        FlurryAgent.getEvents().add("ad error " + message);
    }

    void a(f event) {
        FlurryAgent.getEvents().add("ad event " + event.a + " " + event.b);
    }

    List a(Context context, List hookIds, Long hookId, int count, boolean refresh) {
        return new ArrayList();
    }
}
