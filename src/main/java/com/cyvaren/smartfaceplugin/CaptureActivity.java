/*
 * Runs a full-screen camera capture screen configured from intent extras, saves the captured image
 * as a JPEG in the background and returns its path to the caller. onCreate reads the extras and
 * binds the views; on each resume initPreview configures the ImageCaptureView and registers the
 * listeners, which deinitPreview removes on pause. A capture arrives through
 * mImageCapturedListener, which shows the image and starts writeToFileTask, whose result decides
 * whether finishActivity reports success or error. The isCaptureCalled flag keeps initPreview and
 * takePicture from running again once a capture has begun.
 */
package com.cyvaren.smartfaceplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvavex.sprat.SpBitmapRef;
import com.garvavex.sprat.SpratAndroidActivity;
import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kui.uicontrols.AutoFocusResultEvent;
import com.cyvaren.kmc.kui.uicontrols.AutoFocusResultListener;
import com.cyvaren.kmc.kui.uicontrols.BarCodeCaptureView;
import com.cyvaren.kmc.kui.uicontrols.ImageCaptureView;
import com.cyvaren.kmc.kui.uicontrols.ImageCapturedEvent;
import com.cyvaren.kmc.kui.uicontrols.ImageCapturedListener;
import com.cyvaren.kmc.kui.uicontrols.LevelnessEvent;
import com.cyvaren.kmc.kui.uicontrols.LevelnessListener;
import com.cyvaren.kmc.kui.uicontrols.data.Flash;
import com.cyvaren.kmc.kui.uicontrols.data.ImageCaptureFrame;
import com.cyvaren.kmc.kut.utilities.error.KmcException;

import io.smartface.haberbesiktas.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;

