/*
 * Starts the next focus cycle, with a fresh AutoFocusCallback, one second after the previous one
 * ends, unless the preview has stopped, autofocus is off or the camera is gone.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

final class AutoFocusRetry implements Runnable {
	private AutoFocusCallback autoFocusCallback;

	AutoFocusRetry(AutoFocusCallback autoFocusCallback) {
		this.autoFocusCallback = autoFocusCallback;
	}

	public final void run() {
		try {
			// The null check on camera prevents autoFocus from being called after stop() has
			// released the camera.
			if (!this.autoFocusCallback.preview.stopped)
				if ((this.autoFocusCallback.preview.autoFocusEnabled)
						&& (this.autoFocusCallback.preview.camera != null))
					this.autoFocusCallback.preview.camera
							.autoFocus(new AutoFocusCallback(
									this.autoFocusCallback.preview));
		} catch (Exception e) {
			this.autoFocusCallback.preview.listener.onExceptionThrown(e);
		}
	}
}
