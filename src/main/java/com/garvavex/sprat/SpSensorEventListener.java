/*
 * Listens to the accelerometer from construction on and turns its readings into two native events
 * sent on the activity's jniRef: a throttled acceleration event and a shake event. Each reading
 * updates the last x, y and z values returned by the getters, whether or not any event is enabled.
 * The enable methods only toggle flags that onSensorChanged checks.
 */
package com.garvavex.sprat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SpSensorEventListener implements SensorEventListener {
    private SpratAndroidActivity spratAndroid;
    private long lastFiredTime;

    private boolean enableShakeEvent;
    private boolean enableAccelerationEvent;

    private Sensor accelerometer;
    private SensorManager sensorManager;

    private static final int MOVE_LIMIT = 5;
    private static final double ACCEL_THRESHOLD = 19.8;
    private static final double SHAKE_THRESHOLD = 140;

    private float lastx;
    private float lasty;
    private float lastz;
    private int moveCount;
    private int shakeAmount;

    public SpSensorEventListener(SpratAndroidActivity spApp) {
        spratAndroid = spApp;
        moveCount = 0;
        shakeAmount = 0;

        this.sensorManager = (SensorManager) spApp.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Registers at game rate right away; if registration fails, the listener is unregistered
        // again.
        boolean isRegistered = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        if (!isRegistered) {
            sensorManager.unregisterListener(this, accelerometer);
        }
    }

    public void enableShakeEvent(boolean enable) {
        enableShakeEvent = enable;
    }

    public void enableAcceleratorEvent(boolean enable) {
        enableAccelerationEvent = enable;
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] mGravity = null;
        mGravity = event.values;
        if (mGravity != null) {
            lastx = event.values[0];
            lasty = event.values[1];
            lastz = event.values[2];

            if (enableAccelerationEvent) {
                // Throttles the acceleration event to at most one per 100 ms, measured from the
                // last fire.
                long spentTime = System.currentTimeMillis() - lastFiredTime;
                if (spentTime > 99) {
                    lastFiredTime = System.currentTimeMillis();
                    spratAndroid.fireNativeEvent(73, spratAndroid.jniRef);
                }

            }
            float absx = Math.abs(event.values[0]);
            float absy = Math.abs(event.values[1]);
            float absz = Math.abs(event.values[2]);

            // The sum of absolute axis values, not the vector length, is compared against the
            // threshold.
            float accel = absx + absy + absz;
            if (accel > ACCEL_THRESHOLD) {
                // Readings at or below the threshold neither count nor reset, so counted readings
                // need not be consecutive.
                moveCount++;
                // The compound assignment truncates the float sum into the int field.
                shakeAmount += accel;
                // Counters reset on the fifth counted reading before the check, so a shake must
                // pass 140 within four readings: four of 36 reach 144 and fire, but four of 30
                // reach only 120, and the fifth clears them.
                if (moveCount >= MOVE_LIMIT) {
                    moveCount = 0;
                    shakeAmount = 0;
                }
                if(shakeAmount > SHAKE_THRESHOLD) {
                    // When shakes are disabled the counters are not reset here and keep building
                    // until the fifth-reading reset.
                    if (enableShakeEvent) {
                        spratAndroid.fireNativeEvent(71, spratAndroid.jniRef);
                        moveCount = 0;
                        shakeAmount = 0;
                    }
                }
            }
        }
    }

    public float getLastX() {
        return lastx;
    }

    public float getLastY() {
        return lasty;
    }

    public float getLastZ() {
        return lastz;
    }
}
