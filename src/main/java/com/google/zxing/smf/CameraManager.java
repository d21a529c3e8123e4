package com.google.zxing.smf;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera whose preview frames SpCodeReader decodes. There is one manager, made by init;
 * the camera is open from openDriver to closeDriver, and the other calls do nothing while it is
 * closed.
 */
public final class CameraManager {
  private static CameraManager cameraManager;

  private Camera camera;

  private CameraManager() {
  }

  public static void init(Context context) {
    if (cameraManager == null) {
      cameraManager = new CameraManager();
    }
  }

  /** Null before init. */
  public static CameraManager get() {
    return cameraManager;
  }

  /** Opens the camera, if not open yet, and shows its preview on holder. */
  public void openDriver(SurfaceHolder holder) throws IOException {
    if (camera == null) {
      camera = Camera.open();
      if (camera == null) {
        throw new IOException("no back camera");
      }
    }
    camera.setPreviewDisplay(holder);
  }

  public void closeDriver() {
    if (camera != null) {
      camera.release();
      camera = null;
    }
  }

  public void startPreview() {
    if (camera != null) {
      camera.startPreview();
    }
  }

  public void stopPreview() {
    if (camera != null) {
      camera.stopPreview();
    }
  }

  /**
   * The next preview frame comes to handler as a message: what as given, obj the frame (YUV),
   * arg1 its width, arg2 its height.
   */
  public void requestPreviewFrame(final Handler handler, final int what) {
    if (camera != null) {
      camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
          Camera.Size size = camera.getParameters().getPreviewSize();
          handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
        }
      });
    }
  }

  /** When the camera has focused, handler gets a message what, obj whether it succeeded. */
  public void requestAutoFocus(final Handler handler, final int what) {
    if (camera != null) {
      camera.autoFocus(new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
          handler.obtainMessage(what, success).sendToTarget();
        }
      });
    }
  }

  public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
    return new PlanarYUVLuminanceSource(data, width, height);
  }

  /** For a frame DecodeHandler has turned a quarter: width and height are the turned frame's. */
  public PlanarYUVLuminanceSource buildLuminanceSourceRotated(byte[] data, int width, int height) {
    return new PlanarYUVLuminanceSource(data, width, height);
  }
}
