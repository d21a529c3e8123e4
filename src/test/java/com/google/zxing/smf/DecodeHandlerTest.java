/*
 * Checks that DecodeHandler finds a barcode drawn across a camera frame. The test draws an EAN-13
 * code into the luminance part of a 320x240 frame, with its bars running along the frame's width,
 * and decodes the frame. It then reads the result message posted to a main-looper handler,
 * including the bitmap, which comes back turned to 240x320.
 */
package com.google.zxing.smf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.SMFResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zxingcore.com.google.zxing.BarcodeFormat;
import zxingcore.com.google.zxing.MultiFormatWriter;
import zxingcore.com.google.zxing.common.BitMatrix;

@RunWith(RobolectricTestRunner.class)
public class DecodeHandlerTest {

    @Test
    public void aCodeAcrossTheFrameIsReadOnTheTurnedRetry() throws Exception {
        final List<Message> results = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // The delivered message is recycled after handleMessage, so a copy is kept.
                results.add(Message.obtain(message));
            }
        };
        CameraManager.init(RuntimeEnvironment.getApplication());
        DecodeHandler decoder = new DecodeHandler(handler, RuntimeEnvironment.getApplication());
        decoder.setType(0);

        int width = 320, height = 240;
        // Room for the luminance plane plus half as much chroma, as in a 4:2:0 YUV preview frame;
        // every byte starts light (0xE0).
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xE0);
        BitMatrix code = new MultiFormatWriter().encode("5901234123457", BarcodeFormat.EAN_13, 200, 80);
        // Code pixel (x, y) goes to row 20 + x and column 100 + y, filling rows 20 to 219 and
        // columns 100 to 179, which fits the 240 by 320 frame.
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // the bars lie along the frame's width
                frame[(20 + x) * width + 100 + y] = (byte) (code.get(x, y) ? 0x10 : 0xE0);
            }
        }
        decoder.decode(frame, width, height);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, results.get(0).what);
        assertEquals("5901234123457", ((SMFResult) results.get(0).obj).getText());
        Bitmap turned = results.get(0).getData().getParcelable(DecodeHandler.BARCODE_BITMAP);
        // The bitmap holds the turned frame, so its width and height are the frame's height and
        // width.
        assertEquals(height + "x" + width, turned.getWidth() + "x" + turned.getHeight());
    }
}
