/*
 * Drives the QR scanner activity that showScanner__N asks the app to start, and checks what
 * reaches the engine through ShadowPluginImp's recorded calls. scanner starts the requested
 * activity as a device would. The test feeds camera frames through Robolectric's camera shadow,
 * and answer returns the finished scanner's result to the app, which reports it to the engine.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;

import com.cyvevex.digipass.sdk.smartfaceplugin.ShadowPluginImp;

import io.smartface.haberbesiktas.A;
import zxingcore.com.google.zxing.BarcodeFormat;
import zxingcore.com.google.zxing.common.BitMatrix;
import zxingcore.com.google.zxing.qrcode.QRCodeWriter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginImp.class)
public class ScanTest {

    private A activity;
    /**
     * The intent of the last scan request, kept so answer can deliver the result against it.
     */
    private Intent request;

    @Before
    public void start() {
        // calls is static and shared with other test classes, so it is cleared before each test.
        ShadowPluginImp.calls.clear();
        activity = Robolectric.buildActivity(A.class).setup().get();
    }

    @Test
    public void scannedQrCodeReachesTheEngine() throws Exception {
        // Without the camera feature the scanner finishes with an error, as the second test shows.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // QR only; then QR and Cronto, where Cronto finds nothing first
        for (int type : new int[] {1, 3}) {
            QRCodeScannerSDKActivity scanner = scanner(type);
            // The preview view is the first child of the content view's first child.
            final CameraPreview preview = (CameraPreview) ((ViewGroup) ((ViewGroup) scanner
                    .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            // A holder that reports a 1280 x 720 surface to each callback.
            SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
                @Override
                public Rect getSurfaceFrame() {
                    return new Rect(0, 0, 1280, 720);
                }
            };
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(holder);
            Camera.Size size = preview.camera.getParameters().getPreviewSize();
            // A YUV 4:2:0 frame: a width * height luminance plane followed by half as many chroma
            // bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            // Mid-grey everywhere, a frame with no code in it.
            Arrays.fill(frame, (byte) 128);
            shadowOf(preview.camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse("a frame without a code", scanner.isFinishing());

            // The code is drawn at the full preview size. Its text differs per loop pass in its
            // last character, so each pass's result can be told apart.
            BitMatrix code = new QRCodeWriter().encode("otpauth://totp/ann?secret=JBSWY3DP" + type,
                    BarcodeFormat.QR_CODE, size.width, size.height);
            for (int y = 0; y < size.height; y++)
                for (int x = 0; x < size.width; x++)
                    frame[y * size.width + x] = (byte) (code.get(x, y) ? 16 : 235);
            shadowOf(preview.camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            answer(scanner);
        }
        // Both passes report code type 1, the QR result, including the pass where types 1 and 3
        // were requested.
        assertEquals(Arrays.asList("scan 1 otpauth://totp/ann?secret=JBSWY3DP1",
                "scan 1 otpauth://totp/ann?secret=JBSWY3DP3"), ShadowPluginImp.calls);
    }

    @Test
    public void backCancelsAndNoCameraIsAnError() {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        QRCodeScannerSDKActivity scanner = scanner(2);
        // The back key makes the scanner report "cancel".
        scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        answer(scanner);

        // Without a camera the scanner finishes in onCreate, and the engine gets error -4502.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        answer(scanner(1));
        assertEquals(Arrays.asList("cancel", "error -4502"), ShadowPluginImp.calls);
    }

    /** The engine asks for a scan; the app starts the scanner it asked for. */
    private QRCodeScannerSDKActivity scanner(int type) {
        ShadowPluginImp.plugin.showScanner__N(true, type);
        // The app starts the scanner for result, and the request intent is kept for answer.
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<QRCodeScannerSDKActivity> scanner = Robolectric
                .buildActivity(QRCodeScannerSDKActivity.class, request).create();
        // as on a device, an activity that finishes in onCreate is not started and resumed
        if (!scanner.get().isFinishing())
            scanner.start().postCreate(null).resume().visible();
        return scanner.get();
    }

    /** The scanner has finished: its result goes back to the app. */
    private void answer(QRCodeScannerSDKActivity scanner) {
        ShadowActivity result = shadowOf(scanner);
        // The app receives the result as onActivityResult; the plugin then calls one of the
        // shadowed engine methods.
        shadowOf(activity).receiveResult(request, result.getResultCode(), result.getResultIntent());
    }
}
