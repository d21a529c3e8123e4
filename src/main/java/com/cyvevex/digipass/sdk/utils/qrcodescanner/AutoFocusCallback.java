/*
 * Keeps focusing going in a loop: each finished autofocus cycle, successful or not, schedules an
 * AutoFocusRetry on the preview view one second later.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.hardware.Camera;

final class AutoFocusCallback implements Camera.AutoFocusCallback {
	final CameraPreview preview;

	AutoFocusCallback(CameraPreview preview) {
		this.preview = preview;
	}

	public final void onAutoFocus(boolean success, Camera camera) {
		this.preview.postDelayed(new AutoFocusRetry(this), 1000L);
	}
}
