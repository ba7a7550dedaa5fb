/*
 * Robolectric tests of taking photos, along two paths. The first drives the camera screen from the
 * composer's media picker on the old Camera API. Its sensor is configured in setUp through camera
 * info, parameters, camcorder profiles, screen size and permissions; sensorTakes and the
 * reflective field helper replace the empty JPEG and read private state. The second drives
 * Camera2Controller directly. camera2InPreview opens it and starts a preview, then swaps in a
 * RecordingSession that only records requests. frame then feeds fake preview results to the
 * controller's callback. frame, takePicture and the other calls on the controller rely on that
 * swap, so camera2InPreview must come first.
 */
package com.dw.babytime.media.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.OutputConfiguration;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.base.BaseFragment;
import com.dw.babytime.common.AddPhotoHelper;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.mediapicker.HostMediaStore;
import com.dw.babytime.mediapicker.MediaPicker;
import com.dw.babytime.timeline.AddBabyRecorder;
import com.dw.btime.qbb_camera.ICameraStatusCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCaptureResult;
import org.robolectric.shadows.ShadowSystemClock;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import unnamed.Camera2Controller;

/** Taking a photo with the camera screen, from the composer's picker, and getting it back as a picked image. */
@RunWith(RobolectricTestRunner.class)
public class CameraCaptureTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        HostMediaStore.install();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back sensor mounted at 270 degrees, as on some phones.
        back.orientation = 270;
        // Registers camera id 0, which Camera.open(0) just below relies on.
        ShadowCamera.addCameraInfo(0, back);
        // A 720x960 px phone: the preview sizes the camera screen accepts must fit in the screen's width.
        RuntimeEnvironment.setQualifiers("w360dp-h480dp-xhdpi");
        // The host's camera: Robolectric's parameters list no video sizes, which the camera screen needs.
        Camera device = Camera.open(0);
        // The lists are stored with setParameters so the camera screen reads them when it opens
        // the camera. Releasing first frees the camera for that open.
        Camera.Parameters parameters = device.getParameters();
        parameters.set("picture-size-values", "1920x1080,1280x960,640x480");
        parameters.set("preview-size-values", "1920x1080,1280x720,1280x960,640x480");
        parameters.set("video-size-values", "1280x720,640x480");
        parameters.set("max-num-focus-areas", "1");
        device.setParameters(parameters);
        device.release();
        // Both qualities get the same profile, with 640x480 video.
        for (int quality : new int[] {CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_720P}) {
            ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(30, quality, 2, 2,
                    2560000, 30, 640, 480, 3, 96000, 44100, 1));
        }
        // Granted up front so the camera screen's permission checks pass without a prompt.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        app.signIn("13900000122", "Mum");
        app.addBaby("Lily");
    }

    @After
    public void tearDown() {
        // Robolectric's camera info and camcorder profiles are static, so they are cleared here to
        // keep one test's sensor out of the next.
        ShadowCamera.clearCameraInfo();
        ShadowCamcorderProfile.reset();
        app.stop();
    }

    /**
     * Searches the object's runtime class and then each superclass for a declared field of that
     * name, and returns the first one found. A subclass field therefore hides a superclass field
     * of the same name. NoSuchFieldException is thrown only when no class up to Object declares
     * it.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Robolectric's camera hands the JPEG callback an empty picture and has no way to supply one,
     * so the sensor's picture is put in where the camera controller receives it.
     */
    private static void sensorTakes(CameraCompatActivity camera, final byte[] jpeg) throws Exception {
        // Reaches the picture callback through the activity's cameraCompat and its camera. This
        // must run before the shutter is pressed, or the app's own callback gets the empty
        // picture.
        Object controller = field(field(camera, "cameraCompat"), "camera");
        Field f = controller.getClass().getDeclaredField("pictureCallback");
        f.setAccessible(true);
        final Camera.PictureCallback app = (Camera.PictureCallback) f.get(controller);
        // The wrapper passes the given JPEG and the real Camera to the app's callback, so the
        // app's handling of the picture still runs.
        f.set(controller, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                app.onPictureTaken(jpeg, c);
            }
        });
    }

    public static class PhotoFragment extends BaseFragment {
        /**
         * Request code of the last result delivered to this fragment; stays 0 until one arrives.
         */
        int resultFor;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            resultFor = requestCode;
        }
    }

    @Test
    public void theCameraOpenedForAFragmentAnswersTheFragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PhotoFragment fragment = new PhotoFragment();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "photo").commitNow();
        AddPhotoHelper helper = new AddPhotoHelper();
        helper.initHelper(fragment, false, fragment);
        helper.takePhotoAndVideo(20, true, true, true);
        // The fragment's request goes out through its host activity, so the started camera intent
        // is looked up on the host.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CameraCompatActivity.class.getName(), camera.intent.getComponent().getClassName());
        // The result is delivered to the host, which must route it to the fragment under the
        // fragment's own request code.
        Shadows.shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        assertEquals(201, fragment.resultFor);
    }

    @Test
    public void takeAPhotoAndGetItBackAsAPickedImage() throws Exception {
        // A 640x480 checkerboard of 40 px squares, giving the JPEG real content. For example, the
        // square at x 0-39, y 0-39 has (0 + 0) % 2 == 0 and is blue, while the one at x 40-79 is
        // white.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 640; x++) {
            for (int y = 0; y < 480; y++) {
                image.setRGB(x, y, (x / 40 + y / 40) % 2 == 0 ? 0x3366cc : 0xffffff);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);

        MainTabActivity main = (MainTabActivity) app.launch(MainTabActivity.class);
        main.selectTab(MainTabActivity.TAB_TIMELINE);
        // Lets the timeline tab lay out so its "Add" text can be found.
        AppTestSupport.idle();
        assertTrue(AppTestSupport.clickText(main, "Add"));
        AddBabyRecorder composer = (AddBabyRecorder) app.follow();
        composer.findViewById(R.id.camera_iv).performClick();
        MediaPicker picker = (MediaPicker) app.follow();
        picker.onCameraImageClick(false);
        final CameraCompatActivity camera = (CameraCompatActivity) app.follow();
        sensorTakes(camera, jpeg.toByteArray());

        // Polls the activity's private flag; a reflection failure counts as "not yet".
        app.await("the camera to open", () -> {
            try {
                return (Boolean) field(camera, "cameraOpened");
            } catch (Exception e) {
                return false;
            }
        });
        // Tap to focus: the focus area handed to the camera must be a valid rectangle.
        View preview = (View) field(camera, "previewTexture");
        long now = SystemClock.uptimeMillis();
        // A tap at (200, 300) on the preview, as a down and an up at the same instant.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 200, 300, 0));
        Camera device = (Camera) field(field(field(camera, "cameraCompat"), "camera"), "camera");
        // The sensor is mounted at 270 degrees. After the tap is mapped through that rotation, the
        // rectangle must still have left < right and top < bottom.
        Rect focus = device.getParameters().getFocusAreas().get(0).rect;
        assertTrue(focus.toShortString(), focus.left < focus.right && focus.top < focus.bottom);

        camera.findViewById(R.id.shootview_camera).performClick();
        app.await("the photo to be saved", () -> {
            try {
                // Exactly one saved path shows that the injected JPEG reached the screen's save
                // step.
                return ((ArrayList<?>) field(camera, "photoPaths")).size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        camera.findViewById(R.id.btn_camera_next).performClick();
        // Next finishes the camera at once; returnResult then hands its result to the picker,
        // which finishes with the list of picked files.
        assertTrue(camera.isFinishing());
        AppTestSupport.returnResult(camera, picker);
        app.await("the picker to finish", picker::isFinishing);
        Intent result = Shadows.shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        ArrayList<String> names = result.getStringArrayListExtra("filename");
        assertEquals(String.valueOf(names), 1, names.size());
        // A non-empty file shows the photo was actually written, not just named.
        assertTrue(names.get(0), new File(names.get(0)).length() > 0);
    }

    /** The system's camera service while another app uses the camera: opening it fails. */
    @Implements(CameraManager.class)
    public static class ShadowCameraInUse {
        @Implementation
        protected CameraDevice openCameraDeviceUserAsync(String cameraId, CameraDevice.StateCallback callback,
                Executor executor, int clientUid, int oomScoreOffset, int rotationOverride)
                throws CameraAccessException {
            throw new CameraAccessException(CameraAccessException.CAMERA_IN_USE);
        }
    }

    /** Counts the camera's opens and errors. */
    private static final class CountingStatus implements ICameraStatusCallback {
        /**
         * Atomic because the test thread reads these counts while the controller's callbacks may
         * run on another thread.
         */
        final AtomicInteger opened = new AtomicInteger();
        final AtomicInteger errors = new AtomicInteger();

        @Override
        public void onCameraOpened() {
            opened.incrementAndGet();
        }

        @Override
        public void onCameraClose() {
        }

        @Override
        public void onCameraError(Throwable e) {
            errors.incrementAndGet();
        }
    }

    @Test
    @Config(shadows = ShadowCameraInUse.class)
    public void aCameraInUseIsReportedAgainWhenOpenedAgain() throws Exception {
        Camera2Controller controller = new Camera2Controller(app.app);
        CountingStatus status = new CountingStatus();
        // Opening twice checks that the first failure leaves the controller able to try again and
        // report again, giving two errors, not one.
        controller.openCamera("0", status);
        controller.openCamera("0", status);
        assertEquals(2, status.errors.get());
        controller.destroy();
    }

    /** The camera's capture session: keeps the requests the controller sends, and runs none. */
    private static final class RecordingSession extends CameraCaptureSession {
        /**
         * Copy-on-write lets the controller add requests while the test reads the size.
         */
        final List<CaptureRequest> captures = new CopyOnWriteArrayList<>();
        /**
         * The latest repeating request, the one frame() reports results for and the assertions
         * inspect.
         */
        volatile CaptureRequest repeating;

        @Override
        public CameraDevice getDevice() {
            return null;
        }

        @Override
        public void prepare(Surface surface) {
        }

        @Override
        public void prepare(int maxCount, Surface surface) {
        }

        @Override
        public void tearDown(Surface surface) {
        }

        @Override
        public void finalizeOutputConfigurations(List<OutputConfiguration> outputConfigs) {
        }

        @Override
        public int capture(CaptureRequest request, CaptureCallback listener, Handler handler) {
            captures.add(request);
            // Returns the running count as the sequence id, so the first capture gets 1.
            return captures.size();
        }

        @Override
        public int captureBurst(List<CaptureRequest> requests, CaptureCallback listener, Handler handler) {
            return 0;
        }

        @Override
        public int setRepeatingRequest(CaptureRequest request, CaptureCallback listener, Handler handler) {
            repeating = request;
            return 0;
        }

        @Override
        public int setRepeatingBurst(List<CaptureRequest> requests, CaptureCallback listener, Handler handler) {
            return 0;
        }

        @Override
        public void stopRepeating() {
        }

        @Override
        public void abortCaptures() {
        }

        @Override
        public boolean isReprocessable() {
            return false;
        }

        @Override
        public Surface getInputSurface() {
            return null;
        }

        @Override
        public void close() {
        }
    }

    /** A Camera2 controller with the phone's camera open and its photo preview running in session. */
    private Camera2Controller camera2InPreview(RecordingSession session) throws Exception {
        CameraManager manager = (CameraManager) app.app.getSystemService(Context.CAMERA_SERVICE);
        // Camera "0" must exist in the manager before the controller opens it; default
        // characteristics are enough here.
        Shadows.shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        final Camera2Controller controller = new Camera2Controller(app.app);
        final CountingStatus status = new CountingStatus();
        controller.openCamera("0", status);
        app.await("the camera to open", () -> status.opened.get() == 1);
        TextureView preview = new TextureView(app.app);
        // Gives the TextureView a surface so the preview session can be created.
        preview.setSurfaceTexture(new SurfaceTexture(0));
        controller.setSurfaceView(preview);
        controller.startPreview();
        // The swap must come after the controller has stored its real session, or that session
        // would replace the recording one.
        app.await("the preview session", () -> {
            try {
                return field(controller, "captureSession") != null;
            } catch (Exception e) {
                return false;
            }
        });
        Field f = Camera2Controller.class.getDeclaredField("captureSession");
        f.setAccessible(true);
        f.set(controller, session);
        return controller;
    }

    /** What the camera reports for a preview frame: the focus and exposure states, null for none. */
    private static void frame(Camera2Controller controller, RecordingSession session, Integer afState, Integer aeState)
            throws Exception {
        // A result carries only the states given; a null leaves the key absent, so reading it
        // gives null. It is reported against the current repeating request as a progressed preview
        // frame.
        CaptureResult result = ShadowCaptureResult.newCaptureResult();
        if (afState != null) {
            Shadow.<ShadowCaptureResult>extract(result).set(CaptureResult.CONTROL_AF_STATE, afState);
        }
        if (aeState != null) {
            Shadow.<ShadowCaptureResult>extract(result).set(CaptureResult.CONTROL_AE_STATE, aeState);
        }
        ((CameraCaptureSession.CaptureCallback) field(controller, "previewCaptureCallback"))
                .onCaptureProgressed(session, session.repeating, result);
    }

    @Test
    public void aCameraWithoutFocusStatesTakesOnePicture() throws Exception {
        RecordingSession session = new RecordingSession();
        Camera2Controller controller = camera2InPreview(session);
        // Null callback: only the requests sent to the session are observed.
        controller.takePicture(null);
        // The focus trigger, then the picture on the first frame; the frames after it take none.
        frame(controller, session, null, null);
        frame(controller, session, null, null);
        frame(controller, session, null, null);
        // Two captures: the focus trigger sent by takePicture, and one still picture on the first
        // frame.
        assertEquals(2, session.captures.size());
        controller.destroy();
    }

    @Test
    public void aPictureTakenAfterPrecaptureLeavesThePreviewWithoutTriggers() throws Exception {
        RecordingSession session = new RecordingSession();
        Camera2Controller controller = camera2InPreview(session);
        controller.takePicture(null);
        // Focus locks while exposure is still searching, so precapture runs first; then the picture.
        frame(controller, session, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, CaptureResult.CONTROL_AE_STATE_SEARCHING);
        // Precapture is running; the picture must wait for exposure.
        frame(controller, session, null, CaptureResult.CONTROL_AE_STATE_PRECAPTURE);
        // Exposure converged, so the still capture is sent now.
        frame(controller, session, null, CaptureResult.CONTROL_AE_STATE_CONVERGED);
        ((CameraCaptureSession.CaptureCallback) field(controller, "stillCaptureCallback"))
                .onCaptureCompleted(session, session.captures.get(session.captures.size() - 1), null);
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE),
                session.repeating.get(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER));
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_TRIGGER_IDLE),
                session.repeating.get(CaptureRequest.CONTROL_AF_TRIGGER));
        // No second picture follows when the time allowed for focus and exposure runs out.
        int captures = session.captures.size();
        // Three seconds moves past the time allowed for focus and exposure; idling the background
        // looper runs any delayed task that was posted.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Shadows.shadowOf(((Handler) field(controller, "backgroundHandler")).getLooper()).idle();
        assertEquals(captures, session.captures.size());
        controller.destroy();
    }

    /** A recorder reset to idle, as after releaseCamera or a recording error: it takes no output file. */
    private static final class IdleRecorder extends MediaRecorder {
        /**
         * Throws as a real MediaRecorder does when setOutputFile is called outside its initialized
         * state.
         */
        @Override
        public void setOutputFile(String path) {
            throw new IllegalStateException("setOutputFile called in an invalid state");
        }
    }

    @Test
    public void aRecordingStartedOnAnIdleRecorderReportsItsError() throws Exception {
        RecordingSession session = new RecordingSession();
        Camera2Controller controller = camera2InPreview(session);
        Field f = Camera2Controller.class.getDeclaredField("mediaRecorder");
        f.setAccessible(true);
        // Replaces the controller's recorder after the preview is running, so startRecord meets a
        // recorder that refuses an output file.
        f.set(controller, new IdleRecorder());
        final List<Throwable> errors = new ArrayList<>();
        controller.startRecord(new File(app.app.getCacheDir(), "clip.mp4").getPath(), errors::add);
        // The failure reaches the callback exactly once; a thrown exception would fail the test
        // instead.
        assertEquals(1, errors.size());
        controller.destroy();
    }

    @Test
    public void focusingInThePreviewTakesNoPicture() throws Exception {
        RecordingSession session = new RecordingSession();
        Camera2Controller controller = camera2InPreview(session);
        controller.autoFocus();
        // Only the focus trigger is sent; focus then locks with exposure settled.
        frame(controller, session, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED, CaptureResult.CONTROL_AE_STATE_CONVERGED);
        // One capture: the focus trigger, and no still picture after focus locks.
        assertEquals(1, session.captures.size());
        // The preview resumed afterwards does not start focusing again on every frame.
        controller.resumePreview();
        // The resumed preview's repeating request must carry an idle focus trigger, not the start
        // trigger.
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AF_TRIGGER_IDLE),
                session.repeating.get(CaptureRequest.CONTROL_AF_TRIGGER));
        controller.destroy();
    }

    @Test
    public void zoomingInAllTheWayReachesTheCameraMaximum() throws Exception {
        RecordingSession session = new RecordingSession();
        Camera2Controller controller = camera2InPreview(session);
        CameraManager manager = (CameraManager) app.app.getSystemService(Context.CAMERA_SERVICE);
        ShadowCameraCharacteristics sensor = Shadow.extract(manager.getCameraCharacteristics("0"));
        // A 4000x2400 sensor that zooms to at most 4x.
        sensor.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 2400));
        sensor.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4.0F);
        // Twenty steps are taken to reach the maximum, and the zoom must stop there.
        for (int i = 0; i < 20; i++) {
            controller.zoomIn();
        }
        // At 4x the crop is a quarter of the sensor's width and height, in its centre.
        assertEquals(new Rect(1500, 900, 2500, 1500), session.repeating.get(CaptureRequest.SCALER_CROP_REGION));
        controller.destroy();
    }
}
