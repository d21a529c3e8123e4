package com.google.zxing.oned;

import com.google.zxing.SMFCoreReader;

import java.util.Hashtable;

/**
 * Reads 1D codes of every format the core knows with the zxing core's MultiFormatOneDReader.
 */
public final class MultiFormatOneDReader extends SMFCoreReader {
  public MultiFormatOneDReader(Hashtable hints) {
    super(new zxingcore.com.google.zxing.oned.MultiFormatOneDReader(null));
  }
}
