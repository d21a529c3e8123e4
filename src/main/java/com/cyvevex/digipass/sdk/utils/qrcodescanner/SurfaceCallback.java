/*
 * Configures and starts the camera once the preview surface exists. It picks a preview size close
 * to the surface's aspect ratio, sets the NV21 format and a focus mode, and allocates the frame
 * buffers. It then starts the preview and, if autofocus is available, the first focus cycle.
 * Surface changes and destruction are ignored, camera release is left to CameraPreview.stop(), and
 * failures go to the listener.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.util.Collections;
import java.util.List;

final class SurfaceCallback implements SurfaceHolder.Callback {
	private CameraPreview cameraPreview;

	SurfaceCallback(CameraPreview cameraPreview) {
		this.cameraPreview = cameraPreview;
	}

	public final void surfaceChanged(SurfaceHolder surfaceHolder, int format,
			int width, int height) {
	}

	public final void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			Rect rect = surfaceHolder.getSurfaceFrame();
			float surfaceAspectRatio = CameraPreview.aspectRatio(rect.width(),
					rect.height());

			List<Camera.Size> list = cameraPreview.camera.getParameters().getSupportedPreviewSizes();
			// After sorting, the last entry has the largest area. Because the loop compares with
			// <=, a later, larger size wins ties on aspect ratio.
			Collections.sort(list, new PreviewSizeComparator(cameraPreview));

			Camera.Size best = null;
			float bestDelta = Float.MAX_VALUE;

			// Fallback used when no size meets the area and width limits.
			Camera.Size highest = list.get(list.size() - 1);
			float highestDelta = Float.MAX_VALUE;

			for (Camera.Size size : list) {

				int area = size.width * size.height;
				float aspectRatio = CameraPreview.aspectRatio(size.width, size.height);
				
				float aspectRatioDelta = Math.abs(aspectRatio - surfaceAspectRatio);
				
				// highest tracks the closest aspect ratio among sizes of at least 76800 pixels and
				// at most 1536 wide; best applies the same limits plus a minimum width of 640.
				if ((area >= 76800) && (size.width <= 1536)) {
					if (aspectRatioDelta <= highestDelta) {
						highest = size;
						highestDelta = aspectRatioDelta;
					}
				}
				
				if ((area >= 76800) && (size.width <= 1536)
						&& (size.width >= 640) && (aspectRatioDelta <= bestDelta)) {
					best = size;
					bestDelta = aspectRatioDelta;
				}
			}

			// The wider pool wins when best is missing or is worse by more than 0.3. Example:
			// surface ratio 1.778, best at 1.333 (delta 0.444), highest at 1.778 (delta 0); since
			// 0 + 0.3 < 0.444, highest is used.
			if ((best == null) || ((highestDelta + 0.3F) < bestDelta))
				best = highest;

			int bestSizeWidth = best.width;
			int bestSizeHeight = best.height;

			Camera.Parameters parameters = cameraPreview.camera.getParameters();

			parameters.setPreviewSize(bestSizeWidth, bestSizeHeight);
			parameters.setPreviewFormat(ImageFormat.NV21);

			String focusModeSetting = null;
			List<String> supportedFocusModes;
			supportedFocusModes = cameraPreview.camera
					.getParameters().getSupportedFocusModes();
			// Focus modes are tried in the order macro, auto, fixed, then the first one the camera
			// lists; only macro and auto turn on the autofocus loop.
			if (supportedFocusModes.contains("macro")) {
				focusModeSetting = "macro";
				cameraPreview.autoFocusEnabled = true;
			} else if (supportedFocusModes
					.contains("auto")) {
				focusModeSetting = "auto";
				cameraPreview.autoFocusEnabled = true;
			} else if (supportedFocusModes
					.contains("fixed")) {
				focusModeSetting = "fixed";
				cameraPreview.autoFocusEnabled = false;
			} else {
				focusModeSetting = supportedFocusModes
						.get(0);
				cameraPreview.autoFocusEnabled = false;
			}

			parameters.setFocusMode(focusModeSetting);
			cameraPreview.camera.setParameters(parameters);

			cameraPreview.camera.setDisplayOrientation(0);

			cameraPreview.camera.setPreviewDisplay(surfaceHolder);

			// NV21 takes 1.5 bytes per pixel: a full luma plane plus interleaved chroma at quarter
			// resolution. rgbBuffer holds three bytes per pixel for FrameDecodeTask. For 640x480
			// this gives 460800 and 921600 bytes.
			int frameLength = bestSizeWidth * bestSizeHeight;
			cameraPreview.previewBuffer = new byte[(int) (frameLength * 1.5F)];
			cameraPreview.rgbBuffer = new byte[(int) (frameLength * 3.0F)];
			// Only this one buffer is queued, and FrameDecodeTask re-queues it after each frame
			// that decodes to nothing.
			cameraPreview.camera.addCallbackBuffer(cameraPreview.previewBuffer);

			cameraPreview.camera.startPreview();

			if ((cameraPreview.autoFocusEnabled) && (cameraPreview.camera != null))
				cameraPreview.camera.autoFocus(new AutoFocusCallback(cameraPreview));
		} catch (Exception exception) {
			cameraPreview.listener.onExceptionThrown(exception);
		}
	}

	public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}
}
