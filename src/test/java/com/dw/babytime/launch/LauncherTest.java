package com.dw.babytime.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher routes by sign-in state, links and push payloads. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        app = AppTestSupport.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void firstStartAuthenticatesAndOpensLogin() {
        app.launch(Launcher.class);
        Activity next = app.follow();
        System.out.println(AppTestSupport.describe(next));
        assertEquals(LoginActivity.class, next.getClass());
        System.out.println("DBG host=" + com.dw.babytime.engine.HostConfig.HOST_NAME + " auth=" + BTEngine.singleton().isAuth() + " perm=" + com.dw.babytime.permission.PermissionTool.checkPermission(app.app, android.Manifest.permission.READ_PHONE_STATE));
        System.out.println("DBG doAuth=" + BTEngine.singleton().doAuth(app.app));
        app.await("/auth", BTEngine.singleton()::isAuth);
        assertNotNull(app.server.store().session(BTEngine.singleton().getSpMgr().getLauncherSp().getTokenNew()));
    }
}
