package com.google.zxing;

/**
 * Keys of the hints given to FormatReader.setHints: POSSIBLE_FORMATS maps to a Vector of
 * SMFBarcodeFormat, NEED_RESULT_POINT_CALLBACK to an SMFResultPointCallback.
 */
public enum SMFDecodeHintType {
  POSSIBLE_FORMATS,
  NEED_RESULT_POINT_CALLBACK
}
