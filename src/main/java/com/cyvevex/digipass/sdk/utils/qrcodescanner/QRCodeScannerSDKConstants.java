/*
 * Shared intent keys and values for the scanner: the extras the caller sets, the extras and
 * RESULT_ERROR code the activity returns, and the code-type values. QR_CODE and CRONTO_CODE are
 * separate bits, so 3 selects both.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

public interface QRCodeScannerSDKConstants {

	public static final String VERSION = "4.5.1";

	public static final int RESULT_ERROR = 2;

	public static final String EXTRA_VIBRATE = "extra_vibrate";

	public static final String EXTRA_CODE_TYPE = "extra_code_type";

	public static final String OUTPUT_EXCEPTION = "output_exception";

	public static final String OUTPUT_RESULT = "output_result";

	public static final String OUTPUT_CODE_TYPE = "output_code_type";

	public static final int QR_CODE = 1;

	public static final int CRONTO_CODE = 2;
}
