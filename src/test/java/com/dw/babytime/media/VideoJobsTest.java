package com.dw.babytime.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.media.clipper.MainActivity;
import com.dw.babytime.timeline.AddBabyRecorder;
import com.dw.babytime.timeline.TimelineFragment;
import com.dw.btime.dto.baby.BabyData;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** Playing an entry's video from the timeline: play, pause, seek, the controls shown and hidden. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private AppTestSupport app;
    private BabyData baby;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        app.signIn("13900000124", "Mum");
        baby = app.addBaby("Max");
        // The device's decoder: any clip the player opens lasts 4 s (the one made below).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private File video() throws Exception {
        File file = new File(app.app.getExternalFilesDir(null), "swim.mp4");
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=duration=4:size=64x64:rate=10", "-pix_fmt", "yuv420p", file.getAbsolutePath())
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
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

    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.idle();
    }

    @Test
    public void playPauseSeekAndToggleTheControls() throws Exception {
        File video = video();
        MainTabActivity main = (MainTabActivity) app.launch(MainTabActivity.class);
        main.selectTab(MainTabActivity.TAB_TIMELINE);
        AppTestSupport.idle();
        TimelineFragment timeline = (TimelineFragment) main.getSupportFragmentManager().findFragmentByTag("TimelineFragment");
        assertTrue(AppTestSupport.clickText(main, "Add"));
        AddBabyRecorder composer = (AddBabyRecorder) app.follow();
        // The picker hands back one video; the composer sends it to the clipper, which keeps all of it.
        ArrayList<String> names = new ArrayList<String>();
        names.add(video.getAbsolutePath());
        composer.onActivityResult(201, Activity.RESULT_OK, new Intent().putExtra("media_type", 3)
                .putExtra("multi_sel", true).putStringArrayListExtra("filename", names)
                .putExtra("filedate", new long[]{System.currentTimeMillis()}).putExtra("width", new int[]{64})
                .putExtra("height", new int[]{64}).putExtra("duration", new long[]{4000}));
        AppTestSupport.idle();
        Intent clip = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertEquals(MainActivity.class.getName(), clip.getComponent().getClassName());
        composer.onActivityResult(204, Activity.RESULT_OK, new Intent().putExtra("start", 0).putExtra("end", 4000)
                .putExtra("duration", 4000).putExtra("width", 64).putExtra("height", 64)
                .putExtra("filename", video.getAbsolutePath()).putExtra("media_type", 3));
        AppTestSupport.idle();
        ((EditText) composer.findViewById(R.id.et_des)).setText("Swimming");
        assertTrue(AppTestSupport.clickText(composer, "Save"));
        // The pending entry's local video, played the way the timeline plays a row's video (its form
        // without the share lock, which for a local entry only shows a tip).
        com.dw.btime.dto.activity.Activity pending = com.dw.babytime.engine.BTEngine.singleton()
                .getActivityMgr().getLocalActivityList(baby.getBID()).get(0);
        Object localVideo = com.dw.btime.module.qbb_fun.utils.FileDataUtils.createLocalFileData(
                pending.getItemList().get(0).getData());
        com.dw.babytime.util.BTVideoUtils.playVideo(timeline, pending.getActid(), baby.getBID(), true, localVideo,
                false, false, false, null);
        VideoActivity player = (VideoActivity) app.follow();
        BaseVideoPlayer videoPlayer = (BaseVideoPlayer) field(player, VideoActivity.class, "videoPlayer");
        final SimpleExoPlayer exo = (SimpleExoPlayer) field(videoPlayer, LollipopVideoPlayer.class, "player");
        app.await("playback", () -> exo.getPlayWhenReady() && exo.getDuration() == 4000 && exo.getCurrentPosition() > 0);

        VideoControllerOverlay controls = find(player.getWindow().getDecorView(), VideoControllerOverlay.class);
        View playPause = (View) field(controls, VideoControllerOverlay.class, "playPauseButton");
        controls.show();
        AppTestSupport.idle();
        playPause.performClick();
        assertFalse(exo.getPlayWhenReady());
        controls.onScrubbingStart();
        controls.onScrubbingEnd(2000);   // dragged the time bar to 0:02
        app.await("the seek", () -> Math.abs(exo.getCurrentPosition() - 2000) < 300);
        playPause.performClick();
        assertTrue(exo.getPlayWhenReady());

        // A tap on the picture hides the shown controls; another shows them.
        assertTrue(controls.isTimeBarVisible());
        tap(controls);
        app.await("the controls hidden", () -> !controls.isTimeBarVisible());
        tap(controls);
        assertTrue(controls.isTimeBarVisible());
    }
}
