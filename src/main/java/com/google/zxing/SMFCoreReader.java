package com.google.zxing;

import java.util.Hashtable;

import zxingcore.com.google.zxing.Reader;

/**
 * A reader handing on to one of the zxing core's readers. Hints are not handed on: FormatReader
 * gives none.
 */
public abstract class SMFCoreReader implements SMFReader {
  private final Reader reader;

  protected SMFCoreReader(Reader reader) {
    this.reader = reader;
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
