package com.dw.babytime.media.clipper;

import static com.dw.babytime.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.mediapicker.HostMediaStore;
import com.dw.babytime.mediapicker.MediaPicker;
import com.dw.babytime.mediapicker.MediaPickerTest;
import com.dw.babytime.timeline.AddBabyRecorder;
import com.dw.btime.dto.baby.BabyData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

/** Trimming a picked video for an entry: composer → picker → clipper → composer → the pending entry. */
@RunWith(RobolectricTestRunner.class)
public class ClipperJobsTest {
    private AppTestSupport app;
    private HostMediaStore store;
    private BabyData baby;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        store = HostMediaStore.install();
        // The server lets an entry hold a video of up to 10 s (in ms, as the app reads it).
        app.server.store().maxVideoDuration = 10000;
        app.signIn("13900000123", "Mum");
        baby = app.addBaby("Ann");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A 12-second video (a key frame each second) the camera app recorded, made with ffmpeg and scanned. */
    private File video() throws Exception {
        File file = HostMediaStore.storageFile("DCIM/Camera", "walk.mp4");
        // testsrc runs 12 s at 10 frames a second. -g 10 puts a key frame every 10 frames, which
        // is one a second.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=duration=12:size=64x64:rate=10", "-g", "10", "-pix_fmt", "yuv420p", file.getAbsolutePath())
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        // The store row matches the file: 64x64, 12000 ms, taken an hour ago.
        store.scan(file, "video/mp4", 64, 64, 12000, System.currentTimeMillis() - 3600 * 1000);
        return file;
    }

