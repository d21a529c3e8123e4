package com.google.zxing;

/**
 * The code formats the reader can be asked for.
 */
public enum SMFBarcodeFormat {
  UPC_A,
  UPC_E,
  EAN_13,
  EAN_8,
  RSS_14,
  CODE_39,
  CODE_93,
  CODE_128,
  ITF,
  QR_CODE,
  DATA_MATRIX
}
