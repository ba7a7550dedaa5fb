/*
 * Drives in-app qbb6url links through the help web page that setUp opens. Each test taps a link
 * with follow, which returns the next started Intent, and then checks that Intent's target class,
 * action or extras. setUp signs a user in before the page opens, and tearDown stops the app, so
 * each test starts fresh. The first test covers the browse and webview modes and the module mode's
 * modules; the second checks that malformed links start nothing.
 */
package com.dw.babytime.bturl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.dw.babytime.AppTestSupport;
import com.dw.babytime.webview.Help;
import com.dw.babytime.webview.HelpJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

/** In-app links (qbb6url) tapped in a web page of the app: each mode and module opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class BTUrlJobsTest {
    /**
     * Running app with its stub server. It is started in setUp and stopped in tearDown for each
     * test.
     */
    private AppTestSupport app;
    /**
     * The help page that links are tapped in. follow needs it.
     */
    private Help page;

    @Before
    public void setUp() throws Exception {
        app = AppTestSupport.start();
        // Signs in before the page opens, so every link is followed in a signed-in session.
        app.signIn("13900000013", "Joe");
        page = HelpJobsTest.openHelp(app);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Taps the link in the page; the screen it starts (null for none). */
    private Intent follow(String link) {
        HelpJobsTest.tap(page, link);
        // Returns null when no screen starts within the wait given to nextStarted. The
        // malformed-link test relies on that null.
        return app.nextStarted(300);
    }

    private void opens(String link, String screen) {
        Intent started = follow(link);
        // Checked before the class name, so a link that starts nothing fails with its own text
        // instead of a NullPointerException.
        assertNotNull(link + " opened nothing", started);
        assertEquals(link, screen, started.getComponent().getClassName());
    }

    @Test
    public void eachModeAndModuleOpensItsScreen() throws Exception {
        // This local hides the page field. It is a URL on the stub server, URL-encoded into the
        // url parameter of the browse and webview links.
        String page = app.server.url() + "/pages/faq";
        // browse mode hands the URL to a view action, not to a named screen, so the action and
        // data are checked instead of a class.
        Intent browse = follow("qbb6url://browse?url=" + URLEncoder.encode(page, "UTF-8"));
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(page, browse.getDataString());

        // webview mode opens the app's own Help screen and passes the decoded URL in the
        // webview_url extra.
        Intent web = follow("qbb6url://webview?url=" + URLEncoder.encode(page, "UTF-8"));
        assertEquals(Help.class.getName(), web.getComponent().getClassName());
        assertEquals(page, web.getStringExtra("webview_url"));

        opens("qbb6url://module?module=feedback", "com.dw.babytime.btmore.Feedback");
        // imageSources is a URL-encoded JSON array with one entry pointing at a server download,
        // and index 0 picks that entry.
        opens("qbb6url://module?module=imageLargeView&index=0&imageSources="
                + URLEncoder.encode("[{\"url\":\"" + app.server.url() + "/download/1\"}]", "UTF-8"),
                "com.dw.babytime.media.largeview.BaseLargeViewActivity");
        opens("qbb6url://module?module=activity&sub_module=detail&bid=11&actId=22&secret=s",
                "com.dw.babytime.timeline.CommentActivity");
        opens("qbb6url://module?module=activity&sub_module=timeline&bid=11", "com.dw.babytime.timeline.MainTabEntryActivity");
        // The invite code must reach AcceptInvite unchanged in baby_invite_code.
        Intent invite = follow("qbb6url://module?module=baby&sub_module=inputCode&code=K7Q2");
        assertEquals("com.dw.babytime.babylist.AcceptInvite", invite.getComponent().getClassName());
        assertEquals("K7Q2", invite.getStringExtra("baby_invite_code"));
        opens("qbb6url://module?module=baby&sub_module=growth&bid=11", "com.dw.babytime.babylist.ToolsContainerActivity");
        opens("qbb6url://module?module=idea&sub_module=questiondetail&qid=5", "com.dw.babytime.goodidea.IdeaContainerActivity");
        opens("qbb6url://module?module=idea&sub_module=questionList", "com.dw.babytime.goodidea.IdeaContainerActivity");
        opens("qbb6url://module?module=idea&sub_module=commentdetail&cid=3",
                "com.dw.babytime.goodidea.comment.CommentDetailActivity");
        // main_tab links restart MainTabActivity with the tab chosen by main_tab_index, and msg is
        // expected to map to 3.
        Intent tab = follow("qbb6url://module?module=main_tab&sub_module=msg");
        assertEquals("com.dw.babytime.launch.MainTabActivity", tab.getComponent().getClassName());
        assertEquals(3, tab.getIntExtra("main_tab_index", -1));
    }

    @Test
    public void aMalformedLinkIsIgnored() {
        // bid and actId are not numbers here, so the detail link starts nothing.
        assertNull(follow("qbb6url://module?module=activity&sub_module=detail&bid=first&actId=one"));
        assertNull(follow("qbb6url://nosuchmode?x=1"));
        // imageSources decodes to an empty array, which leaves no image to show, so nothing
        // starts.
        assertNull(follow("qbb6url://module?module=imageLargeView&imageSources=%5B%5D"));
    }
}
