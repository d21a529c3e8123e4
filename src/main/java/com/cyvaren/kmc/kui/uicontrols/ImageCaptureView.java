/*
 * Runs the camera preview for as long as the SurfaceView's surface exists. surfaceCreated opens
 * the camera, starts the LevelManager and begins a capture cycle, and surfaceDestroyed stops them
 * in reverse order. Focus results and level readings only trigger a repaint; dispatchDraw then
 * reads the current level, stability and focus state to colour the indicator. A non-null
 * _captureHandler marks a running cycle, which onLayout and imageFound test. imageFound hands each
 * photo to the listeners and, in continuous mode, replaces the cycle with a new one.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.cyvaren.kmc.ken.engines.data.Image;
import com.cyvaren.kmc.kui.uicontrols.data.CaptureMessage;
import com.cyvaren.kmc.kui.uicontrols.data.Flash;
import com.cyvaren.kmc.kui.uicontrols.data.ImageCaptureFrame;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera preview with the capture frame, the guide line and the level indicator. While its
 * surface exists the camera runs and an ImageCaptureHandler takes a photo by itself once the device
 * is level, stable and focused (and a page is found, with page detection on); takePicture takes one
 * at once. Each photo goes to the ImageCapturedListeners; in continuous mode capturing then starts
 * over.
 */
public class ImageCaptureView extends ViewGroup implements SurfaceHolder.Callback {
	private static final String TAG = "ImageCaptureView";

	/** The motion sensor the level is read from. */
	public enum MotionSensorType {
		/** The gravity sensor, or the accelerometer on devices without one. */
		GRAVITY,
		/** The accelerometer. */
		RAW
	}

