/*
 * A surface view that owns the camera and the buffers shared with the scanning helpers. The
 * constructor opens the camera and registers SurfaceCallback, which configures and starts the
 * preview. PreviewFrameCallback then passes each frame on for decoding. The helpers read and write
 * the package-private fields directly, and the stopped flag tells them to do no more work.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class CameraPreview extends SurfaceView {
	private final SurfaceHolder.Callback surfaceCallback;
	private final Camera.PreviewCallback previewCallback;
	Camera camera;
	byte[] previewBuffer;
	byte[] rgbBuffer;
	boolean autoFocusEnabled;
	boolean stopped;
	ScannerListener listener;
	int codeTypes;

	public CameraPreview(Context context) {
		super(context);
		this.stopped = false;
		this.surfaceCallback = new SurfaceCallback(this);
		this.previewCallback = new PreviewFrameCallback(this);

		this.camera = Camera.open();
		this.camera.setPreviewCallbackWithBuffer(previewCallback);
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Synchronized on the preview, the same lock FrameDecodeTask holds while decoding, so
	 * releasing the camera and buffers cannot overlap a frame conversion.
	 */
	public final synchronized void stop() {
		if (this.camera != null) {
			this.stopped = true;
			if (this.autoFocusEnabled)
				this.camera.cancelAutoFocus();
			this.camera.stopPreview();
			this.camera.setPreviewCallback(null);
			getHolder().removeCallback(this.surfaceCallback);
			this.camera.release();
			this.camera = null;
			this.previewBuffer = null;
			this.rgbBuffer = null;
		}
	}

	/**
	 * Divides the long side by the short side, so orientation does not matter: 640x480 and 480x640
	 * both give 1.333, using float division because min is a float.
	 */
	static float aspectRatio(int width, int heigth) {
		float min = Math.min(width, heigth);
		int max = Math.max(width, heigth);
		return max / min;
	}

	public final void setListener(ScannerListener listener) {
		this.listener = listener;
	}

	public final void setCodeTypes(int codeTypes) {
		this.codeTypes = codeTypes;
	}
}
