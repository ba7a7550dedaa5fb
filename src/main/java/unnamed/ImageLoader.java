/*
 * Runs one load at a time on a single worker thread, with LoadQueue generations deciding which
 * results count. load resets the queue, which drops the old load's pending steps and gives the new
 * load a generation number. The worker polls steps for that generation, decodes each image and
 * posts the result to the main thread. On the main thread, a result is delivered only if its
 * generation is still current; otherwise it is recycled. onLoadFinished is gated the same way.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dw.babytime.mediapicker.IImage;
import com.dw.babytime.mediapicker.IImageList;
import com.dw.babytime.mediapicker.RotateBitmap;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes the images of a list around a position on one worker thread, in the callback's load
 * order, and hands each bitmap, sampled down to the callback's target width and with the image's
 * rotation, to the callback on the main thread. A new load or cancel() outdates the one running.
 */
public class ImageLoader {
    private final ContentResolver resolver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * The queue of the latest load, kept so that cancel can outdate it.
     */
    private LoadQueue activeQueue;

    public ImageLoader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public void load(final int position, final ImageLoaderCallback callback, final IImageList imageList,
                     final LoadQueue queue) {
        // After release the worker is null, so load does nothing.
        if (worker == null || callback == null || imageList == null || queue == null) {
            return;
        }
        activeQueue = queue;
        // Bumping the generation makes the older task's next poll return null, so it stops. With a
        // single-thread executor, this task runs only after that one has stopped.
        final int generation = queue.reset(position, callback.getLoadOrder());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Integer step;
                // poll returns null both when the steps run out and when reset or clear has moved
                // the generation on.
                while ((step = queue.poll(generation)) != null) {
                    loadStep(position, step, callback, imageList, queue, generation);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A replaced or cancelled load never reports that it finished.
                        if (queue.isCurrent(generation)) {
                            callback.onLoadFinished();
                        }
                    }
                });
            }
        });
    }

    private void loadStep(final int position, final int step, final ImageLoaderCallback callback,
                          IImageList imageList, final LoadQueue queue, final int generation) {
        final int index = position + step;
        // Steps that fall outside the list are skipped, e.g. step -1 at position 0.
        if (index < 0 || index >= imageList.getCount()) {
            return;
        }
        final boolean current = step == 0;
        // Step 0 is decoded only when it has no bitmap yet; other steps only when the callback
        // asks for a reload.
        if (current ? !callback.needsBitmap(position, step) : !callback.needsReload(position, step)) {
            return;
        }
        IImage image = imageList.getImageAt(index);
        if (image == null) {
            return;
        }
        final int[] width = {callback.getTargetWidth(current ? ImageLoaderCallback.TYPE_CURRENT
                : ImageLoaderCallback.TYPE_NEIGHBOUR, index)};
        int rotation = image.getDegreesRotated();
        final Bitmap bitmap = decode(image.fullSizeImageUri(), width[0], rotation);
        if (bitmap == null) {
            return;
        }
        final RotateBitmap rotateBitmap = new RotateBitmap(bitmap, rotation);
        // Example: a bitmap of 1000x750 rotated 90 is shown as 750x1000. With a width of 0, the
        // target is 750x1000; with a width of 375, it is 375x500.
        boolean turned = rotation % 180 != 0;
        int shownWidth = turned ? bitmap.getHeight() : bitmap.getWidth();
        int shownHeight = turned ? bitmap.getWidth() : bitmap.getHeight();
        final int targetWidth = width[0] > 0 ? width[0] : shownWidth;
        final int targetHeight = shownWidth > 0 ? targetWidth * shownHeight / shownWidth : shownHeight;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A result that arrives after the load was outdated is recycled instead of handed
                // on.
                if (queue.isCurrent(generation)) {
                    callback.onBitmapLoaded(position, step, rotateBitmap, current, targetWidth, targetHeight);
                } else {
                    rotateBitmap.recycle();
                }
            }
        });
    }

    /**
     * The image sampled down by powers of two until its shown width is at most targetWidth
     * (no limit when targetWidth is 0); null when it can't be read.
     */
    private Bitmap decode(Uri uri, int targetWidth, int rotation) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the size, so no pixels are allocated.
            opts.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, opts);
            } finally {
                if (in != null) in.close();
            }
            // The width is measured as shown, so a rotation of 90 or 270 uses the height.
            int shownWidth = rotation % 180 != 0 ? opts.outHeight : opts.outWidth;
            if (shownWidth <= 0) {
                return null;
            }
            int sample = 1;
            // Example: shown width 4000, target 1000. 4000/2 ≥ 1000 gives 2, 4000/4 ≥ 1000 gives
            // 4, 4000/8 < 1000 stops, so the sample is 4 and the result is 1000 wide.
            while (targetWidth > 0 && shownWidth / (sample * 2) >= targetWidth) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            in = resolver.openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, opts);
            } finally {
                if (in != null) in.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Outdates the load in progress; its results are dropped. */
    public void cancel() {
        if (activeQueue != null) {
            activeQueue.clear();
        }
    }

    /** Stops the worker; the loader can't load after this. */
    public void release() {
        if (worker != null) {
            // Pending load tasks are dropped, and later load calls return at once.
            worker.shutdownNow();
            worker = null;
        }
    }
}
