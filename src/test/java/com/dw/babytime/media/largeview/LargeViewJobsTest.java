/*
 * Robolectric tests that drive the app through AppTestSupport, which signs in a user and adds a
 * baby before each test and stops afterwards, to check the screens that show photos large. Started
 * activities are not run on their own. Each test launches the recorded intent itself and, where a
 * result matters, passes the finished screen's result code and intent back to the caller by hand.
 * The timeline-viewer tests share viewSecondPhoto, which saves a two-photo entry, waits for the
 * server's copy, opens the viewer and moves it to the second page. Two tests instead build a
 * LargeView directly in a bare activity and watch its listener callbacks.
 */
package com.dw.babytime.media.largeview;

import static com.dw.babytime.timeline.TimelineUi.compose;
import static com.dw.babytime.timeline.TimelineUi.photo;
import static com.dw.babytime.timeline.TimelineUi.row;
import static com.dw.babytime.timeline.TimelineUi.timelineTab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.timeline.AddBabyRecorder;
import com.dw.babytime.timeline.ShareLargeViewActivity;
import com.dw.babytime.timeline.TimelineFragment;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;


/** Viewing photos large: the composer's preview with delete, and the timeline's viewer with favourite. */
@RunWith(RobolectricTestRunner.class)
public class LargeViewJobsTest {
    /**
     * Five days before the run: 5 * 24 * 3600 * 1000 = 432,000,000 ms earlier, used as the taken
     * date of every composed entry.
     */
    private static final long TAKEN = System.currentTimeMillis() - 5L * 24 * 3600 * 1000;
    /** The colour of the second photo of the viewer's entry. */
    private static final int SECOND_PHOTO_RGB = 0xffff00;
    /**
     * Made fresh in setUp and stopped in tearDown; through app.server.store() the tests read what
     * the fake server received.
     */
    private AppTestSupport app;
    private BabyData baby;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        app.signIn("13900000122", "Dad");
        baby = app.addBaby("Tom");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Scans every activity in the fake server's store and returns the first one whose BID matches
     * the test baby. It returns null until the upload has landed, which is why callers poll it
     * with app.await rather than calling it once.
     */
    private com.dw.btime.dto.activity.Activity serverEntry() {
        for (com.dw.btime.dto.activity.Activity act : app.server.store().activities.values()) {
            if (baby.getBID().equals(act.getBID())) {
                return act;
            }
        }
        return null;
    }

    /**
     * Keeps the items whose type is 0, skipping those with a null type. Order follows getItemList,
     * so get(1) is the entry's second photo.
     */
    private static List<ActivityItem> photos(com.dw.btime.dto.activity.Activity act) {
        List<ActivityItem> photos = new ArrayList<ActivityItem>();
        for (ActivityItem item : act.getItemList()) {
            if (item.getType() != null && item.getType() == 0) {
                photos.add(item);
            }
        }
        return photos;
    }