	private final SurfaceView _surfaceView;
	private final CameraManager _cameraManager;
	private final LevelManager _levelManager;
	private final ImageCaptureFrameRenderer _frameRenderer;
	/**
	 * Replaced by each startCapture and set to null in surfaceDestroyed; it stays null if the
	 * camera failed to open.
	 */
	private ImageCaptureHandler _captureHandler;
	/**
	 * Rebuilt by each startCapture around the new capture handler, so takePicture's approval
	 * reaches the current cycle.
	 */
	private Handler _approvalHandler;
	/**
	 * Created only when fine location permission is granted, so it may stay null.
	 */
	private GPSManager _gpsManager;
	/**
	 * Copy-on-write lists let a listener add or remove listeners during dispatch without a
	 * ConcurrentModificationException.
	 */
	private final List<ImageCapturedListener> _capturedListeners = new CopyOnWriteArrayList<ImageCapturedListener>();
	private final List<AutoFocusResultListener> _focusListeners = new CopyOnWriteArrayList<AutoFocusResultListener>();
	/**
	 * False by default: focus results then only cause a repaint and are not forwarded.
	 */
	private boolean _returnCameraEvents;
	private boolean _pageDetect;
	private boolean _continuousMode;
	private boolean _levelIndicator;
	private int _colorNotLevel = Color.RED;
	private int _colorNotStable = Color.BLUE;
	private int _colorFocusing = Color.YELLOW;
	private int _colorGood = Color.GREEN;
	private final Paint _indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * The surface view is added first, so the guide line renderer is drawn over it, and
	 * dispatchDraw adds the frame and dot on top of both.
	 */
	public ImageCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_surfaceView = new SurfaceView(context);
		_surfaceView.getHolder().addCallback(this);
		addView(_surfaceView);
		addView(new GuideLineRenderer(context));
		// Starts at zero size; onSizeChanged supplies the real view size.
		_frameRenderer = new ImageCaptureFrameRenderer(0, 0);
		_cameraManager = new CameraManager(context, _surfaceView.getHolder());
		// Forwarding is gated by _returnCameraEvents, but the repaint always happens because the
		// dot's colour depends on isFocused; postInvalidate may be called from any thread.
		_cameraManager.addOnAutoFocusResultListener(new AutoFocusResultListener() {
			@Override
			public void onAutoFocus(AutoFocusResultEvent event) {
				if (_returnCameraEvents) {
					for (AutoFocusResultListener listener : _focusListeners) {
						listener.onAutoFocus(event);
					}
				}
				postInvalidate();
			}
		});
		_levelManager = new LevelManager(context);
		_levelManager.addLevelnessListener(new LevelnessListener() {
			@Override
			public void onLevelness(LevelnessEvent event) {
				postInvalidate();
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
		try {
			// On IOException the method returns early, leaving the level manager, GPS and capture
			// cycle unstarted and _captureHandler null.
			_cameraManager.openDriver(holder, rotation);
		} catch (IOException e) {
			Log.e(TAG, "No camera", e);
			return;
		}
		_levelManager.start();
		if (getContext().checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			_gpsManager = new GPSManager(getContext(), (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE));
		}
		// The capture cycle starts first, so _captureHandler is non-null when requestLayout runs
		// and onLayout fits the surface to the preview's aspect ratio.
		startCapture();
		requestLayout();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Teardown is the reverse of surfaceCreated: capture handler, GPS, level sensor, preview,
		// then the camera. GPS is only paused; the next surfaceCreated makes a new GPSManager.
		if (_captureHandler != null) {
			_captureHandler.quitSynchronously();
			_captureHandler = null;
		}
		if (_gpsManager != null) {
			_gpsManager.PauseGPSTracking();
		}
		_levelManager.stop();
		_cameraManager.stopPreview();
		_cameraManager.closeDriver();
	}

	/** Starts the preview and a new capture cycle. */
	private void startCapture() {
		_cameraManager.startPreview();
		_captureHandler = new ImageCaptureHandler(getContext(), this, _cameraManager, _levelManager);
		// CAPTURE's value is 1 (ordinal 0 + 1), and this message begins the cycle.
		_captureHandler.sendEmptyMessage(CaptureMessage.CAPTURE.getValue());
		_approvalHandler = new ImageApprovalHandler(_captureHandler);
	}

	void imageFound(Image image) {
		// A single event object is shared by all listeners.
		ImageCapturedEvent event = new ImageCapturedEvent(image);
		for (ImageCapturedListener listener : _capturedListeners) {
			listener.onImageCaptured(event);
		}
		// In continuous mode the old handler is quit and a fresh cycle started. The null check
		// skips the restart once the surface is gone.
		if (_continuousMode && _captureHandler != null) {
			_captureHandler.quitSynchronously();
			startCapture();
		}
	}

	/** Focuses if need be and takes a photo now, whatever the level; does nothing without a camera. */
	public void takePicture() {
		// APPROVE's value is 6 (ordinal 5 + 1); the photo's result goes to the approval handler
		// under it.
		_cameraManager.requestPhoto(_approvalHandler, CaptureMessage.APPROVE.getValue());
	}

	public void addOnImageCapturedListener(ImageCapturedListener listener) { _capturedListeners.add(listener); }
	public void removeOnImageCapturedListener(ImageCapturedListener listener) { _capturedListeners.remove(listener); }
	public void addOnAutoFocusResultListener(AutoFocusResultListener listener) { _focusListeners.add(listener); }
	public void removeOnAutoFocusResultListener(AutoFocusResultListener listener) { _focusListeners.remove(listener); }
	/**
	 * The LevelManager keeps these in a set, so adding the same listener twice registers it once.
	 */
	public void addLevelnessListener(LevelnessListener listener) { _levelManager.addLevelnessListener(listener); }
	public void removeLevelnessListener(LevelnessListener listener) { _levelManager.removeLevelnessListener(listener); }

	/** Whether the camera's focus results go to the AutoFocusResultListeners. */
	public void returnCameraEvents(boolean value) { _returnCameraEvents = value; }
	public void setFlash(Flash flash) { _cameraManager.setFlash(flash); }
	public void setPageDetect(boolean value) { _pageDetect = value; }
	public boolean getPageDetect() { return _pageDetect; }
	/** How long (ms) the device must be held still before focusing. */
	public void setStabilityDelay(int ms) { _levelManager.setStabilityDelay(ms); }
	public void doContinuousMode(boolean value) { _continuousMode = value; }
	/**
	 * LevelManager reads the type only in start, so a change takes effect at the next
	 * surfaceCreated.
	 */
	public void setMotionSensorType(MotionSensorType type) { _levelManager.setMotionSensorType(type); }
	public int getLevelThresholdPitch() { return _levelManager.getLevelThresholdPitch(); }
	/**
	 * Level is inclusive: with declination 0 and threshold 7, a pitch of 7 is level and a pitch of
	 * 8 is not.
	 */
	public void setLevelThresholdPitch(int degrees) { _levelManager.setLevelThresholdPitch(degrees); }
	public int getLevelThresholdRoll() { return _levelManager.getLevelThresholdRoll(); }
	public void setLevelThresholdRoll(int degrees) { _levelManager.setLevelThresholdRoll(degrees); }
	/**
	 * Shifts the level centre: with declination 10 and threshold 7, pitch 3 through 17 counts as
	 * level.
	 */
	public void setDeviceDeclinationPitch(int degrees) { _levelManager.setDeviceDeclinationPitch(degrees); }
	public void setDeviceDeclinationRoll(int degrees) { _levelManager.setDeviceDeclinationRoll(degrees); }

	public void setImageCaptureFrame(ImageCaptureFrame frame) {
		_frameRenderer.setFrame(frame);
		invalidate();
	}

	/** Shows a dot in the colour of the capture state: not level, not stable, focusing, or good. */
	public void setLevelIndicator(boolean value) {
		_levelIndicator = value;
		invalidate();
	}

	/**
	 * Colours apply at the next redraw; these setters do not invalidate.
	 */
	public void setIndicatorColorNotLevel(int color) { _colorNotLevel = color; }
	public void setIndicatorColorNotStable(int color) { _colorNotStable = color; }
	public void setIndicatorColorFocusing(int color) { _colorFocusing = color; }
	public void setIndicatorColorGood(int color) { _colorGood = color; }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly the view's measured size; onLayout then shrinks only
		// the surface.
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	/** The preview keeps the camera's aspect ratio, centred; the overlays fill the view. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, w, h);
		}
		// Example: w=1080, h=1920 and a 1080x1440 preview size place the surface at
		// (0,240)-(1080,1680). Without a running cycle the surface keeps the full view.
		if (_captureHandler != null) {
			Point size = _cameraManager.getPreviewSizeForBound(w, h);
			_surfaceView.layout((w - size.x) / 2, (h - size.y) / 2, (w + size.x) / 2, (h + size.y) / 2);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The renderer needs the view size to centre the frame.
		_frameRenderer.setViewWidth(w);
		_frameRenderer.setViewHeight(h);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the frame and dot appear above the preview.
		super.dispatchDraw(canvas);
		_frameRenderer.draw(canvas);
		if (_levelIndicator) {
			// The states are checked in order: not level, then not stable, then focused. A level,
			// stable but unfocused device gets _colorFocusing.
			_indicatorPaint.setColor(!_levelManager.isLevel() ? _colorNotLevel : !_levelManager.isStable() ? _colorNotStable
					: _cameraManager.isFocused() ? _colorGood : _colorFocusing);
			// The radius is a twentieth of the shorter side: 54 px on a 1080x1920 view, centred.
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 20f, _indicatorPaint);
		}
	}
}
