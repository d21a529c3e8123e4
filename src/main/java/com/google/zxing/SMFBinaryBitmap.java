package com.google.zxing;

import com.google.zxing.common.HybridBinarizer;

import zxingcore.com.google.zxing.BinaryBitmap;
import zxingcore.com.google.zxing.ChecksumException;
import zxingcore.com.google.zxing.FormatException;
import zxingcore.com.google.zxing.NotFoundException;
import zxingcore.com.google.zxing.Reader;

/**
 * A black and white image to decode: the zxing core's BinaryBitmap.
 */
public final class SMFBinaryBitmap {
  private final BinaryBitmap bitmap;

  public SMFBinaryBitmap(HybridBinarizer binarizer) {
    bitmap = new BinaryBitmap(binarizer);
  }

  /**
   * Decodes this image with one of the core's readers; its failures become the fork's exceptions.
   */
  public SMFResult decodeWith(Reader reader)
      throws SMFNotFoundException, SMFChecksumException, SMFFormatException {
    try {
      return new SMFResult(reader.decode(bitmap));
    } catch (NotFoundException e) {
      throw SMFNotFoundException.getNotFoundInstance();
    } catch (ChecksumException e) {
      throw SMFChecksumException.getChecksumInstance();
    } catch (FormatException e) {
      throw SMFFormatException.getFormatInstance();
    }
  }
}
