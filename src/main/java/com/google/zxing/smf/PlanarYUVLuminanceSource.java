package com.google.zxing.smf;

import android.graphics.Bitmap;

import zxingcore.com.google.zxing.LuminanceSource;

/**
 * The luminance of a whole camera preview frame (a YUV frame whose first width x height bytes are
 * the Y plane), handing on to the zxing core's source of the same name.
 */
public final class PlanarYUVLuminanceSource extends LuminanceSource {
  private final zxingcore.com.google.zxing.PlanarYUVLuminanceSource frame;

  PlanarYUVLuminanceSource(byte[] yuv, int width, int height) {
    super(width, height);
    frame = new zxingcore.com.google.zxing.PlanarYUVLuminanceSource(yuv, width, height, 0, 0,
        width, height, false);
  }

  @Override
  public byte[] getRow(int y, byte[] row) {
    return frame.getRow(y, row);
  }

  @Override
  public byte[] getMatrix() {
    return frame.getMatrix();
  }

  /** The frame in grey, at full size. */
  public Bitmap renderCroppedGreyscaleBitmap() {
    byte[] luminance = getMatrix();
    int[] pixels = new int[luminance.length];
    for (int i = 0; i < pixels.length; i++) {
      pixels[i] = 0xFF000000 | (luminance[i] & 0xFF) * 0x010101;
    }
    return Bitmap.createBitmap(pixels, getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
  }
}
