/*
 * Drives the Help web screen under Robolectric against the server at app.server.url(). openHelp
 * walks from the more tab through About to the first service page. tap hands a link straight to
 * the WebView's client, as a tapped link would reach it. One test follows an openwebview link to a
 * named page, fetches that page's HTML, taps the first qbb6url link in it and expects the Feedback
 * screen. The other names an unknown page and expects the empty view with nothing loaded.
 */
package com.dw.babytime.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.R;
import com.dw.babytime.btmore.BTMoreFragment;
import com.dw.babytime.btmore.Feedback;
import com.dw.babytime.launch.MainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The web page screen (Help) with pages the server stand-in names and serves. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {
    private AppTestSupport app;

    @Before
    public void setUp() throws Exception {
        // Every test gets a freshly started app and a signed-in user, and tearDown stops that app
        // after each test.
        app = AppTestSupport.start();
        app.signIn("13900000012", "Ann");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** A web page of the app: the more tab, About, its first service page. */
    public static Help openHelp(AppTestSupport app) {
        MainTabActivity main = (MainTabActivity) app.launch(MainTabActivity.class);
        main.selectTab(MainTabActivity.TAB_MORE);
        AppTestSupport.idle();
        BTMoreFragment more = (BTMoreFragment) main.getSupportFragmentManager().findFragmentByTag("BTMoreFragment");
        more.getView().findViewById(R.id.tv_mine_about).performClick();
        Activity about = app.follow();
        about.findViewById(R.id.server_tv1).performClick();
        return (Help) app.follow();
    }

    /** A link tapped in the page: the WebView hands it to the app's client. */
    public static void tap(Activity web, String link) {
        WebView view = web.findViewById(R.id.webview);
        // There is no rendered page to click, so shouldOverrideUrlLoading is called directly on
        // the client the shadow recorded. The idle call then lets whatever that client started
        // run.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link);
        AppTestSupport.idle();
    }

    @Test
    public void loadsAPageTheServerNamesAndFollowsAnInAppLinkInIt() throws Exception {
        tap(openHelp(app), "qbb6url://openwebview?webinfo=help");
        Activity help = app.follow();
        final WebView view = help.findViewById(R.id.webview);
        final String page = app.server.url() + "/pages/help";
        // Loading happens asynchronously, so the test polls the last loaded URL. startsWith
        // accepts anything after the page's path.
        app.await("the page load", () -> String.valueOf(shadowOf(view).getLastLoadedUrl()).startsWith(page));

        String html;
        // The shadow does not render pages, so the test reads the loaded URL's HTML itself to find
        // a link the page really holds.
        try (InputStream in = new URL(shadowOf(view).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Takes the first in-app href in the page. The assertion message is the whole HTML, so a
        // failure shows what came back.
        Matcher link = Pattern.compile("href=\"(qbb6url://[^\"]+)\"").matcher(html);
        assertTrue(html, link.find());
        tap(help, link.group(1));
        assertEquals(Feedback.class, app.follow().getClass());
    }

    @Test
    public void anUnknownPageNameShowsTheEmptyView() {
        tap(openHelp(app), "qbb6url://openwebview?webinfo=nosuchpage");
        final Activity help = app.follow();
        app.await("the empty view", () -> help.findViewById(R.id.empty).isShown());
        // null means the WebView was never asked to load any URL for the unknown page name.
        assertEquals(null, shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
