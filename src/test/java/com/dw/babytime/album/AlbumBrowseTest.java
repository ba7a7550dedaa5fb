/*
 * Runs the baby album end to end in Robolectric against the stub server. A timeline entry with two
 * photos is saved, and the server copy of its second photo is then marked as an edit of the first.
 * The album is opened from the timeline's more tool, the month is chosen, and the edited photo's
 * thumbnail opens the large viewer. Each test waits until the app's local copy of that item
 * matches the server's before tapping, so the viewer sees the orgFid link. The tests then fetch
 * the original, see a server error when its file data is gone, or favourite the photo.
 */
package com.dw.babytime.album;

import static com.dw.babytime.AppTestSupport.find;
import static com.dw.babytime.timeline.TimelineUi.compose;
import static com.dw.babytime.timeline.TimelineUi.photo;
import static com.dw.babytime.timeline.TimelineUi.timelineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.album.help.CellItem;
import com.dw.babytime.babylist.BabyUi;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.media.largeview.EditLargeViewActivity;
import com.dw.babytime.timeline.OriginFileActivity;
import com.dw.babytime.timeline.TimelineFragment;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.stubserver.Dto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The album reached from the timeline: a month's photos, one opened large, and its original fetched. */
@RunWith(RobolectricTestRunner.class)
public class AlbumBrowseTest {
    /**
     * Forty days back, in milliseconds. The long literal keeps the product in long arithmetic: 40
     * × 24 × 3600 × 1000 = 3,456,000,000, which would overflow int.
     */
    private static final long TAKEN = System.currentTimeMillis() - 40L * 24 * 3600 * 1000;
    private AppTestSupport app;
    private BabyData baby;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        app.signIn("13900000171", "Mum");
        baby = app.addBaby("Rosa");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * From the timeline tab, an entry with a red and a green photo (composed and uploaded by the app); on
     * the server its second photo is an edit of its first (uploaded with orgFid, as the photo editor does).
     * Returns the entry's photo items: the original, then the edit.
     */
    private List<ActivityItem> entryWithAnEditedPhoto(TimelineFragment timeline) throws Exception {
        // compose builds the entry on the timeline with two generated JPEGs, and clicking "Save"
        // uploads them; clickText must find the button.
        assertTrue(AppTestSupport.clickText(compose(app, timeline, "Finger paint", TAKEN,
                photo(app, "red.jpg", 0xff0000), photo(app, "green.jpg", 0x00ff00)), "Save"));
        final List<ActivityItem> photos = new ArrayList<ActivityItem>();
        // Polls the server store for up to 90000 ms until this baby's activities hold exactly two
        // items. The list is cleared on each poll so repeated checks don't pile up items.
        if (!app.waitFor(() -> {
            photos.clear();
            for (com.dw.btime.dto.activity.Activity act : app.server.store().activities.values()) {
                if (baby.getBID().equals(act.getBID())) {
                    photos.addAll(act.getItemList());
                }
            }
            return photos.size() == 2;
        }, 90000)) {
            throw new AssertionError("timed out waiting for the entry on the server");
        }
        // Server item order is taken as upload order, so index 1 is the green photo, which becomes
        // the "edit" of index 0.
        ActivityItem edit = photos.get(1);
        // The orgFid link is written twice: into the item's JSON data, which the album later
        // refreshes into the app, and into the server's FileData for the edit's fid, which the
        // original-file screen looks up.
        JsonObject data = JsonParser.parseString(edit.getData()).getAsJsonObject();
        data.addProperty("orgFid", fid(photos.get(0)));
        edit.setData(data.toString());
        Dto.set(app.server.store().fileDatas.get(fid(edit)), "orgFid", fid(photos.get(0)));
        return photos;
    }

    /**
     * Reads the numeric "fid" from an item's JSON data; it throws if the field is absent.
     */
    private static long fid(ActivityItem item) {
        return JsonParser.parseString(item.getData()).getAsJsonObject().get("fid").getAsLong();
    }

    /** Timeline tab → more → album → the month → the thumbnail of the item: the large viewer. */
    private EditLargeViewActivity openInAlbum(TimelineFragment timeline, long itemId) throws Exception {
        // Uses the title bar of the timeline fragment's own view, not the activity's, to reach its
        // more tool.
        BabyUi.clickRightTool((TitleBar) timeline.getView().findViewById(R.id.title_bar));   // the more tool
        AppTestSupport.chooseInDialog("Baby album");
        AlbumActivity album = (AlbumActivity) app.follow();
        final ListView months = find(album.findViewById(R.id.album_list), ListView.class);
        // monthRow returns -1 until the adapter holds a month row, so this waits for the album
        // statistics to load.
        app.await("the months of the album", () -> monthRow(months) >= 0);
        months.performItemClick(null, monthRow(months), 0);
        final View gallery = album.findViewById(R.id.gallery);
        // A one-element array lets the lambda hand the found thumbnail back out of the wait.
        final AlbumThumbnailView[] thumb = new AlbumThumbnailView[1];
        app.await("the month's photos, as the server has them",
                () -> (thumb[0] = thumbnail(gallery, itemId)) != null && asOnTheServer(itemId));
        thumb[0].performClick();
        return (EditLargeViewActivity) app.follow();
    }

