/*
 * Checks SimpleImageLoader on local files under Robolectric, with
 * MediaStore.Images.Media.getBitmap shadowed to decode the real file. The first test loads a 40x30
 * red PNG fitted into 20x20 three times. The first load arrives asynchronously and leaves one file
 * in the default cache directory. The second is shown at once from memory. The third comes after
 * the memory cache is cleared and the PNG deleted, and must come back from the cached file. The
 * second test expects a missing file to reach the target's error callback with no bitmap.
 */
package com.dw.core.imageloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dw.core.imageloader.interceptor.DefaultCacheInterceptor;
import com.dw.core.imageloader.request.target.ITarget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SimpleImageLoaderTest.ShadowMedia.class)
public class SimpleImageLoaderTest {

    /** Robolectric answers Media.getBitmap with a blank 100x100 bitmap for any uri; read the file as Android does. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // The stream is closed after decoding, including when decodeStream throws.
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // as MyApplication does
        SimpleImageLoader.init(app);
        ImageCacheMgr.getInstance().init(false, 1080);
        // The requests below are made with this activity, built and taken through setup to its
        // resumed state.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 10 s, sleeping 20 ms and draining the main looper each turn, so results
        // posted to the main thread get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static Bitmap bitmapOf(ImageView view) {
        Drawable d = view.getDrawable();
        // Only a BitmapDrawable counts as a loaded result; a view with no drawable or another kind
        // reads as null.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    @Test
    public void loadsLocalFileThroughMemoryAndFileCaches() throws Exception {
        File photo = new File(app.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(photo)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // first load: decoded from the file on a worker thread, fitted into 20x20
        final ImageView first = new ImageView(activity);
        SimpleImageLoader.with(activity).load(photo).fitIn(20, 20).into(first);
        waitFor(() -> bitmapOf(first) != null);
        // Fitting 40x30 into 20x20 keeps the aspect ratio: a scale of 0.5 gives 20x15.
        assertEquals(20, bitmapOf(first).getWidth());
        assertEquals(15, bitmapOf(first).getHeight());
        assertEquals(Color.RED, bitmapOf(first).getPixel(5, 5));
        // Names starting with a dot are left out, so only stored results are counted.
        File[] cached = DefaultCacheInterceptor.getDefaultCacheDir(app).listFiles((dir, name) -> !name.startsWith("."));
        assertNotNull(cached);
        assertEquals("fitted result kept in the file cache", 1, cached.length);

        // same request again: answered at once from the memory cache
        ImageView second = new ImageView(activity);
        SimpleImageLoader.with(activity).load(photo).fitIn(20, 20).into(second);
        // There is no waitFor here: the bitmap must already be set when into returns, which shows
        // the memory cache answered.
        assertNotNull(bitmapOf(second));
        assertEquals(20, bitmapOf(second).getWidth());

        // memory cleared and the original gone: the file cache still has the result
        ImageCacheMgr.getInstance().clearCache();
        assertTrue(photo.delete());
        final ImageView third = new ImageView(activity);
        SimpleImageLoader.with(activity).load(photo).fitIn(20, 20).into(third);
        // Right after into, the view is still empty, showing the memory cache no longer holds the
        // result and the load went elsewhere.
        assertNull(bitmapOf(third));
        waitFor(() -> bitmapOf(third) != null);
        assertEquals(20, bitmapOf(third).getWidth());
    }

    @Test
    public void missingFileReportsAnError() throws Exception {
        final int[] errors = {0};
        final Object[] results = {null};
        SimpleImageLoader.with(activity).load(new File(app.getCacheDir(), "missing.jpg")).fitIn(20, 20)
                .into(new ITarget<Bitmap>() {
                    @Override
                    public void loadResult(Bitmap bitmap, int retCode) {
                        results[0] = bitmap;
                    }

                    @Override
                    public void loadPlaceholder(Drawable drawable, int retCode) {
                    }

                    @Override
                    public void loadError(Drawable drawable, int retCode) {
                        errors[0]++;
                    }
                });
        // Stops at the first callback of either kind, so an unexpected success fails on the
        // assertions instead of timing out.
        waitFor(() -> errors[0] > 0 || results[0] != null);
        // ">= 1" allows the error to be reported more than once.
        assertTrue(errors[0] >= 1);
        assertNull(results[0]);
    }
}
