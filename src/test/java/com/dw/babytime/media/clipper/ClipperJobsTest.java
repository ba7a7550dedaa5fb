package com.dw.babytime.media.clipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        app.signIn("13900000123", "Mum");
        baby = app.addBaby("Ann");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A 4-second video the camera app recorded, made with ffmpeg and scanned into the media store. */
    private File video() throws Exception {
        File file = HostMediaStore.storageFile("DCIM/Camera", "walk.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=duration=4:size=64x64:rate=10", "-pix_fmt", "yuv420p", file.getAbsolutePath())
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        store.scan(file, "video/mp4", 64, 64, 4000, System.currentTimeMillis() - 3600 * 1000);
        return file;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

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
        assertTrue(trim.getTrimEndTime() > trim.getTrimStartTime());
        assertTrue(AppTestSupport.clickText(clipper, clipper.getString(R.string.str_clip_video_complete)));
        assertTrue(clipper.isFinishing());
        Intent trimmed = shadowOf(clipper).getResultIntent();
        assertEquals(video.getAbsolutePath(), trimmed.getStringExtra("filename"));
        shadowOf(composer).receiveResult(clip, shadowOf(clipper).getResultCode(), trimmed);
        AppTestSupport.idle();

        ((android.widget.EditText) composer.findViewById(R.id.et_des)).setText("First walk");
        assertTrue(AppTestSupport.clickText(composer, "Save"));
        // The composer closes; the pending entry holds the trimmed video.
        assertTrue(composer.isFinishing());
        java.util.List<com.dw.btime.dto.activity.Activity> pending =
                BTEngine.singleton().getActivityMgr().getLocalActivityList(baby.getBID());
        assertEquals(1, pending.size());
        assertEquals(Integer.valueOf(1), pending.get(0).getItemList().get(0).getType());
    }
}