    /** Whether the app's copy of the item (which the viewer reads) has the server's data, once the album has refreshed it. */
    private boolean asOnTheServer(long itemId) {
        // Finds the server copy of the item, then the app's activity with the same actid, and
        // compares the item's data as parsed JSON, so key order and spacing don't matter. Returns
        // false if the app lacks the activity or the item.
        for (com.dw.btime.dto.activity.Activity act : app.server.store().activities.values()) {
            for (ActivityItem item : act.getItemList()) {
                if (item.getItemid() == itemId) {
                    com.dw.btime.dto.activity.Activity mine = BTEngine.singleton().getActivityMgr().findActivity(baby.getBID(), act.getActid());
                    if (mine == null) {
                        return false;
                    }
                    for (ActivityItem own : mine.getItemList()) {
                        if (own.getItemid() == itemId) {
                            return JsonParser.parseString(own.getData()).equals(JsonParser.parseString(item.getData()));
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The first adapter row that is a CellItem of the month type, or -1 when there is no adapter
     * or no such row.
     */
    private static int monthRow(ListView months) {
        for (int i = 0; months.getAdapter() != null && i < months.getAdapter().getCount(); i++) {
            Object row = months.getAdapter().getItem(i);
            if (row instanceof CellItem && ((CellItem) row).itemType == AlbumStatisListView.TYPE_MONTH) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Depth-first search of the view tree for a shown AlbumThumbnailView with the given item id. A
     * matching view that isn't shown yields null, so the search goes on to its siblings.
     */
    private static AlbumThumbnailView thumbnail(View view, long itemId) {
        if (view instanceof AlbumThumbnailView) {
            return view.isShown() && ((AlbumThumbnailView) view).getItemId() == itemId ? (AlbumThumbnailView) view : null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AlbumThumbnailView found = thumbnail(((ViewGroup) view).getChildAt(i), itemId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The viewer's tools (its more button), then "View original" (with the size on mobile data). */
    private OriginFileActivity viewOriginal(EditLargeViewActivity viewer) {
        // Opens the viewer's tool list. The idle lets its entries be laid out before their texts
        // are read.
        viewer.findViewById(R.id.btn_more).performClick();
        AppTestSupport.idle();
        // The entry's text may carry a size suffix, so it is matched by prefix and then clicked by
        // its full text.
        for (String text : AppTestSupport.texts(viewer)) {
            if (text.startsWith("View original")) {
                assertTrue(AppTestSupport.clickText(viewer, text));
            }
        }
        return (OriginFileActivity) app.follow();
    }

    @Test
    public void albumFromTheTimelineOpensAPhotoAndFetchesItsOriginal() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        List<ActivityItem> photos = entryWithAnEditedPhoto(timeline);

        // The viewer is opened on the second photo, so its title counts it as 2 of 2.
        EditLargeViewActivity viewer = openInAlbum(timeline, photos.get(1).getItemid());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.title)).getText().toString());
        OriginFileActivity origin = viewOriginal(viewer);
        final ImageView shown = (ImageView) origin.findViewById(R.id.iv_thumb);
        app.await("the original shown", () -> shown.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The centre pixel of the shown bitmap is compared channel by channel with pixel (32, 24)
        // of the server's original file. The 60-per-channel tolerance allows for JPEG colour
        // drift. Pure red against green differs by about 255 in both channels, so the edit's image
        // would fail.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        int original = ImageIO.read(new ByteArrayInputStream(
                app.server.store().files.get(fid(photos.get(0))).data)).getRGB(32, 24);   // red or green
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(original)) < 60
                && Math.abs(Color.green(pixel) - Color.green(original)) < 60);
        assertTrue(AppTestSupport.texts(origin).contains("Restore original photo"));

        // Restoring finishes the screen with a result whose "filedate" extra carries the
        // original's FileData. Here that means the fid of the first photo.
        origin.findViewById(R.id.tv_rollback).performClick();
        assertTrue(origin.isFinishing());
        FileData back = (FileData) shadowOf(origin).getResultIntent().getSerializableExtra("filedate");
        assertEquals(fid(photos.get(0)), (long) back.getFid());
    }

    @Test
    public void originalTheServerNoLongerHasShowsTheServerError() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        List<ActivityItem> photos = entryWithAnEditedPhoto(timeline);
        EditLargeViewActivity viewer = openInAlbum(timeline, photos.get(1).getItemid());
        // The edit's FileData is removed after the viewer is open and before the original is asked
        // for. The lookup on the server then fails, and the app shows its generic error toast.
        app.server.store().fileDatas.remove(fid(photos.get(1)));   // gone on the server meanwhile
        OriginFileActivity origin = viewOriginal(viewer);
        app.await("the app's message", () -> "Server error, please try again later".equals(
                String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Nothing is drawn when the fetch fails.
        assertEquals(null, ((ImageView) origin.findViewById(R.id.iv_thumb)).getDrawable());
    }

    @Test
    public void favouriteAPhotoInTheAlbumViewer() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        List<ActivityItem> photos = entryWithAnEditedPhoto(timeline);
        EditLargeViewActivity viewer = openInAlbum(timeline, photos.get(1).getItemid());
        viewer.findViewById(R.id.btn_more).performClick();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.clickText(viewer, "Favorite"));
        app.await("the app's message", () -> "Added to favorites".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The server records favourites on the activity as like items holding item ids as strings.
        final com.dw.btime.dto.activity.Activity act = app.server.store().activities.get(photos.get(1).getActid());
        assertTrue(String.valueOf(act.getLikeItems()), act.getLikeItems() != null
                && act.getLikeItems().contains(String.valueOf(photos.get(1).getItemid())));
    }
}
