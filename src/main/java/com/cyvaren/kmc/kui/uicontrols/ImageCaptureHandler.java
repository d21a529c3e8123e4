/*
 * Runs a capture state machine on a Handler. It waits until the device reports level and stable,
 * runs camera autofocus, optionally checks a preview frame for a document, then asks the camera
 * for a photo. LevelManager and CameraManager callbacks, and messages to handleMessage, move the
 * shared state field and then call restartPreviewAndDecode, which acts on the resulting state. The
 * photo request goes to the handler of an ImageCaptureThread that is built with this handler, and
 * approved images are passed on to the view. quitSynchronously unregisters the listeners and stops
 * the thread.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvaren.android.abc.machine_vision.DocumentDetector;
import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kui.uicontrols.data.CaptureMessage;

import java.util.ArrayList;

final class ImageCaptureHandler extends Handler {

  private static final String TAG = "ImageCaptureHandler";
  private static final String detectorConfig = " <?xml version=\"1.0\" encoding=\"iso-8859-1\"?> <Configuration name=\"Cyvaren Document Detector\"> <Section name=\"DocumentDetector\"> <Parm name=\"SmoothingSize\" type=\"int\" value=\"3\"/> <Parm name=\"FilterSize\" type=\"int\" value=\"3\"/> <Parm name=\"EdgeLowThreshold\" type=\"int\" value=\"30\"/> <Parm name=\"EdgeHighThreshold\" type=\"int\" value=\"255\"/> <Parm name=\"EdgeType\" type=\"int\" value=\"3\"/> <Parm name=\"RelativeAreaRatio1\" type=\"float\" value=\"0.005\"/> <Parm name=\"RelativeAreaRatio2\" type=\"float\" value=\"0.005\"/> <Parm name=\"RelativeImageMarginX\" type=\"float\" value=\"0.00\"/> <Parm name=\"RelativeImageMarginY\" type=\"float\" value=\"0.00\"/> <Parm name=\"ScalingFactor\" type=\"float\" value=\"0.25\"/> <Parm name=\"CornerDetection\" type=\"bool\" value=\"no\"/> <Parm name=\"ContrastThreshold\" type=\"int\" value=\"50\"/> </Section> </Configuration>" ;
	
	private enum State {
		PREVIEW, STABLE,
		FOCUS, FOCUSED, FINDPAGE, READY, START,
		DONE
	}
	
	private ArrayList<ImageCapturedListener> _imageCapturedListeners;
	
	private final ImageCaptureView reader;
	private final CameraManager cameraManager;
	private LevelManager levelManager;
	private final ImageCaptureThread decodeThread;
	private final DocumentDetector detector;
	private boolean focused;
	
	private State state;
	
	/**
	 * Called as stability updates arrive. From PREVIEW it advances to STABLE, which starts
	 * autofocus. Once focused, losing stability drops the focus listener, cancels autofocus and
	 * returns to PREVIEW.
	 */
	private StabilityDelayListener stabilityListener = new  StabilityDelayListener () {
		@Override
		public void onStabilityDelay(StabilityDelayEvent event) {
			if (state == State.PREVIEW && isStable()){
				Log.d(TAG, "We are stable");
				state = State.STABLE;
				restartPreviewAndDecode();
			}
			else if (focused && !isStable()){
				Log.d(TAG, "We are no longer focused");
				focused = false;
				cameraManager.removeOnAutoFocusResultListener(focusListener);
				state =State.PREVIEW;
				cameraManager.cancelAutoFocus();
				restartPreviewAndDecode();
			}
		}
	};
	
	private AutoFocusResultListener focusListener = new AutoFocusResultListener() {
		@Override
		public void onAutoFocus(AutoFocusResultEvent event) {
			boolean success = event.getSuccess();
			Log.d(TAG, "Autofocus done with result: " + success);
			// A failed focus returns to PREVIEW, where the next stable callback starts a new
			// autofocus.
			focused = success;
			
			if (success) {
				state = State.FOCUSED;
			}
			else {
				state = State.PREVIEW;
				cameraManager.cancelAutoFocus();
			}
			
			restartPreviewAndDecode();
		}
		
	};
	
	/**
	 * Registered only on a CAPTURE message. When the device is no longer level, it unregisters
	 * itself and resets to START, so restartPreviewAndDecode registers the stability listener
	 * again.
	 */
	private LevelnessListener levelListener = new LevelnessListener() {
		@Override
		public void onLevelness(LevelnessEvent event) {
			if (!levelManager.isLevel()){
				Log.d(TAG, "Is not level");
				levelManager.removeLevelnessListener(levelListener);
				state = State.START;
				cameraManager.cancelAutoFocus();
				restartPreviewAndDecode();
			}
		}
	};
	
	ImageCaptureHandler(Context context, ImageCaptureView reader, CameraManager cameraManager, LevelManager levelManager) {
		this._imageCapturedListeners = new ArrayList<>();
		this.reader = reader;
		this.cameraManager = cameraManager;
		this.levelManager = levelManager;
		// getHandler, used for the photo request and in quitSynchronously, blocks until the thread
		// has created its handler, so the thread is started before either can run.
		decodeThread = new ImageCaptureThread(this);
		decodeThread.start();
		state = State.START;
		
		// Load the document detector
		detector = new DocumentDetector();
		detector.loadConfigurationString(detectorConfig, "DocumentDetector");
		
		// Start ourselves capturing previews and decoding images.
		restartPreviewAndDecode();
	}
	
	@Override
	public void handleMessage(Message message) {
		// Look at which message we received and handle accordingly
		if (message.what == CaptureMessage.CAPTURE.getValue()) {
			Log.d(TAG, "Capturing new Image");
			levelManager.addLevelnessListener(levelListener);
			levelManager.addStabilityDelayListener(stabilityListener);
		}
		else if (message.what == CaptureMessage.IMAGE_APPROVED.getValue()) {
			Log.d(TAG, "Image Approved: ");
			reader.imageFound((Image)message.obj);
		}
		else if (message.what == CaptureMessage.IMAGE_REJECTED.getValue()) {
			Log.d(TAG, "Image Rejected");
			state = State.START;
			restartPreviewAndDecode();
		}
		else if (message.what == CaptureMessage.FIND_PAGE.getValue()){
			
			CameraImageData imageData = (CameraImageData)message.obj;
			// The image data, its format and the message's two int arguments go to the detector. A
			// result of 1 moves to READY, where a photo is requested. Any other result keeps
			// FINDPAGE, so restartPreviewAndDecode requests another preview frame.
			int results = detector.detectSingleDocument(imageData.data, imageData.format, message.arg1, message.arg2);
			if ( results == 1) {
				state = State.READY;
			}
			restartPreviewAndDecode();
			
		}
		else{
			Log.d(TAG, "Unknown message: " + message.what); 
		}
	}
	
	public void quitSynchronously() {
		Log.d(TAG, "quitSynchronously()");
		levelManager.removeStabilityDelayListener(stabilityListener);
		cameraManager.removeOnAutoFocusResultListener(focusListener);
		levelManager.removeLevelnessListener(levelListener);
		state = State.DONE;
		// Send the quit message to the decodeThread and ignore the results
		Message quit = Message.obtain(decodeThread.getHandler(),
				CaptureMessage.QUIT.getValue());
		quit.sendToTarget();
		try {
			// Waits for the decode thread to end. If interrupted, it carries on with the cleanup.
			decodeThread.join();
		} catch (InterruptedException e) {
			// Continue
		}
		
		// Be absolutely sure we don't send any queued up messages
		removeMessages(CaptureMessage.IMAGE_APPROVED.getValue());
		removeMessages(CaptureMessage.IMAGE_REJECTED.getValue());
		removeMessages(CaptureMessage.FIND_PAGE.getValue());
	}
	
	/**
	 * The checks are separate ifs, not else-ifs, so one call can pass through several states. In
	 * the same call, FOCUSED either becomes FINDPAGE and requests a preview frame, or becomes
	 * READY and requests a photo.
	 */
	private void restartPreviewAndDecode() {
		Log.d(TAG, "restartPreviewAndDecode() called and state is: " + state);
		if (state == State.START) {
			levelManager.addStabilityDelayListener(stabilityListener);
			Log.d(TAG, "State START");
			state = State.PREVIEW;
		}
		if (state == State.PREVIEW) {
			Log.d(TAG, "State PREVIEW");
		}
		if(state == State.STABLE){
			Log.d(TAG, "State STABLE");
			cameraManager.addOnAutoFocusResultListener(focusListener);
			cameraManager.startAutoFocus();
		}
		if (state == State.FOCUSED ) {
			Log.d(TAG, "State FOCUSED");
			cameraManager.removeOnAutoFocusResultListener(focusListener);
			if(reader.getPageDetect()){
				state = State.FINDPAGE;
			}
			else{
				state = State.READY;
			}
		}
		if(state == State.FINDPAGE){
			Log.d(TAG, "State FINDPAGE");
			cameraManager.requestPreviewFrame(this, CaptureMessage.FIND_PAGE.getValue());
		}
		// Stability is checked once more before the photo, and stability updates stop once a photo
		// is requested. If the device is no longer stable, the state falls back to PREVIEW to wait
		// for the next stable callback.
		if (state == State.READY) {
			Log.d(TAG, "State READY");
			if(this.isStable()){
			    levelManager.removeStabilityDelayListener(stabilityListener);
				cameraManager.requestPhoto(decodeThread.getHandler(), CaptureMessage.APPROVE.getValue());
			}else
				state = State.PREVIEW;
		}
	}
	
	private boolean isStable(){
		return levelManager.isLevel() && levelManager.isStable();
	}
	
	public void addOnImageCapturedListener(ImageCapturedListener listener) {
		_imageCapturedListeners.add(listener);
	}
	
	public void removeOnImageCapturedListener(ImageCapturedListener listener) {
		_imageCapturedListeners.remove(listener);
	}
}
