/*
 * Robolectric tests that pick gallery photos for an entry. They open the composer from the
 * timeline tab's Add tool and the picker from its photo tool, then select photos by sending
 * touches to computed points of the picker's grid. HostMediaStore, installed in setUp, acts as the
 * media store. photo() writes a JPEG into its storage and scans it in with a fixed taken date.
 * Cell positions come from GridViewSpecial's private imageAt and cellRect, reached by reflection.
 * Results are passed back by hand: the large view's result goes to the picker through
 * receiveResult, and AppTestSupport.returnResult hands the picker's result to the composer. Checks
 * read the "filename" extra, the latest toast or the fake server's store.
 */
package com.dw.babytime.mediapicker;

import static com.dw.babytime.AppTestSupport.find;
import static com.dw.babytime.AppTestSupport.hasText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.media.largeview.PickerLargeViewActivity;
import com.dw.babytime.timeline.AddBabyRecorder;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.BabyData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** Picking photos from the device's gallery for an entry, from the composer. */
@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    /**
     * Ten days before the run: 10 * 24 * 3600 * 1000 = 864,000,000 ms earlier, used as the taken
     * date of every scanned file.
     */
    private static final long TAKEN = System.currentTimeMillis() - 10L * 24 * 3600 * 1000;
    private AppTestSupport app;
    /**
     * Installed after the app starts and before sign-in; each photo() and the broken file are
     * scanned into it.
     */
    private HostMediaStore store;
    private BabyData baby;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        store = HostMediaStore.install();
        app.signIn("13900000121", "Mum");
        baby = app.addBaby("Lily");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A photo the camera app saved and the scanner put into the media store. */
    private File photo(String folder, String name) throws Exception {
        // A 300 x 300 checkerboard of 20-pixel squares. (x/20 + y/20) % 2 picks the square's
        // colour: at (45, 5) the sum is 2, which gives the colour taken from the name's hash in
        // its low 24 bits; at (25, 5) the sum is 1, which gives white. Files with different names
        // therefore usually hold different bytes.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, (x / 20 + y / 20) % 2 == 0 ? name.hashCode() & 0xffffff : 0xffffff);
            }
        }
        File file = HostMediaStore.storageFile(folder, name);
        ImageIO.write(image, "jpg", file);
        // Registers the file as a 300 x 300 image/jpeg taken at TAKEN, so it appears in the picker
        // under its folder.
        store.scan(file, "image/jpeg", 300, 300, 0, TAKEN);
        return file;
    }

    /** The composer from the timeline tab's Add tool. */
    private AddBabyRecorder composer() {
        // The tab is selected and the looper idled before "Add" is searched for. follow() then
        // launches the composer that the click started.
        MainTabActivity main = (MainTabActivity) app.launch(MainTabActivity.class);
        main.selectTab(MainTabActivity.TAB_TIMELINE);
        AppTestSupport.idle();
        assertTrue(AppTestSupport.clickText(main, "Add"));
        return (AddBabyRecorder) app.follow();
    }

    /** The composer's photo tool opens the picker. */
    private MediaPicker openPicker(AddBabyRecorder composer) {
        composer.findViewById(R.id.camera_iv).performClick();
        return (MediaPicker) app.follow();
    }

    /** Taps the selection mark (the cell's top right corner) of the photo in the picker's grid. */
    public static void tapMark(MediaPicker picker, File file) throws Exception {
        tap(picker, file, true);
    }

    /** Taps the photo's cell: on its mark (selects) or elsewhere (opens it large). */
    private static void tap(MediaPicker picker, File file, boolean onMark) throws Exception {
        GridViewSpecial grid = find(picker.findViewById(R.id.gallery), GridViewSpecial.class);
        float[] at = cellPoint(picker, file, onMark);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point make a single tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // A next tap near this one within the double-tap timeout is a double tap, which picks
        // nothing (the clock can move on meanwhile): the looper runs past the timeout first.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(
                java.time.Duration.ofMillis(android.view.ViewConfiguration.getDoubleTapTimeout()));
    }

    /** A point of the photo's cell in the picker's grid: on its mark or near its bottom left. */
    private static float[] cellPoint(MediaPicker picker, File file, boolean onMark) throws Exception {
        // Walks the grid's indexes from 0 until imageAt returns null, keeping the paths seen so
        // the failure message shows what the grid held. Matching is on absolute paths.
        GridViewSpecial grid = find(picker.findViewById(R.id.gallery), GridViewSpecial.class);
        Method imageAt = GridViewSpecial.class.getDeclaredMethod("imageAt", int.class);
        Method cellRect = GridViewSpecial.class.getDeclaredMethod("cellRect", int.class, Rect.class);
        imageAt.setAccessible(true);
        cellRect.setAccessible(true);
        StringBuilder seen = new StringBuilder();
        for (int i = 0; ; i++) {
            IImage image = (IImage) imageAt.invoke(grid, i);
            if (image == null) {
                throw new AssertionError("no " + file.getName() + " in the grid: " + seen + " " + AppTestSupport.describe(picker));
            }
            seen.append(image.getDataPath()).append(' ');
            if (file.getAbsolutePath().equals(image.getDataPath())) {
                Rect cell = new Rect();
                cellRect.invoke(grid, i, cell);
                // The point lies 4 px inside the cell: at the top right for the mark, at the
                // bottom left otherwise. Subtracting the grid's vertical scroll makes it a view
                // coordinate. For a cell (0, 100)-(100, 200) scrolled by 50, the mark point is
                // (96, 54) and the body point is (4, 146).
                float x = onMark ? cell.right - 4 : cell.left + 4;
                float y = (onMark ? cell.top + 4 : cell.bottom - 4) - grid.getScrollY();
                return new float[]{x, y};
            }
        }
    }

    /** Taps the folder's row in the picker's folder list. */
    private static void openFolder(MediaPicker picker, String name) {
        // Only rows currently attached as children are searched, so the folder must be on screen.
        // performItemClick is given the row's position and id, as a real tap would supply.
        FolderListView folders = (FolderListView) picker.findViewById(R.id.folder_list);
        for (int i = 0; i < folders.getChildCount(); i++) {
            View row = folders.getChildAt(i);
            if (hasText(row, name)) {
                int position = folders.getPositionForView(row);
                folders.performItemClick(row, position, folders.getItemIdAtPosition(position));
                AppTestSupport.idle();
                return;
            }
        }
        throw new AssertionError("no folder " + name + ": " + AppTestSupport.describe(picker));
    }

    /** The device's back key. */
    private static void back(Activity activity) {
        // A full press of back, down then up, followed by idling so the picker's response has run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
    }

    /**
     * Counts type-0 items across every server entry of the test baby, skipping entries without an
     * item list and items without a type.
     */
    private int serverPhotos() {
        int photos = 0;
        for (com.dw.btime.dto.activity.Activity act : app.server.store().activities.values()) {
            if (baby.getBID().equals(act.getBID()) && act.getItemList() != null) {
                for (ActivityItem item : act.getItemList()) {
                    if (item.getType() != null && item.getType() == 0) {
                        photos++;
                    }
                }
            }
        }
        return photos;
    }

    @Test
    public void pickPhotosFromTwoFoldersIntoTheEntry() throws Exception {
        // a and b go into the Camera folder and c into Family. The result must hold a and c, so
        // the mark on a has to survive the switch to another folder.
        File a = photo("DCIM/Camera", "a.jpg");
        photo("DCIM/Camera", "b.jpg");
        File c = photo("Pictures/Family", "c.jpg");
        AddBabyRecorder composer = composer();
        final MediaPicker picker = openPicker(composer);
        tapMark(picker, a);

        // Back to the folders, then into Family.
        back(picker);
        // Waits until both folder names are on screen before opening Family; the picker's
        // description is the failure message.
        assertTrue(AppTestSupport.describe(picker), app.waitFor(() -> AppTestSupport.texts(picker).contains("Family")
                && AppTestSupport.texts(picker).contains("Camera"), AppTestSupport.TIMEOUT_MS));
        openFolder(picker, "Family");
        tapMark(picker, c);

        // The OK button finishes the picker, whose "filename" extra must list exactly the two
        // marked paths.
        picker.findViewById(R.id.selected_photo_ok).performClick();
        app.await("the picker to finish", picker::isFinishing);
        Intent result = org.robolectric.Shadows.shadowOf(picker).getResultIntent();
        ArrayList<String> names = result.getStringArrayListExtra("filename");
        assertEquals(String.valueOf(names), 2, names.size());
        assertTrue(names.contains(a.getAbsolutePath()) && names.contains(c.getAbsolutePath()));
        // After the result is handed back, the entry is given a description and saved. The baby's
        // server entries must then count two photos in all.
        AppTestSupport.returnResult(picker, composer);

        ((android.widget.EditText) composer.findViewById(R.id.et_des)).setText("At the park");
        assertTrue(AppTestSupport.clickText(composer, "Save"));
        app.await("two photos on the server", () -> serverPhotos() == 2);
    }

    @Test
    public void aDragSelectionKeepsWhatWasPickedBeforeIt() throws Exception {
        File a = photo("DCIM/Camera", "a.jpg");
        File b = photo("DCIM/Camera", "b.jpg");
        File c = photo("DCIM/Camera", "c.jpg");
        MediaPicker picker = openPicker(composer());
        // b is marked before the drag. The test checks only that b is still picked afterwards.
        tapMark(picker, b);

        // A long press on one end photo, then a drag over b to the other end.
        GridViewSpecial grid = find(picker.findViewById(R.id.gallery), GridViewSpecial.class);
        float[] from = cellPoint(picker, c, false);
        float[] to = cellPoint(picker, a, false);
        long now = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        // Idles past the long-press timeout, plus 100 ms, while the finger is still down so the
        // long press fires. The move and up event times are set after it.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(
                java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 100));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_MOVE, to[0], to[1], 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 900, MotionEvent.ACTION_UP, to[0], to[1], 0));
        AppTestSupport.idle();

        picker.findViewById(R.id.selected_photo_ok).performClick();
        app.await("the picker to finish", picker::isFinishing);
        ArrayList<String> names = org.robolectric.Shadows.shadowOf(picker).getResultIntent()
                .getStringArrayListExtra("filename");
        assertTrue(String.valueOf(names), names.contains(b.getAbsolutePath()));
    }

    @Test
    public void previewLargeAndTakeThePhoto() throws Exception {
        photo("DCIM/Camera", "a.jpg");
        File b = photo("DCIM/Camera", "b.jpg");
        AddBabyRecorder composer = composer();
        MediaPicker picker = openPicker(composer);
        // A tap off the mark opens b large instead of marking it. The test launches the large view
        // from the recorded intent.
        tap(picker, b, false);
        Intent open = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        PickerLargeViewActivity large = (PickerLargeViewActivity) app.launch(open);
        // OK in the large view finishes it. Once its result reaches the picker, the picker
        // finishes with b as its only file, although b was never marked in the grid.
        large.findViewById(R.id.large_view_selected_photo_ok).performClick();
        assertTrue(large.isFinishing());
        org.robolectric.Shadows.shadowOf(picker).receiveResult(open,
                org.robolectric.Shadows.shadowOf(large).getResultCode(),
                org.robolectric.Shadows.shadowOf(large).getResultIntent());
        app.await("the picker to finish", picker::isFinishing);
        ArrayList<String> names = org.robolectric.Shadows.shadowOf(picker).getResultIntent()
                .getStringArrayListExtra("filename");
        assertEquals(String.valueOf(names), 1, names.size());
        assertEquals(b.getAbsolutePath(), names.get(0));
    }

    @Test
    public void chooseTheOriginalQualityInTheLargeViewAndTheEntryUploadsItAsTaken() throws Exception {
        File b = photo("DCIM/Camera", "b.jpg");
        AddBabyRecorder composer = composer();
        final MediaPicker picker = openPicker(composer);
        tap(picker, b, false);
        Intent open = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        PickerLargeViewActivity large = (PickerLargeViewActivity) app.launch(open);
        // The qualities popup is taken off the window and put back before it opens.
        View pop = large.findViewById(R.id.photo_quality_pop);
        ViewGroup popParent = (ViewGroup) pop.getParent();
        int popAt = popParent.indexOfChild(pop);
        popParent.removeView(pop);
        // Re-adding at popAt keeps the popup in the same place among its siblings.
        popParent.addView(pop, popAt);
        large.findViewById(R.id.quality_tv).performClick();
        AppTestSupport.idle();
        ViewGroup qualities = large.findViewById(R.id.list_photo_configs);
        // Clicks every row of the qualities list whose text includes "Original".
        for (int i = 0; i < qualities.getChildCount(); i++) {
            if (hasText(qualities.getChildAt(i), "Original")) {
                qualities.getChildAt(i).performClick();
            }
        }
        AppTestSupport.idle();
        assertEquals("Original", ((android.widget.TextView) large.findViewById(R.id.quality_tv)).getText().toString());
        large.findViewById(R.id.large_view_selected_photo_ok).performClick();
        org.robolectric.Shadows.shadowOf(picker).receiveResult(open,
                org.robolectric.Shadows.shadowOf(large).getResultCode(),
                org.robolectric.Shadows.shadowOf(large).getResultIntent());
        app.await("the picker to finish", picker::isFinishing);
        AppTestSupport.returnResult(picker, composer);

        // The composer keeps the choice and the upload sends the photo's own bytes, not a recompressed copy.
        assertTrue(AppTestSupport.clickText(composer, "Save"));
        // The bytes on disk as scanned. Some file in the server store must equal them exactly.
        final byte[] taken = java.nio.file.Files.readAllBytes(b.toPath());
        app.await("the photo as taken on the server", () -> app.server.store().files.values().stream()
                .anyMatch(f -> java.util.Arrays.equals(taken, f.data)));
    }

    @Test
    public void pickingPastTheLimitOrANonImageShowsTheMessage() throws Exception {
        File a = photo("DCIM/Camera", "a.jpg");
        File b = photo("DCIM/Camera", "b.jpg");
        // A file named like a JPEG that holds only text. It is scanned in as a 300 x 300
        // image/jpeg, so the grid lists it.
        File broken = HostMediaStore.storageFile("DCIM/Camera", "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes("UTF-8"));
        }
        store.scan(broken, "image/jpeg", 300, 300, 0, TAKEN);

        // The composer holds 19 photos already: one slot is left.
        AddBabyRecorder composer = composer();
        ArrayList<String> names = new ArrayList<String>();
        // Delivers a picker-style result straight to the composer: 19 copies of a's path, with
        // dates, widths and heights in parallel arrays of the same length 19.
        long[] dates = new long[19];
        int[] sizes = new int[19];
        for (int i = 0; i < 19; i++) {
            names.add(a.getAbsolutePath());
            dates[i] = TAKEN;
            sizes[i] = 300;
        }
        composer.onActivityResult(201, Activity.RESULT_OK, new Intent().putExtra("media_type", 1)
                .putExtra("multi_sel", true).putStringArrayListExtra("filename", names).putExtra("filedate", dates)
                .putExtra("width", sizes).putExtra("height", sizes));
        AppTestSupport.idle();

        MediaPicker picker = openPicker(composer);
        // Marking the undecodable file shows the file_error toast.
        tapMark(picker, broken);
        assertEquals(picker.getString(R.string.file_error), ShadowToast.getTextOfLatestToast());
        // With 19 held, a fills the last slot and b goes past the limit. The tip is the plural
        // string for a count of 1.
        tapMark(picker, a);
        tapMark(picker, b);
        assertEquals(picker.getResources().getQuantityString(R.plurals.max_select_photo_num_tip, 1, 1),
                ShadowToast.getTextOfLatestToast());
    }
}
