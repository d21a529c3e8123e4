/*
 * Tests the ad banner view through its engine calls: targeting and test devices flow into the
 * AdRequest, and size and unit id can each be set only once. A failed load and the ad listener's
 * callbacks are reported as events with ref 9. Each test starts from a fresh activity with the
 * banner on its page and the recorded events cleared.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;
import java.util.Date;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
public class SpAdMobTest {

    private SpAdMob ad;

    @Before
    public void start() {
        ShadowSpratAndroidActivity.events.clear();
        A activity = Robolectric.buildActivity(A.class).setup().get();
        ad = new SpAdMob(activity);
        activity.currentPage.addView(ad);
        ad.enableEvent__N(9, 144);
    }

    /** The banner's size in pixels once placed, as "w x h". */
    private String placedSize() {
        ad.setPosition__N(0, 0, 111, 22, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup.LayoutParams params = ad.getLayoutParams();
        return params.width + "x" + params.height;
    }

    @Test
    public void loadsABannerWithItsTargetingAndReportsTheAdsEvents() {
        ad.setBannerSize__N(0);
        ad.setAdUnitId__N("unit-1");
        // Test device ids come back lower-cased for "Emulator" and unchanged for "A1B2".
        ad.setTestDevices__N(new Vector<String>(Arrays.asList("Emulator", "A1B2")));
        ad.setAdRequestGender__N(1);
        // "1903/03/19" is read as year, month and day; java.util.Date(3, 2, 19) counts years from
        // 1900 and months from zero, so it means 19 March 1903.
        ad.setAdRequestBirthdate__N("1903/03/19");
        ad.setAdRequestLocation__N(41.5f, 29.25f);
        ad.load__N();
        // Idling runs the load; in the test environment it fails and records 145 with error code 3
        // before any listener call.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("145 9 {\"errorCode\":3}"), ShadowSpratAndroidActivity.events);
        AdRequest request = ad.adview.getLastRequest();
        assertEquals("[emulator, A1B2] 1 " + new Date(3, 2, 19) + " 41.5 29.25", request.getTestDevices() + " "
                + request.getGender() + " " + request.getBirthday() + " " + request.getLocation().getLatitude()
                + " " + request.getLocation().getLongitude());
        assertEquals("unit-1", ad.adview.getAdUnitId());
        assertEquals("320x50", placedSize());

        // The listener calls are made by hand and record 144, 146, 147 and 148 in call order.
        ad.mAdListener.onAdLoaded();
        ad.mAdListener.onAdOpened();
        ad.mAdListener.onAdClosed();
        ad.mAdListener.onAdLeftApplication();
        assertEquals(Arrays.asList("145 9 {\"errorCode\":3}", "144 9", "146 9", "147 9", "148 9"),
                ShadowSpratAndroidActivity.events);
    }

    @Test
    public void sizeAndUnitAreSetOnceAndASmartBannerTakesThePlaceGiven() {
        ad.setBannerSize__N(1);
        // The second size and unit id calls are ignored: size 1 stays LARGE_BANNER at 320 by 100
        // px, and unit-1 stays.
        ad.setBannerSize__N(3);
        ad.setAdUnitId__N("unit-1");
        ad.setAdUnitId__N("unit-2");
        assertSame(AdSize.LARGE_BANNER, ad.adview.getAdSize());
        assertEquals("unit-1", ad.adview.getAdUnitId());
        assertEquals("320x100", placedSize());

        ad = new SpAdMob(ad.sprat);
        // Size 5 takes exactly the 111 by 22 px that the position gives.
        ad.setBannerSize__N(5);
        assertEquals("111x22", placedSize());
    }
}
