/*
 * Exercises the capture screen that the plugin's capture__N starts, from the request to the result
 * the engine receives. The PhotoCamera shadow records the last camera that began a preview and
 * answers each picture with a fixed JPEG. The Engine shadow turns each captureResult into a "code
 * uri" string. A test calls capture__N, then open to build the started screen and create its
 * surface, drives it with tilt, focus and preview frames, and finally calls result to hand the
 * screen's outcome back to the app. Both shadows keep static state, which setUp resets.
 */
package com.cyvaren.smartfaceplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import io.smartface.haberbesiktas.A;
import io.smartface.haberbesiktas.R;

/** Document capture from the started app; the camera and the gravity sensor are Robolectric's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {CaptureActivityTest.PhotoCamera.class, CaptureActivityTest.Engine.class})
public class CaptureActivityTest {

    /** Robolectric's camera, keeping the last one started and taking a real JPEG (40 x 30). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Replaced on each startPreview, so after open it is the camera of the screen just built.
         * focus and the flash checks read it.
         */
        static Camera camera;
        static byte[] jpeg;
        /**
         * Counts pictures across a whole test; only setUp sets it back to 0.
         */
        static int photos;
        @RealObject Camera real;

        @Implementation
        protected void startPreview() {
            camera = real;
            super.startPreview();
        }

        /**
         * Calls only the JPEG callback, synchronously and with the prepared bytes; the shutter and
         * raw callbacks are ignored.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
            photos++;
            jpg.onPictureTaken(jpeg, real);
        }
    }

    /** The engine's side of the plugin: records each result handed to it. */
    @Implements(PluginImp.class)
    public static class Engine {
        /**
         * Each entry is the result code and the photo URI joined by a space, in arrival order;
         * result() takes them from the front.
         */
        static final List<String> results = new ArrayList<String>();

        @Implementation
        protected void captureResult(int result, String photoUri) {
            results.add(result + " " + photoUri);
        }
    }

    private A app;
    private PluginImp plugin;
    private CaptureActivity capture;
    private ShadowActivity.IntentForResult started;
    private Sensor gravity;

    @Before
    public void setUp() {
        // Static shadow state outlives a test, so it is reset before each one.
        Engine.results.clear();
        PhotoCamera.photos = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera 0 reports a 90-degree orientation; the first test checks that the saved 40 x 30
        // JPEG comes out turned.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 40 x 30 bitmap compressed at quality 90 gives a real JPEG for takePicture to
        // return.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PhotoCamera.jpeg = jpeg.toByteArray();
        gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        shadowOf(sensors()).addSensor(gravity);
        // AsyncTask work runs at once on the posting thread, so nothing waits on a background
        // executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        app = Robolectric.buildActivity(A.class).setup().get();
        // Finds the plugin among the app's private plugins list by reflection. With more than one
        // PluginImp the last one wins, and with none plugin stays null.
        for (Object p : (List<?>) ReflectionHelpers.getField(app, "plugins")) {
            if (p instanceof PluginImp) {
                plugin = (PluginImp) p;
            }
        }
    }

    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** Starts the screen the plugin asked for, and its preview surface. */
    private void open() {
        // The next activity the app started for result. Its intent is kept so that result() can
        // answer that same request.
        started = shadowOf(app).getNextStartedActivityForResult();
        capture = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        SurfaceView surface = (SurfaceView) ((ViewGroup) capture.findViewById(R.id.viewFinder)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Iterates a copy of the callbacks, so a callback that registers or removes callbacks from
        // surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** One reading of the gravity sensor with the device tilted by pitch and roll degrees. */
    private void tilt(int pitch, int roll) {
        // A gravity vector whose ratios carry the angles: y / z = tan(pitch) and x / z =
        // tan(roll). For tilt(45, 0), g is about (0, 1, 1). The vector is not scaled to Earth's
        // gravity.
        float[] g = {(float) Math.tan(Math.toRadians(roll)), (float) Math.tan(Math.toRadians(pitch)), 1};
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity).setValues(g).build());
    }

    private static void focus(boolean success) {
        // Reports the auto-focus outcome to the focus callback of the camera opened last.
        shadowOf(PhotoCamera.camera).invokeAutoFocusCallback(success, PhotoCamera.camera);
    }

    /** Lets the screen save and finish, hands its result to the app, and returns what the engine got. */
    private String result() {
        // Runs the posted work that saves the photo and finishes the screen. The saving itself
        // runs inline because of the executor set in setUp.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(capture.isFinishing());
        // The app receives the result as onActivityResult would deliver it, which is what makes
        // the plugin call captureResult.
        shadowOf(app).receiveResult(started.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Takes the oldest recorded result. If the engine was never called, remove(0) throws
        // IndexOutOfBoundsException.
        return Engine.results.remove(0);
    }

    @Test
    public void documentCaptureFromTheStart() throws Exception {
        // auto-capture with page detection, flash on and an overlay
        plugin.capture__N(0, true, false, true, 10, 10, 0, 0, 0, true, "icon.png");
        open();
        assertEquals("on", PhotoCamera.camera.getParameters().getFlashMode());
        tilt(2, -3);
        focus(true);
        // One 640 x 480 preview frame at the YUV 4:2:0 size of width * height * 3 / 2 = 460800
        // bytes.
        shadowOf(PhotoCamera.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        String[] result = result().split(" ");
        assertEquals("0", result[0]);
        // The saved file sits directly in the folder that getCyvarenPath returns.
        assertEquals(app.getCyvarenPath(), new File(result[1]).getParent());
        byte[] saved = Files.readAllBytes(Paths.get(result[1]));
        Bitmap photo = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(30, photo.getWidth()); // turned by the camera's 90 degrees
        assertEquals(40, photo.getHeight());

        // the Capture button with flash off; tapped twice by mistake, it still takes one photo
        plugin.capture__N(500, false, false, false, 7, 7, 0, 0, 1, false, null);
        open();
        assertEquals("off", PhotoCamera.camera.getParameters().getFlashMode());
        capture.findViewById(R.id.take_picture_forcible).performClick();
        capture.findViewById(R.id.take_picture_forcible).performClick();
        focus(true);
        result = result().split(" ");
        assertEquals("0", result[0]);
        assertTrue(new File(result[1]).isFile());
        // The count is two because it includes the photo from the first scenario; the double tap
        // added only one.
        assertEquals(2, PhotoCamera.photos);

        // Back cancels
        plugin.capture__N(0, false, false, false, 7, 7, 0, 0, 2, false, null);
        open();
        capture.onBackPressed();
        // Result code 2 with no photo URI.
        assertEquals("2 null", result());
    }

    @Test
    public void autoCaptureWaitsForLevelStillnessAndFocus() {
        // level within 20 degrees of pitch 30 and 5 of roll, held still for half a second
        plugin.capture__N(500, true, false, false, 20, 5, 30, 0, 2, false, null);
        open();
        ShadowCamera camera = shadowOf(PhotoCamera.camera);
        // Pitch 55 is 25 degrees from the target of 30, beyond the tolerance of 20, so no focus is
        // requested even after 600 ms.
        tilt(55, 0);
        idle(600);
        tilt(55, 0);
        assertFalse("not level: pitch", camera.hasRequestedAutoFocus());
        // Roll 6 exceeds the roll tolerance of 5, while pitch 40 is within range.
        tilt(40, 6);
        idle(600);
        tilt(40, 6);
        assertFalse("not level: roll", camera.hasRequestedAutoFocus());
        tilt(40, 0);
        idle(400);
        // This reading comes 400 ms after the level one. The small change to 41, 1 does not
        // restart the wait, which is still short of 500 ms; the check 200 ms later relies on that.
        tilt(41, 1);
        assertFalse("not still long enough", camera.hasRequestedAutoFocus());
        // Now 600 ms have passed since the first level reading, past the 500 ms required.
        idle(200);
        tilt(40, 0);
        assertTrue(camera.hasRequestedAutoFocus());
        // A failed focus leads to a new focus request on the next level reading instead of a
        // picture.
        focus(false);
        tilt(40, 0);
        assertTrue("focuses again", camera.hasRequestedAutoFocus());
        focus(true);
        // Exactly one picture, taken after the successful focus.
        assertEquals(1, PhotoCamera.photos);
        assertEquals("0", result().split(" ")[0]);
    }

    @Test
    public void pageSearchTakesFramesUntilOneHoldsAPage() {
        plugin.capture__N(0, false, false, true, 10, 10, 0, 0, 2, false, null);
        open();
        tilt(0, 0);
        focus(true);
        // A 16-byte frame yields no picture, so the search goes on with the next frame.
        shadowOf(PhotoCamera.camera).invokePreviewCallback(new byte[16]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no page in an empty frame", 0, PhotoCamera.photos);
        // A full-size frame ends the search with a saved photo and result code 0.
        shadowOf(PhotoCamera.camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals("0", result().split(" ")[0]);
    }

    @Test
    public void flashOptionsSwitchTheCameraFlash() {
        plugin.capture__N(0, false, false, false, 10, 10, 0, 0, 7, true, null);
        open();
        assertEquals("any other value is auto", "auto", PhotoCamera.camera.getParameters().getFlashMode());
        // Opening the flash options hides the capture menu; picking a mode shows it again.
        capture.findViewById(R.id.flash_options).performClick();
        assertEquals(View.GONE, capture.findViewById(R.id.capture_menu).getVisibility());
        View off = capture.findViewById(R.id.flash_off);
        off.performClick();
        assertEquals("off", PhotoCamera.camera.getParameters().getFlashMode());
        assertEquals(View.VISIBLE, capture.findViewById(R.id.capture_menu).getVisibility());
        // The top-left pixel of the background bitmap tells which drawable the button shows.
        // Picking flash on switches the off button back to its normal drawable.
        assertEquals(0xFF64B5F6, ((BitmapDrawable) off.getBackground()).getBitmap().getPixel(0, 0)); // off_pressed
        capture.findViewById(R.id.flash_on).performClick();
        assertEquals("on", PhotoCamera.camera.getParameters().getFlashMode());
        assertEquals(0xFFCFE3FF, ((BitmapDrawable) off.getBackground()).getBitmap().getPixel(0, 0)); // flash_off_button
    }

    @Test
    public void aPhotoThatCannotBeSavedIsAnError() throws Exception {
        File dir = new File(app.getCyvarenPath());
        // Empties the photo folder so that the folder itself can be deleted.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // A plain file now stands where the folder was, so writing the photo there fails.
        assertTrue(dir.delete() && dir.createNewFile());
        plugin.capture__N(0, false, false, false, 10, 10, 0, 0, 2, false, null);
        open();
        capture.findViewById(R.id.take_picture_forcible).performClick();
        focus(true);
        // Result code 1 with no URI when the photo cannot be saved.
        assertEquals("1 null", result());
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs whatever falls due. This is how the
        // tests let stillness time pass between sensor readings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
