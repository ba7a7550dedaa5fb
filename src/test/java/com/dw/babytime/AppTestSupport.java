package com.dw.babytime;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.babytime.dialog.BTDialogV2;
import com.dw.babytime.engine.BTEngine;
import com.dw.babytime.engine.HostConfig;
import com.dw.babytime.login.VerifyCodeActivity;
import com.dw.btime.dto.baby.BabyData;
import com.dw.btime.dto.user.UserData;
import com.dw.stubserver.Store;
import com.dw.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests of the app's start: the API server stand-in, the app's hosts pointed at it,
 * activities launched under Robolectric the way the app starts them, and what a screen shows.
 *
 *     AppTestSupport app = AppTestSupport.start();
 *     app.launch(Launcher.class);
 *     Activity login = app.follow();      // the activity the app started, launched in turn
 *     ...
 *     app.stop();
 */
public final class AppTestSupport {
    /**
     * Each await gives up after this much real time, one minute.
     */
    public static final long TIMEOUT_MS = 60000;

    public final StubServer server;
    public final Application app;
    private boolean stopped;
    /** The screens the test opened through launch, closed by stop. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();

    private AppTestSupport(StubServer server) {
        this.server = server;
        this.app = RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the server stand-in, points the app's hosts at it, gives the device a phone's storage and
     * grants the permissions the launcher asks for (the user's part). The Application has been created
     * by Robolectric.
     */
    public static AppTestSupport start() throws IOException {
        AppTestSupport support = new AppTestSupport(StubServer.start());
        // Native graphics resolves its java.nio classes on first buffer use; from a worker thread (a
        // picker's or loader's thumbnail decode) that lookup fails and aborts the JVM, so do it here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        // A new process starts with no dialog up and no code countdown; statics of an earlier test don't carry over.
        BTDialogV2.setIsShowing(false);
        VerifyCodeActivity.lastCodeAndPhone = null;
        VerifyCodeActivity.countTime = 0;
        pointHostsAt(support.server.url());
        // A phone's storage: external storage mounted, and room (about 400 MB) there and inside.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 blocks each as total, free and available: about 400 MB at 4 KB a block.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        shadowOf(support.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        return support;
    }

    /** The app's own setting for a custom server (LauncherSp index 3) and the file host. */
    public static void pointHostsAt(String url) {
        BTEngine.singleton().getSpMgr().getLauncherSp().setServerUrl(3, url);
        HostConfig.FILE_HOST = url;
    }