    /**
     * Only thumbnails whose image has arrived are counted, so the count rises as frames load.
     */
    private static int thumbnailsShown(TrimView trim) throws Exception {
        Field f = TrimView.class.getDeclaredField("thumbContainer");
        f.setAccessible(true);
        LinearLayout thumbs = (LinearLayout) f.get(trim);
        int shown = 0;
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            View child = thumbs.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() != null) {
                shown++;
            }
        }
        return shown;
    }

    /** Drags a trim bar's handle (its touch area) sideways by dx pixels. */
    private static void drag(TrimView trim, String handle, int dx) throws Exception {
        Field f = TrimView.class.getDeclaredField(handle);
        f.setAccessible(true);
        View area = (View) f.get(trim);
        // The events go to the handle's own view, so the coordinates are its centre in its own
        // frame. Down, move and up are spaced 100 ms apart.
        float x = area.getWidth() / 2f;
        float y = area.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x + dx, y, 0));
        // The main looper goes idle: no frame's layout schedules the next (no idleFor, which would never return).
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 1000 tasks are run, so a layout that keeps scheduling itself fails the test
        // instead of hanging it.
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        if (!looper.isIdle()) {
            ((ViewGroup) trim.getParent()).removeView(trim);   // ends the loop, so that the tear-down can idle
            throw new AssertionError("each frame's layout schedules the next: the main looper never goes idle");
        }
    }

    /** The length in ms of the video bytes, read by ffprobe. */
    private static int lengthOf(byte[] video) throws Exception {
        File file = File.createTempFile("uploaded", ".mp4");
        java.nio.file.Files.write(file.toPath(), video);
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", file.getAbsolutePath()).start();
        // Output is read before waitFor, so a full pipe cannot stall the process.
        String out = new String(ffprobe.getInputStream().readAllBytes(), "UTF-8").trim();
        assertEquals(0, ffprobe.waitFor());
        // ffprobe prints seconds: "6.7" becomes 6700 ms, truncated.
        return (int) (Double.parseDouble(out) * 1000);
    }

    @Test
    public void trimAPickedVideoIntoTheEntry() throws Exception {
        File video = video();
        MainTabActivity main = (MainTabActivity) app.launch(MainTabActivity.class);
        main.selectTab(MainTabActivity.TAB_TIMELINE);
        AppTestSupport.idle();
        assertTrue(AppTestSupport.clickText(main, "Add"));
        AddBabyRecorder composer = (AddBabyRecorder) app.follow();
        composer.findViewById(R.id.camera_iv).performClick();
        Intent pick = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        MediaPicker picker = (MediaPicker) app.launch(pick);
        MediaPickerTest.tapMark(picker, video);
        picker.findViewById(R.id.selected_photo_ok).performClick();
        app.await("the picker to finish", picker::isFinishing);
        // The picker was launched from the intent by hand, so its result goes back to the composer
        // by hand too.
        shadowOf(composer).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        AppTestSupport.idle();

        // The composer sends the single video to the clipper.
        Intent clip = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertEquals(MainActivity.class.getName(), clip.getComponent().getClassName());
        final MainActivity clipper = (MainActivity) app.launch(clip);
        final TrimView trim = find(clipper.getWindow().getDecorView(), TrimView.class);
        app.await("the trim bar's thumbnails", () -> {
            try {
                return thumbnailsShown(trim) > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Drawn, as a phone's frames draw it (Robolectric's don't): only a drawn view's change schedules a frame.
        AppTestSupport.screenshot(clipper, "clipper");
        // "Done", the only way to finish a trim, reads on the dark bar.
        assertTrue(AppTestSupport.textReads(clipper, clipper.getString(R.string.str_clip_video_complete)));
        // The bar spans the first 10 s (the longest clip); its handles move in by a sixth of its width each.
        assertTrue(trim.getTrimStartTime() + " " + trim.getTrimEndTime(), trim.getTrimStartTime() < 300
                && Math.abs(trim.getTrimEndTime() - 10000) < 300);
        // For a bar width W spanning 10 s, W/6 is about 1667 ms. Start lands near 1667 and end
        // near 8333, about 6667 ms apart, which the next assertion allows for.
        int fifth = trim.getWidth() / 6;
        drag(trim, "startBarTouchArea", fifth);
        drag(trim, "endBarTouchArea", -fifth);
        final int start = trim.getTrimStartTime();
        final int end = trim.getTrimEndTime();
        assertTrue(start + " " + end, start > 1000 && end < 9000 && end - start >= 5000);
        assertTrue(AppTestSupport.clickText(clipper, clipper.getString(R.string.str_clip_video_complete)));
        assertTrue(clipper.isFinishing());
        Intent trimmed = shadowOf(clipper).getResultIntent();
        assertEquals(video.getAbsolutePath(), trimmed.getStringExtra("filename"));
        // The result carries exactly the range the bar showed when "Done" was tapped.
        assertEquals(start, trimmed.getIntExtra("start", -1));
        assertEquals(end, trimmed.getIntExtra("end", -1));
        shadowOf(composer).receiveResult(clip, shadowOf(clipper).getResultCode(), trimmed);
        AppTestSupport.idle();
        // The composer's one-time tip under the video says that it can be trimmed.
        assertTrue(composer.findViewById(R.id.clip_video_indicator_rl).isShown());
        assertTrue(AppTestSupport.hasText(composer.findViewById(R.id.clip_video_indicator_rl), "Tap the video to trim it"));
        AppTestSupport.screenshot(composer, "composer-trim-tip");

        ((android.widget.EditText) composer.findViewById(R.id.et_des)).setText("First walk");
        assertTrue(AppTestSupport.clickText(composer, "Save"));
        // The composer closes; the pending entry holds the trimmed video.
        assertTrue(composer.isFinishing());
        java.util.List<com.dw.btime.dto.activity.Activity> pending =
                BTEngine.singleton().getActivityMgr().getLocalActivityList(baby.getBID());
        assertEquals(1, pending.size());
        // The entry's first item is of type 1, where the other tests count photos as type 0.
        assertEquals(Integer.valueOf(1), pending.get(0).getItemList().get(0).getType());
        // Its upload cuts the chosen range out of the video (from the key frame before the start).
        final byte[][] uploaded = new byte[1][];
        app.await("the trimmed video on the server", () -> app.server.store().files.values().stream()
                .anyMatch(f -> f.data.length > 8 && new String(f.data, 4, 4).equals("ftyp") && (uploaded[0] = f.data) != null));
        int length = lengthOf(uploaded[0]);
        // With a key frame each second, cutting from the one before start can add up to about 1 s.
        // Example: start 1700 cuts from 1000.
        assertTrue(length + " for " + start + ".." + end, length >= end - start - 200 && length <= end - start + 1200);
    }
}
