/*
 * Tracks the device position from two sources, the platform LocationManager (network and GPS) and
 * the Google Play fused location client, and returns the latest latitude and longitude as strings.
 * setStatus turns tracking on or off: start registers the platform listener and builds the fused
 * client, and stop removes both. Until the fused client connects, the platform callbacks store
 * each fix and fire native event 74. Once it connects, googleServiceEnabled makes the fused
 * listener the only one that does so. Event 74 fires only while tracking is wanted.
 */
package com.garvavex.sprat;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class SpLocationProvider implements LocationListener  {
    private LocationManager lm;
    /**
     * Whether the caller wants tracking. started records whether platform updates are really
     * registered, so the two differ after a failed start.
     */
    private boolean desired_status;
    private boolean started;
    private double lat;
    private double lon;
    /**
     * Becomes 1 when a nonzero fix arrives or a provider is enabled, and 0 on start or when a
     * provider is disabled.
     */
    private int state;

    private SpratAndroidActivity spratActivity;
    private LocationRequest locationRequest;
    private GoogleApiClient mGoogleApiClient;
    private boolean googleServiceEnabled;

    /**
     * Unlike the platform listener below, this one always stores the fix, because it is registered
     * only after the client connects.
     */
    private com.google.android.gms.location.LocationListener googleLocationListener =
            new com.google.android.gms.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            if (desired_status) spratActivity.fireNativeEvent(74, spratActivity.jniRef);
        }
    };


    public SpLocationProvider(SpratAndroidActivity spratActivity) {
        this.spratActivity = spratActivity;

        lm = (LocationManager) spratActivity.getSystemService(Context.LOCATION_SERVICE);
        locationRequest = new LocationRequest();
        // Fused updates request high accuracy every 5000 ms and accept them as often as every 1000
        // ms.
        locationRequest.setPriority( LocationRequest.PRIORITY_HIGH_ACCURACY );
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(1000);
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(spratActivity)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {

                    @Override
                    public void onConnected(Bundle bundle) {
                        // Setting this first stops onLocationChanged from overwriting the
                        // coordinates with platform fixes.
                        googleServiceEnabled = true;

                        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        // Fused updates follow a last location, when there is one, at once.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, googleLocationListener);
                        if (location != null) {
                            lat = location.getLatitude();
                            lon = location.getLongitude();
                            if (desired_status) spratActivity.fireNativeEvent(74, spratActivity.jniRef);
                        }
                    }

                @Override
                public void onConnectionSuspended(int i) {
                    // While the connection is suspended, the platform fixes take over again.
                    googleServiceEnabled = false;
                    LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, googleLocationListener);
                }
        }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {

                    }
            })
            .addApi(LocationServices.API)
            .build();

        mGoogleApiClient.connect();
    }

    public void setStatus(boolean desired_status) {
        // Only a change of value starts or stops tracking; passing the current status again does
        // nothing.
        if( this.desired_status != desired_status ) {
            this.desired_status = desired_status;
            if( this.desired_status ) {
                start();
            } else {
                stop();
            }
        }
    }

    public void update() {
        // Retries start while tracking is wanted; start does nothing if platform updates are
        // already registered.
        if(desired_status) start();
    }

    public String getStatus() {
        return desired_status ? "1" : "0";
    }

    public String getLongtitute() {
        // Formats the coordinate by string concatenation, so "0.0" is returned until a fix
        // arrives.
        return lon+"";
    }

    public String getLatitute() {
        return lat+"";
    }

    private void start() {
        if( !started ) {
            try {
                // Platform updates use a minimum interval of 1000 ms and a minimum distance of 10
                // metres. If either request throws, the exception is printed and started stays
                // false, so a later update() tries again.
                lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000*1, 10, this);
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000*1, 10, this);
                // If reading a last known location fails, the updates requested above stay in
                // place.
                try {
                    updateLocation();
                } catch( Exception ignored ) {
                }
                started = true;
                state = 0;
            } catch( Exception e ) {
                e.printStackTrace();
            }
            // The fused client is built even when the platform requests failed, and only when none
            // exists, so repeated starts reuse the same client.
            if(mGoogleApiClient == null) buildGoogleApiClient();
        }
    }

    private void updateLocation() {
        // The network's last fix comes first, and GPS is read only when the network has none. A
        // fix at exactly 0,0 is stored but leaves state unchanged.
        Location location = lm.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
        if( location == null ) {
            location = lm.getLastKnownLocation( LocationManager.GPS_PROVIDER );
        }
        if( location != null ) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            if( lat != 0 || lon != 0 ) {
                state = 1;
            }
        }
    }

    public void stop() {
        if( started ) {
            started = false;
            lm.removeUpdates( this );
        }

        if( mGoogleApiClient != null ) {
            // The field is cleared before disconnecting, so the next start builds a new client.
            GoogleApiClient mGoogleApiClient_c = mGoogleApiClient;
            mGoogleApiClient = null;
            googleServiceEnabled = false;
            mGoogleApiClient_c.disconnect();
        }
    }

    @Override
    public void onLocationChanged( Location location ) {
        // While the fused client is connected, platform fixes neither change the coordinates nor
        // fire the event; the state check then uses the fused values.
        if( !googleServiceEnabled ) {
            lat = location.getLatitude();
            lon = location.getLongitude();
        }
        if( lat != 0 || lon != 0 ) {
            state = 1;
        }
        if (desired_status&&!googleServiceEnabled) spratActivity.fireNativeEvent(74, spratActivity.jniRef);
    }

    @Override
    public void onProviderDisabled( String provider ) {
        state = 0;
    }

    @Override
    public void onProviderEnabled( String provider ) {
        state = 1;
    }

    @Override
    public void onStatusChanged( String provider, int status, Bundle extras ) {
        // Every status value takes the default branch, so status changes are ignored.
        switch( status ) {
            default:
                return;
        }
    }
}
