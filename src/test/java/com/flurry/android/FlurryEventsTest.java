/*
 * Checks that activity A's flurryLogEvent__N and flurryEndTimedEvent__N reach FlurryAgent in call
 * order. A timed event with null arrays logs an empty map, and parallel key and value arrays
 * become one map entry.
 */
package com.flurry.android;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
public class FlurryEventsTest {

    @Test
    public void activityEventsReachFlurry() {
        A app = Robolectric.buildActivity(A.class).setup().get();
        // Cleared after setup so that only the three calls below are compared.
        FlurryAgent.getEvents().clear();
        app.flurryLogEvent__N("VideoPlaying", true, null, null);
        app.flurryEndTimedEvent__N("VideoPlaying");
        app.flurryLogEvent__N("Share", false, new String[] {"team"}, new String[] {"BJK"});
        assertEquals(List.of("logEvent VideoPlaying {} true", "endTimedEvent VideoPlaying",
                "logEvent Share {team=BJK} false"), FlurryAgent.getEvents());
    }
}
