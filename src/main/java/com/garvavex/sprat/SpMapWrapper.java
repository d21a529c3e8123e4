/*
 * Hosts the map view inside an AbsoluteLayout so the map can be placed, shown and animated like
 * the other widgets, and forwards map calls to it. The wrapper holds a FrameLayout that holds the
 * map. Because the map's layout size is fixed, setPosition__N copies each new size onto the map.
 * The centre setters post their work to the UI thread and swallow any RuntimeException, while the
 * other map calls run on the caller's thread. Visibility goes to both the wrapper and the map;
 * event, touch and gesture settings go to the map only.
 */
package com.garvavex.sprat;

import android.os.Build;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;

public class SpMapWrapper extends AbsoluteLayout implements AndroidUI.WithAnimatable, AndroidUI.WithEffects, AndroidUI.WithEvents,
        AndroidUI.WithGeometry, AndroidUI.WithGesture {
    /**
     * The wrapped map, visible to the package; its inSliderDrawer flag is written directly here.
     */
    SpMapViewV2 map;
    private boolean parentTouchEnable;
    /**
     * Shared wrapper returned by getInstance; the public constructor still builds separate
     * instances.
     */
    private static SpMapWrapper instance;
    private boolean isDynamicObject = false;

    /**
     * Creates the shared wrapper on the first call; the activity passed then is kept, and later
     * arguments are ignored.
     */
    public static SpMapWrapper getInstance( SpratAndroidActivity spratContext ) {
        if( instance == null ) {
            instance = new SpMapWrapper( spratContext );
        }
        return instance;
    }

    public SpMapWrapper( SpratAndroidActivity spratContext ) {
        super( spratContext );
        map = new SpMapViewV2( spratContext );

        // The FrameLayout fills the wrapper at offset 0,0, so the map sits at the wrapper's top
        // left.
        AbsoluteLayout.LayoutParams par = new AbsoluteLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0 );
        FrameLayout fl = new FrameLayout( spratContext );
        fl.setLayoutParams( par );

        // The map starts at 10 by 10 pixels and gets its real size from the first setPosition__N.
        FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams( 10, 10 );
        map.setLayoutParams( mapParams );
        map.inSliderDrawer = false;
        fl.addView( map );
        addView( fl );
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            setStateListAnimator( null );
        }
    }

    public void hideBeforeAnimation() {
        map.hideBeforeAnimation();
    }

    public void showAfterAnimation() {
        map.showAfterAnimation();
    }

    public void isDynamicObject__N( boolean isDynamicObject ) {
        // The assignment inside the condition both stores the flag and tests it: the map is shown
        // when the flag becomes true, and nothing is hidden when it becomes false.
        if( (this.isDynamicObject = isDynamicObject) ) {
            map.showAfterAnimation();
        }
    }

    @Override
    public void setPosition__N( final int x,
                                final int y,
                                final int width, final int height,
                                final int pivotX, final int pivotY )
    {
        // Runs on the UI thread. The map's params hold fixed sizes, not MATCH_PARENT, so the map
        // does not follow the wrapper and its size is copied over here. The cast relies on the
        // FrameLayout params installed in the constructor. The arguments are x, y, width, height
        // and the two pivot values, so the size is the third and fourth.
        SpratAndroidActivity.runUiOperation( new Runnable() {
            @Override
            public void run() {
                AndroidUI.setPosition( SpMapWrapper.this, x, y,
                  width, height, pivotX, pivotY );

                FrameLayout.LayoutParams mapParams = ( FrameLayout.LayoutParams ) map.getLayoutParams();
                mapParams.width = width;
                mapParams.height = height;
                map.setLayoutParams( mapParams );
            }
        } );
    }

    @Override
    public void setVisible__N( boolean visible, boolean animated, boolean bringToFront ) {
        AndroidUI.setVisible( this, visible, animated, bringToFront );
        // The map gets the same visibility call, so its own state follows the wrapper.
        map.setVisible__N( visible, animated, bringToFront );
    }

    @Override
    public void setElevation__N( float elevation ) {
        AndroidUI.setElevation( this, elevation );
    }

    @Override
    public void setRippleEffectColor__N( int color ) {
        // The colour goes to AndroidUI without this view, as the mask does below; only the enable
        // flag is passed with the view.
        AndroidUI.setRippleEffectColor( color );
    }

    @Override
    public void setRippleEffectEnabled__N( boolean enabled ) {
        AndroidUI.setRippleEffectEnabled( this, enabled );
    }

    @Override
    public void setRippleEffectMask__N( String maskID ) {
        AndroidUI.setRippleEffectMask( maskID );
    }

    @Override
    public void enableEvent__N( long ref, int eventID ) {
        // Events and touch are registered on the map, so they come from the map view, not from the
        // wrapper.
        map.enableEvent__N( ref, eventID );
    }

    @Override
    public void enableTouch__N( final boolean enabled, final boolean enabling ) {
        map.enableTouch__N( enabled, enabling );
    }

    public void removeRouteOverlay__N() {
        map.removeRouteOverlay();
    }


    public void setNativeObjectRef__N( long objRef ) {
        map.setNativeObjectRef( objRef );
    }


    public void setCenter__N( final double latitude, final double longitude ) {
        // The map call runs later on the UI thread through the activity singleton, and a
        // RuntimeException it throws is dropped.
        final Runnable tmp = new Runnable() {
            @Override
            public void run() {
                try {
                    map.setCenter( latitude, longitude );
                } catch( RuntimeException ex ) {
                    // ignored
                }
            }

        };
        SpratAndroidActivity.getInstance().runOnUiThread( tmp );
    }

    public void setCenterLatitude__N( final double latitude ) {
        // Same pattern as setCenter__N, for the latitude alone.
        final Runnable tmp = new Runnable() {
            @Override
            public void run() {
                try {
                    map.setCenterLatitude( latitude );
                } catch( RuntimeException ex ) {
                    // ignored
                }
            }

        };
        SpratAndroidActivity.getInstance().runOnUiThread( tmp );
    }

    public void setCenterLongitude__N( final double longitude ) {
        // Same pattern again, for the longitude alone.
        final Runnable tmp = new Runnable() {
            @Override
            public void run() {
                try {
                    map.setCenterLongitude( longitude );
                } catch( RuntimeException ex ) {
                    // ignored
                }
            }

        };
        SpratAndroidActivity.getInstance().runOnUiThread( tmp );
    }

    public void setZoomLevel__N( int zoomLevel ) {
        // Unlike the centre setters, this call and the map calls below run directly on the calling
        // thread.
        map.setZoomLevel( zoomLevel );
    }

    public void enableZoom__N( boolean enable ) {
        map.enableZoom( enable );
    }

    public void setZoomControlsEnabled__N( boolean enable ) {
        map.setZoomControlsEnabled( enable );
    }

    public void setMyLocationButtonEnabled__N( boolean enable ) {
        map.setMyLocationButtonEnabled( enable );
    }

    public void enableScroll__N( boolean enable ) {
        map.enableScroll( enable );
    }

    public void showUserLocation__N( boolean show ) {
        map.showUserLocation( show );
    }

    public void setMapType__N( int type ) {
        map.setMapType( type );
    }

    public void showPin__N( int pinId, String imageActive, String imageNormal, String label,
                            String sublabel, double lat, double lon, boolean draggable,
                            boolean animate, boolean visible )
    {
        map.showPin( pinId, imageActive, imageNormal, label, sublabel, lat, lon, draggable,
          animate, visible );
    }

    /**
     * Passes the map's pixel position for the coordinate straight back, with no conversion here.
     */
    public int[] getPixel__N( double lat, double lon ) {
        return map.getPixel( lat, lon );
    }

    public void showRoute__N( double[] pointPairs, int borderColor, int borderWidth ) {
        map.showRoute( pointPairs, borderColor, borderWidth );
    }

    public void removePins__N() {
        map.removePins();
    }

    public void removePinWithId__N( int pinId ) {
        map.removePin( pinId );
    }

    public int getZoomLevel__N() {
        return map.getZoomLevel();
    }

    @Override
    public void animate__N( long objectID,
                            String attribute,
                            String targetValue,
                            int curve,
                            int duration, long callback )
    {
        AndroidUI.animate( this, objectID, attribute, targetValue, curve, duration, callback );
    }

    @Override
    public void revealAnimate__N( long objectRef, String orientation, int x, int y, int startRadius,
                                  int endRadius, long callbackRefCont )
    {
        AndroidUI.revealAnimate( this, objectRef, orientation, x, y, startRadius, endRadius,
          callbackRefCont );
    }

    @Override
    public void addGesture__N( String gestureID, String type, String direction, int requiredTouches,
                               int requiredTaps )
    {
        map.addGesture( gestureID, type, direction, requiredTouches, requiredTaps );
    }

    @Override
    public void setPinchEnabled( boolean value ) {
        map.setPinchEnabled( value );
    }

    @Override
    public void removeGesture__N( String gestureId ) {
        // A null or empty id returns without reaching the map.
        if( gestureId == null || gestureId.length() == 0 )
            return;
        map.removeGesture( gestureId );
    }

    public void updatePin__N( String imageSelected, String imageUnselected, String label, String sublabel,
                              int pinId, boolean animate, boolean draggable, float lat,
                              float lon, boolean visible )
    {
        // The arguments are reordered for the map: pinId moves to the front, and draggable comes
        // before animate, the same order showPin__N uses.
        map.updatePin( pinId, imageSelected, imageUnselected, label, sublabel, lat, lon,
          draggable, animate, visible );
    }

    @Override
    public boolean isPinchEnabled() {
        return map.isPinchEnabled();
    }

    public void inSliderDrawer( boolean in ) {
        // Writes the flag that the constructor set to false.
        map.inSliderDrawer = in;
    }
}
