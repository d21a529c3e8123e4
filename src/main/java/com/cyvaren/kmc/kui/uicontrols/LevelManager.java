package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Follows the device's tilt through a motion sensor while started. Pitch and roll are whole degrees
 * of the gravity vector, 0 and 0 with the device lying flat over a document. The device is level
 * while pitch and roll, less their declinations, are within their thresholds. It is stable once it
 * has turned by no more than STABILITY_TOLERANCE degrees for the stability delay (ms).
 * Every reading fires a LevelnessEvent; every reading while stable, and the one that ends it, fires
 * a StabilityDelayEvent. Listeners may add or remove listeners while being told.
 */
final class LevelManager implements SensorEventListener {
	private static final int STABILITY_TOLERANCE = 3;

	private final SensorManager _sensorManager;
	private ImageCaptureView.MotionSensorType _sensorType = ImageCaptureView.MotionSensorType.GRAVITY;
	private int _thresholdPitch = 7;
	private int _thresholdRoll = 7;
	private int _declinationPitch;
	private int _declinationRoll;
	private int _stabilityDelay;
	private boolean _hasReading;
	private int _pitch;
	private int _roll;
	private int _stillPitch;
	private int _stillRoll;
	private long _stillSince;
	private boolean _stable;
	private final Set<LevelnessListener> _levelnessListeners = new CopyOnWriteArraySet<LevelnessListener>();
	private final Set<StabilityDelayListener> _stabilityListeners = new CopyOnWriteArraySet<StabilityDelayListener>();

	LevelManager(Context context) {
		_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	/** The gravity sensor, or the accelerometer where the type asks for it or there is no other. */
	void start() {
		Sensor sensor = _sensorManager.getDefaultSensor(_sensorType == ImageCaptureView.MotionSensorType.RAW
				? Sensor.TYPE_ACCELEROMETER : Sensor.TYPE_GRAVITY);
		if (sensor == null) {
			sensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		_sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	/** Neither level nor stable until the next start's first reading. */
	void stop() {
		_sensorManager.unregisterListener(this);
		_hasReading = false;
		_stable = false;
	}

	void setMotionSensorType(ImageCaptureView.MotionSensorType type) { _sensorType = type; }
	int getLevelThresholdPitch() { return _thresholdPitch; }
	void setLevelThresholdPitch(int value) { _thresholdPitch = value; }
	int getLevelThresholdRoll() { return _thresholdRoll; }
	void setLevelThresholdRoll(int value) { _thresholdRoll = value; }
	void setDeviceDeclinationPitch(int value) { _declinationPitch = value; }
	void setDeviceDeclinationRoll(int value) { _declinationRoll = value; }
	void setStabilityDelay(int ms) { _stabilityDelay = ms; }

	boolean isLevel() {
		return _hasReading && Math.abs(_pitch - _declinationPitch) <= _thresholdPitch
				&& Math.abs(_roll - _declinationRoll) <= _thresholdRoll;
	}

	boolean isStable() {
		return _stable;
	}

	void addLevelnessListener(LevelnessListener listener) { _levelnessListeners.add(listener); }
	void removeLevelnessListener(LevelnessListener listener) { _levelnessListeners.remove(listener); }
	void addStabilityDelayListener(StabilityDelayListener listener) { _stabilityListeners.add(listener); }
	void removeStabilityDelayListener(StabilityDelayListener listener) { _stabilityListeners.remove(listener); }

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		_pitch = (int) Math.round(Math.toDegrees(Math.atan2(y, z)));
		_roll = (int) Math.round(Math.toDegrees(Math.atan2(x, z)));
		long now = SystemClock.elapsedRealtime();
		if (!_hasReading || Math.abs(_pitch - _stillPitch) > STABILITY_TOLERANCE
				|| Math.abs(_roll - _stillRoll) > STABILITY_TOLERANCE) {
			_stillPitch = _pitch;
			_stillRoll = _roll;
			_stillSince = now;
		}
		_hasReading = true;
		boolean wasStable = _stable;
		_stable = now - _stillSince >= _stabilityDelay;

		LevelnessEvent levelness = new LevelnessEvent(_pitch, _roll);
		for (LevelnessListener listener : _levelnessListeners) {
			listener.onLevelness(levelness);
		}
		if (_stable || wasStable) {
			StabilityDelayEvent stability = new StabilityDelayEvent(this);
			for (StabilityDelayListener listener : _stabilityListeners) {
				listener.onStabilityDelay(stability);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
