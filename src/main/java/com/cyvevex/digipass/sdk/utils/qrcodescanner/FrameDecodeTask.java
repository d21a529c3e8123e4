/*
 * Decodes one preview frame under the preview's lock. When the CRONTO_CODE bit is set in
 * codeTypes, it first converts the NV21 frame into rgbBuffer and tries that decoder. If nothing is
 * found and the QR_CODE bit is set, it then tries the QR decoder on the raw frame. A hit marks the
 * preview stopped and reports the text and type to the listener. A miss returns previewBuffer to
 * the camera so the next frame can arrive, and exceptions go to the listener.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.hardware.Camera;

final class FrameDecodeTask  implements Runnable {
    private PreviewFrameCallback frameCallback;
    private byte[] frameData;
    private Camera camera;

    FrameDecodeTask(PreviewFrameCallback frameCallback, Camera camera, byte[] frameData) {
        this.frameCallback = frameCallback;
        this.camera = camera;
        this.frameData = frameData;
    }

    public final void run() {
        String userText = null;

        int codeType = -1;
        try {
            synchronized (this.frameCallback.preview) {
                if (!this.frameCallback.preview.stopped) {
                    // Width and height come from the current camera parameters, which
                    // SurfaceCallback set to the same size it used to allocate previewBuffer and
                    // rgbBuffer.
                    Camera.Size previewSize = this.camera.getParameters().getPreviewSize();
                    int width = previewSize.width;
                    int height = previewSize.height;
                    if ((this.frameCallback.preview.codeTypes & QRCodeScannerSDKConstants.CRONTO_CODE) == QRCodeScannerSDKConstants.CRONTO_CODE) {
                        // Converts the NV21 frame into three bytes per pixel for the Cronto decoder
                        int frameSize = width * height;
                        int index = 0;
                        int stride = 0;
                        int u = 0;
                        int v = 0;
                        int m;

                        for (m = 0; m < height; m++) {
                            // NV21 places the chroma plane after width*height luma bytes, with one
                            // interleaved row per two pixel rows, so row m uses chroma row m/2;
                            // rows 4 and 5 both use chroma row 2.
                            int chromaRow = m >> 1;
                            for (int n = 0; n < width; n++) {

                                // Java bytes are signed, so luma values above 127 arrive negative;
                                // adding 256 restores the 0..255 range, turning byte -1 into 255.
                                int y1 = frameData[index];
                                if (y1 < 0) {
                                    y1 = 256 + y1;
                                }

                                // one chroma pair is shared by two neighbouring pixels
                                if ((n & 0x1) != 1) {
                                    // For even n, n>>1<<1 equals n, so the pair starts at
                                    // frameSize + chromaRow*width + n, and odd columns reuse the
                                    // pair read for n-1. Example for 640x480 at m=3, n=10: 307200
                                    // + 640 + 10 = 307850.
                                    int offset = (n >> 1 << 1) + (chromaRow * width + frameSize);
                                    v = frameData[offset];
                                    // Adding 128 to negative bytes and subtracting 128 from the
                                    // others gives the unsigned value minus 128, centring chroma
                                    // on zero: byte -128 gives 0, byte 0 gives -128, and byte -1
                                    // gives 127.
                                    if (v < 0) {
                                        v += 128;
                                    } else {
                                        v -= 128;
                                    }
                                    ++offset;
                                    u = frameData[offset];
                                    if (u < 0) {
                                        u += 128;
                                    } else {
                                        u -= 128;
                                    }
                                }
                                // Shifts replace multiplications: ruv is about y1 + 1.406u, guv is
                                // about y1 - 0.156v - 0.281u, and buv is about y1 + 1.766v, each
                                // clamped to 0..255. Example: y1=200 and u=100 give
                                // 200+100+25+12+3 = 340, which is clamped to 255.
                                int ruv = y1 + u + (u >> 2) + (u >> 3) + (u >> 5);
                                if (ruv < 0) {
                                    ruv = 0;
                                } else if (ruv > 255) {
                                    ruv = 255;
                                }

                                int guv = y1 - (v >> 2) + (v >> 4) + (v >> 5) - (u >> 1) + (u >> 3) + (u >> 4) + (u >> 5);
                                if (guv < 0) {
                                    guv = 0;
                                } else if (guv > 255) {
                                    guv = 255;
                                }

                                int buv = y1 + v + (v >> 1) + (v >> 2) + (v >> 6);
                                if (buv < 0) {
                                    buv = 0;
                                } else if (buv > 255) {
                                    buv = 255;
                                }

                                // Each pixel is written as three bytes in buv, guv, ruv order, so
                                // rgbBuffer needs width*height*3 bytes, which is exactly what
                                // SurfaceCallback allocates.
                                this.frameCallback.preview.rgbBuffer[stride] = (byte) buv;
                                stride += 1;
                                this.frameCallback.preview.rgbBuffer[stride] = (byte) guv;
                                stride += 1;
                                this.frameCallback.preview.rgbBuffer[stride] = (byte) ruv;
                                stride += 1;
                                index += 1;
                            }
                        }

                        // A null return means no code was found, so codeType stays -1 and the QR
                        // path may still run.
                        userText = QRCodeScannerSDKJNIWrapper.DecodeCrontoImage(
                                frameCallback.preview.rgbBuffer, width, height);

                        if (userText != null) {
                            codeType = QRCodeScannerSDKConstants.CRONTO_CODE;
                        }
                    }
                    if ((userText == null)
                            && ((frameCallback.preview.codeTypes & QRCodeScannerSDKConstants.QR_CODE) == QRCodeScannerSDKConstants.QR_CODE)) {
                        // The QR decoder receives frameData exactly as the camera delivered it,
                        // without the conversion above.
                        userText = QRCodeScannerSDKJNIWrapper.DecodeQRImage(
                                this.frameData, width, height);

                        if (userText != null) {
                            codeType = QRCodeScannerSDKConstants.QR_CODE;
                        } else {
                            codeType = -1;
                        }
                    }
                }

            }

            // stopped is read again outside the lock, so if stop() ran in the meantime, nothing is
            // reported and no buffer is handed back to a released camera.
            if (!this.frameCallback.preview.stopped) {
                if (userText != null) {
                    // Setting stopped before the callback makes every later task skip decoding and
                    // reporting.
                    this.frameCallback.preview.stopped = true;
                    this.frameCallback.preview.listener.onScannedImage(
                            userText, codeType);
                } else {
                    // Only one callback buffer exists, so the camera delivers no further frames
                    // until it is returned here.
                    this.camera
                            .addCallbackBuffer(this.frameCallback.preview.previewBuffer);
                }
            }
        } catch (Exception e) {
            this.frameCallback.preview.listener.onExceptionThrown(e);
        }
    }
}
