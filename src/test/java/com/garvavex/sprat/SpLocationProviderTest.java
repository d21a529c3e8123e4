/*
 * Tests that the activity's location provider reports GPS fixes to the engine while it is switched
 * on. Each test sets up the activity with native reference 5, so every report is recorded as "74
 * 5" by the activity shadow's event list. Fixes are pushed through the LocationManager shadow and
 * the main looper is drained so the listener runs. The provider keeps the last reported latitude
 * and longitude and exposes its on/off state as 1 or 0.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
public class SpLocationProviderTest {

    private SpLocationProvider provider;
    private ShadowLocationManager locations;

    @Before
    public void start() {
        ShadowSpratAndroidActivity.events.clear();
        A activity = Robolectric.buildActivity(A.class).setup().get();
        // The reference shows up as the second part of each recorded event.
        activity.jniRef = 5;
        provider = activity.locationProvider;
        locations = shadowOf(activity.getSystemService(LocationManager.class));
    }

    /** A GPS fix, a minute after the last one. */
    private static Location fix(double latitude, double longitude) {
        // Moving the clock a minute per fix gives each fix a later wall time and elapsed-realtime
        // stamp than the one before.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private void simulate(Location location) {
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fixesAreReportedAsEvent74WhileWanted() {
        provider.setStatus(true);
        // Switching on twice in a row must still give a single event for the single fix below.
        provider.setStatus(true);
        shadowOf(Looper.getMainLooper()).idle();
        simulate(fix(41.04, 29.01));
        assertEquals(Arrays.asList("74 5"), ShadowSpratAndroidActivity.events);
        // The provider hands back coordinates as text, and its status reads 1 while on.
        assertEquals("41.04 29.01 1", provider.getLatitute() + " " + provider.getLongtitute() + " " + provider.getStatus());

        provider.setStatus(false);
        // Once switched off, a new fix adds no event and does not change the stored latitude.
        simulate(fix(40.0, 28.0));
        assertEquals(1, ShadowSpratAndroidActivity.events.size());
        assertEquals("41.04 0", provider.getLatitute() + " " + provider.getStatus());
    }

    @Test
    public void fixesKeepComingAfterALastFixAndARestart() {
        // A last known fix is set before the provider starts.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(40.0, 28.0));
        provider.setStatus(true);
        shadowOf(Looper.getMainLooper()).idle();
        simulate(fix(41.0, 29.0));
        assertEquals("41.0", provider.getLatitute());

        provider.setStatus(false);
        provider.setStatus(true);
        simulate(fix(42.0, 30.0));
        assertEquals("42.0", provider.getLatitute());
        // Three events in total are expected across the two starts here.
        assertEquals(Arrays.asList("74 5", "74 5", "74 5"), ShadowSpratAndroidActivity.events);
    }
}