public class CaptureActivity extends Activity implements View.OnClickListener,
		LevelnessListener, Serializable {
	private static final long serialVersionUID = 3624405618428049126L;
	public static final String TAG = "CaptureActivity";
	public static final String motoXmanu = "motorola";
	public static final String motoXmodel = "XT1058";
	public static final int CAPTURE_SUCCESS = 0;
	public static final int CAPTURE_ERROR = 1;
	public static final int CAPTURE_CANCEL = 2;
	/**
	 * Set when a capture starts or an image arrives; while true, initPreview skips rebuilding the
	 * viewfinder and takePicture ignores taps. Only takePicture's failure paths set it back to
	 * false.
	 */
	boolean isCaptureCalled = false;
	boolean isBarcodeCapture = false;
	/**
	 * Cleared on pause and on each capture; the use button acts only while it is false.
	 */
	boolean retakeFlag = false;
	boolean useFlag = false;
	/**
	 * Static, so the count logged with each capture keeps rising across instances of this
	 * activity.
	 */
	static int capture_count = 0;
	File photofile = null;
	Button cancelBtn = null;
	Button useBtn = null;
	ImageView camBackground = null;
	TextView captureTxt = null;
	View preview = null;
	ImageCaptureFrame preview_frame = null;
	Button flash_auto = null;
	Button flash_on = null;
	Button flash_off = null;
	View flash_menu = null;
	Image tempImage = null;
	/**
	 * Manual shutter view; its click calls takePicture, which does nothing once a capture is under
	 * way.
	 */
	View takePictureForcible = null;
	ProgressDialog progDialog = null;
	Bitmap tempScaledBitmap = null;
	RelativeLayout activityIndicator;
	Button flashBtn = null;
	/**
	 * Latest pitch and roll from onLevelness; takePicture passes them to the view as device
	 * declination before a forced shot.
	 */
	int savePitch = 0;
	int saveRoll = 0;

	/**
	 * Overwritten in initPreview with the thresholds the view reports after the extras are
	 * applied.
	 */
	int savePitchThreshold = 7;
	int saveRollThreshold = 7;
	TextView holdstill_txtview;
	View bottomBar;

	/**
	 * These settings come from the intent extras in onCreate; a missing key leaves 0 or false, and
	 * a missing overlayImg leaves null.
	 */
	int deviceDeclinationPitch;
	int deviceDeclinationRoll;
	boolean doContinues;
	boolean setPageDetect;
	boolean levelIndicator;
	int levelThresholdPitch;
	int levelTresholdRoll;
	int stabilityDelay;
	int flash;
	boolean showFlashControl;
	ImageView overlayImageView;
	String overlayImg;
	int imgWd;
	int imgHt;

	/**
	 * States handled by updateScreenButtons; CANCEL, USE and FLASH all hide the capture menu and
	 * show the flash menu.
	 */
	enum captureState {
		CANCEL, USE, CAPTURED, VIEW_FINDER, BARCODE, FLASH
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView below, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.cyvaren_capture_photo);
		// Without extras every setting keeps its Java default and the overlay view is never looked
		// up.
		if (getIntent() != null && getIntent().getExtras() != null) {

			Bundle parameters = getIntent().getExtras();
			stabilityDelay = parameters.getInt("stabilityDelay");
			levelIndicator = parameters.getBoolean("levelIndicator");
			doContinues = parameters.getBoolean("doContinues");
			setPageDetect = parameters.getBoolean("setPageDetect");
			levelThresholdPitch = parameters.getInt("levelThresholdPitch");
			levelTresholdRoll = parameters.getInt("levelTresholdRoll");
			deviceDeclinationPitch = parameters.getInt("deviceDeclinationPitch");
			deviceDeclinationRoll = parameters.getInt("deviceDeclinationRoll");
			flash = parameters.getInt("flash");
			showFlashControl = parameters.getBoolean("showFlashControl");
			overlayImg = parameters.getString("overlayImg");

			System.out.println("stabilityDelay: " + stabilityDelay
					+ " levelIndicator: " + levelIndicator + " doContinues: "
					+ doContinues + " setPageDetect: " + setPageDetect
					+ " levelThresholdPitch: " + levelThresholdPitch
					+ " levelTresholdRoll: " + levelTresholdRoll
					+ " deviceDeclinationPitch: " + deviceDeclinationPitch
					+ " deviceDeclinationRoll: " + deviceDeclinationRoll
					+ " flash: " + flash + " showFlashControl: "
					+ showFlashControl + " overlayImg: " + overlayImg);

			overlayImageView = (ImageView) findViewById(R.id.cyvarenOverlayView);
			// The overlay view keeps its layout content when no bitmap is returned.
			Bitmap bmp = SpBitmapRef.getBitmap(SpratAndroidActivity.getInstance(), overlayImg, 0, 0, false);
			if(bmp != null){
				overlayImageView.setImageBitmap(bmp);
			}
		}

		activityIndicator = (RelativeLayout) findViewById(R.id.savingLayout);
		activityIndicator.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consume all touches while the saving overlay is shown
				return true;
			}
		});
		// ARGB colour: alpha 0x88 (136 of 255, about 53% opaque) over a grey with each channel at
		// 0x88.
		activityIndicator.setBackgroundColor(0x88888888);
		holdstill_txtview = (TextView) findViewById(R.id.holdstill_text);

		camBackground = (ImageView) findViewById(R.id.cp_imageView);

		useBtn = (Button) findViewById(R.id.useBtn_done);
		useBtn.setOnClickListener(this);

		cancelBtn = (Button) findViewById(R.id.retake);
		cancelBtn.setOnClickListener(this);

		captureTxt = (TextView) findViewById(R.id.capture_menu_text);

		flash_menu = findViewById(R.id.flash_menu);
		flash_auto = (Button) findViewById(R.id.flash_auto);
		flash_auto.setOnClickListener(this);

		flash_on = (Button) findViewById(R.id.flash_on);
		flash_on.setOnClickListener(this);

		flash_off = (Button) findViewById(R.id.flash_off);
		flash_off.setOnClickListener(this);

		takePictureForcible = findViewById(R.id.take_picture_forcible);
		takePictureForcible.setOnClickListener(this);

		bottomBar = findViewById(R.id.bottombar_ll);
		
		flashBtn = (Button) findViewById(R.id.flash_options);
		flashBtn.setOnClickListener(this);
		
		// updateScreenButtons shows the flash button again in VIEW_FINDER only when
		// showFlashControl is true, so this setting holds throughout.
		if(!showFlashControl)flashBtn.setVisibility(View.GONE);

		bottomBar.setVisibility(View.GONE);
		// By default returning RESULT_CANCELED as this is the basis behavior
		setResult(RESULT_CANCELED);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, but initPreview returns at once after a capture has begun, so
		// coming back from the background does not restart the viewfinder.
		initPreview();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Listeners are dropped on every pause and re-registered by initPreview on resume, unless
		// a capture has started.
		deinitPreview();
		retakeFlag = false;
	}

	private void initPreview() {
		System.out.println("CaptureActivity.initPreview()");

		if (true != isCaptureCalled) {
			cancelBtn.setText("Cancel");
			isBarcodeCapture = false;
			updateScreenButtons(captureState.VIEW_FINDER);
			// The view is looked up here rather than in onCreate; until this runs preview stays
			// null, which deinitPreview checks for.
			preview = (ImageCaptureView) findViewById(R.id.viewFinder);
			((ImageCaptureView) preview)
					.addOnImageCapturedListener(mImageCapturedListener);
			((ImageCaptureView) preview)
					.addOnAutoFocusResultListener(mAutoFocusListener);
			((ImageCaptureView) preview).returnCameraEvents(true);
			// Maps the flash extra: 0 gives Flash.ON, 1 gives Flash.OFF and any other value
			// Flash.AUTO, so a missing extra, read as 0, turns the flash on.
			switch(flash){
			case 0: updateFlashStatus(Flash.ON);
				break;
			case 1: updateFlashStatus(Flash.OFF);
				break;
			default: updateFlashStatus(Flash.AUTO);
			}
			((ImageCaptureView) preview).setPageDetect(setPageDetect);
			((ImageCaptureView) preview).setStabilityDelay(stabilityDelay);
			preview_frame = new ImageCaptureFrame();
			// The frame is sized from the view's width and height as they stand at this moment.
			preview_frame.setFrameWidth(preview.getWidth());
			preview_frame.setFrameHeight(preview.getHeight());

			((ImageCaptureView) preview)
					.setImageCaptureFrame(preview_frame);

			((ImageCaptureView) preview)
					.setIndicatorColorNotLevel(Color.parseColor("red"));
			((ImageCaptureView) preview)
					.setIndicatorColorNotStable(Color.parseColor("blue"));
			((ImageCaptureView) preview)
					.setIndicatorColorFocusing(Color.parseColor("yellow"));
			((ImageCaptureView) preview)
					.setIndicatorColorGood(Color.parseColor("green"));
			((ImageCaptureView) preview).addLevelnessListener(this);
			
			((ImageCaptureView) preview).doContinuousMode(doContinues);
			((ImageCaptureView) preview).setLevelThresholdPitch(levelThresholdPitch);
			((ImageCaptureView) preview).setLevelThresholdRoll(levelTresholdRoll);
			((ImageCaptureView) preview).setDeviceDeclinationPitch(deviceDeclinationPitch);
			((ImageCaptureView) preview).setDeviceDeclinationRoll(deviceDeclinationRoll);

			// Only on a device matching both motoXmanu and motoXmodel, compared ignoring case, is
			// the motion sensor switched to RAW.
			if (android.os.Build.MANUFACTURER.equalsIgnoreCase(motoXmanu)
					&& android.os.Build.MODEL.equalsIgnoreCase(motoXmodel)) {
				((ImageCaptureView) preview)
						.setMotionSensorType(ImageCaptureView.MotionSensorType.RAW);
			}
			// Reads the view's current thresholds, those from the extras set above.
			savePitchThreshold =  ((ImageCaptureView) preview).getLevelThresholdPitch();
			saveRollThreshold =  ((ImageCaptureView) preview).getLevelThresholdRoll();
			((ImageCaptureView) preview).setLevelIndicator(false);
			// The level indicator is switched off, the view made visible, and then the indicator
			// set to the configured levelIndicator value.
			preview.setVisibility(View.VISIBLE);
			((ImageCaptureView) preview).setLevelIndicator(levelIndicator);
		}
	}

	/**
	 * 
	 * This method is responsible for updating the buttons on screen depending
	 * upon the state of Activity. Refer captureState
	 */
	private void updateScreenButtons(captureState option_selected) {
		// Each state changes only the views it names; any other view keeps whatever visibility an
		// earlier state gave it, so the screen depends on the order of calls.
		View captureBottomBar = findViewById(R.id.capture_menu);
		switch (option_selected) {
		case CANCEL:
			captureBottomBar.setVisibility(View.GONE);
			flash_menu.setVisibility(View.VISIBLE);
			break;
		case USE:
			captureBottomBar.setVisibility(View.GONE);
			flash_menu.setVisibility(View.VISIBLE);
			break;
		// Shows the captured frame in camBackground with the capture text; the use and cancel
		// buttons become INVISIBLE, so they still take up space in the layout.
		case CAPTURED:
			flash_menu.setVisibility(View.GONE);
			flashBtn.setVisibility(View.GONE);
			holdstill_txtview.setVisibility(View.GONE);
			useBtn.setVisibility(View.INVISIBLE);
			cancelBtn.setVisibility(View.INVISIBLE);
			captureTxt.setVisibility(View.VISIBLE);
			captureBottomBar.setVisibility(View.VISIBLE);
			camBackground.setVisibility(View.VISIBLE);

			takePictureForcible.setVisibility(View.GONE);
			break;
		// Resets the cancel button's label to "Cancel", which onClick compares against to choose
		// between cancelling and retaking.
		case VIEW_FINDER:
			flash_menu.setVisibility(View.VISIBLE);
			captureTxt.setVisibility(View.GONE);
			useBtn.setVisibility(View.GONE);
			holdstill_txtview.setVisibility(View.GONE);
			camBackground.setVisibility(View.GONE);
			cancelBtn.setText("Cancel");
			cancelBtn.setVisibility(View.INVISIBLE);
			if(showFlashControl)flashBtn.setVisibility(View.VISIBLE);
			captureBottomBar.setVisibility(View.VISIBLE);
			break;
		case BARCODE:
			flash_menu.setVisibility(View.GONE);
			captureTxt.setVisibility(View.GONE);
			useBtn.setVisibility(View.GONE);
			flashBtn.setVisibility(View.GONE);
			holdstill_txtview.setVisibility(View.GONE);
			camBackground.setVisibility(View.GONE);
			cancelBtn.setText("Cancel");
			cancelBtn.setVisibility(View.INVISIBLE);
			captureBottomBar.setVisibility(View.VISIBLE);
			break;
		case FLASH:
			captureBottomBar.setVisibility(View.GONE);
			flash_menu.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * De-registers the events.
	 */
	private void deinitPreview() {
		Log.i(TAG, "Enter :: deinitPreview Capture screen");
		// preview is null until initPreview first runs, in which case nothing needs removing.
		if (preview != null) {
			((ImageCaptureView) preview).doContinuousMode(false);
			((ImageCaptureView) preview)
					.removeOnAutoFocusResultListener(mAutoFocusListener);
			((ImageCaptureView) preview)
					.removeOnImageCapturedListener(mImageCapturedListener);
			((ImageCaptureView) preview).removeLevelnessListener(this);
		}
	}

	/**
	 * An autofocus result reveals the hold-still hint; updateScreenButtons hides it again in the
	 * CAPTURED and VIEW_FINDER states.
	 */
	AutoFocusResultListener mAutoFocusListener = new AutoFocusResultListener() {
		@Override
		public void onAutoFocus(AutoFocusResultEvent evt) {
			holdstill_txtview.setVisibility(View.VISIBLE);
			holdstill_txtview.invalidate();
		}
	};

	ImageCapturedListener mImageCapturedListener = new ImageCapturedListener() {
		@Override
		@SuppressLint("NewApi")
		public void onImageCaptured(ImageCapturedEvent evt) {

			// Puts the thresholds and declination from the extras back on the view, replacing the
			// thresholds of 45 and saved declination that takePicture sets for a forced shot.
			if ((ImageCaptureView) preview != null) {
				((ImageCaptureView) preview).setLevelThresholdPitch(levelThresholdPitch);
				((ImageCaptureView) preview).setLevelThresholdRoll(levelTresholdRoll);
				((ImageCaptureView) preview).setDeviceDeclinationPitch(deviceDeclinationPitch);
				((ImageCaptureView) preview).setDeviceDeclinationRoll(deviceDeclinationRoll);
			}
			overlayImageView.setVisibility(View.GONE);
			updateScreenButtons(captureState.CAPTURED);
			// Listeners are removed so no further capture events arrive while the image is being
			// saved.
			deinitPreview();
			Log.d("dalvikvm-heap", "capture count " + capture_count++);
			// Kept true so a later resume does not rebuild the viewfinder over the captured image.
			isCaptureCalled = true;
			retakeFlag = false;
			// Frees the previous image's bitmap and file buffer before tempImage is replaced.
			CleanupImageObj(tempImage);
			tempImage = evt.getImage();
			preview.setVisibility(View.GONE);	
			displayPreview(tempImage);
			
			//save image to a file
			new writeToFileTask().execute();
		}
	};
	
	/**
	 * Written by writeToFileTask; finishActivity puts it in the result as photoUri, and it is
	 * reset to null when the write fails.
	 */
	private String imagePath = null;
	/**
	 * Compresses tempImage's bitmap as a JPEG at quality 100 into a file under the Cyvaren path,
	 * then finishes the activity from the UI thread with CAPTURE_SUCCESS or CAPTURE_ERROR.
	 */
	private class writeToFileTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			Bitmap bmp = tempImage.getImageBitmap();
			// The millisecond timestamp in the name gives each capture its own file.
			imagePath = SpratAndroidActivity.getInstance().getCyvarenPath() + "/temp_adwnMx_" + System.currentTimeMillis() + ".jpg";
			File imageFile = new File(imagePath);
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(imageFile);
				// Buffers writes in 8 KB (8*1024 bytes) blocks before they reach the file stream.
				BufferedOutputStream bos = new BufferedOutputStream(fos, 8*1024);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				// Closes fos in case an exception skipped the close inside the try; failures here
				// are only printed.
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// AsyncTask runs this on the UI thread, so finishing the activity from here is
			// allowed.
			if(result)
				finishActivity(CAPTURE_SUCCESS);
			else{
				imagePath = null;
				finishActivity(CAPTURE_ERROR);
			}		
		};
	}

	/**
	 * 
	 * Initiates a true physical click operation. Before that it deregisters the
	 * ImageCapturePreview listeners.
	 */
	private void takePicture() {
		// A forced shot proceeds only while the view is a visible ImageCaptureView and no capture
		// is under way.
		if (preview != null
				&& preview instanceof ImageCaptureView
				&& preview.getVisibility() == View.VISIBLE
				&& !isCaptureCalled) {
			// Set before the slow camera call so a second tap cannot start another capture.
			isCaptureCalled = true;
			((ImageCaptureView) preview).doContinuousMode(false);
			((ImageCaptureView) preview).setLevelIndicator(false);
			((ImageCaptureView) preview).setPageDetect(false);
			((ImageCaptureView) preview)
					.removeOnAutoFocusResultListener(mAutoFocusListener);
			((ImageCaptureView) preview).setStabilityDelay(0);
			((ImageCaptureView) preview).setLevelThresholdPitch(45);
			((ImageCaptureView) preview).setLevelThresholdRoll(45);
			((ImageCaptureView) preview).setDeviceDeclinationPitch(savePitch);
			((ImageCaptureView) preview).setDeviceDeclinationRoll(saveRoll);
			try {
				((ImageCaptureView) preview).takePicture();
			} catch (RuntimeException e) {
				// On failure the flag is cleared so the button works again; the view settings
				// changed above are left as they are.
				Log.e(TAG, "Exception Runtime Exception " + e.getMessage());
				isCaptureCalled = false;
			} catch (Exception e) {

				Log.e(TAG, "Exception Exception " + e.getMessage());
				isCaptureCalled = false;

			}
		}
	}

	/*
	 * Click listener for all the Buttons on the Screen.
	 * 
	 * @see
	 * android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		case R.id.retake:
			// The cancel button's label picks the action: "Cancel" ends with CAPTURE_CANCEL, while
			// "Retake" shows the viewfinder again unless use was already chosen.
			if(cancelBtn.getText().equals("Cancel")){
				finishActivity(CAPTURE_CANCEL);
			}else if(cancelBtn.getText().equals("Retake")){
				if (true != useFlag) {				
					preview.setVisibility(View.VISIBLE);
				}
			}
			
			break;
		case R.id.useBtn_done:
			// Use returns RESULT_OK with an empty intent, so this path sets neither photoUri nor
			// result.
			if (true != retakeFlag) {
				updateScreenButtons(captureState.USE);
				useFlag = true;
				udpateAppObj();
				Intent intent = new Intent();
				this.setResult(RESULT_OK, intent);
				this.finish();
			}
			break;

		case R.id.flash_options:
			updateScreenButtons(captureState.FLASH);
			break;

		case R.id.flash_auto:
			// Each flash choice updates the view and button art, then shows the capture menu
			// again, which the FLASH state hid.
			updateFlashStatus(Flash.AUTO);
			findViewById(R.id.capture_menu).setVisibility(View.VISIBLE);
			flash_menu.invalidate();
			break;
		case R.id.flash_on:
			updateFlashStatus(Flash.ON);
			findViewById(R.id.capture_menu).setVisibility(View.VISIBLE);
			flash_menu.invalidate();
			break;
		case R.id.flash_off:
			updateFlashStatus(Flash.OFF);
			findViewById(R.id.capture_menu).setVisibility(View.VISIBLE);
			flash_menu.invalidate();
			break;
		case R.id.take_picture_forcible:
			takePicture();
			break;

		}
	}

	private void udpateAppObj() {

	
		
	}

	/*
	 * This method is responsible for finishing activity and passing appropriate
	 * result code depending upon the result. Refer {@link #CAPTURE_ERROR},
	 * {@link #CAPTURE_SUCCESS}, {@link #CAPTURE_CANCEL}.
	 */
	@Override
	public void finishActivity(int type) {
		// Overrides Activity.finishActivity(int), treating the int as a result type. Any value
		// besides success or error is reported as CAPTURE_CANCEL: finishActivity(7) puts result 2.
		// RESULT_OK is always set, so callers read the outcome from the result extra, and only
		// success adds photoUri.
		Intent intent = new Intent();
		switch(type){
		case CAPTURE_SUCCESS:
			intent.putExtra("photoUri", imagePath);
			break;
		case CAPTURE_ERROR:
			break;
		default:
			type = CAPTURE_CANCEL;
		}
		intent.putExtra("result", type);
		this.setResult(RESULT_OK, intent);
		// Hides the saving layout so it no longer blocks touches as the activity closes.
		activityIndicator.setVisibility(View.GONE);
		this.finish();
	}	

	/**
	 * Draws the current tempImage into camBackground through a scaled copy that keeps the source
	 * bitmap's width and height, or 180x100 when either dimension is not positive.
	 */
	void displayPreview(Image img) {
		
		isCaptureCalled = true;
		// Recycles the previous scaled copy before making a new one so its pixel memory is
		// released.
		if (tempScaledBitmap != null) {
			tempScaledBitmap.recycle();
			tempScaledBitmap = null;
		}

		int displayWidth = tempImage.getImageBitmap().getWidth();
		int displayHeight = tempImage.getImageBitmap().getHeight();
		if (displayWidth > 0 && displayHeight > 0) {
			tempScaledBitmap = Bitmap.createScaledBitmap(
					tempImage.getImageBitmap(), displayWidth, displayHeight,
					false);

			if (tempScaledBitmap != null)
				camBackground.setImageBitmap(tempScaledBitmap);
			else
				Log.i(TAG, "Error: tempScaledBitmap is NULL - 1");
		} else {
			tempScaledBitmap = Bitmap.createScaledBitmap(
					tempImage.getImageBitmap(), 180, 100, false);

			if (tempScaledBitmap != null)
				camBackground.setImageBitmap(tempScaledBitmap);
			else
				Log.i(TAG, "Error: tempScaledBitmap is NULL - 2");
		}
	}

	// Update Flashstatus based on the selected tab.
	void updateFlashStatus(Flash mFlash) {

		// Applies the mode to the viewfinder and gives the chosen button its pressed art and the
		// other two their normal art; a null mode changes nothing.
		if (mFlash == Flash.AUTO) {
			((ImageCaptureView) preview).setFlash(Flash.AUTO);
			flash_auto.setBackgroundResource(R.drawable.auto_pressed);
			flash_on.setBackgroundResource(R.drawable.flash_on_button);
			flash_off.setBackgroundResource(R.drawable.flash_off_button);
		} else if (mFlash == Flash.ON) {
			((ImageCaptureView) preview).setFlash(Flash.ON);
			flash_on.setBackgroundResource(R.drawable.on_pressed);
			flash_auto.setBackgroundResource(R.drawable.flash_auto_button);
			flash_off.setBackgroundResource(R.drawable.flash_off_button);
		} else if (mFlash == Flash.OFF) {
			
			((ImageCaptureView) preview).setFlash(Flash.OFF);
			flash_off.setBackgroundResource(R.drawable.off_pressed);
			flash_auto.setBackgroundResource(R.drawable.flash_auto_button);
			flash_on.setBackgroundResource(R.drawable.flash_on_button);
		}
	}

	/**
	 * Clears the image's bitmap and then its file buffer; a KmcException from the buffer is
	 * printed and ignored. System.gc is requested even when the image is null.
	 */
	private void CleanupImageObj(Image image) {
		if (image != null) {
			image.imageClearBitmap();
			try {
				image.imageClearFileBuffer();
			} catch (KmcException e) {

				e.printStackTrace();
			}
		}
		System.gc();
	}

	@Override
	protected void onDestroy() {
		Log.i("Dalvik", "Enter:: onDestroy");

		// The barcode flag decides which view type preview is cast to before its child views are
		// removed; the flag is then reset.
		if (!isBarcodeCapture) {
			((ImageCaptureView) preview).removeAllViews();
		} else {
			((BarCodeCaptureView) preview).removeAllViews();
			isBarcodeCapture = false;
		}

		preview = null;

		if (tempScaledBitmap != null) {
			tempScaledBitmap.recycle();
			tempScaledBitmap = null;
		}

		// Empties the root FrameLayout so the view tree no longer holds the preview and bitmaps.
		View parent = findViewById(R.id.parent_layout);
		((FrameLayout) parent).removeAllViews();
		preview = null;
		camBackground = null;
		preview_frame = null;

		preview_frame = null;

		try {
			finalize();
		} catch (Throwable e) {
			Log.i("Dalvik", "onDestroy, Exception occured: " + e.getMessage());
			e.printStackTrace();
		}
		Log.e("My Dalvik", "onDestroy -- Enter");
		super.onDestroy();

	}

	
	 @Override
	 public void onLevelness(LevelnessEvent evt) {
		 
		 // Keeps only the latest reading; takePicture hands it to the view as declination for a
		 // forced shot.
		 savePitch = evt.getPitch();
		 saveRoll = evt.getRoll();
	 
	 }

}
