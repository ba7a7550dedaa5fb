package com.dw.babytime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.dw.babytime.launch.Launcher;
import com.dw.babytime.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start example: the host's part and no more. Starts the API server stand-in, points the
 * app's hosts at it, lets Robolectric create the Application (MyApplication, from the manifest),
 * launches the launcher activity and follows each activity the app starts, printing what each screen
 * shows and saving a screenshot of it under target/screens/.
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
            Activity screen = app.launch(Launcher.class);
            Activity last = screen;
            for (int i = 1; screen != null; i++) {
                System.out.println("screen " + i + ": " + AppTestSupport.describe(screen));
                System.out.println("  saved " + AppTestSupport.screenshot(screen,
                        i + "-" + screen.getClass().getSimpleName()));
                last = screen;
                Intent next = app.nextStarted(3000);
                screen = next == null ? null : app.launch(next);
            }
            // A first start, nobody signed in yet: the app asks to sign in.
            assertEquals(LoginActivity.class, last.getClass());
        } finally {
            app.stop();
        }
    }
}
