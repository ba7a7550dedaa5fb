/*
 * Robolectric tests of the more ("me") tab and the screens it opens: profile, account, feedback,
 * notifications, language, about and update, cache clearing, Wi-Fi-only uploads and sharing. setUp
 * signs a user in, so every test starts on a signed-in app with a fresh test server. openMoreTab
 * and moreTabOf select the tab and return its fragment. open clicks a row and launches the
 * activity it started. clickIn and find press dialog views by their text, and photo writes a real
 * JPEG for picker results. The tests then check screens, toasts, intents and the server's store.
 */
package com.dw.babytime.btmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.FileConfig;
import com.dw.babytime.engine.LanguageConfig;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.stubserver.CommonsApi;
import com.dw.stubserver.Dto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

/** The more ("me") tab and its settings screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        app.signIn("13900000011", "Tom");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The main tabs, on the more tab. */
    private BTMoreFragment openMoreTab() {
        // launch returns the started activity, which is cast to the main tabs.
        return moreTabOf((MainTabActivity) app.launch(MainTabActivity.class));
    }

    private static BTMoreFragment moreTabOf(MainTabActivity main) {
        main.selectTab(MainTabActivity.TAB_MORE);
        // The tab switch commits its fragment on the main looper, so it is run before the fragment
        // is looked up by tag; before that the lookup finds nothing.
        AppTestSupport.idle();
        return (BTMoreFragment) main.getSupportFragmentManager().findFragmentByTag("BTMoreFragment");
    }

    /** Clicks a row of the more tab and launches the screen it starts. */
    private Activity open(BTMoreFragment more, int id) {
        // getView is null until the fragment is created, so this relies on moreTabOf having run
        // the looper.
        more.getView().findViewById(id).performClick();
        return app.follow();
    }

    private static String toast() {
        // String.valueOf turns a missing toast into "null", so callers can compare with equals
        // without a null check.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the view showing the text in the dialog, or the clickable view that holds it. */
    private static void clickIn(Dialog dialog, String text) {
        // Searches depth-first from the dialog's decor view and takes the first match in child
        // order.
        View view = find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        // Climbs from the text to the first ancestor with a click listener and stops at the root,
        // whose parent is not a View; if no ancestor has a listener, the root is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTestSupport.idle();
    }

    private static View find(View view, String text) {
        // Compares the trimmed text, so labels with padding spaces still match; String.valueOf
        // keeps a null text from throwing.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static File photo(String name) throws Exception {
        File file = new File(FileConfig.CACHE_DIR, name);
        // The cache folder may not exist yet in a fresh test.
        file.getParentFile().mkdirs();
        // Writes a 64 × 64 RGB image as a JPEG, so the app gets a file that decodes as an image.
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    @Test
    public void moreTabShowsTheUserAndOpensEachRow() {
        BTMoreFragment more = openMoreTab();
        assertTrue(AppTestSupport.describe(more.getActivity()), AppTestSupport.texts(more.getActivity()).contains("Tom"));
        assertEquals(PersonInfo.class, open(more, R.id.rl_mine_top).getClass());
        // rows, screens and titles are parallel arrays read with the same index, five entries
        // each.
        int[] rows = {R.id.tv_mine_account, R.id.tv_more_feedback, R.id.tv_mine_notification, R.id.rl_mine_language,
                R.id.tv_mine_about};
        Class<?>[] screens = {AccountInfoActivity.class, Feedback.class, AlertAndNotify.class,
                LanguageSettingActivity.class, About.class};
        String[] titles = {"My account", "Feedback", "Notifications", "Language", "About"};
        for (int i = 0; i < rows.length; i++) {
            // Every row is clicked on the same fragment; screens opened earlier are left open.
            Activity screen = open(more, rows[i]);
            assertEquals(screens[i], screen.getClass());
            // the title reads on its bar
            assertTrue(titles[i], AppTestSupport.textReads(screen, titles[i]));
        }
    }

    @Test
    public void feedbackWithContactAndTwoImagesReachesTheServer() throws Exception {
        Feedback feedback = (Feedback) open(openMoreTab(), R.id.tv_more_feedback);
        for (String name : new String[]{"fb1.jpg", "fb2.jpg"}) {
            // What the gallery picker hands back for one photo.
            Intent picked = new Intent().putExtra("media_type", 1).putExtra("multi_sel", false)
                    .putExtra("filename", photo(name).getAbsolutePath()).putExtra("filedate", System.currentTimeMillis());
            // The extras are delivered as the picker's result for one photo.
            feedback.onActivityResult(201, Activity.RESULT_OK, picked);
            final View prompt = feedback.findViewById(R.id.upload_prompt);
            // The upload prompt shows while the photo uploads, so the next photo waits until it is
            // hidden.
            app.await("the upload of " + name, () -> prompt.getVisibility() != View.VISIBLE);
        }
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The growth chart is great");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("tom@mail.example");
        assertTrue(AppTestSupport.textReads(feedback, "Send"));
        assertTrue(AppTestSupport.clickText(feedback, "Send"));
        app.await("/feedback/add/with/image", () -> !app.server.store().feedbacks.isEmpty());
        String text = Dto.get(app.server.store().feedbacks.get(0), "text");
        // The server gets the feedback and the contact joined by % separators, and the check
        // allows more text after them.
        assertTrue(text, text.startsWith("The growth chart is great%tom@mail.example%"));
        String images = Dto.get(app.server.store().feedbacks.get(0), "imgData");
        // Splitting on "fid" gives one piece more than it occurs: two images give three pieces, so
        // 3 − 1 = 2.
        assertEquals(images, 2, images.split("\"fid\"").length - 1);
        app.await("the thanks", () -> "Thank you for your feedback.".equals(toast()));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackWithoutTextOrPastFourHundredCharactersSaysSo() {
        Activity feedback = open(openMoreTab(), R.id.tv_more_feedback);
        // Sending with an empty text field only shows a toast.
        assertTrue(AppTestSupport.clickText(feedback, "Send"));
        assertEquals("Please enter your feedback.", toast());

        StringBuilder longText = new StringBuilder();
        // Forty-one blocks of ten letters give 410 characters, ten over the limit.
        while (longText.length() < 410) {
            longText.append("abcdefghij");
        }
        EditText text = feedback.findViewById(R.id.et_feedback);
        text.setText(longText);
        assertEquals("The text is too long", toast());
        // Setting the long text both toasts and cuts it to 400 characters.
        assertEquals(400, text.getText().length());
        assertTrue(app.server.store().feedbacks.isEmpty());
    }

    @Test
    public void feedbackVersionCodeShowsTheServersCheckOfThisBuild() {
        Activity feedback = open(openMoreTab(), R.id.tv_more_feedback);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("versioncode");
        assertTrue(AppTestSupport.clickText(feedback, "Send"));
        // The dialog may appear before its contents are in place, so the wait also needs the
        // verify field.
        app.await("the app info", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_appinfo_verify) != null);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("pass", ((TextView) info.findViewById(R.id.tv_appinfo_verify)).getText().toString());
        assertTrue(app.server.store().feedbacks.isEmpty());
        info.dismiss();
        AppTestSupport.idle();
        // Dismissing the info dialog also finishes the feedback screen.
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void switchingTheLanguageStoresItFetchesItsConfigAndRestartsTheTabs() throws Exception {
        app.addBaby("Mia"); // the tabs show their bar once there is a baby
        BTMoreFragment more = openMoreTab();
        LanguageSettingActivity language = (LanguageSettingActivity) open(more, R.id.rl_mine_language);
        language.findViewById(R.id.rl_lang_hi_rIN).performClick();
        // Picking a language starts the main tabs again with FLAG_ACTIVITY_CLEAR_TASK, after the
        // server was asked for that language's config.
        Intent restart = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertNotNull(restart);
        assertEquals(MainTabActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(app.server.store().configLangs.contains("hi-IN"));
        assertEquals(LanguageConfig.LANG_VALUE_HI_RIN, BTEngine.singleton().getSpMgr().getSettingSp().getCurLanguage());
        // The chosen locale is applied to the app's resources, not only stored in settings.
        assertEquals(new Locale("hi", "IN"), app.app.getResources().getConfiguration().getLocales().get(0));
        // The restart clears the task: the tabs come back in Hindi, tab names and "Me" rows.
        language.finish();
        more.getActivity().finish();
        final MainTabActivity hindi = (MainTabActivity) app.launch(restart);
        BTMoreFragment hindiMore = moreTabOf(hindi);
        app.await("the tabs in Hindi", () -> AppTestSupport.texts(hindi).containsAll(Arrays.asList(
                "बच्चे", "टाइमलाइन", "सवाल-जवाब", "संदेश", "मैं", "मेरा खाता", "सूचनाएं", "कैश साफ़ करें")));
        // Scrolled so the language row and the Wi-Fi-only row under it show above the tab bar.
        View languageRow = hindiMore.getView().findViewById(R.id.rl_mine_language);
        ((View) languageRow.getParent().getParent()).scrollTo(0, languageRow.getTop());
        AppTestSupport.screenshot(hindi, "me-tab-hindi");
        // And back to English the same way.
        language = (LanguageSettingActivity) open(hindiMore, R.id.rl_mine_language);
        language.findViewById(R.id.rl_lang_en).performClick();
        restart = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertNotNull(restart);
        language.finish();
        hindi.finish();
        final MainTabActivity english = (MainTabActivity) app.launch(restart);
        moreTabOf(english);
        app.await("the tabs in English", () -> AppTestSupport.texts(english).containsAll(Arrays.asList(
                "Babies", "Timeline", "Q&A", "Messages", "Me", "My account", "Notifications", "Clear cache")));
        english.finish();
    }

    @Test
    public void aLanguageWhoseConfigCannotBeFetchedIsRevertedWithTheAppsMessage() {
        LanguageSettingActivity language = (LanguageSettingActivity) open(openMoreTab(), R.id.rl_mine_language);
        // The static current language is read before the failing change so the revert can be
        // checked.
        String before = LanguageConfig.mCurrentLang;
        // With the server stopped, the config fetch for the new language fails.
        app.server.stop();
        language.findViewById(R.id.rl_lang_en).performClick();
        app.await("the error", () -> "Could not change the language.".equals(toast()));
        assertEquals(before, LanguageConfig.mCurrentLang);
        // Both the in-memory and the stored language are left as before.
        assertEquals(before, BTEngine.singleton().getSpMgr().getSettingSp().getCurLanguage());
    }

    @Test
    public void aboutFindsTheNewerVersionDownloadsItAndHandsItToTheInstaller() {
        // The app's folders were fixed on external storage when the first test of this JVM ran; on a device
        // external storage stays where it is, so it is put back there for the installer's file provider.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(FileConfig.SDCARD_DIR));
        // Puts a newer release on the server, which the about screen's update check then finds.
        CommonsApi.publishNewerRelease(app.server);
        Activity about = open(openMoreTab(), R.id.tv_mine_about);
        // The about screen shows the running build's version.
        assertTrue(AppTestSupport.describe(about), AppTestSupport.texts(about).contains("Version V1.5"));
        about.findViewById(R.id.tv_update).performClick();
        app.await("the update dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertNotNull(find(upgrade.getWindow().getDecorView(), "Faster uploads and a new growth chart."));
        clickIn(upgrade, "Update now");
        // Not on Wi-Fi: the app asks before using mobile data.
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Continuing on mobile data starts the download; when it is done, the package goes to the
        // installer.
        clickIn(prompt, "Continue");
        Intent install = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertNotNull("nothing was handed to the installer", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer gets ACTION_VIEW with the package archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The download reached 100 before the hand-over.
        assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.pb_upgrade_progress_bar)).getProgress());
    }

    @Test
    public void aboutWithNoNewerVersionSaysItIsTheLatest() {
        Activity about = open(openMoreTab(), R.id.tv_mine_about);
        about.findViewById(R.id.tv_update).performClick();
        // No newer release is published in this test, so the update check only shows a toast.
        app.await("the answer", () -> "You have the latest version.".equals(toast()));
    }

    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        File cached = new File(FileConfig.getFilesCachePath(), "cached.bin");
        cached.getParentFile().mkdirs();
        // Creates an empty file so the cache holds something to clear.
        new FileOutputStream(cached).close();
        BTMoreFragment more = openMoreTab();
        more.getView().findViewById(R.id.tv_mine_clear_cache).performClick();
        app.await("the clearing", () -> !cached.exists());
        // Clearing deletes the cached files but keeps the folder itself.
        assertTrue(new File(FileConfig.getFilesCachePath()).isDirectory());
    }

    @Test
    public void uploadOnlyOnWifiIsSavedAndReadBack() throws Exception {
        BTMoreFragment more = openMoreTab();
        Activity main = more.getActivity();
        // The toggle's label says what on means: uploads wait for Wi-Fi.
        assertTrue(AppTestSupport.texts(main).contains("Upload large files on Wi-Fi only"));
        AppTestSupport.screenshot(main, "more-upload-toggle");
        // actionStart only starts the screen, and follow launches it.
        UploadLargeFileSettingActivity.actionStart(main);
        Activity setting = app.follow();
        assertTrue(AppTestSupport.texts(setting).contains("Upload large files on Wi-Fi only"));
        AppTestSupport.screenshot(setting, "upload-large-setting");
        setting.findViewById(R.id.tg_upload_large).performClick();
        // The first tap turns Wi-Fi-only on, which assumes the setting starts off for a new user.
        assertTrue(BTEngine.singleton().getSpMgr().getSettingSp().isUploadInWifi());
        setting.finish();
        UploadLargeFileSettingActivity.actionStart(main);
        Activity again = app.follow();
        // The reopened screen shows it on, so one more tap turns it off.
        again.findViewById(R.id.tg_upload_large).performClick();
        // The second tap, on the reopened screen, turns it off again.
        assertFalse(BTEngine.singleton().getSpMgr().getSettingSp().isUploadInWifi());
    }

    @Test
    public void sharingTheAppOpensTheShareBarAndReportsTheOutcome() {
        BTMoreFragment more = openMoreTab();
        more.getView().findViewById(R.id.tv_mine_recommend).performClick();
        // Tapping the recommend row shows the share bar as a dialog.
        Dialog bar = ShadowDialog.getLatestDialog();
        assertTrue(bar != null && bar.isShowing());
        clickIn(bar, "Facebook");
        // Picking a target closes the share bar before the share result arrives.
        assertFalse(bar.isShowing());
        // The Facebook stand-in answers as a user who closes its dialog.
        app.await("the share outcome", () -> "Sharing cancelled".equals(toast()));

        more.getView().findViewById(R.id.tv_mine_recommend).performClick();
        clickIn(ShadowDialog.getLatestDialog(), "WhatsApp");
        // The second target is handed an intent addressed to its package. The intent's text holds
        // the share host from the app's settings.
        Intent whatsApp = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT),
                whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains(BTEngine.singleton().getSpMgr().getSettingSp().getSNSShareHost()));
    }
}
