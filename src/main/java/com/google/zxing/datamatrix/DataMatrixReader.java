package com.google.zxing.datamatrix;

import com.google.zxing.SMFBinaryBitmap;
import com.google.zxing.SMFChecksumException;
import com.google.zxing.SMFFormatException;
import com.google.zxing.SMFNotFoundException;
import com.google.zxing.SMFReader;
import com.google.zxing.SMFResult;

import java.util.Hashtable;

/**
 * Reads Data Matrix codes, handing on to the zxing core's DataMatrixReader. Hints are not handed on: FormatReader
 * gives none.
 */
public final class DataMatrixReader implements SMFReader {
  private final zxingcore.com.google.zxing.datamatrix.DataMatrixReader reader = new zxingcore.com.google.zxing.datamatrix.DataMatrixReader();

  @Override
  public SMFResult decode(SMFBinaryBitmap image)
      throws SMFNotFoundException, SMFChecksumException, SMFFormatException {
    return image.decodeWith(reader);
  }

  @Override
  public SMFResult decode(SMFBinaryBitmap image, Hashtable hints)
      throws SMFNotFoundException, SMFChecksumException, SMFFormatException {
    return image.decodeWith(reader);
  }

  @Override
  public void reset() {
    reader.reset();
  }
}
