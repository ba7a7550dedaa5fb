package com.dw.babytime.media;

import static com.dw.babytime.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.media.clipper.MainActivity;
import com.dw.babytime.timeline.AddBabyRecorder;
import com.dw.babytime.timeline.TimelineFragment;
import com.dw.btime.dto.baby.BabyData;
import com.dw.ffwrapper.TMediaInfo;
import com.google.android.exoplayer2.SimpleExoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * An entry's video: uploaded in blocks and shown on the timeline; played from it (play, pause, seek, the
 * controls shown and hidden), the uploaded one through the app's local proxy that saves it while it plays; a
 * video that can't be opened.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    private AppTestSupport app;
    private BabyData baby;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        // Entries hold videos of up to 2 s, so the 4 s clips below go through the clipper.
        app.server.store().maxVideoDuration = 2000;
        app.signIn("13900000124", "Mum");
        baby = app.addBaby("Max");
        // The device's decoder: any clip the player opens lasts 4 s (the one made below).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A 4 s clip made with ffmpeg from its test pattern (e.g. "testsrc=size=64x64"). */
    private File video(String pattern) throws Exception {
        // One fixed name, overwritten (-y) on each call.
        File file = new File(app.app.getExternalFilesDir(null), "swim.mp4");
        // lavfi's pattern at 10 fps for 4 s gives 40 frames in yuv420p; needs ffmpeg on the PATH,
        // and any exit code but 0 fails the test.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi",
                "-i", pattern + ":duration=4:rate=10", "-pix_fmt", "yuv420p", file.getAbsolutePath())
                .redirectErrorStream(true).start();
        assertEquals(0, ffmpeg.waitFor());
        return file;
    }

    /** Writes an entry with the video from the timeline's Add: picked, kept whole by the clipper, saved. */
    private void saveVideoEntry(MainTabActivity main, File video, int width, int height, String text) {
        assertTrue(AppTestSupport.clickText(main, "Add"));
        AddBabyRecorder composer = (AddBabyRecorder) app.follow();
        // The picker hands back one video; the composer sends it to the clipper, which keeps all of it.
        ArrayList<String> names = new ArrayList<String>();
        names.add(video.getAbsolutePath());
        // Request codes 201 and 204 are the ones the composer's result handling tells apart; each
        // array holds one value per picked file, in the same order as the names.
        composer.onActivityResult(201, Activity.RESULT_OK, new Intent().putExtra("media_type", 3)
                .putExtra("multi_sel", true).putStringArrayListExtra("filename", names)
                .putExtra("filedate", new long[]{System.currentTimeMillis()}).putExtra("width", new int[]{width})
                .putExtra("height", new int[]{height}).putExtra("duration", new long[]{4000}));
        AppTestSupport.idle();
        // The clipper is only checked as the next started intent; its result is handed to the
        // composer directly below.
        Intent clip = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertEquals(MainActivity.class.getName(), clip.getComponent().getClassName());
        // start 0 and end 4000 keep the whole 4 s clip.
        composer.onActivityResult(204, Activity.RESULT_OK, new Intent().putExtra("start", 0).putExtra("end", 4000)
                .putExtra("duration", 4000).putExtra("width", width).putExtra("height", height)
                .putExtra("filename", video.getAbsolutePath()).putExtra("media_type", 3));
        AppTestSupport.idle();
        ((EditText) composer.findViewById(R.id.et_des)).setText(text);
        assertTrue(AppTestSupport.clickText(composer, "Save"));
    }

    /** Saves an entry with the video from the timeline and waits until the server has it. */
    private MainTabActivity uploadVideoEntry(File video, int width, int height, String text) throws Exception {
        MainTabActivity main = (MainTabActivity) app.launch(MainTabActivity.class);
        main.selectTab(MainTabActivity.TAB_TIMELINE);
        AppTestSupport.idle();
        saveVideoEntry(main, video, width, height, text);
        app.await("the entry on the server", () -> !app.server.store().activities.isEmpty());
        return main;
    }

    /**
     * Reads private fields by name, so renaming one breaks these tests at run time, not at compile
     * time.
     */
    private static Object field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static long timeBarTotal(TimeBar timeBar) {
        try {
            return (Long) field(timeBar, TimeBar.class, "totalTime");
        } catch (Exception e) {
            // Turned into an assertion error so it can be called inside an await condition.
            throw new AssertionError(e);
        }
    }

    private static void tap(View view) {
        // Down and up at the view's centre, in its own coordinates, 50 ms apart: a tap, not a long
        // press.
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppTestSupport.idle();
    }

    @Test
    public void playPauseSeekAndToggleTheControls() throws Exception {
        File video = video("testsrc=size=64x64");
        MainTabActivity main = (MainTabActivity) app.launch(MainTabActivity.class);
        main.selectTab(MainTabActivity.TAB_TIMELINE);
        AppTestSupport.idle();
        TimelineFragment timeline = (TimelineFragment) main.getSupportFragmentManager().findFragmentByTag("TimelineFragment");
        saveVideoEntry(main, video, 64, 64, "Swimming");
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
        // 4000 is the duration the media info provider in setUp reports for any clip.
        app.await("playback", () -> exo.getPlayWhenReady() && exo.getDuration() == 4000 && exo.getCurrentPosition() > 0);

        VideoControllerOverlay controls = find(player.getWindow().getDecorView(), VideoControllerOverlay.class);
        View playPause = (View) field(controls, VideoControllerOverlay.class, "playPauseButton");
        controls.show();
        AppTestSupport.idle();
        playPause.performClick();
        assertFalse(exo.getPlayWhenReady());
        controls.onScrubbingStart();
        controls.onScrubbingMove(1000);
        controls.onScrubbingEnd(2000);   // dragged the time bar through 0:01 to 0:02, let go there
        // 300 ms of slack around where the scrub ended.
        app.await("the seek", () -> Math.abs(exo.getCurrentPosition() - 2000) < 300);
        playPause.performClick();
        assertTrue(exo.getPlayWhenReady());

        // A tap on the picture hides the shown controls; another shows them.
        assertTrue(controls.isTimeBarVisible());
        tap(controls);
        // Hiding may come later than the tap, so it is awaited; showing again is checked at once.
        app.await("the controls hidden", () -> !controls.isTimeBarVisible());
        tap(controls);
        assertTrue(controls.isTimeBarVisible());
    }

    @Test
    public void videoEntryUploadsInBlocksAndShowsOnTimeline() throws Exception {
        // A busy picture, so that the transcoded clip takes more than one 128 KiB block.
        File video = video("testsrc2=size=640x360");
        MainTabActivity main = uploadVideoEntry(video, 640, 360, "Splashing");
        com.dw.btime.dto.activity.Activity act = app.server.store().activities.values().iterator().next();
        assertEquals(1, act.getItemList().size());
        assertEquals(1, (int) act.getItemList().get(0).getType());
        // All blocks end up in one stored file.
        assertEquals(1, app.server.store().files.size());
        com.dw.stubserver.Store.StoredFile stored = app.server.store().files.values().iterator().next();
        assertEquals("video/mp4", stored.contentType);
        // 131072 = 128 × 1024 bytes, one block.
        assertTrue("more than one block: " + stored.data.length, stored.data.length > 131072);
        // An MP4 starts with a 4-byte box size followed by the box type "ftyp", so bytes 4 to 7
        // show the blocks were joined in order.
        assertEquals("ftyp", new String(stored.data, 4, 4, "US-ASCII"));   // the blocks joined in order: an MP4
        // The entry's item refers to the uploaded file by its id.
        assertTrue(stored.name, act.getItemList().get(0).getData().contains(String.valueOf(stored.id)));
        // The timeline shows the uploaded entry as a video, with its play button.
        app.await("the video entry on the timeline", () -> {
            com.dw.babytime.timeline.view.ActiListItemView row = find(main.getWindow().getDecorView(),
                    com.dw.babytime.timeline.view.ActiListItemView.class);
            return row != null && AppTestSupport.texts(main).contains("Splashing")
                    && row.findViewById(R.id.btn_play).isShown();
        });

        // Tapped on Wi-Fi with room on the card, the row's video plays through the app's local proxy, which
        // saves it while it plays.
        ConnectivityManager cm = (ConnectivityManager) app.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        find(main.getWindow().getDecorView(), com.dw.babytime.timeline.view.ActiListItemView.class)
                .findViewById(R.id.btn_play).performClick();
        VideoActivity player = (VideoActivity) app.follow();
        BaseVideoPlayer videoPlayer = (BaseVideoPlayer) field(player, VideoActivity.class, "videoPlayer");
        final SimpleExoPlayer exo = (SimpleExoPlayer) field(videoPlayer, LollipopVideoPlayer.class, "player");
        final TimeBar timeBar = find(player.getWindow().getDecorView(), TimeBar.class);
        // The time bar shows the total as the video starts, not only at the progress tick a second later.
        app.await("the time bar's total", () -> timeBarTotal(timeBar) == 4000);
        // Under 700 ms played shows the total was set at start, before the one-second progress
        // tick.
        assertTrue("played " + exo.getCurrentPosition(), exo.getPlayWhenReady() && exo.getCurrentPosition() < 700);
        final File saved = new File(player.getIntent().getStringExtra("local_file"));
        // The saved copy is complete when its length equals the uploaded bytes.
        app.await("the video saved while it plays", () -> saved.length() == stored.data.length);
        AppTestSupport.screenshot(player, "video-player");
        // A touch at the middle of the time bar seeks there (not to the start, as before the video was saved).
        tap(timeBar);
        long at = exo.getCurrentPosition();
        assertTrue("at " + at, at >= 1950 && at < 2300);
        assertEquals(4000, timeBarTotal(timeBar));
        player.finish();

        // A video the server no longer has, and no saved copy: the player says it can't play it.
        app.server.store().files.clear();
        // Asserted so that a copy which was never saved fails here rather than passing unnoticed.
        assertTrue(saved.delete());
        // The play button takes one tap in 800 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        find(main.getWindow().getDecorView(), com.dw.babytime.timeline.view.ActiListItemView.class)
                .findViewById(R.id.btn_play).performClick();
        VideoActivity missing = (VideoActivity) app.follow();
        app.await("the open error", () -> AppTestSupport.texts(missing).contains(app.app.getString(R.string.err_open_video)));
        missing.finish();
    }

    @Test
    public void aTallPortraitVideoIsUploadedWithinTheLargestSize() throws Exception {
        // Taller than the largest size the server allows (1280x720, either way round).
        File video = video("testsrc=size=800x1600");
        uploadVideoEntry(video, 800, 1600, "Standing");
        File uploaded = new File(app.app.getCacheDir(), "uploaded.mp4");
        Files.write(uploaded.toPath(), app.server.store().files.values().iterator().next().data);
        TMediaInfo info = TMediaInfo.getMediaInfo(uploaded.getPath());
        // 1600 is scaled down to 1280, a factor of 0.8, so 800 becomes 640.
        assertEquals("640x1280", info.mVideoWidth + "x" + info.mVideoHeight);
    }

    @Test
    public void aVideoThatCannotBeOpenedShowsTheError() throws Exception {
        // A video no longer on the phone: Android's MediaPlayer throws as it is given the file.
        File gone = new File(app.app.getExternalFilesDir(null), "gone.mp4");
        Uri uri = Uri.fromFile(gone);
        // The shadow player throws this exception when it is given exactly this URI as its source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(uri.toString()), new FileNotFoundException(gone.getPath()));
        VideoActivity player = (VideoActivity) app.launch(new Intent(app.app, VideoActivity.class).setData(uri)
                .putExtra("local_file", gone.getPath()));
        // The player tries it three times (each error on the player's looper), then the screen says so and closes.
        app.await("the error tip", () -> app.app.getString(R.string.err_unknown).equals(ShadowToast.getTextOfLatestToast()));
        app.await("the player closed", player::isFinishing);
    }
}
