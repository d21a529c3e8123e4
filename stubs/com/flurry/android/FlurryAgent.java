// Stand-in for the Flurry analytics SDK's FlurryAgent: nothing is sent; each call is kept in a
// list a test can read.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static final List<String> events = new ArrayList<>();

    /** Recorded as "logEvent <eventId> <parameters> <timed>". */
    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        events.add("logEvent " + eventId + " " + parameters + " " + timed);
    }

    /** Recorded as "endTimedEvent <eventId>". */
    public static void endTimedEvent(String eventId) {
        events.add("endTimedEvent " + eventId);
    }

    /** Set by the first init, after which d skips it. */
    boolean u_2;

    // Reached by the package's fragments d and l; what they do is unknown, so each call is kept.
    static void access$5100(FlurryAgent agent, Context context) {
        agent.u_2 = true;
        events.add("init");
    }

    static void access$7700(FlurryAgent agent, Context context, boolean force) {
        events.add("start " + force);
    }

    static void access$8200(v hook, String name) {
        events.add("hook " + name);
    }

    /** Every call so far, oldest first. */
    public static List<String> getEvents() {
        return events;
    }
}
