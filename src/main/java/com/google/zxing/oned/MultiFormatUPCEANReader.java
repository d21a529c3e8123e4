package com.google.zxing.oned;

import com.google.zxing.SMFCoreReader;

import java.util.Hashtable;

/**
 * Reads UPC and EAN codes with the zxing core's MultiFormatUPCEANReader.
 */
public final class MultiFormatUPCEANReader extends SMFCoreReader {
  public MultiFormatUPCEANReader(Hashtable hints) {
    super(new zxingcore.com.google.zxing.oned.MultiFormatUPCEANReader(null));
  }
}
