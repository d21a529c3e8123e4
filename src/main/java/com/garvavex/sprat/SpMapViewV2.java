package com.garvavex.sprat;

import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The map inside SpMapWrapper. There is no map service behind it: it keeps the map's state
 * (centre, zoom, pins, route, type and flags) and draws only a plain background. getPixel
 * projects a point onto the view with Web Mercator, using 256 px tiles at the current zoom.
 */
public class SpMapViewV2 extends FrameLayout {
    private static final int TILE_SIZE = 256;

    /** Set by SpMapWrapper when the map sits in a slider drawer; nothing else reads it here. */
    public boolean inSliderDrawer;

    private final SpratAndroidActivity sprat;
    private AndroidUI.EventNativeBridge jniEvents;
    private long nativeObjectRef;

    private double centerLatitude;
    private double centerLongitude;
    private int zoomLevel;
    private int mapType;
    private boolean zoomEnabled = true;
    private boolean zoomControlsEnabled;
    private boolean myLocationButtonEnabled;
    private boolean scrollEnabled = true;
    private boolean userLocationShown;
    private boolean pinchEnabled;
    private final Set<String> gestures = new HashSet<String>();

    /** Pins by id, in the order they were first shown. */
    private final Map<Integer, Pin> pins = new LinkedHashMap<Integer, Pin>();

    /** The route as latitude, longitude pairs, or null when there is none. */
    private double[] routePoints;
    private int routeColor;
    private int routeWidth;

    /** Visibility last asked for by setVisible__N. */
    private boolean visible = true;

    /** One map pin, as last shown or updated. */
    private static class Pin {
        String imageActive;
        String imageNormal;
        String label;
        String sublabel;
        double latitude;
        double longitude;
        boolean draggable;
        boolean visible;

        void set(String imageActive, String imageNormal, String label, String sublabel,
                 double latitude, double longitude, boolean draggable, boolean visible) {
            this.imageActive = imageActive;
            this.imageNormal = imageNormal;
            this.label = label;
            this.sublabel = sublabel;
            this.latitude = latitude;
            this.longitude = longitude;
            this.draggable = draggable;
            this.visible = visible;
        }
    }

    public SpMapViewV2(SpratAndroidActivity context) {
        super(context);
        sprat = context;
        setBackgroundColor(0xffe5e3df);
    }

    /**
     * Hides the map while a page animation runs; showAfterAnimation brings it back.
     */
    public void hideBeforeAnimation() {
        setVisibility(INVISIBLE);
    }

    /**
     * Restores the visibility last given to setVisible__N.
     */
    public void showAfterAnimation() {
        setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Only visible is used; the wrapper applies the other two to itself.
     */
    public void setVisible__N(boolean visible, boolean animated, boolean bringToFront) {
        this.visible = visible;
        setVisibility(visible ? VISIBLE : GONE);
    }

    public void enableEvent__N(long eventJniRef, int eventId) {
        jniEvents = AndroidUI.createEventHandler(sprat, this, jniEvents, eventJniRef, eventId);
    }

    /**
     * Touches reach the map only when both it and its parent allow them.
     */
    public void enableTouch__N(boolean enabled, boolean parentEnabled) {
        jniEvents = AndroidUI.enableTouch(this, jniEvents, enabled && parentEnabled);
    }

    public void setNativeObjectRef(long objRef) {
        nativeObjectRef = objRef;
    }

    public void setCenter(double latitude, double longitude) {
        centerLatitude = latitude;
        centerLongitude = longitude;
        invalidate();
    }

    public void setCenterLatitude(double latitude) {
        setCenter(latitude, centerLongitude);
    }

    public void setCenterLongitude(double longitude) {
        setCenter(centerLatitude, longitude);
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
        invalidate();
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Whether the user may zoom; setZoomLevel works either way.
     */
    public void enableZoom(boolean enable) {
        zoomEnabled = enable;
    }

    public void setZoomControlsEnabled(boolean enable) {
        zoomControlsEnabled = enable;
    }

    public void setMyLocationButtonEnabled(boolean enable) {
        myLocationButtonEnabled = enable;
    }

    /**
     * Whether the user may scroll; setCenter works either way.
     */
    public void enableScroll(boolean enable) {
        scrollEnabled = enable;
    }

    public void showUserLocation(boolean show) {
        userLocationShown = show;
    }

    public void setMapType(int type) {
        mapType = type;
        invalidate();
    }

    /**
     * Adds the pin, or replaces the one with the same id. animate only affects how a real map
     * would drop the pin, so it is not kept.
     */
    public void showPin(int pinId, String imageActive, String imageNormal, String label,
                        String sublabel, double latitude, double longitude, boolean draggable,
                        boolean animate, boolean visible) {
        Pin pin = new Pin();
        pin.set(imageActive, imageNormal, label, sublabel, latitude, longitude, draggable, visible);
        pins.put(pinId, pin);
        invalidate();
    }

    /**
     * Changes the pin with this id; an unknown id is ignored.
     */
    public void updatePin(int pinId, String imageActive, String imageNormal, String label,
                          String sublabel, double latitude, double longitude, boolean draggable,
                          boolean animate, boolean visible) {
        Pin pin = pins.get(pinId);
        if (pin != null) {
            pin.set(imageActive, imageNormal, label, sublabel, latitude, longitude, draggable, visible);
            invalidate();
        }
    }

    public void removePin(int pinId) {
        pins.remove(pinId);
        invalidate();
    }

    public void removePins() {
        pins.clear();
        invalidate();
    }

    /**
     * Replaces the route.
     *
     * @param pointPairs latitude, longitude, latitude, longitude...
     */
    public void showRoute(double[] pointPairs, int borderColor, int borderWidth) {
        routePoints = pointPairs;
        routeColor = borderColor;
        routeWidth = borderWidth;
        invalidate();
    }

    public void removeRouteOverlay() {
        routePoints = null;
        invalidate();
    }

    /**
     * Where the point lies on this view, in pixels from its top left corner, for the current
     * centre and zoom. Example: at zoom 1 in a 512x512 view centred on latitude 0, longitude 0,
     * the point at latitude 0, longitude 90 is at {384, 256}. Longitudes wrap, so the nearer copy
     * of the point is used.
     */
    public int[] getPixel(double latitude, double longitude) {
        double worldSize = TILE_SIZE * Math.pow(2, zoomLevel);
        double dx = worldX(longitude, worldSize) - worldX(centerLongitude, worldSize);
        double dy = worldY(latitude, worldSize) - worldY(centerLatitude, worldSize);
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        return new int[] {
            (int) Math.round(getWidth() / 2.0 + dx),
            (int) Math.round(getHeight() / 2.0 + dy)
        };
    }

    private static double worldX(double longitude, double worldSize) {
        return (longitude + 180) / 360 * worldSize;
    }

    /**
     * The sine is kept just inside ±1, so the poles map to the world's edges, not to infinity.
     */
    private static double worldY(double latitude, double worldSize) {
        double sin = Math.sin(Math.toRadians(latitude));
        sin = Math.min(Math.max(sin, -0.9999), 0.9999);
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public void addGesture(String gestureId, String type, String direction, int requiredTouches,
                           int requiredTaps) {
        gestures.add(gestureId);
    }

    public void removeGesture(String gestureId) {
        gestures.remove(gestureId);
    }

    public boolean isPinchEnabled() {
        return pinchEnabled;
    }

    public void setPinchEnabled(boolean value) {
        pinchEnabled = value;
    }
}
