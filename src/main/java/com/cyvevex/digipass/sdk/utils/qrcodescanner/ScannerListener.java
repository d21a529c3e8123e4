/*
 * Callbacks through which the camera preview hands its owner either a decoded value with its type
 * or a failure.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

public abstract interface ScannerListener {
	public abstract void onExceptionThrown(Throwable throwable);

	public abstract void onScannedImage(String result, int type);
}
