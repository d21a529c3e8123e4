/*
 * Wraps one android.hardware.Camera: openDriver opens and orients it, sets up sizes and focus mode
 * through CameraConfigurationManager, and reapplies the stored flash choice. startPreview and
 * stopPreview then toggle the preview, and closeDriver releases the camera. Preview frames reach a
 * caller's handler through CameraPreviewCallback, in buffered, one-shot or repeating mode
 * depending on two flags. Photo capture is driven by state shared under _photoLock and the
 * volatile flags _isFocusing, _isFocused, _takingPhoto and _photoRequested. A request runs auto
 * focus first when needed, and the focus callback then calls innerTakePhoto.
 */
package com.cyvaren.kmc.kui.uicontrols;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.cyvaren.kmc.kui.uicontrols.data.CaptureMessage;
import com.cyvaren.kmc.kui.uicontrols.data.Flash;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Manages the Android camera: preview, focus, flash and photo capture.
 * Preview frames are requested with {@link #requestPreviewFrame(android.os.Handler, int)}.
 */
class CameraManager
{
	private final static String TAG = CameraManager.class.getSimpleName();
	/**
	 * Focus modes counted as supporting auto focus; openDriver sets _canFocus by looking up the
	 * applied focus mode here. The constructor appends to this static list on each instance.
	 */
	private final static List<String> AutoFocusModes = new ArrayList<String>();
	
	private boolean _allowFrontCamera = true;
	private CameraPreviewCallback _previewCallback;
	
	/** The camera object. */
	private Camera _camera;
	/** The _context. */
	private Context _context;
	private CameraConfigurationManager _configManager;
	
	/** Whether the camera is in preview mode */
	private boolean _previewing;
	
	private SurfaceHolder _previewHolder;
	/**
	 * Preview and picture callback members
	 */
	private Camera.PictureCallback _cb;
	private Camera.PreviewCallback _innerCallback;
	private volatile Handler _photoHandler;
	private volatile int _photoMessage;
	private boolean _initialized;
	private int _naturalOrientation;
	private boolean _isPortrait;
	/**
	 * After openDriver this holds the sensor orientation minus the display rotation in degrees,
	 * which _rotateCallback uses to rotate captured bitmaps.
	 */
	private int _rotation = 0;	
	private boolean _canFocus;
	private boolean _useOneShotPreviewCallback = true;	
	private boolean _useBufferedCallback = true;
	private OrientationEventListener _orientationEventListener;
	private volatile boolean _isFocused = false;
	private volatile boolean _isFocusing = false;
	/**
	 * _takingPhoto marks a pending capture request, and _photoRequested marks that takePicture has
	 * already been issued, so a later focus callback cannot start a second capture.
	 */
	private volatile boolean _takingPhoto = false;
	private volatile boolean _photoRequested = false;
	private final Object _photoLock = new Object();
	/**
	 * Copy-on-write, so listeners can be added or removed while a focus callback is iterating over
	 * them.
	 */
	private List<AutoFocusResultListener> _focusListeners = new CopyOnWriteArrayList<AutoFocusResultListener>();
	private int _appOrientation;
    	
	public void setMinPreviewSize(int x, int y)
	{
		_configManager.setMinPreviewSize(x, y);
	}
	
	public void setMinPictureSize(int x, int y)
	{
		_configManager.setMinPictureSize(x, y);
	}
	
	public void setPreferredPreviewSize(int x, int y)
	{
		_configManager.setPreferredPreviewSize(x, y);
	}
	
	public void setPreferredPictureSize(int x, int y)
	{
		_configManager.setPreferredPictureSize(x, y);
	}
    
	public void setDerivePreviewFromPicture(boolean value)
	{
		_configManager.setDerivePreviewFromPicture(value);
	}
	
	public Point getPreviewSize()
	{
		return _configManager.getPreviewSize();
	}
	
	public Point getPictureSize()
	{
		return _configManager.getPictureSize();
	}
	
	public double getPreviewAspectRatio()
	{
		Point size = _configManager.getPreviewSize();
		// Returns 0 instead of dividing when no preview size is known yet; for example, 1280x720
		// gives about 1.78.
		return (size == null) ? 0 : (double)size.x / (double)size.y;
	}
	
	public double getPictureAspectRatio()
	{
		Point size = _configManager.getPictureSize();
		return (size == null) ? 0 : (double)size.x / (double)size.y;		
	}
    
	public Point getPreviewSizeForBound(int width, int height)
	{
		Point previewSize = _configManager.getPreviewSize();
		// In portrait the axes are swapped so width and height are in screen terms. The size is
		// then scaled down, never up, keeping its aspect ratio: a landscape 1280x720 with bound
		// 640x300 is first trimmed by 0.5 to 640x360, then by 300/360 to 533x300.
		int prevWidth = _isPortrait ? previewSize.y : previewSize.x;
		int prevHeight = _isPortrait ? previewSize.x : previewSize.y;
		double trim;
		if(prevWidth > width) {
			trim = (double)width / (double)prevWidth;
			prevWidth = (int)(prevWidth * trim);
			prevHeight = (int)(prevHeight * trim);
		}
    	
		if(prevHeight > height) {
			trim = (double)height / (double)prevHeight;
			prevWidth = (int)(prevWidth * trim);
			prevHeight = (int)(prevHeight * trim);
		}

		return new Point(prevWidth, prevHeight);
	}
 
	public CameraManager(Context context, SurfaceHolder holder)
	{
		AutoFocusModes.add(Camera.Parameters.FOCUS_MODE_AUTO); //$NON-NLS-1$
		AutoFocusModes.add(Camera.Parameters.FOCUS_MODE_MACRO); //$NON-NLS-1$
		AutoFocusModes.add("continuous-picture"); //$NON-NLS-1$
		_context = context;
        // Captured once; openDriver compares it with the display rotation to infer the device's
        // natural orientation.
        _appOrientation = _context.getResources().getConfiguration().orientation;
		_configManager = new CameraConfigurationManager(context);
		_previewHolder = holder;
		_previewCallback = new CameraPreviewCallback(_configManager, _useOneShotPreviewCallback);
        _orientationEventListener = new OrientationEventListener(_context, SensorManager.SENSOR_DELAY_NORMAL)
        {
        	@Override
        	public void onOrientationChanged(int rot)
        	{
        		// Only logs; orientation changes do not affect _rotation.
        		Log.d("onOrientationChanged", "onOrientationChanged orientation=" + rot); //$NON-NLS-1$ //$NON-NLS-2$
        	}
        };
	}

	public void openDriver(SurfaceHolder holder, int rot) throws IOException
	{
		// Does nothing when a camera is already open, so the orientation, configuration and flash
		// steps run once per open.
		if(_camera == null) {
			_camera = Camera.open();
			
			if (_camera == null && _allowFrontCamera) {
				_camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
			}
			
			// Fails with IOException when no camera could be opened.
			if (_camera == null) { throw new IOException(); }

			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			
			boolean isAppPortraitOriented = _appOrientation == Configuration.ORIENTATION_PORTRAIT;

			// A rotation of 0 or 180 in a landscape app, or 90 or 270 in a portrait app, means the
			// device's natural orientation is landscape.
			if (((rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180) && !isAppPortraitOriented) ||
					((rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) && isAppPortraitOriented)) {
				_naturalOrientation = Configuration.ORIENTATION_LANDSCAPE;
			} else {
				_naturalOrientation = Configuration.ORIENTATION_PORTRAIT;
			}
			
			// Rotation 0 and 180 mark portrait here, before the natural-orientation correction
			// below.
			int degrees = 0;
			switch (rot) {
			case Surface.ROTATION_0:
				degrees = 0;
				_isPortrait = true;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				_isPortrait = false;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				_isPortrait = true;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				_isPortrait = false;
				break;
			}
			
			// If the natural orientation is landscape and the rotation is portrait
			// toggle the bool value because we are switching the orientation
			if (_isPortrait && _naturalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Together with the branch below, _isPortrait is flipped whenever the natural
				// orientation is landscape, so on such devices ROTATION_0 yields false and
				// ROTATION_90 yields true.
				_isPortrait = !_isPortrait;
			}
			// If we are not portrait and the natural orientation is landscape then we have to change
			// orientation as well, so toggle the bool.
			else if (!_isPortrait && _naturalOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				_isPortrait = !_isPortrait;
			} 
			
			// The front camera is mirrored: sensor 270 at ROTATION_0 gives (270+0)%360=270, then
			// 360-270=90. For the back camera, sensor 90 at ROTATION_90 gives (90-90+360)%360=0.
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				_rotation = (info.orientation + degrees) % 360;
				_rotation = (360 - _rotation) % 360;
			}
			else {
				_rotation =  (info.orientation - degrees + 360) % 360;
			}
			
			_camera.setDisplayOrientation(_rotation);
			// Once the display is set, _rotation is overwritten with the unnormalized difference;
			// for example, sensor 90 at ROTATION_270 gives -180, and Matrix.postRotate accepts
			// negative degrees.
			_rotation = info.orientation - degrees;
			// A null holder reuses the one from the constructor or an earlier call; a non-null
			// holder replaces it.
			if(holder != null) {
				_previewHolder = holder;
				_camera.setPreviewDisplay(holder);
			}
			else {
				_camera.setPreviewDisplay(_previewHolder);
			}            
			
			// Configuration is initialized only on the first open; later opens after closeDriver
			// only reapply it.
			if(!_initialized) {
				_initialized = true;
				_configManager.initializeConfiguration(_camera, holder);
			}
			
			// Continuous-picture focus is preferred from Ice Cream Sandwich on, auto focus before
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				_configManager.setPreferredFocusMode("continuous-picture"); //$NON-NLS-1$
			}
			else {
				_configManager.setPreferredFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			_configManager.applyConfiguration(_camera);

			// _canFocus is updated only when a focus mode is set; otherwise it keeps its previous
			// value, which is false before any update.
			if(_configManager.getFocusMode() != null) {
				_canFocus = AutoFocusModes.contains(_configManager.getFocusMode());
			}
			
			// Reapplies the stored flash choice to the newly opened camera, since setFlash called
			// without a camera only records it.
			setFlash(_flash);
		}
	}
	
	public void closeDriver()
	{
		if(_camera != null) {
			// _previewing is reset so startPreview works after the next openDriver; _initialized
			// stays set.
			_camera.setPreviewCallback(null);
			_camera.release();
			_camera = null;
			_previewing = false;
		}
	}

	public void startPreview()
	{
		// Guarded so that repeated calls do not restart a preview that is already running.
		if(_camera != null && !_previewing) {
			_camera.startPreview();
			_previewing = true;
		}
	}
	
	public void stopPreview()
	{
        if(_camera != null && _previewing) {
			// The frame callback is detached before stopping, and its handler is cleared
			// afterward, so the next requestPreviewFrame must supply a handler again.
			unsetPreviewCallback();
			_camera.stopPreview();
			_previewCallback.setHandler(null, 0);

			_previewing = false;
        }
	}

    private void unsetPreviewCallback() {
        // With the default flags (both true) the buffered branch is taken; the other two branches
        // are reached only if those flags change.
        if(_useBufferedCallback) {
            _previewCallback.setPreviewCallback(_camera, null, 0, 0);
        }
        else if(_useOneShotPreviewCallback) {
            _camera.setOneShotPreviewCallback(null);
        }
        else {
        	_camera.setPreviewCallback(null);
        }

    }
    
    private void setPreviewCallback() {
        if(_useBufferedCallback) {
            // Hands CameraPreviewCallback's inner callback, along with the current preview width
            // and height, to its own setPreviewCallback.
            Point previewSize = _configManager.getPreviewSize();
            _innerCallback = _previewCallback.getCallback();
            _previewCallback.setPreviewCallback(_camera, _innerCallback, previewSize.x, previewSize.y);
        }        
        else if(_useOneShotPreviewCallback) {
            _camera.setOneShotPreviewCallback(_previewCallback);
        }
        else {
        	_camera.setPreviewCallback(_previewCallback);
        }
    }    
	/**
	 * Asks the camera hardware to decode the next frame from the preview. This
	 * runs in the calling thread.
	 * 
	 * @param handler
	 *            The handler to send the message to.
	 * 
	 * @param message
	 *            The what code for the message.
	 */
	public void requestPreviewFrame(Handler handler, int message)
	{
		// The callback is installed again on each call, so in one-shot mode each call requests one
		// frame.
		if (_camera != null && _previewing)
		{
			_previewCallback.setHandler(handler, message);
			setPreviewCallback();
		}
		else
		{
			// With no running preview, NOTREADY is handled synchronously on the caller's thread
			// through dispatchMessage rather than being queued.
			Message msg = handler.obtainMessage(CaptureMessage.NOTREADY.getValue());
			handler.dispatchMessage(msg);
		}
	}

    private void innerTakePhoto(final ShutterCallback shutterCallback, final PictureCallback rawCallback, final PictureCallback pictureCallback)
    {
		synchronized (_photoLock)
		{			
			// Capture proceeds only when the camera is previewing, a caller has set _takingPhoto,
			// and no takePicture call is already outstanding.
			if (_previewing && _takingPhoto && !_photoRequested)
			{
				_photoRequested = true;
				
				if(_previewCallback.callbackActive) {
					unsetPreviewCallback(); //make sure the preview callback is null 
				}
				
				_camera.setPreviewCallback(null);
				_cb = pictureCallback;

				Log.d(TAG, "Taking photo"); //$NON-NLS-1$

				// The wrapper runs under _photoLock. It clears both flags and stops the preview
				// before forwarding the JPEG data to _cb, so a new request can start by the time
				// the consumer is called.
				_camera.takePicture(null, null, new PictureCallback()
				{
					public void onPictureTaken(byte[] data, Camera cam)
					{
						synchronized (_photoLock)
						{
							Log.d(TAG, "Photo taken"); //$NON-NLS-1$
							_takingPhoto = false;
							_photoRequested = false;
							
							//Since the photo is taken, turn off the preview as well
							stopPreview();
							
							_cb.onPictureTaken(data, cam);
						}
					}
				});
			}
		}
    }
	/*
	 * Request a callback from the camera with a picture.
	 */
	public void requestPhoto(Handler handler, int message)
	{
		// With no camera, the request is dropped and no message is sent.
		if (_camera != null)
		{
			synchronized (_photoLock)
			{
				Log.d(TAG, "Request photo"); //$NON-NLS-1$
				
				_takingPhoto = true;
				_photoHandler = handler;
				_photoMessage = message;
				
				// There are three outcomes. If the camera is neither focusing nor focused, auto
				// focus starts, and its callback takes the photo because _takingPhoto is now set.
				// If it is already focused, capture happens immediately. If a focus is in
				// progress, capture happens when that focus completes.
				if (_isFocusing == false)
				{
					if(_isFocused == false) {
						//Kick off the auto focus process
						Log.d(TAG, "Not focusing"); //$NON-NLS-1$
						startAutoFocus();
					}
					else {
						//Take the photo
			    		innerTakePhoto(null, null, _rotateCallback);
					}
				}
			}
		}
	}

	/**
	 * Decodes the JPEG and rotates it by _rotation when that is nonzero, with filtering. It then
	 * dispatches the bitmap synchronously on the callback's thread and clears the handler and what
	 * code, so each requestPhoto yields one message.
	 */
	private PictureCallback _rotateCallback = new PictureCallback()
	{
		public void onPictureTaken(byte[] data, Camera cam)
		{
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			Message mess = new Message();
			mess.what = _photoMessage;
			mess.obj = bmp;

			if (_rotation != 0)
			{
				Matrix matrix = new Matrix();
				matrix.postRotate(_rotation);
				Bitmap rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				mess.obj = rotatedBmp;
			}

			_photoHandler.dispatchMessage(mess);
			_photoHandler = null;
			_photoMessage = 0;
		}
	};

	/**
	 * Whether the configured focus mode supports auto focus.
	 */
	
	public boolean canFocus()
	{
		return this._canFocus;
	}

	private Flash _flash = Flash.OFF;

	public Flash getFlash()
	{
		return _flash;
	}

	/**
	 * The choice is stored even with no camera open and is applied on the next openDriver. If the
	 * device reports no flash modes, _flash falls back to OFF; if the requested mode is merely
	 * unsupported, the parameters stay unchanged but the requested value is kept.
	 */
	public void setFlash(Flash flash)
	{
		_flash = flash;
		if(_camera != null)
    	{
    		Camera.Parameters p = _camera.getParameters();
    		
    		List<String> flashModes = p.getSupportedFlashModes();
        	if (flashModes != null)
        	{
        		switch (flash)
                {
            	case ON:
            		if(flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
            			p.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
            			_camera.setParameters(p);
            		}
            		break;
            	case AUTO:
            		if(flashModes.contains(Camera.Parameters.FLASH_MODE_AUTO)) {
	        			p.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
	        			_camera.setParameters(p);
            		}
            		break;
            	// Covers OFF and any other Flash value.
            	default:
            		if(flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
            			p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            			_camera.setParameters(p);
            		}	                		
            		break;
            	}
        	} else {
        		_flash = Flash.OFF;
        	}
        }
	}

	public void takePicture(final ShutterCallback shutterCallback, final PictureCallback rawCallback, final PictureCallback jpegCallback)
	{
		// From Ice Cream Sandwich on, the photo is taken directly. Before that, focus runs first
		// and the photo is taken in its callback.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			synchronized(_photoLock) {
				if(_previewing && _photoRequested == false && _takingPhoto == false) {
					_takingPhoto = true;
					innerTakePhoto(shutterCallback, rawCallback, jpegCallback);
				}
			}
		}
		else {
			_takingPhoto = true;
			_camera.autoFocus(new AutoFocusCallback()
			{
				public void onAutoFocus(boolean success, Camera camera)
				{
					synchronized (_photoLock)
					{
						Log.d(TAG, "Focused: " + success); //$NON-NLS-1$
						
						_isFocused = success;
						_isFocusing = false;
						
						if(_takingPhoto) {
				    		innerTakePhoto(shutterCallback, rawCallback, jpegCallback);
						}
						else {
							for (AutoFocusResultListener listener : _focusListeners)
							{
								listener.onAutoFocus(new AutoFocusResultEvent(camera, success));
							}
						}
					}
				}
				
			});	
		}
	}
	
	/**
	 * Completes startAutoFocus: records the result, then either finishes a pending requestPhoto
	 * through _rotateCallback or notifies the listeners.
	 */
	private AutoFocusCallback _focusCallback = new AutoFocusCallback()
	{
		public void onAutoFocus(boolean success, Camera camera)
		{
			synchronized (_photoLock)
			{
				Log.d(TAG, "Focused: " + success); //$NON-NLS-1$
				
				_isFocused = success;
				_isFocusing = false;
				
				if(_takingPhoto) {
		    		innerTakePhoto(null, null, _rotateCallback);
				}
				else {
					for (AutoFocusResultListener listener : _focusListeners)
					{
						listener.onAutoFocus(new AutoFocusResultEvent(camera, success));
					}
				}
			}
		}
		
	};
	
	/**
	 * Starts an auto focus cycle while the camera is previewing. If the focus
	 * mode doesn't support auto focus, the camera is treated as focused.
	 */
	public void startAutoFocus()
	{
		synchronized(_photoLock)
		{			
			// Focus starts only with an open, previewing camera and no focus already in progress.
			// Otherwise, if the focus mode does not support auto focus, the camera is marked
			// focused so requestPhoto captures directly; a null camera with _canFocus false also
			// takes that branch.
			if(_camera != null && _isFocusing == false && _previewing) {
				Log.d(TAG, "Start AutoFocus"); //$NON-NLS-1$
				_isFocused = false;
				_isFocusing = true;
				_camera.autoFocus(_focusCallback);
			}
			else if(_canFocus == false) {
				_isFocused = true;
			}
			else if(_camera == null) {
				Log.w(TAG, "Camera is NULL"); //$NON-NLS-1$
			}
		}
	}

	public void cancelAutoFocus()
	{
		synchronized (_photoLock)
		{
			// Refused while a photo is pending, because the focus callback is what triggers that
			// capture.
			if (_camera != null && _takingPhoto == false)
			{
				Log.d(TAG, "Cancel auto focus.  isFocusing: " + _isFocusing + ", isFocused: " + _isFocused); //$NON-NLS-1$ //$NON-NLS-2$
				_camera.cancelAutoFocus();

				_isFocusing = false;
				_isFocused = false;
			}
		}
	}
	
	public void addOnAutoFocusResultListener(AutoFocusResultListener listener)
	{
		_focusListeners.add(listener);
	}
	public void removeOnAutoFocusResultListener(AutoFocusResultListener listener)
	{
		_focusListeners.remove(listener);
	}

	/**
	 * Read without the lock; being volatile, it returns the latest written value.
	 */
	public boolean isFocused()
	{
		return _isFocused;
	}
}
