package com.cyvaren.kmc.kui.uicontrols;

/** A preview frame and its ImageFormat. */
final class CameraImageData {
	final byte[] data;
	final int format;

	CameraImageData(byte[] data, int format) {
		this.data = data;
		this.format = format;
	}
}
