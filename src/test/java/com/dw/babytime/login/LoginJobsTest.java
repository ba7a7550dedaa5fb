/*
 * Drives the sign-in and sign-up screens end to end under Robolectric. Each test gets a fresh
 * AppTestSupport in setUp and stops it in tearDown, launches Launcher, and moves between screens
 * by clicking views and taking the next started activity with app.follow(). The helpers
 * enterPhone, sendCode and enterCode chain in that order, each returning the screen the next one
 * needs. The verification code is read from what app.server.store() recorded for the number.
 * Outcomes are checked on screen and also in the server store and the engine's user manager.
 */
package com.dw.babytime.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.sp.UserSp;
import com.dw.btime.dto.user.UserData;
import com.dw.stubserver.Store;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and sign-up from the app's start, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * The area code all the phone helpers use. sendCode waits until the country code view reads
     * "+" followed by this value, and Store.phoneKey and certCode are keyed by it, so it must
     * match what the app fills in.
     */
    private static final String AREA = "1";
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void newUserSignsUpByPhoneAndTheNextStartSkipsLogin() throws Exception {
        // The same number goes to sendCode and enterCode, because enterCode looks up the code that
        // was sent for exactly that area and phone.
        Activity verify = sendCode(enterPhone(), "5110101");
        // The digit boxes sit centred, and the resend countdown shows within the window below them.
        View input = verify.findViewById(R.id.code_input_enter_code);
        View resend = verify.findViewById(R.id.tv_enter_code_resend);
        assertTrue(input.getLeft() > 0);
        // Equal left and right margins inside the parent. For example, a parent 1080 wide with the
        // input from 140 to 940 leaves 140 on each side.
        assertEquals(input.getLeft(), ((View) input.getParent()).getWidth() - input.getRight());
        assertTrue(resend.getTop() >= input.getBottom());
        assertTrue(resend.getBottom() <= ((View) resend.getParent()).getHeight());
        AppTestSupport.screenshot(verify, "login-verify-code");
        // This number has no uid stored on the server, so a correct code leads to the nickname
        // screen rather than the main tab.
        Activity nick = enterCode(verify, "5110101");
        assertEquals(SetNickActivity.class, nick.getClass());
        ((EditText) nick.findViewById(R.id.edt_set_nick_name)).setText("Ann");
        nick.findViewById(R.id.tv_set_nick_confirm).performClick();
        assertEquals(MainTabActivity.class, app.follow().getClass());
        // The new account is found through the phone key the server stored at sign-up. Both the
        // server's screen name and the uid saved in UserSp must match it.
        Long uid = app.server.store().uidByPhone.get(Store.phoneKey(AREA, "5110101"));
        assertEquals("Ann", app.server.store().users.get(uid).getScreenName());
        assertEquals(uid, new UserSp(app.app).getUser().getUID());

        // A second launch in the same app goes straight to MainTabActivity, with no LoginActivity
        // in between, because the saved user is reused.
        app.launch(Launcher.class);
        assertEquals(MainTabActivity.class, app.follow().getClass());
    }

    @Test
    public void existingUserLogsInByPhoneAndCode() {
        // Seeds an existing account and maps its phone key to it. With that mapping, the code
        // screen leads directly to the main tab and skips the nickname step.
        UserData user = new UserData();
        user.setUID(app.server.store().nextId());
        user.setScreenName("Ben");
        user.setAccountType(0);
        app.server.store().users.put(user.getUID(), user);
        app.server.store().uidByPhone.put(Store.phoneKey(AREA, "5220102"), user.getUID());

        Activity next = enterCode(sendCode(enterPhone(), "5220102"), "5220102");
        assertEquals(MainTabActivity.class, next.getClass());
        // The engine's current uid must be the seeded one, not a newly created account.
        assertEquals(user.getUID().longValue(), BTEngine.singleton().getUserMgr().getUID());
    }

    @Test
    public void areaCodeIsChosenFromTheListAndBySearch() {
        Activity enter = enterPhone();
        TextView code = enter.findViewById(R.id.tv_enter_phone_country_code);
        code.performClick();
        Activity choose = app.follow();
        assertEquals(AreaChooseActivity.class, choose.getClass());
        clickRow(choose, "India");
        // Hands the chooser's result back to the phone screen, which is what updates the country
        // code view to "+91".
        AppTestSupport.returnResult(choose, enter);
        assertEquals("+91", code.getText().toString());

        code.performClick();
        choose = app.follow();
        // The search route nests one level deeper. Results must be returned in order, search to
        // chooser and then chooser to phone screen, for the code to reach the view.
        choose.findViewById(R.id.search_ll).performClick();
        Activity search = app.follow();
        assertEquals(AreaCodeSearchListActivity.class, search.getClass());
        ((EditText) search.findViewById(R.id.key_et)).setText("japan");
        clickRow(search, "Japan");
        AppTestSupport.returnResult(search, choose);
        AppTestSupport.returnResult(choose, enter);
        assertEquals("+81", code.getText().toString());
    }

    @Test
    public void emptyOrMalformedPhoneShowsTheMessageAndStays() {
        Activity enter = enterPhone();
        // With the field still empty, Next gives the empty-number message. The three-digit "555"
        // then gives the invalid-number message.
        enter.findViewById(R.id.tv_enter_phone_next).performClick();
        assertEquals(enter.getString(R.string.err_phone_number_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) enter.findViewById(R.id.edt_enter_phone)).setText("555");
        enter.findViewById(R.id.tv_enter_phone_next).performClick();
        assertEquals(enter.getString(R.string.str_phone_number_invaild), ShadowToast.getTextOfLatestToast());
        // No activity starts within 1 s and the phone screen is not finishing, so both errors
        // leave the user in place.
        assertNull(app.nextStarted(1000));
        assertFalse(enter.isFinishing());
    }

    @Test
    public void wrongCodeAndEmptyNicknameShowTheMessageAndStay() {
        Activity verify = sendCode(enterPhone(), "5330103");
        String code = app.server.store().certCode(AREA, "5330103");
        ((EditText) verify.findViewById(R.id.edit)).setText(code.equals("1111") ? "2222" : "1111");
        // Waits for a dialog that contains the message view, since the error arrives only after
        // the server replies.
        app.await("the error", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.msg_tv) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The verification code is wrong",
                ((TextView) dialog.findViewById(R.id.msg_tv)).getText().toString());
        assertNull(app.nextStarted(500));
        // Dismisses the error, then enters the right code on the same screen. A new number, so the
        // nickname screen follows.
        dialog.findViewById(R.id.confirm_tv).performClick();

        ((EditText) verify.findViewById(R.id.edit)).setText(code);
        Activity nick = app.follow();
        // Confirming with the nickname left empty must show the hint toast and start nothing.
        nick.findViewById(R.id.tv_set_nick_confirm).performClick();
        assertEquals(nick.getString(R.string.str_register_nick_hint), ShadowToast.getTextOfLatestToast());
        assertNull(app.nextStarted(1000));
        assertFalse(nick.isFinishing());
    }

    @Test
    public void facebookCancelStaysAndAResultSignsInThroughSns() {
        // Registers a package named like the Facebook app in the shadow package manager before the
        // launch.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.app.getPackageManager()).installPackage(facebook);
        app.launch(Launcher.class);
        Activity login = app.follow();
        login.findViewById(R.id.rl_login_fb).performClick();
        // The first click has no queued login result. The test waits until the engine reports
        // isAuth, then checks that no screen starts and the login screen stays open.
        app.await("/auth", BTEngine.singleton()::isAuth);
        assertNull(app.nextStarted(1000));
        assertFalse(login.isFinishing());

        // Queues a login result whose access token carries user id "fb-42" for the next click on
        // the same button.
        LoginManager.setNextResult(new LoginResult(new AccessToken("fb-token", "fb-app", "fb-42", null, null),
                null, null));
        login.findViewById(R.id.rl_login_fb).performClick();
        assertEquals(MainTabActivity.class, app.follow().getClass());
        // The server keeps the sign-in under a key that ends with the token's user id. Its uid
        // must be the one the engine now holds.
        Long uid = app.server.store().uidBySns.get("10:fb-42");
        assertNotNull(uid);
        assertEquals(uid.longValue(), BTEngine.singleton().getUserMgr().getUID());
    }

    /** Launcher, then the login screen's phone button. */
    private Activity enterPhone() {
        // Only works while no user is signed in, since it asserts that the launcher leads to
        // LoginActivity.
        app.launch(Launcher.class);
        Activity login = app.follow();
        assertEquals(LoginActivity.class, login.getClass());
        login.findViewById(R.id.rl_login_phone).performClick();
        Activity enter = app.follow();
        assertEquals(EnterPhoneNumberActivity.class, enter.getClass());
        return enter;
    }

    /** Types the phone (the area code comes from the address lookup) and asks for a code. */
    private Activity sendCode(Activity enter, String phone) {
        final TextView area = enter.findViewById(R.id.tv_enter_phone_country_code);
        // The country code is filled in asynchronously. Typing the number before it arrives would
        // send the request under another area than AREA.
        app.await("the area code", () -> ("+" + AREA).equals(area.getText().toString()));
        ((EditText) enter.findViewById(R.id.edt_enter_phone)).setText(phone);
        enter.findViewById(R.id.tv_enter_phone_next).performClick();
        Activity verify = app.follow();
        assertEquals(VerifyCodeActivity.class, verify.getClass());
        return verify;
    }

    /** Types the code the stand-in sent; returns the screen that follows. */
    private Activity enterCode(Activity verify, String phone) {
        // A null code means the server recorded no code for this area and phone, so the send step
        // did not reach it.
        String code = app.server.store().certCode(AREA, phone);
        assertNotNull(code);
        ((EditText) verify.findViewById(R.id.edit)).setText(code);
        return app.follow();
    }

    /** Taps the row of the dialling-code list that shows the country, once the list has it. */
    private void clickRow(Activity activity, final String country) {
        final ListView list = activity.findViewById(R.id.list);
        // A one-element array lets the lambda record the row it found. It stays -1 until a match
        // is made.
        final int[] position = {-1};
        app.await(country + " in the list", () -> {
            ListAdapter adapter = list.getAdapter();
            // The adapter can be null, or can have no rows, until the list is filled. In that case
            // the poll returns false and app.await retries.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // A null convertView makes the adapter build a fresh row for each index, so the
                // search also covers rows that are not on screen.
                TextView name = adapter.getView(i, null, list).findViewById(R.id.tv_country);
                if (name != null && country.equals(name.getText().toString())) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        // The click goes to the rl_code view of a freshly built row for the found position, not to
        // an on-screen child. idle then lets its effects run.
        list.getAdapter().getView(position[0], null, list).findViewById(R.id.rl_code).performClick();
        AppTestSupport.idle();
    }
}
