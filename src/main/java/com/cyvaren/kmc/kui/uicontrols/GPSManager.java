/*
 * Keeps the latest GPS latitude and longitude by registering itself as a LocationListener for
 * GPS_PROVIDER during construction, and seeds them from the last known fix when GPS is on. The
 * getters return 0 until a fix arrives. PauseGPSTracking and StartGPSTracking unregister and
 * re-register, with _isListening making each one a no-op when repeated. Enabling the provider
 * restarts tracking and sets the enabled flag again.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

class GPSManager implements LocationListener {

    //Minimum time between GPS listener updates (in milliseconds)
    private static long _minTimeInterval = 5000;

    /**
     * Updates also require a move of at least this many meters, in addition to the 5 s interval.
     */
    private static float _minDistance = 10.0f; // 10 meters

    double _latitude;
    double _longitude;

    boolean _enabled = false;

    LocationManager _locManager;

    private boolean _isListening = false;
    
    GPSManager(Context c, LocationManager lm) {
        _locManager = lm;

        // Only the GPS provider is checked. If it is off here, no fix arrives until
        // onProviderEnabled.
        _enabled = Settings.Secure.isLocationProviderEnabled(c.getContentResolver(), LocationManager.GPS_PROVIDER);
        // Registration happens whether or not GPS is enabled, so a later onProviderEnabled is
        // still received.
        _locManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER , _minTimeInterval, _minDistance, this);
        _isListening = true;
        if(_enabled)
        {
            if(_locManager != null) {
                Location lastKnownLocation = _locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (lastKnownLocation != null) {
                    _latitude = lastKnownLocation.getLatitude();
                    _longitude = lastKnownLocation.getLongitude();
                }
            }
            
            _isListening = true;
        }
    }

    public double getLatitude()
    {
        return _latitude;
    }

    public double getLongitude()
    {
        return _longitude;
    }

    public boolean isGPSEnabled()
    {
        return _enabled;
    }

    /**
     * Only the first call after tracking starts removes the updates; later calls do nothing.
     */
    public void PauseGPSTracking()
    {
    	if(_isListening) {
            _locManager.removeUpdates(this);
            _isListening = false;
    	}
    }

    public void StartGPSTracking()
    {
    	if(_isListening == false) {
            _locManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER , _minTimeInterval, _minDistance, this);
            _isListening = true;
    	}
    }

    @Override
    public void onLocationChanged(Location loc)
    {
        _latitude = loc.getLatitude();
        _longitude = loc.getLongitude();
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // The listener stays registered while the provider is off, keeping _enabled in step.
        _enabled = false;
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        _enabled = true;
        // Resumes updates if they were paused; does nothing when already listening.
        StartGPSTracking();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
}
