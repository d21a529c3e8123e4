package com.google.zxing.datamatrix;

import com.google.zxing.SMFCoreReader;

/**
 * Reads Data Matrix codes with the zxing core's DataMatrixReader.
 */
public final class DataMatrixReader extends SMFCoreReader {
  public DataMatrixReader() {
    super(new zxingcore.com.google.zxing.datamatrix.DataMatrixReader());
  }
}