    /**
     * Stops the server stand-in (once; a test may stop it early to go offline, before it opens screens),
     * then closes the screens the test opened, the last first: one left open would still take the app's
     * messages in a later test.
     */
    public void stop() {
        if (!stopped) {
            stopped = true;
            server.stop();
            // Requests still under way fail now, and their answers reach the app within this test.
            waitFor(() -> false, 200);
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).close();
        }
        screens.clear();
    }

    public Activity launch(Class<? extends Activity> cls) {
        return launch(new Intent(app, cls));
    }

    /** Creates, starts and resumes the activity the intent names, as Android does. */
    @SuppressWarnings("unchecked")
    public Activity launch(Intent intent) {
        try {
            // Only an explicit intent can be launched. With no component, getComponent() is null
            // and this throws.
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            // setup() runs create, start, postCreate, resume and visible in order, as a real start
            // would.
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
            // Kept so stop() closes it, even when the app finished it itself.
            screens.add(screen);
            // Lets messages posted during start-up run before the test looks at the screen.
            idle();
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app starts (waiting for it), or null if none is started in time. */
    public Intent nextStarted(long timeoutMs) {
        final Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the list, so each started activity is seen
        // once. The array carries it out of the lambda.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, timeoutMs);
        return next[0];
    }

    /** Launches the next activity the app starts; fails if it starts none. */
    public Activity follow() {
        Intent next = nextStarted(TIMEOUT_MS);
        if (next == null) {
            throw new AssertionError("no activity was started");
        }
        return launch(next);
    }

    /** Hands the result a finished activity set back to the one that started it for a result, as Android does. */
    public static void returnResult(Activity from, Activity to) {
        // The request is matched by the intent that started from, so to must have started from for
        // a result.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Runs the main looper (its clock kept in step with real time) until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        // Real time bounds the wait. The looper's own clock moves only through idle().
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // idle() moves the looper 20 ms and the sleep lets 20 ms pass for threads that run in
            // real time, so the two clocks stay roughly together.
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    public void await(String what, BooleanSupplier condition) {
        if (!waitFor(condition, TIMEOUT_MS)) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }

    public static void idle() {
        // Moves the paused main looper's clock 20 ms and runs what is queued or comes due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /**
     * Signs a new user in through the app and the stand-in, as the phone sign-up does: /auth, a
     * verification code, its check, then /user/reg with auto-login. The app stores the user itself.
     */
    public UserData signIn(final String phone, String nick) {
        return signIn(phone, nick, null);
    }

    /** The same, with the avatar (a URL) that the sign-up's nickname screen sends with the user. */
    public UserData signIn(final String phone, String nick, String avatar) {
        final BTEngine engine = BTEngine.singleton();
        // Auth is done once per engine; a second sign-in in the same test reuses it.
        if (!engine.isAuth()) {
            engine.doAuth(app);
            await("/auth", engine::isAuth);
        }
        // The same area is used for the code request, the lookup in the store, the phone key and
        // the user; a mismatch leaves the wait unmet.
        final String area = "1";
        engine.getUserMgr().acquireVertifyCode(phone, 0, 0, 0, area);
        await("a verification code", () -> server.store().certCode(area, phone) != null);
        engine.getUserMgr().checkVertifyCode(phone, server.store().certCode(area, phone), area);
        final String key = Store.phoneKey(area, phone);
        final String[] ident = new String[1];
        await("the code check", () -> {
            for (Map.Entry<String, String> e : server.store().identCodes.entrySet()) {
                if (key.equals(e.getValue())) {
                    ident[0] = e.getKey();
                }
            }
            return ident[0] != null;
        });
        UserData user = new UserData();
        user.setPhone(phone);
        user.setAreaCode(area);
        user.setScreenName(nick);
        user.setAvatar(avatar);
        user.setPwd("secret1");
        engine.getUserMgr().register(user, false, true, ident[0], true, null, 0, null, false);
        await("sign-in", engine::isLogin);
        return engine.getUserMgr().getUser();
    }

    /** Adds a baby of the signed-in user through the app (/baby/new); the app keeps it locally. */
    public BabyData addBaby(final String nickName) {
        BabyData baby = new BabyData();
        baby.setNickName(nickName);
        baby.setGender("f");
        // About 200 days ago. 200L keeps the product a long: 200 * 24 * 3600 * 1000 = 17280000000,
        // past the int range.
        baby.setBirthday(new java.util.Date(System.currentTimeMillis() - 200L * 24 * 3600 * 1000));
        baby.setRelationship(1);
        BTEngine.singleton().getBabyMgr().createBaby(baby, null);
        final BabyData[] added = new BabyData[1];
        // Matched by nickname, so babies added in one test need different nicknames.
        await("/baby/new", () -> {
            for (BabyData b : BTEngine.singleton().getBabyMgr().getBabyList()) {
                if (nickName.equals(b.getNickName())) {
                    added[0] = b;
                }
            }
            return added[0] != null;
        });
        return added[0];
    }

    /** The texts of the screen's shown TextViews (buttons included), in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so it isn't descended into.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only texts are left out, and the others are trimmed.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Clicks the first shown TextView (or button) whose text is the given one; false if none is shown. */
    public static boolean clickText(Activity activity, String text) {
        return clickText(activity.getWindow().getDecorView(), text);
    }

    /** Clicks the first shown TextView under root (a dialog's decor view, say) with the text. */
    public static boolean clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            return false;
        }
        view.performClick();
        idle();
        return true;
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        // String.valueOf turns a null text into "null" instead of throwing.
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under view, itself included, shown or not; null if none. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, so the match found is the earliest in layout order.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether a TextView under view (a list row not yet attached, say) holds the text. */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the shown text stands out from what it is drawn on: its own background, else the nearest
     * parent's, skipping fully transparent ones (luminance half the range apart).
     */
    public static boolean textReads(Activity activity, String text) {
        // The text must be shown. Otherwise view is null and this throws.
        TextView view = (TextView) findText(activity.getWindow().getDecorView(), text);
        View under = view;
        int back = Color.TRANSPARENT;
        while (under != null && Color.alpha(back) == 0) {
            // getCurrent resolves state and level drawables to the one now drawn.
            Drawable bg = under.getBackground() == null ? null : under.getBackground().getCurrent();
            // Any other drawable, an image say, counts as transparent and the search moves up.
            back = bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor()
                    : bg instanceof GradientDrawable ? ((GradientDrawable) bg).getColor().getDefaultColor() : Color.TRANSPARENT;
            under = under.getParent() instanceof View ? (View) under.getParent() : null;
        }
        // Luminance runs from 0 to 1: black text on white is 1 apart. With no opaque background
        // found, back is transparent black, luminance 0.
        return Math.abs(Color.luminance(view.getCurrentTextColor()) - Color.luminance(back)) > 0.5f;
    }

    /** Picks the item with the label in the list dialog shown last. */
    public static void chooseInDialog(String label) {
        // Takes the first ListView in the dialog. Rows are built from the adapter, so rows not yet
        // attached are found too.
        ListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (hasText(row, label)) {
                // Goes through the list so its item-click listener gets the row's position and id.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the dialog");
    }

    /** "ActivityName: [text, text, ...]". */
    public static String describe(Activity activity) {
        return activity.getClass().getSimpleName() + ": " + texts(activity);
    }

    /** Draws the screen into a PNG under target/ (real pixels under @GraphicsMode(NATIVE)). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // A screen never laid out is measured and laid out at 480x800 first.
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() <= 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // The path is relative to the working directory, the module's when run by Maven.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless; the quality argument is ignored for it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
