/*
 * Takes each preview frame from the camera and posts a FrameDecodeTask for it to the preview
 * view's thread, so decoding runs there rather than inside the camera callback.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.hardware.Camera;

final class PreviewFrameCallback implements Camera.PreviewCallback {
	final CameraPreview preview;

	PreviewFrameCallback(CameraPreview preview) {
		this.preview = preview;
	}

	public final void onPreviewFrame(byte[] data, Camera camera) {
		preview.post(new FrameDecodeTask(this, camera, data));
	}
}
