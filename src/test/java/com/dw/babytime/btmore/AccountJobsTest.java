/*
 * Robolectric tests that drive the signed-in user's profile and account screens from the main tabs
 * and check each outcome both on screen and in the stub server's store. Each test starts from the
 * state that setUp builds: a started harness and a signed-in user. From there it reaches a screen
 * through openMore, then openProfile or openAccount. It acts with clicks and dialog choices, and
 * takes each activity the app starts with app.follow. Editors and the crop screen pass their
 * results back with returnResult. The bluePng and save helpers make picked image files and submit
 * editor text.
 */
package com.dw.babytime.btmore;

import static com.dw.babytime.AppTestSupport.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.login.LoginActivity;
import com.dw.babytime.login.WelcomeLoginActivity;
import com.dw.babytime.mediapicker.CropImage;
import com.dw.btime.dto.user.UserData;
import com.dw.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The signed-in user's profile and account, from the main tabs' "more" tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
    /**
     * Harness created before each test and stopped after it; every helper below goes through it,
     * so they can only run between setUp and tearDown.
     */
    private AppTestSupport app;
    /**
     * The user signed in by setUp; its UID keys every lookup in the server's user store.
     */
    private UserData me;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        // Signing in before any screen launches is what lets openMore expect Launcher to lead
        // straight to MainTabActivity.
        me = app.signIn("5550201", "Cat");
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, whether it passed or failed.
        app.stop();
    }

    @Test
    public void profileShowsAndChangesNameAndSignatureOnTheServer() {
        final Activity person = openProfile();
        person.findViewById(R.id.person_name).performClick();
        Activity input = app.follow();
        // An empty name is refused with a toast and the editor stays open; save does not wait in
        // this case, so the next two lines check both outcomes directly.
        save(input, "");
        assertEquals(input.getString(R.string.str_person_info_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());
        save(input, "Cathy");
        // Hands the editor's result back to the profile screen before the signature editor is
        // opened from it.
        AppTestSupport.returnResult(input, person);
        person.findViewById(R.id.person_sign).performClick();
        input = app.follow();
        save(input, "Hello there");
        AppTestSupport.returnResult(input, person);
        // Reading the stub server's store proves each edit reached the server, not just the
        // screen; the screen is checked afterwards.
        UserData stored = app.server.store().users.get(me.getUID());
        assertEquals("Cathy", stored.getScreenName());
        assertEquals("Hello there", stored.getDes());
        assertTrue(AppTestSupport.texts(person).contains("Cathy"));
        assertTrue(AppTestSupport.texts(person).contains("Hello there"));
    }

    @Test
    public void aStoredSignaturePastTheLimitOpensCutToSixtyCharacters() {
        // Seventy characters (seven runs of ten digits), written straight into the store so the
        // profile loads it from the server.
        String sign = "0123456789012345678901234567890123456789012345678901234567890123456789";
        app.server.store().users.get(me.getUID()).setDes(sign);
        final Activity person = openProfile();
        // The profile shows all 70 characters; only the editor cuts them, to 60.
        app.await("the signature", () -> AppTestSupport.texts(person).contains(sign));
        person.findViewById(R.id.person_sign).performClick();
        Activity input = app.follow();
        assertEquals(60, ((EditText) input.findViewById(R.id.person_input)).getText().length());
    }

    @Test
    public void avatarIsChangedFromAnImageFile() throws Exception {
        File image = bluePng("me.png", 64, 64);
        Activity person = openProfile();
        person.findViewById(R.id.person_head).performClick();
        // Tapping the avatar opens a dialog whose choices are in a ListView, found by searching
        // the dialog's decor view.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(list).clickFirstItemContainingText(person.getString(R.string.str_babyinfo_dialog_choose));
        // Picking an image starts a chooser rather than a particular gallery app. The test answers
        // it with the PNG's file Uri, as a gallery would.
        Intent gallery = app.nextStarted(AppTestSupport.TIMEOUT_MS);
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(person).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Activity crop = app.follow();
        assertEquals(CropImage.class, crop.getClass());
        assertTrue(AppTestSupport.clickText(crop, crop.getString(android.R.string.ok)));
        AppTestSupport.returnResult(crop, person);
        // The upload finishes asynchronously, so the test polls until the stored avatar holds
        // "fid", which it takes as proof of the uploaded file.
        app.await("the new avatar on the server", () -> {
            String avatar = app.server.store().users.get(me.getUID()).getAvatar();
            return avatar != null && avatar.contains("fid");
        });
    }

    @Test
    public void aCropWithoutAnOutputUriReturnsABitmapSmallEnoughForTheResultIntent() throws Exception {
        // A 4:3 picture. At 4 bytes a pixel the whole of it would take 1000 * 750 * 4 = 3,000,000
        // bytes, nearly three times the 1,048,576-byte limit checked below.
        File image = bluePng("photo.png", 1000, 750);
        // Launched directly with only a data Uri and no output Uri, so the crop must return the
        // picture itself in the "data" extra.
        Activity crop = app.launch(new Intent(app.app, CropImage.class).setData(Uri.fromFile(image)));
        assertTrue(AppTestSupport.clickText(crop, crop.getString(android.R.string.ok)));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap data = shadowOf(crop).getResultIntent().getParcelableExtra("data");
        // the frame covers 4/5 of the 4:3 picture; the result goes through a binder transaction of at most 1 MB
        assertTrue(data.getAllocationByteCount() + " bytes", data.getAllocationByteCount() < 1024 * 1024);
        // The crop may scale the bitmap down but must keep the 4:3 shape, within 0.01.
        assertEquals(4 / 3f, (float) data.getWidth() / data.getHeight(), 0.01f);
    }

    /** A blue PNG of the given size in the app's cache, as the gallery hands back. */
    private File bluePng(String name, int width, int height) throws Exception {
        // Written to the app's own cache directory so the app can open the file Uri handed to it.
        File image = new File(app.app.getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(image)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return image;
    }

    @Test
    public void logoutReturnsToLoginWhereTheUserSignsInAgain() throws Exception {
        Activity account = openAccount();
        // The account screen shows the signed-in number with its country code.
        assertTrue(AppTestSupport.texts(account).contains("+1 5550201"));
        account.findViewById(R.id.tv_account_info_logout).performClick();
        // Logout passes through Launcher and LoginActivity before the welcome screen, so the
        // follows must come in this order.
        Activity launcher = app.follow();
        assertEquals(Launcher.class, launcher.getClass());
        assertEquals(LoginActivity.class, app.follow().getClass());
        // Login state is already cleared when the login screen starts.
        assertFalse(BTEngine.singleton().isLogin());
        Activity welcome = app.follow();
        assertEquals(WelcomeLoginActivity.class, welcome.getClass());
        // The remembered number is shown masked on the welcome screen.
        assertTrue(AppTestSupport.texts(welcome).contains("+1 555****"));
        // the other ways in show with their words, and the login-type icon draws over its button
        assertTrue(AppTestSupport.texts(welcome).containsAll(java.util.Arrays.asList("Facebook", "Phone")));
        assertTrue(((ImageView) welcome.findViewById(R.id.iv_welcome_login_fb)).getDrawable() != null
                && ((ImageView) welcome.findViewById(R.id.iv_welcome_login_phone)).getDrawable() != null);
        Bitmap shot = BitmapFactory.decodeFile(AppTestSupport.screenshot(welcome, "login-welcome-back").getPath());
        View icon = welcome.findViewById(R.id.iv_welcome_login_img);
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // A pixel 4 px above the icon and one at its centre must differ, which shows the icon is
        // drawn rather than covered.
        assertNotEquals(shot.getPixel(at[0] + icon.getWidth() / 2, at[1] - 4),
                shot.getPixel(at[0] + icon.getWidth() / 2, at[1] + icon.getHeight() / 2));
        // the remembered user signs in again with a code (the button ignores taps in its first 800 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        welcome.findViewById(R.id.rl_welcome_login).performClick();
        // The verification screen starts from the welcome screen's tap; the code is then read from
        // the stub store for this number.
        Activity verify = app.follow();
        ((EditText) verify.findViewById(R.id.edit)).setText(app.server.store().certCode("1", "5550201"));
        assertEquals(MainTabActivity.class, app.follow().getClass());
        // The same account is back, by UID, after signing in again.
        assertEquals(me.getUID().longValue(), BTEngine.singleton().getUserMgr().getUID());
    }

    @Test
    public void logoutOfAllDevicesSignsTheOtherDevicesOut() {
        // A second session in the store for the same user stands for another device.
        Store.Session other = app.server.store().newSession("other-device");
        other.uid = me.getUID();
        Activity account = openAccount();
        account.findViewById(R.id.tv_account_info_logout_other).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Log out of all your other devices? This device stays logged in.",
                ((TextView) confirm.findViewById(R.id.msg_tv)).getText().toString());
        confirm.findViewById(R.id.confirm_tv).performClick();
        app.await("the tip", () -> account.getString(R.string.str_settings_logout_successfully)
                .equals(ShadowToast.getTextOfLatestToast()));
        // The other device's token no longer maps to a session.
        assertNull(app.server.store().session(other.token));
        // The device that asked stays signed in.
        assertTrue(BTEngine.singleton().isLogin());
    }

    /** Launcher, then the main tabs' "more" tab. */
    private Activity openMore() {
        app.launch(Launcher.class);
        Activity main = app.follow();
        assertEquals(MainTabActivity.class, main.getClass());
        main.findViewById(R.id.main_tab_more).performClick();
        // Lets the tab's content lay out so callers can find its views.
        AppTestSupport.idle();
        return main;
    }

    private Activity openProfile() {
        openMore().findViewById(R.id.rl_mine_top).performClick();
        final Activity person = app.follow();
        assertEquals(PersonInfo.class, person.getClass());
        // The name given at sign-in appearing shows the profile has loaded from the server.
        app.await("the name", () -> AppTestSupport.texts(person).contains("Cat"));
        return person;
    }

    private Activity openAccount() {
        openMore().findViewById(R.id.tv_mine_account).performClick();
        Activity account = app.follow();
        assertEquals(AccountInfoActivity.class, account.getClass());
        return account;
    }

    /** Types the text into the profile's editor and saves it; a saved text ends the editor. */
    private void save(Activity input, String text) {
        assertEquals(PersonInfoInput.class, input.getClass());
        ((EditText) input.findViewById(R.id.person_input)).setText(text);
        assertTrue(AppTestSupport.clickText(input, input.getString(R.string.str_title_bar_rbtn_save)));
        // Only a non-empty text ends the editor; an empty one leaves it open with a toast, so
        // waiting then would time out.
        if (!text.isEmpty()) {
            app.await("the update", input::isFinishing);
        }
    }
}
