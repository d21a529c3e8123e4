// Stand-in for the scanner's native QR/Cronto decoder. QR codes are decoded by the zxing core;
// no library decodes Cronto images, so that decoder finds nothing.
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import zxingcore.com.google.zxing.BinaryBitmap;
import zxingcore.com.google.zxing.PlanarYUVLuminanceSource;
import zxingcore.com.google.zxing.ReaderException;
import zxingcore.com.google.zxing.common.HybridBinarizer;
import zxingcore.com.google.zxing.qrcode.QRCodeReader;

final class QRCodeScannerSDKJNIWrapper {

	/** The text of the Cronto image in the BGR frame, or null: always null here. */
	static String DecodeCrontoImage(byte[] bgr, int width, int height) {
		return null;
	}

	/** The text of the QR code in the NV21 frame, or null when none is found. */
	static String DecodeQRImage(byte[] nv21, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
