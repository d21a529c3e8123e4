/*
 * Tests the map view's projection from coordinates to pixels and the pin and route state it keeps.
 * start places a 512 x 256 map centred on 0, 0 at zoom 1; the tests then read the inner map's
 * private fields for pins, map type and route points. Pin and route calls add, change or clear
 * these fields, and updates or removals for ids that were never shown leave them alone.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import io.smartface.haberbesiktas.A;

@RunWith(RobolectricTestRunner.class)
public class SpMapWrapperTest {

    private SpMapWrapper map;

    @Before
    public void start() {
        A activity = Robolectric.buildActivity(A.class).setup().get();
        map = new SpMapWrapper(activity);
        activity.currentPage.addView(map);
        // The inner map view takes this size, which the first test checks as 512x256.
        map.setPosition__N(10, 20, 512, 256, 0, 0);
        map.setCenter__N(0, 0);
        map.setZoomLevel__N(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Map<Integer, ?> pins() {
        // Pins are held in a map keyed by pin id, so shown ids can be read in order.
        return ReflectionHelpers.getField(map.map, "pins");
    }

    @Test
    public void showsPinsAndARouteAndProjectsPointsOnTheMap() {
        assertEquals("512x256", map.map.getWidth() + "x" + map.map.getHeight());
        // Longitude 90 is a quarter turn east of the centre: with a 512-pixel-wide world at zoom 1
        // that is 256 + 512 / 4 = 384, and latitude 0 stays on the middle row, 128.
        assertArrayEquals(new int[] {384, 128}, map.getPixel__N(0, 90));
        map.setCenterLongitude__N(90);
        map.setZoomLevel__N(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Once longitude 90 is the centre, the same point lands in the middle of the view whatever
        // the zoom.
        assertArrayEquals(new int[] {256, 128}, map.getPixel__N(0, 90));
        assertEquals(2, map.getZoomLevel__N());

        map.setMapType__N(2);
        map.showPin__N(1, "up.png", "down.png", "Stadyum", "Dolmabahçe", 41.04, 29.0, false, true, true);
        map.showPin__N(2, null, null, "Ada", null, 40.9, 29.1, false, false, true);
        map.showRoute__N(new double[] {41.04, 29.0, 40.9, 29.1}, 0xff0000, 3);
        assertEquals(2, ReflectionHelpers.<Integer>getField(map.map, "mapType").intValue());
        assertEquals("[1, 2]", pins().keySet().toString());
        assertEquals(4, ReflectionHelpers.<double[]>getField(map.map, "routePoints").length);
    }

    @Test
    public void unknownPinsAreIgnoredAndLongitudesWrap() {
        map.setCenter__N(0, 170);
        shadowOf(Looper.getMainLooper()).idle();
        // From 170 to -170 is 20 degrees east across the 180 line, not 340 west: 20 / 360 * 512 is
        // about 28 pixels right of the centre.
        assertArrayEquals(new int[] {256 + 28, 128}, map.getPixel__N(0, -170));

        map.showPin__N(1, null, null, "a", null, 1, 1, false, false, true);
        // The pin given here has id 9, which was never shown, so the pin map is left unchanged.
        map.updatePin__N(null, null, "b", null, 9, false, false, 2f, 2f, true);
        map.removePinWithId__N(1);
        assertEquals(0, pins().size());
        map.showRoute__N(new double[] {1, 1, 2, 2}, 0, 1);
        map.removeRouteOverlay__N();
        // Removing the route overlay sets the stored points back to null.
        assertNull(ReflectionHelpers.getField(map.map, "routePoints"));
    }
}
