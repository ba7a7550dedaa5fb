/*
 * Robolectric tests of the timeline tab: writing, editing and deleting entries with photos, the
 * album and month views, failed and interrupted uploads, comments and likes, and sharing. Each
 * test starts the app as "Mum" with the baby "Lily", composes an entry through the TimelineUi
 * helpers, then polls both the server's Store and the screens until the expected state appears.
 * serverEntries reads this baby's entries from the Store, and awaitUpload gives uploads a longer
 * limit than the ordinary await. Some tests set flags on the Store or the simulated network type
 * to make uploads fail, hold back or stop halfway, and later resume them. Small helpers find views
 * by their text, climb to the clickable ancestor and hand activity results back by hand.
 */
package com.dw.babytime.timeline;

import static com.dw.babytime.AppTestSupport.chooseInDialog;
import static com.dw.babytime.AppTestSupport.find;
import static com.dw.babytime.AppTestSupport.hasText;
import static com.dw.babytime.timeline.TimelineUi.compose;
import static com.dw.babytime.timeline.TimelineUi.photo;
import static com.dw.babytime.timeline.TimelineUi.row;
import static com.dw.babytime.timeline.TimelineUi.timelineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.babylist.BabyUi;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.views.TitleBar;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.Comment;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.file.FileData;
import com.dw.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The timeline tab: writing, editing and deleting entries with photos, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TimelineJobsTest {
    /** When the photos were taken: a month ago. */
    private static final long PHOTO_TIME = System.currentTimeMillis() - 30L * 24 * 3600 * 1000;
    private AppTestSupport app;
    /**
     * Set in setUp; serverEntries and hasLocalEntry filter by its bid.
     */
    private BabyData baby;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        app.signIn("13900000007", "Mum");
        baby = app.addBaby("Lily");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Waits for an upload (files in blocks, then the entry), which may take longer than a request. */
    private void awaitUpload(String what, java.util.function.BooleanSupplier condition) {
        // waitFor returns false when the 90-second limit runs out, and that becomes an
        // AssertionError naming what was awaited.
        if (!app.waitFor(condition, 90000)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    /**
     * Entries without this bid, or with a null bid, are left out. The list holds the Store's own
     * objects, not copies, so a kept entry can be polled later for changes the server makes to it.
     */
    private List<com.dw.btime.dto.activity.Activity> serverEntries() {
        List<com.dw.btime.dto.activity.Activity> list = new ArrayList<com.dw.btime.dto.activity.Activity>();
        for (com.dw.btime.dto.activity.Activity act : app.server.store().activities.values()) {
            if (baby.getBID().equals(act.getBID())) {
                list.add(act);
            }
        }
        return list;
    }

    @Test
    public void writeEntryWithTwoPhotosShowsOnTimeline() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        AddBabyRecorder recorder = compose(app, timeline, "First steps", PHOTO_TIME,
                photo(app, "a.jpg", 0xff0000), photo(app, "b.jpg", 0x00ff00));
        assertTrue(AppTestSupport.clickText(recorder, "Save"));
        // The recorder finishes as soon as Save is tapped, while the upload carries on afterwards.
        // That is why the server is polled next.
        assertTrue(recorder.isFinishing());
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);
        com.dw.btime.dto.activity.Activity act = serverEntries().get(0);
        assertEquals("First steps", act.getDes());
        int photos = 0;
        for (ActivityItem item : act.getItemList()) {
            // Items of type 0 are counted as the photos, and items with a null type are skipped.
            // Two photo files should give 2.
            if (item.getType() != null && item.getType() == 0) {
                photos++;
            }
        }
        assertEquals(2, photos);
        app.await("the entry on the timeline", () -> AppTestSupport.texts(timeline.getActivity()).contains("First steps"));
    }

    @Test
    public void viewRangeChosenInTheComposerIsSetAndKept() throws Exception {
        final long me = BTEngine.singleton().getUserMgr().getUID();
        com.dw.btime.dto.activity.ActivityViewRange parents = new com.dw.btime.dto.activity.ActivityViewRange();
        parents.setId(5L);
        parents.setBid(baby.getBID());
        parents.setUid(me);
        parents.setName("Parents");
        parents.setUidList(java.util.Arrays.asList(me, 777L));
        // Range 5 covers this user and uid 777; the composer can only offer it once the app has
        // fetched it.
        app.server.store().viewRanges.put(5L, parents);
        TimelineFragment timeline = timelineTab(app);
        AddBabyRecorder recorder = compose(app, timeline, "Only for parents", PHOTO_TIME);
        app.await("the view ranges", () -> BTEngine.singleton().getActivityMgr()
                .getActivityViewRange(me, baby.getBID(), 5L) != null);
        ArrayList<String> chosen = new ArrayList<String>(java.util.Arrays.asList(String.valueOf(me), "777"));
        // The picker's result is delivered straight to the recorder under request code 91, with
        // the chosen uids as strings.
        recorder.onActivityResult(91, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_time", chosen));
        assertTrue(AppTestSupport.clickText(recorder, "Save"));
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);
        final com.dw.btime.dto.activity.Activity act = serverEntries().get(0);
        // The visible list must hold "777". On failure the message shows its value.
        assertTrue(act.getVisible(), act.getVisible() != null && act.getVisible().contains("777"));
        app.await("the entry on the timeline", () -> AppTestSupport.texts(timeline.getActivity()).contains("Only for parents"));
        CommentActivity detail = openEntry(timeline, act.getActid());
        // mRangeId is private to CommentBaseActivity, so reflection reads it. The detail screen
        // must have taken range 5 from the entry.
        java.lang.reflect.Field range = CommentBaseActivity.class.getDeclaredField("mRangeId");
        range.setAccessible(true);
        assertEquals(5L, ((Number) range.get(detail)).longValue());
        // An edit that leaves the range alone keeps it.
        clickMore(detail.getWindow().getDecorView());
        chooseInDialog("Edit");
        AddBabyRecorder editor = (AddBabyRecorder) app.follow();
        ((EditText) editor.findViewById(R.id.et_des)).setText("Only for mum and dad");
        assertTrue(AppTestSupport.clickText(editor, "Save"));
        // This works only because act is the Store's own object, which the edit changes in place.
        awaitUpload("the edit on the server", () -> "Only for mum and dad".equals(act.getDes()));
        assertTrue(act.getVisible(), act.getVisible().contains("777"));
    }

    @Test
    public void albumShowsPhotosByMonthFromTheBabyInfo() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        assertTrue(AppTestSupport.clickText(compose(app, timeline, "Garden", PHOTO_TIME,
                photo(app, "f.jpg", 0xff00ff), photo(app, "g.jpg", 0x808080)), "Save"));
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);
        MainTabActivity main = (MainTabActivity) timeline.getActivity();
        main.selectTab(MainTabActivity.TAB_BABY);
        app.await("the baby list", () -> com.dw.babytime.babylist.BabyUi.babyNames(main).contains("Lily"));
        com.dw.babytime.babylist.BabyUi.drain(app);
        com.dw.babytime.babylist.BabyUi.babyMenu(main, "Lily", 0);
        Activity info = app.follow();
        // The avatar opens a dialog; idling first lets it show before an entry is chosen from it.
        info.findViewById(R.id.avatar).performClick();
        AppTestSupport.idle();
        chooseInDialog("Baby album");
        com.dw.babytime.album.AlbumActivity album = (com.dw.babytime.album.AlbumActivity) app.follow();
        final ListView months = find(album.findViewById(R.id.album_list), ListView.class);
        // The wait needs more rows than headers and footers, that is, at least one real row.
        app.await("the months of the album", () -> months.getAdapter() != null
                && months.getAdapter().getCount() > months.getHeaderViewsCount() + months.getFooterViewsCount());
        java.util.Calendar taken = java.util.Calendar.getInstance();
        taken.setTimeInMillis(PHOTO_TIME);
        // The English three-letter month, so the check does not depend on the machine's locale.
        String month = new java.text.SimpleDateFormat("MMM", java.util.Locale.ENGLISH).format(taken.getTime());
        // The total and the month (under its year): each with the entry's two photos, once.
        List<String> texts = AppTestSupport.texts(album);
        // Texts 2 to 5 must read: the total label, its count of 2, the year, then the month under
        // it.
        assertEquals(java.util.Arrays.asList("All photos", "2 photos", String.valueOf(taken.get(java.util.Calendar.YEAR)), month),
                texts.subList(2, 6));
        // The last text is the month row's own count, still 2, so each photo is counted once.
        assertEquals("2 photos", texts.get(texts.size() - 1));
        for (int i = 0; i < months.getAdapter().getCount(); i++) {
            Object row = months.getAdapter().getItem(i);
            // The first row that is a month cell is clicked, and the loop stops there.
            if (row instanceof com.dw.babytime.album.help.CellItem
                    && ((com.dw.babytime.album.help.CellItem) row).itemType == com.dw.babytime.album.AlbumStatisListView.TYPE_MONTH) {
                months.performItemClick(null, i, 0);
                break;
            }
        }
        final View gallery = album.findViewById(R.id.gallery);
        // The gallery must be shown with exactly two visible thumbnails.
        app.await("the month's photos", () -> gallery.isShown() && countThumbnails(gallery) == 2);
        // Titled by the month and its year, apart.
        assertEquals(month + " " + taken.get(java.util.Calendar.YEAR), ((TitleBar) album.findViewById(R.id.title_bar)).getTitle());
        AppTestSupport.screenshot(album, "album-month");
    }

    private static int countThumbnails(View view) {
        // A thumbnail counts 1 only while shown, and its children are not searched. Views that are
        // neither thumbnails nor groups count 0.
        if (view instanceof com.dw.babytime.album.AlbumThumbnailView) {
            return view.isShown() ? 1 : 0;
        }
        int n = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += countThumbnails(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }


    private static void clickInDialog(String text) {
        // The text doubles as the assertion message, so a failure names the missing label.
        assertTrue(text, AppTestSupport.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /**
     * Clicks the timeline row of the entry; the app opens its detail screen. The row holds the local id
     * until the app has handled the server's answer, so it waits for the row of the server's id.
     */
    private CommentActivity openEntry(TimelineFragment timeline, long actId) {
        // row gives a negative value until a row with that id exists, so the click waits for it.
        app.await("the row of entry " + actId, () -> row(timeline, actId) >= 0);
        ((ListView) timeline.getView().findViewById(R.id.list)).performItemClick(null, row(timeline, actId), 0);
        return (CommentActivity) app.follow();
    }

    /** The title bar's more tool (its right tool), as the user taps it. */
    private static void clickMore(View screen) {
        BabyUi.clickRightTool((TitleBar) screen.findViewById(R.id.title_bar));
    }

    private static boolean hasItem(com.dw.btime.dto.activity.Activity act, int type) {
        for (ActivityItem item : act.getItemList()) {
            // Returns at the first item of the type; items with a null type never match.
            if (item.getType() != null && item.getType() == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void editTextAndDateThenDeleteEntry() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        AddBabyRecorder recorder = compose(app, timeline, "Bath time", PHOTO_TIME, photo(app, "c.jpg", 0x0000ff));
        // A first time marked on the entry, as its picker returns it; an edit keeps it.
        recorder.onActivityResult(65281, Activity.RESULT_OK, new Intent().putExtra("extra_ft_name", "First bath")
                .putExtra("extra_ft_id", 3L));
        assertTrue(AppTestSupport.clickText(recorder, "Save"));
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);
        final com.dw.btime.dto.activity.Activity act = serverEntries().get(0);
        // The saved entry must carry an item of type 7, and the edit below must keep it.
        assertTrue(hasItem(act, 7));
        // The entry's time must be within a minute of the photo time, so it takes the photos'
        // date.
        assertTrue(Math.abs(act.getActiTime().getTime() - PHOTO_TIME) < 60000);
        app.await("the entry on the timeline", () -> AppTestSupport.texts(timeline.getActivity()).contains("Bath time"));
        AppTestSupport.screenshot(timeline.getActivity(), "timeline-row-date");
        // The row's date header reads the month, then the day apart from it, with no unit between: "Oct 30th".
        ListView rows = (ListView) timeline.getView().findViewById(R.id.list);
        // getChildAt works on visible children, so the adapter position is shifted by the first
        // visible position.
        View header = rows.getChildAt(row(timeline, act.getActid()) - rows.getFirstVisiblePosition());
        TextView month = header.findViewById(R.id.tv_month), unit = header.findViewById(R.id.tv_month_unit), day = header.findViewById(R.id.tv_day);
        String taken = new java.text.SimpleDateFormat("MMM d", java.util.Locale.ENGLISH).format(act.getActiTime());
        // The month unit sits between the month and the space, so any text in it would break the
        // match. With month "Oct", no unit and day "30th", the string "Oct 30th" matches "Oct 30"
        // plus an ordinal suffix.
        assertTrue((month.getText() + unit.getText().toString() + " " + day.getText()).trim().matches(taken + "(st|nd|rd|th)"));
        assertTrue(day.getLeft() > month.getRight());

        CommentActivity detail = openEntry(timeline, act.getActid());
        clickMore(detail.getWindow().getDecorView());
        chooseInDialog("Edit");
        AddBabyRecorder editor = (AddBabyRecorder) app.follow();
        EditText des = (EditText) editor.findViewById(R.id.et_des);
        assertEquals("Bath time", des.getText().toString());
        des.setText("Bath time with duck");
        // The record view opens the time picker. Its "create" button finishes it, and its result
        // is handed back to the editor with receiveResult.
        editor.findViewById(R.id.record).performClick();
        Intent pick = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        SelectActTimeActivity times = (SelectActTimeActivity) app.launch(pick);
        times.findViewById(R.id.create).performClick();
        assertTrue(times.isFinishing());
        shadowOf(editor).receiveResult(pick, shadowOf(times).getResultCode(), shadowOf(times).getResultIntent());
        assertTrue(AppTestSupport.clickText(editor, "Save"));
        awaitUpload("the edit on the server", () -> "Bath time with duck".equals(act.getDes()));
        assertTrue(hasItem(act, 7));
        // After the edit, the time is within the last day instead of a month back, so the picker
        // replaced it.
        assertTrue(System.currentTimeMillis() - act.getActiTime().getTime() < 24L * 3600 * 1000);

        clickMore(detail.getWindow().getDecorView());
        chooseInDialog("Delete");
        // Delete asks for confirmation, and only OK sends the request.
        clickInDialog("OK");
        app.await("the entry deleted on the server", () -> serverEntries().isEmpty());
        app.await("the entry gone from the timeline",
                () -> !AppTestSupport.texts(timeline.getActivity()).contains("Bath time with duck"));
    }

    @Test
    public void monthTimelineFromTheYearByMonths() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        assertTrue(AppTestSupport.clickText(compose(app, timeline, "First tooth", PHOTO_TIME), "Save"));
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);

        clickMore(timeline.getView());
        chooseInDialog("Browse by month");
        TimeLineStatisActivity year = (TimeLineStatisActivity) app.follow();
        final ListView months = (ListView) year.findViewById(R.id.list);
        app.await("the months of the year", () -> months.getAdapter() != null
                && months.getAdapter().getCount() > months.getHeaderViewsCount() + months.getFooterViewsCount());
        // The month's row shows its entry's text.
        app.await("the entry's text on its month's row", () -> AppTestSupport.texts(year).contains("First tooth"));
        AppTestSupport.screenshot(year, "timeline-by-month");
        // The first row after the headers is the month of the one entry.
        months.performItemClick(null, months.getHeaderViewsCount(), 0);
        Activity month = app.follow();
        assertTrue(((ActiListContainerActivity) month).getSupportFragmentManager()
                .findFragmentByTag("TimeLineCellFragment") instanceof TimeLineCellFragment);
        app.await("the entry in its month", () -> AppTestSupport.texts(month).contains("First tooth"));
    }

    private boolean hasLocalEntry(int state) {
        List<com.dw.btime.dto.activity.Activity> local = BTEngine.singleton().getActivityMgr().getLocalActivityList(baby.getBID());
        // A null local list is read as empty, so the check can run before anything has been
        // queued.
        for (com.dw.btime.dto.activity.Activity act : local == null ? new ArrayList<com.dw.btime.dto.activity.Activity>() : local) {
            // Tests wait for local state 3 once an upload has failed.
            if (act.getLocal() != null && act.getLocal() == state) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void failedUploadIsKeptAndReuploadedFromTheQueue() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        AddBabyRecorder recorder = compose(app, timeline, "Park walk", PHOTO_TIME, photo(app, "d.jpg", 0xffff00));
        // The server is set out of service before Save, so this upload fails and stays queued.
        app.server.store().outOfService = true;
        assertTrue(AppTestSupport.clickText(recorder, "Save"));
        awaitUpload("the upload to fail", () -> hasLocalEntry(3));
        assertTrue(serverEntries().isEmpty());

        // The server is back before the reupload tap, or the retry would fail too.
        app.server.store().outOfService = false;
        clickMore(timeline.getView());
        chooseInDialog("Upload queue");
        Activity queue = app.follow();
        View reupload = queue.findViewById(R.id.btn_reupload);
        assertTrue(reupload.isShown());
        reupload.performClick();
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);
        app.await("nothing left to upload",
                () -> BTEngine.singleton().getActivityMgr().getLocalActivityCount(baby.getBID()) == 0);
        assertEquals("Park walk", serverEntries().get(0).getDes());
    }

    private static View findTextContaining(View view, String part) {
        // The search is depth-first and checks each view before its children. It returns the first
        // TextView whose text contains the part.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTextContaining(((ViewGroup) view).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The comment row (its clickable item view) whose text holds the part. */
    private static View commentRow(Activity detail, String part) {
        View text = findTextContaining(detail.getWindow().getDecorView(), part);
        // Climbs from the text to the first ancestor with a click listener. The result is null
        // when no text matches.
        while (text != null && !text.hasOnClickListeners()) {
            text = (View) text.getParent();
        }
        return text;
    }

    private static boolean hasComment(com.dw.btime.dto.activity.Activity act, String text) {
        // The entry is locked the same way as when Grandpa's comment is added, so the list is
        // never read while changed under that lock.
        synchronized (act) {
            for (Comment c : act.getCommentList()) {
                if (text.equals(c.getText())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void sendComment(Activity detail, String text) {
        ((EditText) detail.findViewById(R.id.comment)).setText(text);
        detail.findViewById(R.id.send).performClick();
        // Idling lets the send handler run before the server is polled.
        AppTestSupport.idle();
    }

    private void tapLike(Activity detail) {
        detail.findViewById(R.id.act_praise).performClick();
        AppTestSupport.idle();
        detail.findViewById(R.id.btn_like).performClick();
        // Twenty idle passes let the like request and its answer go through the looper.
        for (int i = 0; i < 20; i++) {
            AppTestSupport.idle();
        }
    }

    @Test
    public void commentReplyDeleteAndLikeAnEntry() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        assertTrue(AppTestSupport.clickText(compose(app, timeline, "Lunch", PHOTO_TIME), "Save"));
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);
        final com.dw.btime.dto.activity.Activity act = serverEntries().get(0);
        Comment grandpa = new Comment();
        // Grandpa's comment is written straight into the Store with uid 777. Its private
        // createTime is set by reflection, then the comment and the count of 1 are added together
        // under the entry's lock.
        grandpa.setId(app.server.store().nextId());
        grandpa.setActid(act.getActid());
        grandpa.setOwner(777L);
        grandpa.setOwnerName("Grandpa");
        grandpa.setText("So sweet");
        grandpa.setType(0);
        java.lang.reflect.Field created = Comment.class.getDeclaredField("createTime");
        created.setAccessible(true);
        created.set(grandpa, new java.util.Date());
        synchronized (act) {
            act.getCommentList().add(grandpa);
            act.setCommentNum(1);
        }
        final int[] polls = {0};
        app.await("the comment count on the timeline", () -> {
            // The first poll and every fiftieth after it (0, 50, 100, ...) refresh the timeline.
            // The polls between them only check the app's list for the comment count.
            if (polls[0]++ % 50 == 0) {
                timeline.onDoRefresh(null); // the user pulls the timeline down
            }
            for (com.dw.btime.dto.activity.Activity a : BTEngine.singleton().getActivityMgr().getActivityList(baby.getBID(), 0, 0)) {
                if (act.getActid().equals(a.getActid()) && a.getCommentNum() != null && a.getCommentNum() == 1) {
                    return true;
                }
            }
            return false;
        });

        CommentActivity detail = openEntry(timeline, act.getActid());
        app.await("Grandpa's comment", () -> commentRow(detail, "So sweet") != null);
        sendComment(detail, "Lovely");
        app.await("the comment on the server", () -> hasComment(act, "Lovely"));

        // Tapping Grandpa's row makes the next comment a reply, so its replyto must hold 777.
        commentRow(detail, "So sweet").performClick();
        sendComment(detail, "Thank you");
        app.await("the reply on the server", () -> hasComment(act, "Thank you"));
        for (Comment c : act.getCommentList()) {
            if ("Thank you".equals(c.getText())) {
                assertTrue(c.getReplyto(), c.getReplyto().contains("777"));
            }
        }

        app.await("my comment shown", () -> commentRow(detail, "Lovely") != null);
        // Tapping one's own comment opens a menu that holds Delete.
        commentRow(detail, "Lovely").performClick();
        chooseInDialog("Delete");
        app.await("the comment deleted on the server", () -> !hasComment(act, "Lovely"));

        tapLike(detail);
        app.await("the like on the server", () -> act.getLikeList().size() == 1);
        app.waitFor(() -> false, 2000); // the app takes the server's answer before the next tap
        tapLike(detail);
        app.await("the like removed on the server", () -> act.getLikeList().isEmpty());
    }

    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type becomes the active one, which is what the upload
        // code reads.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiOnlySettingHoldsPhotosBackOnMobileNetwork() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        // With Wi-Fi-only set on a mobile network, the entry should stay queued.
        BTEngine.singleton().getSpMgr().getSettingSp().setIsUploadInWifi(true);
        TimelineFragment timeline = timelineTab(app);
        assertTrue(AppTestSupport.clickText(compose(app, timeline, "Beach", PHOTO_TIME, photo(app, "e.jpg", 0x00ffff)), "Save"));
        // A fixed four-second pause, then nothing may have reached the server: no entries, no
        // files, and one entry held locally.
        app.waitFor(() -> false, 4000);
        assertTrue(serverEntries().isEmpty());
        assertTrue(app.server.store().fileDatas.isEmpty());
        assertEquals(1, BTEngine.singleton().getActivityMgr().getLocalActivityCount(baby.getBID()));

        setNetwork(ConnectivityManager.TYPE_WIFI);
        // Switching the type is not enough: the broadcast is what makes the app's network receiver
        // look again.
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitUpload("the entry on the server over Wi-Fi", () -> serverEntries().size() == 1);
    }

    @Test
    public void largePhotoGoesUpInBlocksAndResumesAfterInterruption() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        BufferedImage noise = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
        // Random noise with a fixed seed keeps the JPEG large and the same on every run, so it
        // needs several blocks.
        java.util.Random random = new java.util.Random(7);
        for (int x = 0; x < 1200; x++) {
            for (int y = 0; y < 900; y++) {
                noise.setRGB(x, y, random.nextInt(0xffffff));
            }
        }
        File big = new File(app.app.getExternalFilesDir(null), "big.jpg");
        ImageIO.write(noise, "jpg", big);
        // The Store is set to stop after two blocks, and the checks below find one upload holding
        // exactly two.
        app.server.store().outOfServiceAfterBlocks = 2;
        assertTrue(AppTestSupport.clickText(compose(app, timeline, "Big smile", PHOTO_TIME, big), "Save"));
        awaitUpload("the upload to be cut off", () -> hasLocalEntry(3));
        assertEquals(1, app.server.store().blockUploads.size());
        Store.BlockUpload cut = app.server.store().blockUploads.values().iterator().next();
        assertEquals(2, cut.blocks.size());

        // The connection comes back: the app's network receiver starts the uploads again, and the
        // upload goes on with the blocks the server is missing.
        app.server.store().outOfServiceAfterBlocks = 0;
        app.server.store().outOfService = false;
        app.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);
        FileData file = app.server.store().fileDatas.get(cut.fid);
        assertNotNull("the upload went on under the interrupted file id", file);
        // The stored file must be larger than 262144 bytes (2 × 128 × 1024), stored under the file
        // id of the cut upload.
        assertTrue(file.getSize() > 2 * 128 * 1024);
    }

    /** A little-class activity holding the photos of an uploaded entry, as the class timeline hands it on to share. */
    private AddShareRecorder shareClassActivity() throws Exception {
        assertTrue(AppTestSupport.clickText(compose(app, timelineTab(app), "In class", PHOTO_TIME,
                photo(app, "a.jpg", 0xff0000), photo(app, "b.jpg", 0x00ff00)), "Save"));
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);
        // Each uploaded item's type and data are copied into JSON, then Gson turns the whole entry
        // into a class activity for the share screen.
        com.google.gson.JsonArray items = new com.google.gson.JsonArray();
        for (ActivityItem item : serverEntries().get(0).getItemList()) {
            com.google.gson.JsonObject classItem = new com.google.gson.JsonObject();
            classItem.addProperty("type", item.getType());
            classItem.addProperty("data", item.getData());
            items.add(classItem);
        }
        com.google.gson.JsonObject act = new com.google.gson.JsonObject();
        act.addProperty("des", "Class trip");
        act.addProperty("actiTime", PHOTO_TIME);
        act.add("itemList", items);
        return (AddShareRecorder) app.launch(new Intent(app.app, AddShareRecorder.class)
                .putExtra("bid", baby.getBID()).putExtra("from_activity_share", true).putExtra("from_lit_class", true)
                .putExtra("activity_content", new com.google.gson.Gson().fromJson(act, com.dw.btime.dto.litclass.Activity.class)));
    }

    @Test
    public void sharingAClassActivityOpensItsPhotos() throws Exception {
        // The two uploaded photos become two file items.
        assertEquals(2, shareClassActivity().getFileItemList().size());
    }

    @Test
    public void sharingAClassActivitySavesItAsANewEntry() throws Exception {
        AddShareRecorder share = shareClassActivity();
        assertTrue(AppTestSupport.clickText(share, "Save"));
        assertTrue(share.isFinishing());
        // Two entries are expected: the original and the shared copy.
        awaitUpload("the shared entry on the server", () -> serverEntries().size() == 2);
        assertTrue(serverEntries().stream().anyMatch(act -> "Class trip".equals(act.getDes()) && act.getItemList().size() == 2));
    }

    @Test
    public void emptyEntryShowsMessageAndIsNotUploaded() {
        TimelineFragment timeline = timelineTab(app);
        AddBabyRecorder recorder = compose(app, timeline, "", PHOTO_TIME);
        assertTrue(AppTestSupport.clickText(recorder, "Save"));
        // The toast shows the empty-description error, the recorder stays open and nothing is
        // queued or sent.
        assertEquals(recorder.getString(R.string.error_add_new_no_des), ShadowToast.getTextOfLatestToast());
        assertTrue(!recorder.isFinishing());
        assertEquals(0, BTEngine.singleton().getActivityMgr().getLocalActivityCount(baby.getBID()));
        assertTrue(serverEntries().isEmpty());
    }

    @Test
    public void shareEntryThroughTheShareBarReportsTheOutcome() throws Exception {
        TimelineFragment timeline = timelineTab(app);
        assertTrue(AppTestSupport.clickText(compose(app, timeline, "Sand castle", PHOTO_TIME), "Save"));
        awaitUpload("the entry on the server", () -> serverEntries().size() == 1);
        long actId = serverEntries().get(0).getActid();
        app.await("the entry on the timeline", () -> AppTestSupport.texts(timeline.getActivity()).contains("Sand castle"));
        clickMore(openEntry(timeline, actId).getWindow().getDecorView());
        chooseInDialog("Share");
        // The share bar's item: the view that holds the label takes the tap.
        View facebook = (View) findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Facebook");
        // Climbs to the first ancestor with a click listener, and stops if the parent is not a
        // View.
        while (!facebook.hasOnClickListeners() && facebook.getParent() instanceof View) {
            facebook = (View) facebook.getParent();
        }
        facebook.performClick();
        // The Facebook stand-in answers as a user who closes its dialog; an entry without a link gets "no content".
        app.waitFor(() -> "Sharing cancelled".equals(String.valueOf(ShadowToast.getTextOfLatestToast())), AppTestSupport.TIMEOUT_MS);
        assertEquals("Sharing cancelled", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    private static TextView findText(View view, String text) {
        // The search is depth-first, self before children, and returns the first TextView that
        // hasText accepts.
        if (view instanceof TextView && hasText(view, text)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
