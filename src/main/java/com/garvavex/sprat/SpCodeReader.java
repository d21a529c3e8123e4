/*
 * Shows a live camera preview inside an absolute layout and reads barcodes or QR codes from it,
 * reporting each decoded text and its parsed type to native code through codeReaded.
 * startReading__N stores the native reference and code type, initialises the camera manager and
 * adds a full-size SurfaceView; once its surface exists, surfaceCreated opens the camera, starts
 * the preview and requests a frame. Messages then reach readQr through a main-thread Handler,
 * which passes frames to the DecodeHandler, requests new frames after failures and stops reading
 * on success. The state field gates the auto-focus loop, and a running session is stopped before a
 * new one starts. The remaining methods pass geometry, events, effects and animation to AndroidUI.
 */
package com.garvavex.sprat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.AbsoluteLayout;

import com.google.zxing.SMFResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.smf.CameraManager;
import com.google.zxing.smf.DecodeHandler;

public class SpCodeReader extends AbsoluteLayout implements SurfaceHolder.Callback,
        AndroidUI.WithAnimatable, AndroidUI.WithEffects, AndroidUI.WithEvents, AndroidUI.WithGeometry, AndroidUI.WithGesture
{
    //=====================================
    //
    //   static definitions
    //
    //=====================================

    public static final int restart_preview = 2;
    /**
     * Message codes matched against message.what in readQr; auto_focus and decode are also handed
     * to CameraManager as reply codes, so all values must stay distinct.
     */
    public static final int decode_failed = 4;
    public static final int decode = 7;
    public static final int quit = 8;
    public final static int decode_succeeded = 3;
    public final static int return_scan_result = 5;
    public final static int launch_product_query = 6;

    public final static int auto_focus = 1;
    //=====================================
    //
    //   data
    //
    //=====================================

    private Handler handler;

    /**
     * Native reference set by startReading__N and passed back on every codeReaded call;
     * setVisible__N reuses it to restart reading.
     */
    private long nativeJniRef;

    private SpratAndroidActivity spratActivity;

    private Paint backgroundPaint;

    private SurfaceHolder surfaceHolder;

    /**
     * True once surfaceCreated has handled the first surface of the current session;
     * stopReading__N clears it so the next surface opens the camera again.
     */
    private boolean surfaceCreated;

    /**
     * Last showOnTop value seen; a change while reading restarts the camera in setVisible__N.
     */
    boolean showOnTop;

    /**
     * Gets handler at construction and the code type from each startReading__N call.
     */
    private DecodeHandler decodeHander;

    /**
     * Bitmap of the last successful decode, cleared whenever reading starts.
     */
    private Bitmap preview;

    /**
     * True between startReading__N and stopReading__N; a repeated start first stops the running
     * session.
     */
    private boolean started;

    private SurfaceView view;

    /**
     * PREVIEW keeps the auto-focus loop going; decode_succeeded sets SUCCESS, after which
     * auto_focus messages no longer request focus.
     */
    private State state;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    //=====================================
    //
    //   Constructor
    //
    //=====================================

    public SpCodeReader(final SpratAndroidActivity spratActivity) {
        super(spratActivity);
        this.spratActivity = spratActivity;
        this.setBackgroundColor(Color.BLACK);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.BLACK);
        backgroundPaint.setStyle(Paint.Style.FILL);

        // The handler is bound to the main Looper, so readQr runs on the UI thread, and it exists
        // before DecodeHandler is given it.
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message message)
            {
                readQr(message);
            }
        };
        decodeHander = new DecodeHandler(handler, spratActivity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null state list animator removes the default press elevation animation on this
            // view.
            this.setStateListAnimator(null);
        }

        showOnTop = false;
    }

    //=====================================
    //
    //   Geometry
    //
    //=====================================

    @Override
    public void setPosition__N(int x, int y, int w, int h, int pivotX, int pivotY)
    {
        AndroidUI.setPosition(this, x, y, w, h, pivotX, pivotY);
    }

    @Override
    public void setVisible__N(boolean visible, boolean frameVisible, boolean showOnTop)
    {
        AndroidUI.setVisible(this, visible, frameVisible, showOnTop);

        // The parameter shadows the field, so this.showOnTop is still the old value here; because
        // started is true, the restart stops the current session and opens a new one with the
        // stored reference and type.
        if (this.started && showOnTop != this.showOnTop) {
            this.showOnTop = showOnTop;
            this.startReading__N(nativeJniRef, codeType);
        }
    }

    @Override
    public void setElevation__N(float elevation) {
        AndroidUI.setElevation(this, elevation);
    }

    //=====================================
    //
    //   Ripple effect
    //
    //=====================================

    @Override
    public void setRippleEffectColor__N(int rippleEffectColor) {
        AndroidUI.setRippleEffectColor(rippleEffectColor);
    }

    @Override
    public void setRippleEffectEnabled__N(boolean rippleEffectEnabled) {
        AndroidUI.setRippleEffectEnabled(this, rippleEffectEnabled);
    }

    @Override
    public void setRippleEffectMask__N(String filename) {
        AndroidUI.setRippleEffectMask(filename);
    }

    //=====================================
    //
    //   Events
    //
    //=====================================

    private AndroidUI.EventNativeBridge jniEvents;

    @Override
    public void enableEvent__N(long jniRef, int handlerType) {
        // Passes the current bridge in and keeps whatever AndroidUI returns.
        jniEvents = AndroidUI.createEventHandler(spratActivity, this, jniEvents, jniRef, handlerType);
    }

    //=====================================
    //
    //   Touch
    //
    //=====================================

    private boolean touchEnable;

    private boolean parentTouchEnable;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch reaches the layout only when both its own flag and its parent's flag are on;
        // otherwise the event is reported as not handled.
        return (touchEnable && parentTouchEnable) ? super.onTouchEvent(event) : false;
    }

    @Override
    public void enableTouch__N(boolean touchisEnabled, boolean parentTouchisEnabled) {
        this.parentTouchEnable = parentTouchisEnabled;
        this.touchEnable = touchisEnabled; // we still want to keep the native value
        // AndroidUI gets only the combined flag; both inputs are kept for onTouchEvent.
        jniEvents = AndroidUI.enableTouch(this, jniEvents, touchisEnabled && parentTouchisEnabled);
    }

    //=====================================
    //
    //   Gestures
    //
    //=====================================

    @Override
    public void addGesture__N(String gestureId, String type, String direction, int requiredTouches, int requiredTaps)
    {
        // we don't support this
    }

    @Override
    public void removeGesture__N(String gestureId)
    {
        // we don't support this
    }

    @Override
    public boolean isPinchEnabled() {
        return false;
    }

    @Override
    public void setPinchEnabled(boolean enable) {
    }

    //=====================================
    //
    //   Code reading
    //
    //=====================================

    public void stopReading__N() {

        // Removal is posted to the UI thread; the runnable reads the view field when it runs, not
        // when it is posted.
        if(view != null)
        {
            SpratAndroidActivity.runUiOperation(new Runnable()
            {
                @Override
                public void run() {
                    removeView(view);
                    view = null;
                }
            });
        }
        // Cleared at once, even before the old view is removed, so the next surfaceCreated opens
        // the camera afresh.
        this.surfaceCreated = false;
        this.surfaceHolder = null;

        // The camera is touched only when a manager instance exists, and its preview is stopped
        // before the driver is closed.
        if(CameraManager.get() != null) {
            CameraManager.get().stopPreview();

            CameraManager.get().closeDriver();
        }
        this.started = false;
    }

    /**
     * Code type of the current session, kept so setVisible__N can restart with it.
     */
    private int codeType;

    public void startReading__N(final long nativeJniRef, final int codeType) {
        this.nativeJniRef = nativeJniRef;

        // Stopping first closes the camera and resets the surface flags before the new view is
        // added.
        if(this.started) {
            stopReading__N();
        }
        this.started = true;
        this.preview = null;
        this.codeType = codeType;
        this.decodeHander.setType(codeType);

        // Initialised on every start, before any surface exists, since surfaceCreated works
        // through CameraManager.get().
        CameraManager.init(spratActivity);

        SpratAndroidActivity.runUiOperation(new Runnable()
        {
            @Override
            public void run() {

                view = new SurfaceView(spratActivity);
                // The SurfaceView fills this layout from its origin.
                LayoutParams p = new LayoutParams(LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT, 0, 0);
                view.setLayoutParams(p);

                SpCodeReader.this.addView(view);

                SurfaceHolder surfaceHolder = view.getHolder();
                // Push-buffer type for the camera preview; newer Android versions set this on
                // their own and ignore the call.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
                // Removing before adding keeps this object registered only once on the holder.
                surfaceHolder.removeCallback(SpCodeReader.this);
                surfaceHolder.addCallback(SpCodeReader.this);
            }
        });
    }

    /**
     * Implemented in native code; receives the reference from startReading__N, the decoded text
     * and the name of the parsed result type.
     */
    public native void codeReaded(long reference, String text, String type);

    /**
     * Runs on the main thread for every message sent to handler, with the case chosen by
     * message.what.
     */
    private void  readQr(Message message)
    {
        switch (message.what)
        {
            // quit is handled like decode: the frame bytes in obj and the two ints in arg1 and
            // arg2 go to the decoder.
            case quit:
                decodeHander.decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case decode:
                decodeHander.decode((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case decode_succeeded:
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Log.d("SPRAT", "Got return scan result message11");
                Bitmap bitmap = null;
                // Reading stops before the bitmap work, so the camera closes as soon as a code is
                // found.
                stopReading__N();
                try{
                    // A missing or non-bitmap BARCODE_BITMAP entry throws inside this block; it is
                    // logged and the result is still reported below.
                    bitmap = (Bitmap) bundle.get("BARCODE_BITMAP");
                    preview = bitmap;

                    // Scale factors map the frame onto this view before the 90-degree turn: a
                    // 480x640 frame in a 1080x1920 view gives 2.25 and 3.0.
                    float scaleWidth = ((float) this.getWidth()) / bitmap.getWidth();
                    float scaleHeight = ((float) this.getHeight()) / bitmap.getHeight();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleHeight);
                    matrix.postRotate(90);
                    Bitmap resizedBitmap = Bitmap.createBitmap(
                            bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                            matrix, true);
                    BitmapDrawable bmd = new BitmapDrawable( resizedBitmap );
                    // The scaled, turned frame is shown as the layout background.
                    this.setBackgroundDrawable( bmd );
                }
                catch (Exception ex)
                {
                    Log.e("SPRAT", "convert to bitmap ex", ex);
                }

                // obj carries the decode result; ResultParser classifies it, and the type name
                // goes to native code together with the raw text.
                SMFResult obj = (SMFResult) message.obj;
                ParsedResult parsedResult = ResultParser.parseResult(obj);
                String type = parsedResult.getType().toString();
                String result = obj.getText();
                Log.d("SPRAT", "Got return scan result message11 result="+type+","+result+","+nativeJniRef);
                this.codeReaded(nativeJniRef, result, type);
                break;
            case decode_failed:
                // A failed frame returns the reader to PREVIEW and requests another frame with the
                // decode code, which keeps the decode loop running.
                state = State.PREVIEW;
                CameraManager.get().requestPreviewFrame(this.handler, decode);
                break;
            case auto_focus:
                Log.d("SPRAT", "auto_focus");
                // Focus is requested again only while in PREVIEW, so the focus loop ends after a
                // success.
                if(state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this.handler, auto_focus);
                }
                break;
            case restart_preview:
                // restart_preview restarts the focus cycle without checking state.
                CameraManager.get().requestAutoFocus(this.handler, auto_focus);
                break;
            case launch_product_query:
                Log.d("SPRAT", "Got product query message");
                String url = (String) message.obj;

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                break;
            case return_scan_result:
                Log.d("SPRAT", "Got return scan result message");
                // Reports the result like decode_succeeded, but without stopping the camera or
                // showing the frame.
                SMFResult obj1 = (SMFResult) message.obj;
                ParsedResult parsedResult1 = ResultParser.parseResult(obj1);
                String type1 = parsedResult1.getType().toString();
                String result1 = obj1.getText();
                this.codeReaded(nativeJniRef, result1, type1);
                break;

        }
    }

    /**
     * Nothing is released here; the camera is closed only by stopReading__N.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
    }


    /**
     * Opens the camera and starts the decode loop only on the first surface of a session. A
     * failure to open is logged and the preview is then not started.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder1) {
            surfaceHolder = surfaceHolder1;
            if (!this.surfaceCreated) {
                this.surfaceCreated = true;
                try
                {
                    CameraManager.get().openDriver(this.surfaceHolder);
                }
                catch(Exception ex)
                {
                    Log.d("SPRAT", "open driver ex", ex);
                    // Returning here leaves surfaceCreated true, so a later surface in the same
                    // session does not try to open the camera again.
                    return;
                }
                CameraManager.get().startPreview();
                // This first frame request starts the decode loop that readQr carries on.
                CameraManager.get().requestPreviewFrame(this.handler, decode);
            }
    }
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void animate__N(long startJniRef, String properties, String values, int durationMills, int startDelay, long endJniRef) {
        // Animation is delegated to AndroidUI with this view as its target.
        AndroidUI.animate(this, startJniRef, properties , values, durationMills, startDelay, endJniRef);
    }

    @Override
    public void revealAnimate__N(long startJniRef, String types, int x, int y, int w, int h, long endJniRef) {
        AndroidUI.revealAnimate(this, startJniRef, types , x, y, w, h, endJniRef);
    }

}
