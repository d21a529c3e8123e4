/*
 * Tests how the activity's sensor listener turns accelerometer readings into acceleration and
 * shake events. An accelerometer is added to the sensor manager shadow before the activity starts,
 * and readings() sends it readings at rest with extra force on x, running the looper between them.
 * Acceleration events are limited in rate, and shake events need several strong readings in a row.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

public class SpSensorEventListenerTest extends PageFixture {

    Sensor accelerometer;

    /** The phone has an accelerometer. */
    @Override
    void beforeStart() {
        // This runs before the activity starts, so the sensor is there when the listener
        // registers.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).addSensor(accelerometer);
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Readings x, y, z of 9.8 (at rest) plus extra on x, each ms apart. */
    void readings(int ms, float... extraX) {
        for (float x : extraX) {
            // z stays at 9.8, so only x changes from one reading to the next.
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 9.8f}).build());
            // Moves the clock on by ms after each reading, which sets how close together the
            // readings fall.
            idle(ms);
        }
    }

    @Test
    public void theActivityReportsAccelerationAndShake() {
        // The reference shows up as the second part of each event.
        app.jniRef = 12;
        app.sensorEventListener.enableAcceleratorEvent(true);
        app.sensorEventListener.enableShakeEvent(true);
        readings(100, 1, 2);
        // The last x value read is kept, here 2 from the second reading.
        assertEquals(2f, app.sensorEventListener.getLastX(), 0);
        assertEquals("[73 12, 73 12]", takeEvents());
        app.sensorEventListener.enableAcceleratorEvent(false);
        readings(10, 40, 40, 40);
        // Strong readings still count towards a shake while acceleration events are off.
        assertEquals("the third strong reading makes a shake", "[71 12]", takeEvents());
        readings(10, 40);
        // A fourth strong reading right after the shake adds no second shake.
        assertEquals("one shake is reported once", "[]", takeEvents());
    }

    @Test
    public void slowSoftOrSwitchedOffReadingsSendLess() {
        app.jniRef = 12;
        readings(10, 40, 40, 40);
        // With both switches off nothing is sent.
        assertEquals("both switches off", "[]", takeEvents());
        app.sensorEventListener.enableAcceleratorEvent(true);
        app.sensorEventListener.enableShakeEvent(true);
        // These four readings fall 30 ms apart, all within 100 ms, so only the first sends an
        // acceleration.
        readings(30, 0, 5, 5, 40);
        assertEquals("one acceleration in 100 ms; strong readings count while switched off",
                "[73 12, 71 12]", takeEvents());
        app.sensorEventListener.enableAcceleratorEvent(false);
        // Seven readings with 9 added on x send no shake.
        readings(10, 9, 9, 9, 9, 9, 9, 9);
        assertEquals("moderate readings: no shake", "[]", takeEvents());
    }
}
