package com.garvavex.sprat;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The engine's side of the activity's events: records each event fired to it, as
 * "id ref" or "id ref json". robolectric.properties registers it for every test (registered per test
 * class, it could meet activities whose shadows an earlier class made); clear events before each test.
 */
@Implements(SpratAndroidActivity.class)
public class ShadowSpratAndroidActivity extends ShadowActivity {

    public static final List<String> events = new ArrayList<String>();

    @Implementation
    protected void fireNativeEvent(int eventId, long jniRef) {
        events.add(eventId + " " + jniRef);
    }

    @Implementation
    protected void fireNativeEvent(int eventId, String json, long jniRef) {
        events.add(eventId + " " + jniRef + " " + json);
    }
}
