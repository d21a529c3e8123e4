package com.cyvevex.digipass.sdk.utils.qrcodescanner;

/**
 * A scanner error with its code: -4502 no camera, -4503 no CAMERA permission in the manifest,
 * -4504 native library not loaded, -4500 any other throwable (the cause).
 */
public class QRCodeScannerSDKException extends Exception {

	private final int errorCode;

	public QRCodeScannerSDKException(int errorCode) {
		this(errorCode, null);
	}

	public QRCodeScannerSDKException(int errorCode, Throwable cause) {
		super("Scanner error " + errorCode, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
