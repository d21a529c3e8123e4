/*
 * Tests the code reader by replacing its native callback with a shadow that records each result,
 * then feeding the camera preview frames that hold a generated barcode. Each test starts reading
 * through the engine entry point, hands the new SurfaceView its surface by hand, and takes the
 * camera out of the CameraManager singleton. show() builds a luminance frame with the code centred
 * in it and delivers it through the camera shadow's preview callback. The recorded list shows
 * which formats each reading type accepts and which reference each result was reported for.
 */
package com.garvavex.sprat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.smf.CameraManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import io.smartface.haberbesiktas.A;
import zxingcore.com.google.zxing.BarcodeFormat;
import zxingcore.com.google.zxing.MultiFormatWriter;
import zxingcore.com.google.zxing.common.BitMatrix;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpCodeReaderTest.ShadowSpCodeReader.class)
public class SpCodeReaderTest {

    /** The engine's side of codeReaded: records "ref type text". */
    @Implements(SpCodeReader.class)
    public static class ShadowSpCodeReader extends ShadowViewGroup {
        /**
         * Static, so results would carry over from one test to the next; start clears it first.
         */
        static final List<String> codes = new ArrayList<String>();

        @Implementation
        protected void codeReaded(long reference, String text, String type) {
            codes.add(reference + " " + type + " " + text);
        }
    }

    private SpCodeReader reader;

    @Before
    public void start() {
        ShadowSpCodeReader.codes.clear();
        // The page the reader is added to comes from a fully set up activity, so the reader is
        // attached as the engine would attach it.
        A activity = Robolectric.buildActivity(A.class).setup().get();
        reader = new SpCodeReader(activity);
        activity.currentPage.addView(reader);
    }

    /** Starts reading as the engine does and gives the new SurfaceView its surface. */
    private Camera read(long ref, int type) {
        reader.startReading__N(ref, type);
        // Runs the work startReading__N posted to the main looper, so the SurfaceView exists as
        // child 0 before its holder is used on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        reader.surfaceCreated(((SurfaceView) reader.getChildAt(0)).getHolder());
        // The camera is read from the manager's private field so tests can feed it frames and
        // check whether it was released.
        return ReflectionHelpers.getField(CameraManager.get(), "camera");
    }

    /** Shows the camera a preview frame with the code, made by the zxing core's writer, in its middle. */
    static void show(Camera camera, BarcodeFormat format, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer has the size of a YUV 4:2:0 frame: a width * height luminance plane followed
        // by half as many chroma bytes, so a 640 x 480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Every byte starts light, so with no code drawn the frame is blank.
        Arrays.fill(frame, (byte) 0xE0);
        if (format != null) {
            // The code is asked for at half the preview size in each direction, which leaves a
            // light margin around it.
            BitMatrix code = new MultiFormatWriter().encode(text, format, size.width / 2, size.height / 2);
            int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
            for (int y = 0; y < code.getHeight(); y++) {
                for (int x = 0; x < code.getWidth(); x++) {
                    // Only the luminance plane is written, one byte per module pixel, dark for set
                    // modules and light elsewhere.
                    frame[(top + y) * size.width + left + x] = (byte) (code.get(x, y) ? 0x10 : 0xE0);
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsAQrCodeFromThePreview() throws Exception {
        Camera camera = read(7, 2);
        // A blank frame must give no result and must not end the reading, because a QR frame is
        // shown to the same camera next.
        show(camera, null, null);
        assertTrue(ShadowSpCodeReader.codes.isEmpty());
        show(camera, BarcodeFormat.QR_CODE, "http://example.com/a");
        assertEquals(Arrays.asList("7 URI http://example.com/a"), ShadowSpCodeReader.codes);
        // After a successful read the camera has been released.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void theTypeChoosesTheFormatsAndARestartEndsTheOldReading() throws Exception {
        Camera first = read(1, 2);
        Camera camera = read(2, 0);
        // Starting a second reading releases the first reading's camera.
        assertTrue(shadowOf(first).isReleased());
        // With type 0 a QR code yields nothing, while an EAN-13 code is reported as PRODUCT.
        show(camera, BarcodeFormat.QR_CODE, "not 1D");
        show(camera, BarcodeFormat.EAN_13, "5901234123457");
        camera = read(3, 1);
        // With type 1 a QR code yields nothing, while Data Matrix is reported as TEXT, so only the
        // two matching frames show up in the list.
        show(camera, BarcodeFormat.QR_CODE, "not Data Matrix");
        show(camera, BarcodeFormat.DATA_MATRIX, "hello");
        assertEquals(Arrays.asList("2 PRODUCT 5901234123457", "3 TEXT hello"), ShadowSpCodeReader.codes);
    }
}
