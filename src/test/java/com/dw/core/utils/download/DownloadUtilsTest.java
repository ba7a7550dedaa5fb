/*
 * Each test starts a StubServer and reports external storage as mounted with free space. It then
 * stores a file on the server and runs DownloadUtils.downloadSync against a target under the app's
 * files folder. A successful download must write the exact bytes, report progress up to the full
 * size, and give exactly one end report with status 0. A target that is already a folder must give
 * a non-zero status. An existing file must be overwritten when the extra flag is false.
 */
package com.dw.core.utils.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.os.Environment;

import com.dw.stubserver.StubServer;
import com.dw.stubserver.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

/** A file served by the API server stand-in is saved to storage, with progress and one end report. */
@RunWith(RobolectricTestRunner.class)
public class DownloadUtilsTest {
    /**
     * A new server per test; tearDown stops it.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The device's external storage: mounted, with room to spare.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Arguments are path, total blocks, free blocks and available blocks, so any free-space
        // check before downloading passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savesServedFileAndReportsProgressAndEnd() throws Exception {
        // A varying pattern, truncated to bytes, so a wrong or shifted copy is caught. For
        // example, i = 40 gives 280, stored as 24.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        Store.StoredFile served = server.store().putFile("clip.bin", "application/octet-stream", data);
        // Nothing creates dl/ beforehand, so this test relies on the download creating the parent
        // folder.
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/clip.bin");
        // last holds the latest progress and max; status holds the last end status and how many
        // times onDownload ran.
        final int[] last = {0, 0};
        final int[] status = {Integer.MIN_VALUE, 0};

        DownloadUtils.downloadSync(new DownloadItem(server.fileUrl(served.id), target.getPath(), false,
                new OnDownloadListener() {
                    @Override public void onProgress(String targetFile, int process, int max) {
                        last[0] = process;
                        last[1] = max;
                    }

                    @Override public void onDownload(int s, boolean decodeToBitmap, Bitmap bitmap, String targetFile) {
                        status[0] = s;
                        status[1]++;
                    }

                    @Override public void onError(String message, String throwable) {
                    }
                }));

        // A successful end report has status 0 and arrives exactly once.
        assertEquals(0, status[0]);
        assertEquals(1, status[1]);
        // The final progress call must report the whole 5000 bytes against a maximum of 5000.
        assertEquals(5000, last[0]);
        assertEquals(5000, last[1]);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void reportsFailureWhenTargetCannotBeReplaced() throws Exception {
        Store.StoredFile served = server.store().putFile("clip.bin", "application/octet-stream", new byte[100]);
        // A folder already has the target's name, so the temp file cannot be renamed onto it.
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/clip.bin");
        // mkdirs makes the target path itself a folder, not just its parent.
        target.mkdirs();
        final int[] status = {Integer.MIN_VALUE};

        DownloadUtils.downloadSync(new DownloadItem(server.fileUrl(served.id), target.getPath(), false,
                new OnDownloadListener() {
                    @Override public void onProgress(String targetFile, int process, int max) {
                    }

                    @Override public void onDownload(int s, boolean decodeToBitmap, Bitmap bitmap, String targetFile) {
                        status[0] = s;
                    }

                    @Override public void onError(String message, String throwable) {
                    }
                }));

        // Any non-zero status counts as the reported failure.
        assertNotEquals(0, status[0]);
    }

    @Test
    public void replacesExistingFileWhenNotReusing() throws Exception {
        byte[] data = {1, 2, 3};
        Store.StoredFile served = server.store().putFile("clip.bin", "application/octet-stream", data);
        File target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dl/clip.bin");
        target.getParentFile().mkdirs();
        // A one-byte file already sits at the target before the download.
        Files.write(target.toPath(), new byte[] {9});

        // This constructor takes one more boolean than the others, passed as false. With it, the
        // old file is expected to be replaced.
        DownloadUtils.downloadSync(new DownloadItem(server.fileUrl(served.id), target.getPath(), false, false,
                new OnDownloadListener() {
                    @Override public void onProgress(String targetFile, int process, int max) {
                    }

                    @Override public void onDownload(int s, boolean decodeToBitmap, Bitmap bitmap, String targetFile) {
                    }

                    @Override public void onError(String message, String throwable) {
                    }
                }));

        // Only the served bytes remain; the old byte 9 is gone.
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }
}
