/*
 * Orders camera preview sizes by pixel count, smallest first, for SurfaceCallback; for example,
 * 640x480 sorts before 1280x720. The preview passed to the constructor is not used.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.hardware.Camera;

import java.util.Comparator;

final class PreviewSizeComparator implements Comparator {
	PreviewSizeComparator(CameraPreview preview) {
	}

	public final int compare(Object first, Object second) {
		Camera.Size firstSize = (Camera.Size) first;
		Camera.Size secondSize = (Camera.Size) second;
		return firstSize.height * firstSize.width - secondSize.height
				* secondSize.width;
	}
}
