package com.cyvaren.kmc.kui.uicontrols;

/** The device's tilt in whole degrees, as read from the motion sensor; 0 and 0 lying flat. */
public class LevelnessEvent {
	private final int _pitch;
	private final int _roll;

	LevelnessEvent(int pitch, int roll) {
		_pitch = pitch;
		_roll = roll;
	}

	public int getPitch() {
		return _pitch;
	}

	public int getRoll() {
		return _roll;
	}
}
