package com.google.zxing.oned;

import com.google.zxing.SMFBinaryBitmap;
import com.google.zxing.SMFChecksumException;
import com.google.zxing.SMFFormatException;
import com.google.zxing.SMFNotFoundException;
import com.google.zxing.SMFReader;
import com.google.zxing.SMFResult;

import java.util.Hashtable;

/**
 * Reads 1D codes of every format the core knows, handing on to the zxing core's MultiFormatOneDReader. Hints are not handed on:
 * FormatReader gives none.
 */
public final class MultiFormatOneDReader implements SMFReader {
  private final zxingcore.com.google.zxing.oned.MultiFormatOneDReader reader;

  public MultiFormatOneDReader(Hashtable hints) {
    reader = new zxingcore.com.google.zxing.oned.MultiFormatOneDReader(null);
  }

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
