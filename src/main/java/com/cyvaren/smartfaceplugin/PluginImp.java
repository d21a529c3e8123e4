package com.cyvaren.smartfaceplugin;

import android.app.Activity;
import android.content.Intent;

import com.garvavex.sprat.SpPluginInterface;

/**
 * Document capture: capture__N starts CaptureActivity with the engine's settings, and its outcome
 * goes back through captureResult: CaptureActivity.CAPTURE_SUCCESS with the photo's path,
 * CAPTURE_ERROR, or CAPTURE_CANCEL.
 */
public class PluginImp implements SpPluginInterface {
	private static final int REQUESTCODE_FOR_CAPTURE = 5794;
	private Activity activity;

	public PluginImp(Activity activity) {
		this.activity = activity;
		System.loadLibrary("cyvaren-plugin");
	}

	@Override
	public void initPlugins(long jsContext, long envMap) {
		initNative(jsContext, envMap);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUESTCODE_FOR_CAPTURE) {
			// The screen finishes with RESULT_OK and its "result"; Back gives RESULT_CANCELED.
			int result = CaptureActivity.CAPTURE_CANCEL;
			String photoUri = null;
			if (resultCode == Activity.RESULT_OK) {
				result = data.getIntExtra("result", result);
				photoUri = data.getStringExtra("photoUri");
			}
			captureResult(result, photoUri);
		}
	}

	/** flash: 0 on, 1 off, else auto. overlayImg: an image name or path, or null. */
	public void capture__N(int stabilityDelay, boolean levelIndicator, boolean doContinues, boolean setPageDetect,
			int levelThresholdPitch, int levelThresholdRoll, int deviceDeclinationPitch, int deviceDeclinationRoll,
			int flash, boolean showFlashControl, String overlayImg) {
		Intent intent = new Intent(activity, CaptureActivity.class);
		intent.putExtra("stabilityDelay", stabilityDelay);
		intent.putExtra("levelIndicator", levelIndicator);
		intent.putExtra("doContinues", doContinues);
		intent.putExtra("setPageDetect", setPageDetect);
		intent.putExtra("levelThresholdPitch", levelThresholdPitch);
		intent.putExtra("levelTresholdRoll", levelThresholdRoll);
		intent.putExtra("deviceDeclinationPitch", deviceDeclinationPitch);
		intent.putExtra("deviceDeclinationRoll", deviceDeclinationRoll);
		intent.putExtra("flash", flash);
		intent.putExtra("showFlashControl", showFlashControl);
		intent.putExtra("overlayImg", overlayImg);
		activity.startActivityForResult(intent, REQUESTCODE_FOR_CAPTURE);
	}

	public native void initNative(long jsContext, long envMap);

	public native void captureResult(int result, String photoUri);
}
