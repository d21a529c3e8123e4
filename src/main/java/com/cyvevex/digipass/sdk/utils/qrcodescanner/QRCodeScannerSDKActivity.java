/*
 * A full-screen scanning activity that returns its outcome as an activity result. onCreate checks
 * for the camera feature, the declared CAMERA permission and the native decoder library. onResume
 * builds a fresh CameraPreview from the intent extras, and onPause stops it. The preview calls
 * onScannedImage, which finishes with RESULT_OK, or onExceptionThrown, which finishes with
 * RESULT_ERROR and a QRCodeScannerSDKException. The back key finishes with RESULT_CANCELED.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class QRCodeScannerSDKActivity extends Activity implements
        ScannerListener {
    /**
     * Set once by the static initializer; when the library fails to load, onCreate reports error
     * -4504 through onExceptionThrown.
     */
    private static boolean nativeLoaded;

    static {
        try {
            System.loadLibrary("QRCronto");
            nativeLoaded = true;
        } catch (UnsatisfiedLinkError e) {
            nativeLoaded = false;
        }
    }

    private CameraPreview preview;
    private FrameLayout container;

    private boolean vibrateOnScan;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        try {
            PackageManager manager = getPackageManager();
            if (!manager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                throw new QRCodeScannerSDKException(-4502);
            }

            // Reads the permissions declared by this app's own package, and the loop stops at the
            // first exact match of android.permission.CAMERA.
            PackageInfo info = manager.getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = info.requestedPermissions;
            boolean cameraPermissionRequested = false;
            if (requestedPermissions != null) {
                for (String rp : requestedPermissions) {
                    if (rp.equals("android.permission.CAMERA")) {
                        cameraPermissionRequested = true;
                        break;
                    }
                }
            }
            if (!cameraPermissionRequested) {
                throw new QRCodeScannerSDKException(-4503);
            }

            if (!nativeLoaded) {
                throw new QRCodeScannerSDKException(-4504);
            }

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            container = new FrameLayout(this);
            setContentView(container);
        } catch (Throwable e) {
            onExceptionThrown(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            Intent intent = getIntent();
            // Missing extras default to QR_CODE alone and to vibration on.
            int type = intent.getIntExtra(QRCodeScannerSDKConstants.EXTRA_CODE_TYPE,
                    QRCodeScannerSDKConstants.QR_CODE);
            vibrateOnScan = intent.getBooleanExtra(QRCodeScannerSDKConstants.EXTRA_VIBRATE, true);

            // A new preview, and with it a newly opened camera, is created on every resume,
            // because onPause releases the previous one.
            preview = new CameraPreview(getApplicationContext());
            preview.setListener(this);
            preview.setCodeTypes(type);

            // Any earlier preview view is removed before the new one is added, so the container
            // holds only one preview at a time.
            container.removeAllViews();
            container.addView(preview);
        } catch (Throwable e) {
            onExceptionThrown(e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            if (preview != null) {
                preview.stop();

                // Clearing the reference makes a second onPause do nothing until onResume creates
                // another preview.
                preview = null;
            }
        } catch (Throwable e) {
            onExceptionThrown(e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
        // RESULT_CANCELED carries no data; PluginImp maps it to qrCodeScannerDidCancel.
        case KeyEvent.KEYCODE_BACK:
            try {
                setResult(Activity.RESULT_CANCELED);
                finish();
                result = true;
            } catch (Exception e) {
                onExceptionThrown(e);
                result = super.onKeyDown(keyCode, event);
            }
            break;
        case KeyEvent.KEYCODE_CAMERA:
        // The camera and focus keys are consumed so they have no effect while scanning.
        case KeyEvent.KEYCODE_FOCUS:
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onScannedImage(String result, int type) {
        try {
            // Vibrates for 100 milliseconds when EXTRA_VIBRATE was true or absent.
            if (vibrateOnScan) {
                ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE))
                        .vibrate(100);
            }

            Intent output = new Intent();
            output.putExtra(QRCodeScannerSDKConstants.OUTPUT_RESULT, result);
            output.putExtra(QRCodeScannerSDKConstants.OUTPUT_CODE_TYPE, type);
            setResult(Activity.RESULT_OK, output);
            finish();
        } catch (Throwable e) {
            onExceptionThrown(e);
        }
    }

    @Override
    public void onExceptionThrown(Throwable throwable) {
        QRCodeScannerSDKException exception;
        // A QRCodeScannerSDKException keeps its own code. Any other throwable is wrapped with code
        // -4500 and kept as the cause.
        if (throwable instanceof QRCodeScannerSDKException) {
            exception = (QRCodeScannerSDKException) throwable;
        } else {
            exception = new QRCodeScannerSDKException(-4500, throwable);
        }

        Intent output = new Intent();
        output.putExtra(QRCodeScannerSDKConstants.OUTPUT_EXCEPTION, exception);
        setResult(QRCodeScannerSDKConstants.RESULT_ERROR, output);
        finish();
    }
}
