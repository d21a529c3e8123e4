package com.cyvaren.kmc.kui.uicontrols;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands preview frames to a handler: `what` with obj = CameraImageData and arg1/arg2 = the
 * preview width and height. One-shot, it hands on one frame per setHandler.
 */
final class CameraPreviewCallback implements Camera.PreviewCallback {
	private final CameraConfigurationManager _configManager;
	private final boolean _oneShot;
	private volatile Handler _handler;
	private volatile int _what;
	private int _format;
	private byte[] _buffer;
	/** Whether a callback is installed on the camera. */
	boolean callbackActive;

	CameraPreviewCallback(CameraConfigurationManager configManager, boolean oneShot) {
		_configManager = configManager;
		_oneShot = oneShot;
	}

	void setHandler(Handler handler, int what) {
		_handler = handler;
		_what = what;
	}

	Camera.PreviewCallback getCallback() {
		return this;
	}

	/**
	 * Installs callback on the camera with a buffer for one width x height frame; a null callback
	 * removes it.
	 */
	void setPreviewCallback(Camera camera, Camera.PreviewCallback callback, int width, int height) {
		if (callback != null) {
			_format = camera.getParameters().getPreviewFormat();
			int size = width * height * ImageFormat.getBitsPerPixel(_format) / 8;
			if (_buffer == null || _buffer.length != size) {
				_buffer = new byte[size];
			}
			camera.addCallbackBuffer(_buffer);
		}
		camera.setPreviewCallbackWithBuffer(callback);
		callbackActive = callback != null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Handler handler = _handler;
		if (handler != null) {
			if (_oneShot) {
				_handler = null;
			}
			Point size = _configManager.getPreviewSize();
			handler.obtainMessage(_what, size.x, size.y, new CameraImageData(data, _format)).sendToTarget();
		}
	}
}
