// Stand-in for the document detector of the capture SDK (a native machine-vision library that no
// registry serves). Plain: it reads no configuration and takes any complete frame as holding a
// document.
package com.cyvaren.android.abc.machine_vision;

public class DocumentDetector {

	public void loadConfigurationString(String xml, String section) {
	}

	/** 1 (found) for a frame of at least width x height luminance bytes, else 0. */
	public int detectSingleDocument(byte[] data, int format, int width, int height) {
		return data.length >= width * height ? 1 : 0;
	}
}
