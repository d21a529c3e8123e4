package com.google.zxing.qrcode;

import com.google.zxing.SMFCoreReader;

/**
 * Reads QR codes with the zxing core's QRCodeReader.
 */
public final class QRCodeReader extends SMFCoreReader {
  public QRCodeReader() {
    super(new zxingcore.com.google.zxing.qrcode.QRCodeReader());
  }
}
