// Stand-in for the Flurry analytics SDK's FlurryAgent: nothing is sent; each call is kept in a
// list a test can read.
package com.flurry.android;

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

    /** Every call so far, oldest first. */
    public static List<String> getEvents() {
        return events;
    }
}