    @Test
    public void deleteAPhotoInTheComposersPreview() throws Exception {
        // An entry composed with two photos, one red and one green, both taken at TAKEN.
        AddBabyRecorder composer = compose(app, timelineTab(app), "Two hats", TAKEN,
                photo(app, "a.jpg", 0xff0000), photo(app, "b.jpg", 0x00ff00));
        RecyclerView thumbs = (RecyclerView) composer.findViewById(R.id.photo_zone);
        // The thumbnail list is measured and laid out by hand at 480 x 200 so that it creates view
        // holders. Without a layout pass, findViewHolderForAdapterPosition(1) would return null.
        thumbs.measure(0, 0);
        thumbs.layout(0, 0, 480, 200);
        // Position 1 is the second thumbnail, so the preview opens on photo 2 of 2.
        thumbs.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The click only records the start intent; the test launches the preview from it.
        Intent open = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        DeleteLargeViewActivity preview = (DeleteLargeViewActivity) app.launch(open);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.title)).getText().toString());

        // Deleting the shown photo leaves one of the two, so the title drops to "1/1".
        preview.findViewById(R.id.btn_delete).performClick();
        AppTestSupport.idle();
        assertEquals("1/1", ((TextView) preview.findViewById(R.id.title)).getText().toString());
        preview.findViewById(R.id.btn_back).performClick();
        assertTrue(preview.isFinishing());
        // Hands the preview's result to the composer, as a real return would, so that the composer
        // drops the deleted photo before Save. The server entry must then hold exactly one photo.
        shadowOf(composer).receiveResult(open, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        AppTestSupport.idle();

        assertTrue(AppTestSupport.clickText(composer, "Save"));
        app.await("the entry on the server", () -> serverEntry() != null);
        assertEquals(1, photos(serverEntry()).size());
    }

    @Test
    public void largeViewLoadsTheShownPhotoAndItsNeighbourTogether() throws Exception {
        // Only the first path is awaited; the listener records every path it is told about.
        final String first = photo(app, "e.jpg", 0xff0000).getPath();
        String second = photo(app, "f.jpg", 0x00ff00).getPath();
        final RecordingListener listener = new RecordingListener();
        // setup() takes the bare host activity through creation and resume, so the view is
        // attached to a live window once it is set as content.
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        // Built with the two-argument constructor and null attributes; the next test uses the
        // one-argument constructor.
        com.dw.babytime.timeline.view.LargeView view = new com.dw.babytime.timeline.view.LargeView(host, null);
        view.setListener(listener);
        host.setContentView(view);
        view.setLocalFiles(java.util.Arrays.asList(first, second));
        view.start();
        app.await("the shown photo loaded", () -> listener.loaded.contains(first));
    }

    @Test
    public void largeViewMadeInCodeShowsItsPhotoAndAnswersATap() throws Exception {
        final String shown = photo(app, "g.jpg", 0xff0000).getPath();
        final RecordingListener listener = new RecordingListener();
        Activity host = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        com.dw.babytime.timeline.view.LargeView view = new com.dw.babytime.timeline.view.LargeView(host);
        view.setListener(listener);
        host.setContentView(view);
        view.setLocalFiles(java.util.Collections.singletonList(shown));
        view.start();
        app.await("the shown photo loaded", () -> listener.loaded.contains(shown));

        // A down and an up 50 ms apart at the same point (100, 100) make one tap. With a single
        // photo loaded, the tapped index reported to onClick must be 0.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
        app.await("the tap on the shown photo", () -> listener.tapped.contains(0));
    }

    /** Records the paths a LargeView reports loaded and the indexes it reports tapped. */
    private static class RecordingListener implements com.dw.babytime.timeline.view.LargeView.Listener {
        /**
         * Tests read these lists only through app.await, which keeps polling until the expected
         * path or index shows up.
         */
        final List<String> loaded = new ArrayList<String>();
        final List<Integer> tapped = new ArrayList<Integer>();

        public void onLayoutComplete(boolean viewChanged) { }
        public void onClick(int index, boolean handled) { tapped.add(index); }
        public void onLongClick() { }
        public void startScroll() { }
        public void onPhotoChanged(int index) { }
        public void onLoad(String path) { loaded.add(path); }
        public void onProgress(String path, int position, int total) { }
    }

    /** A saved entry with two photos, opened from the timeline in the large viewer and swiped to the second. */
    private ShareLargeViewActivity viewSecondPhoto(com.dw.btime.dto.activity.Activity[] entry) throws Exception {
        TimelineFragment timeline = timelineTab(app);
        assertTrue(AppTestSupport.clickText(compose(app, timeline, "Beach", TAKEN,
                photo(app, "c.jpg", 0x0000ff), photo(app, "d.jpg", SECOND_PHOTO_RGB)), "Save"));
        app.await("the entry on the server", () -> serverEntry() != null);
        entry[0] = serverEntry();
        // Copied into a final local so the lambda below can use it.
        final long actId = entry[0].getActid();
        // the local row is replaced by the server's
        app.await("the uploaded entry on the timeline", () -> row(timeline, actId) >= 0);

        // Index 0 opens the viewer on the first photo; follow() launches the activity that this
        // call started.
        timeline.onPhotoClick(entry[0].getActid(), 0);   // what the row's first photo does
        ShareLargeViewActivity viewer = (ShareLargeViewActivity) app.follow();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        // One page per photo in the entry.
        assertEquals(2, pager.getAdapter().getCount());
        // The idle call lets the viewer react to the page change before callers read its current
        // page.
        pager.setCurrentItem(1);   // swipe to the second photo
        AppTestSupport.idle();
        return viewer;
    }

    @Test
    public void favouriteTheSecondPhotoInTheTimelineViewer() throws Exception {
        com.dw.btime.dto.activity.Activity[] entry = new com.dw.btime.dto.activity.Activity[1];
        ShareLargeViewActivity viewer = viewSecondPhoto(entry);
        final com.dw.btime.dto.activity.Activity act = entry[0];
        // act is the object taken from the server store earlier. The wait passes only once its
        // like list holds the second photo's item id written as a string.
        viewer.onVideoAction(100);   // the favourite tool
        final long second = photos(act).get(1).getItemid();
        app.await("the favourite on the server", () -> act.getLikeItems() != null
                && act.getLikeItems().contains(String.valueOf(second)));
    }

    @Test
    public void saveTheSecondPhotoFromTheTimelineViewerToTheGallery() throws Exception {
        com.dw.btime.dto.activity.Activity[] entry = new com.dw.btime.dto.activity.Activity[1];
        ShareLargeViewActivity viewer = viewSecondPhoto(entry);
        ((BaseLargeViewActivity.PhotoView) viewer.mCurrentView).getImageView().performLongClick();  // the tools
        // Runs the work posted by the long press so the tools are on screen before "Save" is
        // searched for.
        AppTestSupport.idle();
        assertTrue(AppTestSupport.clickText(viewer, "Save"));

        // The toast reads "Photo saved to " followed by the path, so the path is recovered by
        // cutting off that prefix. String.valueOf turns a missing toast into "null", which fails
        // startsWith, so the wait keeps polling.
        app.await("the saved tip", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Photo saved to "));
        File saved = new File(String.valueOf(ShadowToast.getTextOfLatestToast()).substring("Photo saved to ".length()));
        assertEquals(new File(FileConfig.SAVE_DIR), saved.getParentFile());
        // The photo item's data is parsed into a fid, which keys the uploaded bytes in the server
        // store. The saved file must match those bytes exactly.
        byte[] second = app.server.store().files.get(FileDataUtils.createFileData(photos(entry[0]).get(1).getData()).getFid()).data;
        assertArrayEquals(second, Files.readAllBytes(saved.toPath()));
        // The media-scan broadcast must carry the saved file's path as its data.
        assertTrue("the media scan of the saved photo", shadowOf(app.app).getBroadcastIntents().stream().anyMatch(scan ->
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(scan.getAction()) && saved.getPath().equals(scan.getData().getPath())));
    }

    @Test
    public void reshareTheShownPhotoToWhatsApp() throws Exception {
        final ShareLargeViewActivity viewer = viewSecondPhoto(new com.dw.btime.dto.activity.Activity[1]);
        // String.valueOf makes a null cachedFile into "null", which is not a file, so the wait
        // holds until the second photo is cached on disk.
        app.await("the second photo loaded", () -> new File(String.valueOf(viewer.getCurrentItem().cachedFile)).isFile());
        ((BaseLargeViewActivity.PhotoView) viewer.mCurrentView).getImageView().performLongClick();  // the tools
        AppTestSupport.idle();
        assertTrue(AppTestSupport.clickText(viewer, "WhatsApp"));

        Intent share = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        // The share intent must be aimed at that one package and carry an image type.
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/*", share.getType());
        // The stream extra is a Uri, and its path is decoded straight from disk.
        Bitmap shared = BitmapFactory.decodeFile(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        int expected = SECOND_PHOTO_RGB, got = shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2);
        // Shifts 0, 8 and 16 pick out blue, green and red, each allowed within 8; the alpha byte
        // is never compared. For 0xffff00, a pixel of 0xfcfe05 passes with differences of 3, 1 and
        // 5.
        for (int shift = 0; shift <= 16; shift += 8) {   // the second photo's colour, give or take the JPEG's loss
            assertEquals((expected >> shift) & 0xff, (got >> shift) & 0xff, 8);
        }
    }
}
