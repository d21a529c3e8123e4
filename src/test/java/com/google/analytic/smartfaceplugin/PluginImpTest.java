/*
 * Tests the analytics plugin against GoogleAnalytics and Tracker classes that record what they are
 * given. A Robolectric shadow replaces the native initNative, so the PluginImp registered while A
 * is set up is captured. Each test then calls the plugin's engine methods and reads back the
 * recorded hits, settings and exception handler. Hits sent before gaInitTracker__N creates a
 * tracker are dropped.
 */
package com.google.analytic.smartfaceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PluginImpTest.ShadowPluginImp.class)
public class PluginImpTest {

    /** The engine's side: keeps the plugin that registered itself through initNative. */
    @Implements(PluginImp.class)
    public static class ShadowPluginImp {
        /**
         * Static so the test can read it after the activity set-up that triggers registration.
         */
        static PluginImp registered;
        @RealObject PluginImp real;

        @Implementation
        protected void initNative(long jsContext, long envMap) {
            registered = real;
        }
    }

    private GoogleAnalytics analytics;

    private PluginImp startedPlugin() {
        // Cleared first so that a plugin from an earlier test is never returned.
        ShadowPluginImp.registered = null;
        A app = Robolectric.buildActivity(A.class).setup().get();
        analytics = GoogleAnalytics.getInstance(app);
        return ShadowPluginImp.registered;
    }

    private Tracker tracker() {
        // The most recently created tracker, the one gaInitTracker__N set up last.
        return analytics.trackers.get(analytics.trackers.size() - 1);
    }

    private List<String> hits() {
        List<String> hits = new ArrayList<String>();
        for (Map<String, String> hit : tracker().hits) {
            // Copying into a TreeMap sorts the keys, so each hit prints in a fixed order.
            hits.add(new TreeMap<String, String>(hit).toString());
        }
        return hits;
    }

    @Test
    public void hitsAndSettingsReachTheTracker() {
        PluginImp ga = startedPlugin();
        // Tracking id, dispatch period 30, log level 2, and false for no exception reporter.
        ga.gaInitTracker__N("UA-1-1", 30, 2, false);
        assertEquals("UA-1-1", tracker().trackingId);
        assertEquals(30, analytics.localDispatchPeriod);
        assertEquals(2, analytics.getLogger().logLevel);

        ga.gaSendEvent__N("video", "play", "goal", 3);
        ga.gaSendSocial__N("net", "like", "/news/7");
        ga.gaSendTiming__N("load", 250, "feed", "cold");
        // Revenue 12.5 and tax 1.5 pass through as given, and the whole-number shipping 2 prints
        // as 2.0.
        ga.gaSendInAppTransaction__N("T1", "store", 12.5, 1.5, 2, "TRY");
        ga.gaSendInAppItem__N("T1", "scarf", "SK-9", "fan", 6.25, 2, "TRY");
        ga.gaSendScreen__N("Home");
        assertEquals(List.of(
                "{&ea=play, &ec=video, &el=goal, &ev=3, &t=event}",
                "{&sa=like, &sn=net, &st=/news/7, &t=social}",
                "{&t=timing, &utc=load, &utl=cold, &utt=250, &utv=feed}",
                "{&cu=TRY, &t=transaction, &ta=store, &ti=T1, &tr=12.5, &ts=2.0, &tt=1.5}",
                "{&cu=TRY, &ic=SK-9, &in=scarf, &ip=6.25, &iq=2, &iv=fan, &t=item, &ti=T1}",
                "{&cd=Home, &t=screenview}"), hits());

        // Campaign values are added to the next hit unencoded under utm_ keys, and that hit
        // repeats the last screen.
        ga.gaSendCampaign__N("spring & summer", "news+letter", "mail", "50% off", "top");
        // The session control applies only to the next hit: the stop event carries &sc and the
        // following play event does not.
        ga.gaSetSessionControl__N("start");
        ga.gaSendEvent__N("video", "stop", "goal", 4);
        ga.gaSendEvent__N("video", "play", "goal", 5);
        // The screen name set by gaSendScreen__N stays on every later hit.
        assertEquals(List.of(
                "{&cd=Home, &t=screenview, utm_campaign=spring & summer, utm_content=top, utm_medium=mail, utm_source=news+letter, utm_term=50% off}",
                "{&cd=Home, &ea=stop, &ec=video, &el=goal, &ev=4, &sc=start, &t=event}",
                "{&cd=Home, &ea=play, &ec=video, &el=goal, &ev=5, &t=event}"), hits().subList(6, 9));

        ga.gaSetOptOut__N(true);
        // Opt-out is read back through the plugin, dry run through the analytics object.
        ga.gaSetDryRun__N(true);
        assertTrue(ga.gaGetOptOut__N());
        assertTrue(analytics.dryRun);
        ga.gaSetOptOut__N(false);
        assertFalse(analytics.getAppOptOut());
    }

    @Test
    public void hitsWithoutTrackerAreDroppedAndReporterIsInstalledWhenAsked() {
        PluginImp ga = startedPlugin();
        // There is no tracker yet, and these calls must not create one.
        int trackers = analytics.trackers.size();
        ga.gaSendScreen__N("Home");
        ga.gaSendEvent__N("video", "play", "goal", 3);
        ga.gaSetSessionControl__N("start");
        assertEquals(trackers, analytics.trackers.size());

        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        // Records what the installed reporter passes on; the earlier handler is restored in
        // finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            ga.gaInitTracker__N("UA-2-1", 10, -5, false);
            // The new tracker received none of the hits sent before it existed.
            assertEquals(List.of(), hits());
            // Log level -5 is raised to 0, and below, 7 is lowered to 3.
            assertEquals(0, analytics.getLogger().logLevel);
            // false asks for no exception reporter, so the default handler is left alone.
            assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof ExceptionReporter);

            ga.gaInitTracker__N("UA-3-1", 10, 7, true);
            assertEquals(3, analytics.getLogger().logLevel);
            RuntimeException crash = new RuntimeException("boom");
            // The reporter sends a fatal exception hit with the exception's text and then passes
            // the same exception on.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of("{&exd=java.lang.RuntimeException: boom, &exf=1, &t=exception}"), hits());
            assertSame(crash, handedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
