/*
 * The frame's source goes both to the base Binarizer and to an inner core binarizer, so this
 * wrapper reports the frame's size while every black row and matrix comes from the inner one.
 */
package com.google.zxing.common;

import com.google.zxing.smf.PlanarYUVLuminanceSource;

import zxingcore.com.google.zxing.Binarizer;
import zxingcore.com.google.zxing.LuminanceSource;
import zxingcore.com.google.zxing.NotFoundException;
import zxingcore.com.google.zxing.common.BitArray;

/**
 * Turns a frame's luminance into black and white, handing on to the zxing core's HybridBinarizer.
 */
public final class HybridBinarizer extends Binarizer {
  private final zxingcore.com.google.zxing.common.HybridBinarizer binarizer;

  public HybridBinarizer(PlanarYUVLuminanceSource source) {
    super(source);
    binarizer = new zxingcore.com.google.zxing.common.HybridBinarizer(source);
  }

  @Override
  public BitArray getBlackRow(int y, BitArray row) throws NotFoundException {
    return binarizer.getBlackRow(y, row);
  }

  @Override
  public zxingcore.com.google.zxing.common.BitMatrix getBlackMatrix() throws NotFoundException {
    return binarizer.getBlackMatrix();
  }

  @Override
  public Binarizer createBinarizer(LuminanceSource source) {
    // Returns a plain core HybridBinarizer over the new source, not another of these wrappers.
    return binarizer.createBinarizer(source);
  }
}
