/*
 * Loads square thumbnail bitmaps for images keyed by their data path. A synchronous memory-cache
 * lookup answers at once; on a miss a LoadTask is queued on a fixed pool of four threads. The task
 * checks memory again, then looks for a disk-cache file, and otherwise decodes the source,
 * center-crops and scales it, delivers it through the callback and stores it in both caches. Tasks
 * for the same key share one ReentrantLock from lockMap, so they run one after another. The shared
 * released flag lets release() stop queued and running work between steps. The memory cache size
 * is derived from screen width, storage size and heap size.
 */
package com.dw.babytime.mediapicker.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dw.babytime.mediapicker.IImage;
import com.dw.babytime.util.BTBitmapUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.utils.StorageUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/*
 * 缓存管理器
 */
public class ImageCacheMgr2 {
    private static final String TAG = "ImageCacheMgr2";
    private final IMemoryCache memoryCache;
    private final IDiskCache diskCache;
    /**
     * Read only once, in the constructor, so changing it later does not resize the pool.
     */
    private int threadCount = 4;
    private int threadPriority = 4;
    /**
     * Copied into every LoadRequest when the request is built, so a new size only affects loads
     * requested afterwards.
     */
    private int thumbWidth = 100;
    private int thumbHeight = 100;
    /**
     * Keys are held weakly, so an entry can be dropped once nothing else references its key
     * string. A queued LoadRequest holds its own reference to the lock.
     */
    private final Map<String, ReentrantLock> lockMap = new WeakHashMap<>();
    /**
     * The same AtomicBoolean instance is shared by every LoadRequest, so setting it here is seen
     * by all pending and running tasks.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    private Executor executor;

    public ImageCacheMgr2(int screenWidth, File diskCacheDir) {
        int memoryCacheSize = computeMemoryCacheSize(screenWidth);
        memoryCache = new LruMemoryCache(memoryCacheSize);
        diskCache = new BaseDiskCache(diskCacheDir);
        executor = createExecutor(threadCount, threadPriority);
    }

    public void release() {
        if (executor != null) {
            ((ExecutorService) executor).shutdownNow();
        }
        // Set after shutdownNow so that tasks already running see the flag at their next check and
        // return without delivering or caching.
        released.set(true);
        lockMap.clear();
        if (memoryCache != null) {
            memoryCache.clear();
        }
    }

    /**
     * Non-positive values fall back to 100, so a call such as (0, 80) yields a 100x80 size.
     */
    public void setThumbSize(int width, int height) {
        if (height <= 0) {
            height = 100;
        }
        if (width <= 0) {
            width = 100;
        }
        this.thumbWidth = width;
        this.thumbHeight = height;
    }

    /**
     *
     * @param image 原始图片
     * @param callback 回调
     * @param justFromCache 是否从缓存中加载
     */
    public Bitmap getBitmap(IImage image, ImageLoader2.LoadingCallback callback, boolean justFromCache) {
        if (image == null) {
            return null;
        }

        // The data path is both the cache key and the key used for the per-key lock; an empty path
        // returns null without loading.
        String key = image.getDataPath();
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // On a memory hit the bitmap is returned at once and the callback is not called.
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }

        // With justFromCache the method only probes memory, so a miss returns null and no load is
        // started.
        if (justFromCache) {
            return null;
        }

        // The request copies the current thumb size and shares the caches, the lock and the
        // released flag, so the task does not read the manager's fields later.
        LoadRequest request = new LoadRequest();
        request.image = image;
        request.memoryCache = memoryCache;
        request.diskCache = diskCache;
        request.lock = getLock(key);
        request.callback = callback;
        request.thumbWidth = thumbWidth;
        request.thumbHeight = thumbHeight;
        request.released = released;

