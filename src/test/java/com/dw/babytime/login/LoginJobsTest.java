package com.dw.babytime.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.btime.dto.user.UserData;
import com.dw.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and sign-up from the app's start, against the API server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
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
    public void newUserSignsUpByPhoneAndTheNextStartSkipsLogin() {
        Activity verify = sendCode(enterPhone(), "5550101");
        Activity nick = enterCode(verify, "5550101");
        assertEquals(SetNickActivity.class, nick.getClass());
        ((EditText) nick.findViewById(R.id.edt_set_nick_name)).setText("Ann");
        nick.findViewById(R.id.tv_set_nick_confirm).performClick();
        assertEquals(MainTabActivity.class, app.follow().getClass());
        Long uid = app.server.store().uidByPhone.get(Store.phoneKey(AREA, "5550101"));
        assertEquals("Ann", app.server.store().users.get(uid).getScreenName());
        assertEquals(uid, BTEngine.singleton().getUserMgr().getUser().getUID());

        app.launch(Launcher.class);
        assertEquals(MainTabActivity.class, app.follow().getClass());
    }

    /** Launcher, then the login screen's phone button. */
    private Activity enterPhone() {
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
        app.await("the area code", () -> ("+" + AREA).equals(area.getText().toString()));
        ((EditText) enter.findViewById(R.id.edt_enter_phone)).setText(phone);
        enter.findViewById(R.id.tv_enter_phone_next).performClick();
        Activity verify = app.follow();
        assertEquals(VerifyCodeActivity.class, verify.getClass());
        return verify;
    }

    /** Types the code the stand-in sent; returns the screen that follows. */
    private Activity enterCode(Activity verify, String phone) {
        String code = app.server.store().certCode(AREA, phone);
        assertNotNull(code);
        ((EditText) verify.findViewById(R.id.edit)).setText(code);
        return app.follow();
    }
}
