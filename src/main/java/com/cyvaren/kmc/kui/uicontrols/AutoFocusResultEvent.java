package com.cyvaren.kmc.kui.uicontrols;

import android.hardware.Camera;

/** The end of an auto focus cycle of the camera, and whether it focused. */
public class AutoFocusResultEvent {
	private final boolean _success;

	AutoFocusResultEvent(Camera camera, boolean success) {
		_success = success;
	}

	public boolean getSuccess() {
		return _success;
	}
}