        // Returns null here; the bitmap arrives later through callback.loaded on a pool thread.
        executor.execute(new LoadTask(request));
        return null;
    }

    /**
     * Same flow keyed by a file path instead of an IImage; the request's key field being non-null
     * is what makes LoadTask choose loadByPath. ImageLoader2 rejects empty keys before calling
     * this.
     */
    public Bitmap getBitmap(String key, ImageLoader2.LoadingCallback callback, boolean justFromCache) {
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }

        if (justFromCache) {
            return null;
        }

        LoadRequest request = new LoadRequest();
        request.key = key;
        request.memoryCache = memoryCache;
        request.diskCache = diskCache;
        request.lock = getLock(key);
        request.callback = callback;
        request.thumbWidth = thumbWidth;
        request.thumbHeight = thumbHeight;
        request.released = released;

        executor.execute(new LoadTask(request));
        return null;
    }

    /**
     * Carries all the state one LoadTask needs; exactly one of key and image is set.
     */
    static class LoadRequest {
        private String key;
        private IImage image;
        private IMemoryCache memoryCache;
        private IDiskCache diskCache;
        private ReentrantLock lock;
        private ImageLoader2.LoadingCallback callback;
        private int thumbWidth;
        private int thumbHeight;
        private AtomicBoolean released;

        private LoadRequest() {}
    }

    /**
     * Runs one load on a pool thread. It holds the key's lock for the whole load, so a second task
     * for the same key waits and then finds the first one's result in the memory cache.
     */
    static class LoadTask implements Runnable {
        private LoadRequest request;

        LoadTask(LoadRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // Skips work for tasks that were still queued when release() ran, without taking the
            // lock.
            if (request.released.get()) {
                return;
            }
            ReentrantLock lock = request.lock;
            // Locked before the try block so the finally clause only unlocks a lock this thread
            // actually holds.
            lock.lock();
            try {
                if (request.key != null) {
                    loadByPath(request);
                } else {
                    loadByImage(request);
                }
            } catch (Exception e) {
                // Any exception from the load is printed and swallowed; in that case the callback
                // may never be called.
                e.printStackTrace();
            } finally {
                lock.unlock();
            }
        }

        /**
         * Loads a thumbnail for a file path. It checks memory, then the disk-cache file, and
         * otherwise decodes the file at the key path and crops it to a square.
         */
        private void loadByPath(LoadRequest request) throws Exception, OutOfMemoryException {
            if (request.released.get()) {
                return;
            }
            String key = request.key;
            // Checked again because another task for the same key may have filled the cache while
            // this one waited for the lock.
            Bitmap bitmap = request.memoryCache.get(key);
            if (bitmap == null) { // memory cache not found image
                File file = this.request.diskCache.get(key);
                // When the disk cache returns no file, nothing is decoded and the callback is not
                // called.
                if (file != null) {
                    if (file.exists()) {
                        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                        try {
                            // A cached file already holds the finished thumbnail, so it is decoded
                            // at full size with no cropping.
                            bitmap = BTBitmapUtils.decodeFile(file.getAbsolutePath(), decodingOptions);
                        } catch (OutOfMemoryError e) {
                            throw new OutOfMemoryException(e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (request.released.get()) {
                            return;
                        }

                        // save loaded to memory cache and deliver
                        if (bitmap != null) {
                            // Only memory is updated here, because the bitmap came from the disk
                            // cache.
                            request.memoryCache.put(key, bitmap);
                        }
                        deliver(request.callback, bitmap);

                    } else {
                        int sampleSize = 1;

                        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                        decodingOptions.inJustDecodeBounds = true;
                        // Bounds-only pass: it fills outWidth and outHeight without allocating
                        // pixels.
                        BitmapFactory.decodeFile(key, decodingOptions);
                        int expectWidth = request.thumbWidth;
                        int expectHeight = request.thumbHeight;
                        // Uses the smaller of the two ratios. For a 4000x3000 source and a 100x100
                        // thumb, min(40, 30) = 30. If the bounds could not be read, outWidth is 0
                        // and the value clamps to 1.
                        sampleSize = Math.min(decodingOptions.outWidth / expectWidth, decodingOptions.outHeight / expectHeight);
                        sampleSize = Math.max(sampleSize, 1);

                        // Continuing the example, min(4000/30, 3000/30) = min(133, 100) = 100.
                        // That is at least 75 (three quarters of 100), so sampleSize becomes 31.
                        // BitmapFactory rounds inSampleSize down to a power of two.
                        int finalWidth = Math.min(decodingOptions.outWidth / sampleSize, decodingOptions.outHeight / sampleSize);
                        if (finalWidth >= expectWidth * 3 / 4) {
                            sampleSize++;
                        }

                        decodingOptions.inJustDecodeBounds = false;
                        decodingOptions.inSampleSize = sampleSize;
                        try {
                            bitmap = BTBitmapUtils.decodeFile(key, decodingOptions);
                        } catch (OutOfMemoryError e) {
                            throw new OutOfMemoryException(e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (bitmap == null) {
                            // do nothing
                        } else {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // A bitmap that already matches the thumb size is kept as decoded.
                            if (width != expectWidth || height != expectHeight) {
                                // crop the centered square and scale it to the thumb width
                                int x = 0;
                                int y = 0;
                                int min;
                                if (width < height) {
                                    min = width;
                                    y = (height - min) / 2;
                                } else {
                                    min = height;
                                    x = (width - min) / 2;
                                }
                                // The center square of side min is scaled by expectWidth/min, so
                                // the result is expectWidth on both sides whatever expectHeight
                                // is. For a 250x188 decode, min = 188, x = (250-188)/2 = 31, and
                                // the scale is 100/188, giving 100x100.
                                float scaleWH = (float) expectWidth / (float) min;
                                Matrix matrix = new Matrix();
                                matrix.postScale(scaleWH, scaleWH);
                                try {
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, x, y, min, min, matrix, true);
                                    // createBitmap can return the source itself when nothing
                                    // changes, so the source is recycled only when a new bitmap
                                    // was made.
                                    if (bitmap != scaledBitmap) {
                                        bitmap.recycle();
                                        bitmap = scaledBitmap;
                                    }
                                } catch (OutOfMemoryError e) {
                                    throw new OutOfMemoryException(e.getMessage());
                                } catch (StackOverflowError e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // If release() happened during decoding, the new bitmap is freed and no
                        // callback is made.
                        if (bitmap != null && request.released.get()) {
                            // release if stop loading
                            bitmap.recycle();
                            return;
                        }
                        // The callback also runs with a null bitmap when decoding failed, so
                        // callbacks must accept null.
                        deliver(request.callback, bitmap);
                        if (bitmap == null) {
                            return;
                        }

                        if (!request.released.get()) {
                            // save loaded to memory and disk cache
                            request.memoryCache.put(key, bitmap);
                            // replace is false, so an existing disk entry for this key is not
                            // overwritten.
                            request.diskCache.save(key, bitmap, false);
                        }
                    }
                }
            } else {
                // Memory hit found after waiting for the lock.
                deliver(request.callback, bitmap);
            }
        }

        /**
         * Same flow as loadByPath, but the source thumbnail comes from the IImage itself rather
         * than from decoding a file path.
         */
        private void loadByImage(LoadRequest request) throws Exception, OutOfMemoryException {
            if (request.released.get()) {
                return;
            }
            IImage image = request.image;
            String key = image.getDataPath();
            Bitmap bitmap = request.memoryCache.get(key);
            if (bitmap == null) { // memory cache not found image
                File file = this.request.diskCache.get(key);
                if (file != null) {
                    if (file.exists()) {
                        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
                        try {
                            bitmap = BTBitmapUtils.decodeFile(file.getAbsolutePath(), decodingOptions);
                        } catch (OutOfMemoryError e) {
                            throw new OutOfMemoryException(e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (request.released.get()) {
                            return;
                        }

                        // save loaded to memory cache and deliver
                        if (bitmap != null) {
                            request.memoryCache.put(key, bitmap);
                        }
                        deliver(request.callback, bitmap);
                    } else {
                        int expectWidth = request.thumbWidth;
                        int expectHeight = request.thumbHeight;
                        // The expected size is set on the image before miniThumbBitmap, which
                        // builds the thumbnail from it.
                        image.setExpectWidth(expectWidth);
                        image.setExpectHeight(expectHeight);
                        try {
                            bitmap = image.miniThumbBitmap();
                        } catch (OutOfMemoryError e) {
                            throw new OutOfMemoryException(e.getMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (bitmap == null) {
                            // do nothing
                        } else {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            if (width != expectWidth || height != expectHeight) {
                                int x = 0;
                                int y = 0;
                                int min;
                                if (width < height) {
                                    min = width;
                                    y = (height - min) / 2;
                                } else {
                                    min = height;
                                    x = (width - min) / 2;
                                }
                                // Here the scale is width/min, so the square is scaled to the
                                // source bitmap's own width. For a 200x150 bitmap, a 150x150 crop
                                // at x = 25 is scaled by 1.333 to 200x200.
                                float scaleWH = (float) width / (float) min;
                                Matrix matrix = new Matrix();
                                matrix.postScale(scaleWH, scaleWH);
                                try {
                                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, x, y, min, min, matrix, true);
                                    if (bitmap != scaledBitmap) {
                                        bitmap.recycle();
                                        bitmap = scaledBitmap;
                                    }
                                } catch (OutOfMemoryError e) {
                                    throw new OutOfMemoryException(e.getMessage());
                                } catch (StackOverflowError e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (bitmap != null && request.released.get()) {
                            // release if stop loading
                            bitmap.recycle();
                            return;
                        }
                        deliver(request.callback, bitmap);
                        if (bitmap == null) {
                            return;
                        }

                        if (!request.released.get()) {
                            // save loaded to memory and disk cache
                            request.diskCache.save(key, bitmap, false);
                            request.memoryCache.put(key, bitmap);
                        }
                    }
                }
            } else {
                deliver(request.callback, bitmap);
            }
        }

        /**
         * A null callback is ignored. The call happens on the pool thread, and bitmap may be null.
         */
        private void deliver(ImageLoader2.LoadingCallback callback, Bitmap bitmap) {
            if (callback != null) {
                callback.loaded(bitmap);
            }
        }
    }

    /**
     * Core and maximum size are equal and the queue is unbounded, so at most threadPoolSIze
     * threads run and extra tasks wait in the queue without limit.
     */
    private static Executor createExecutor(int threadPoolSIze, int threadPriority) {

        LinkedBlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>();
        ThreadFactory threadFactory = new PoolThreadFactory(threadPriority, "qbb-gallery-pool-");
        return new ThreadPoolExecutor(threadPoolSIze, threadPoolSIze,
                0L, TimeUnit.MILLISECONDS, taskQueue, threadFactory);
    }

    static class PoolThreadFactory implements ThreadFactory {
        /**
         * Static, so each factory gets its own pool number; the first gets names like
         * "qbb-gallery-pool-1-thread-1".
         */
        private static final AtomicInteger poolCount = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        PoolThreadFactory(int threadPriority, String namePrefix) {
            this.priority = threadPriority;
            // All threads join the thread group of whoever builds the manager.
            group = Thread.currentThread().getThreadGroup();
            this.namePrefix = namePrefix + poolCount.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // A stack size of 0 means the platform default.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            // Non-daemon threads keep running until shutdownNow in release() stops the pool.
            if (t.isDaemon()) t.setDaemon(false);
            // Priority 4 is one below Thread.NORM_PRIORITY.
            t.setPriority(priority);
            return t;
        }
    }

    /**
     * Creates a lock on the first request for a key; later calls for an equal key get the same
     * lock while its entry is still in the map.
     */
    private ReentrantLock getLock(String key) {
        ReentrantLock lock = lockMap.get(key);
        if (lock == null) {
            lock = new ReentrantLock();
            lockMap.put(key, lock);
        }
        return lock;
    }

    /**
     * Each level is a size in MB. The smallest of the three wins, with a floor of 4, and the
     * result is converted to bytes.
     */
    private int computeMemoryCacheSize(int screenWidth) {
        int screenSizeSize = getScreenSizeLevel(screenWidth);
        int romSizeSize = getRomSizeLevel();
        int heapSize = getHeapSizeLevel();
        // Example: a 1080-wide screen gives 96, a ROM value of 2500 gives 96 and a 256 MB heap
        // gives 64, so the cache is 64 * 1024 * 1024.
        return Math.max(Math.min(Math.min(screenSizeSize, romSizeSize), heapSize), 4) * 1024 * 1024;
    }

    private int getRomSizeLevel() {
        // StorageUtils.getRomTotalSize() divided by 1024 twice; the thresholds below compare
        // against multiples of 1024.
        long rom = StorageUtils.getRomTotalSize() / 1024 / 1024;
        if (rom >= 3 * 1024) {
            return 128;
        }
        if (rom >= 2 * 1024) {
            return 96;
        }
        if (rom >= 1024) {
            return 48;
        }
        if (rom >= 512) {
            return 16;
        }
        return 4;
    }

    /**
     * A quarter of the heap limit in MB; a 256 MB maxMemory yields 64.
     */
    private int getHeapSizeLevel() {
        return (int) Runtime.getRuntime().maxMemory() / 1024 / 1024 / 4;
    }

    /**
     * Width thresholds map to cache levels; widths under 320 get the minimum of 4.
     */
    private int getScreenSizeLevel(int screenWidth) {
        if (screenWidth >= 1440) {
            return 128;
        } else if (screenWidth >= 1080) {
            return 96;
        } else if (screenWidth >= 720) {
            return 48;
        } else if (screenWidth >= 480) {
            return 16;
        } else if (screenWidth >= 320) {
            return 8;
        }
        return 4;
    }
}
