package com.dw.babytime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.launch.Launcher;
import com.dw.babytime.launch.MainTabActivity;
import com.dw.babytime.login.LoginActivity;
import com.dw.core.utils.BTMessageLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start example: the host's part and no more. Starts the API server stand-in, points the
 * app's hosts at it, lets Robolectric create the Application (MyApplication, from the manifest),
 * launches the launcher activity and follows each activity the app starts, printing what each screen
 * shows and saving a screenshot of it under target/screens/. Once on a first start, and once with a
 * login the app saved, which ends on the "Me" tab.
 *
 *     mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @Test
    public void start() throws Exception {
        AppTestSupport app = AppTestSupport.start();
        try {
            System.out.println("API server stand-in at " + app.server.url());
            // No prefix, so this run's screenshots are named like 1-Launcher.
            Activity last = followScreens(app, "");
            // A first start, nobody signed in yet: the app asks to sign in.
            assertEquals(LoginActivity.class, last.getClass());
        } finally {
            app.stop();
        }
    }

    @Test
    public void startWithSavedLogin() throws Exception {
        AppTestSupport app = AppTestSupport.start();
        try {
            System.out.println("API server stand-in at " + app.server.url());
            // The login the app saves when a user signs up, with the first of the default avatars that
            // the sign-up's nickname screen offers.
            BTEngine engine = BTEngine.singleton();
            // Auth must finish before the avatar request, as in signIn.
            engine.doAuth(app.app);
            app.await("/auth", engine::isAuth);
            final String[] avatar = new String[1];
            // Keeps the URL from the app's answer. The receiver is unregistered once the URL is
            // read, so later answers don't write into the array.
            BTMessageLooper.OnMessageListener avatars = message -> avatar[0] = message.getData().getString("def_avatar_url");
            engine.getMessageLooper().registerReceiver("/commons/default/avatars/get", avatars);
            engine.getCommonMgr().requestDefAvatar();
            app.await("the default avatars", () -> avatar[0] != null);
            engine.getMessageLooper().unregisterReceiver("/commons/default/avatars/get", avatars);
            app.signIn("13900000001", "Mum", avatar[0]);

            MainTabActivity main = (MainTabActivity) followScreens(app, "saved-login-");
            main.selectTab(MainTabActivity.TAB_MORE);
            final ImageView shown = (ImageView) main.findViewById(R.id.iv_mine_avatar);
            // The avatar is a round picture; the placeholder shown until it is downloaded, a square.
            app.await("the avatar downloaded", () -> shown.getDrawable() instanceof BitmapDrawable
                    && Color.alpha(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(0, 0)) == 0);
            System.out.println("the Me tab: " + AppTestSupport.describe(main));
            System.out.println("  saved " + AppTestSupport.screenshot(main, "saved-login-me"));
        } finally {
            app.stop();
        }
    }

    /** Launches the launcher and each activity the app starts in turn; the last one. */
    private static Activity followScreens(AppTestSupport app, String prefix) throws Exception {
        Activity screen = app.launch(Launcher.class);
        Activity last = screen;
        // Numbered from 1; the loop ends when the app starts nothing within three seconds.
        for (int i = 1; screen != null; i++) {
            System.out.println("screen " + i + ": " + AppTestSupport.describe(screen));
            // The prefix keeps the two tests' screenshots apart, e.g. saved-login-1-Launcher.
            System.out.println("  saved " + AppTestSupport.screenshot(screen,
                    prefix + i + "-" + screen.getClass().getSimpleName()));
            last = screen;
            // Three seconds, not the full timeout: the last screen starts nothing, and every run
            // waits this long once.
            Intent next = app.nextStarted(3000);
            screen = next == null ? null : app.launch(next);
        }
        return last;
    }
}
