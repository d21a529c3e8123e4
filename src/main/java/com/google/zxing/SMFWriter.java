/*
 * Encodes string content as a barcode of the given format into a BitMatrix of the requested width
 * and height, with optional hints.
 */
package com.google.zxing;

import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public interface SMFWriter {
  BitMatrix encode(String content, SMFBarcodeFormat format, int width, int height)
      throws SMFWriterException;
  
  BitMatrix encode(String content, SMFBarcodeFormat format, int width, int height, Hashtable hints)
      throws SMFWriterException;
}
