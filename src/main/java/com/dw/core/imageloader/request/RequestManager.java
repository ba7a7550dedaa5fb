/*
 * Coordinates image and video-thumbnail requests. It hands out request objects, reusing pooled
 * instances before constructing new ones, and drives each one through run. run sends memory hits
 * straight to the engine's main-thread handler and otherwise queues the request and passes it to
 * LoadEngine.runRequest. A TargetManager keeps, per target key, the tag of the request last bound
 * to that target, and isTargetReused compares against it to drop stale work. Failed requests come
 * back through addToRetryQueue and are re-run by dealRetryQueue, which is called at the end of run
 * and on resume.
 */
package com.dw.core.imageloader.request;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.request.image.BitmapRequest;
import com.dw.core.imageloader.request.target.BaseTarget;
import com.dw.core.imageloader.request.target.TargetManager;
import com.dw.core.imageloader.request.video.VideoThumbnailRequest;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestManager {
    /**
     * Only pause and resume change this flag. resume and stopAll also wake any thread waiting on
     * pauseLock.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);
    private final Object pauseLock = new Object();
    /**
     * This single permit guards additions to and removals from the pool. Both sides use
     * tryAcquire, so under contention a request is simply not pooled or not reused rather than
     * blocking.
     */
    private Semaphore reuseSemaphore = new Semaphore(1);
    /**
     * Pool of finished requests awaiting reuse. It grows as needed; the 15 is only the initial
     * capacity.
     */
    private final Vector<IRequest> recycledRequests = new Vector<>(15);
    /**
     * Holds requests handed to the engine that have not been removed yet. stopAll cancels every
     * entry in it.
     */
    private final Set<Request> runQueue = Collections.synchronizedSet(new ArraySet<Request>());
    /**
     * Requests waiting for another attempt. addToRetryQueue and dealRetryQueue synchronize on the
     * set itself before touching it.
     */
    private final Set<Request> retryQueue = new HashSet<>();
    private LoadEngine engine;

    private final TargetManager targetManager;

    public RequestManager(LoadEngine engine) {
        this.engine = engine;
        this.targetManager = new TargetManager();
    }

    /**
     * Returns a pooled MultiRequest when one is available, otherwise a new one bound to this
     * manager. Unlike the single-image builders, none of the MultiRequest builders assigns a
     * request tag.
     */
    public MultiRequest buildMulti() {
        MultiRequest multiRequest = obtainRecycled(MultiRequest.class);
        if (multiRequest == null) {
            multiRequest = new MultiRequest(this);
        }

        return multiRequest;
    }

    public MultiRequest loadMulti(String[] url, int[] type) {
        MultiRequest multiRequest = obtainRecycled(MultiRequest.class);
        if (multiRequest == null) {
            multiRequest = new MultiRequest(this);
        }

        multiRequest.loadBitmaps(url, type);
        return multiRequest;
    }

    public MultiRequest loadMulti(File[] files, int[] type) {
        MultiRequest multiRequest = obtainRecycled(MultiRequest.class);
        if (multiRequest == null) {
            multiRequest = new MultiRequest(this);
        }

        multiRequest.loadBitmaps(files, type);
        return multiRequest;
    }

    public MultiRequest loadMulti(@DrawableRes int[] resid, int[] type) {
        MultiRequest multiRequest = obtainRecycled(MultiRequest.class);
        if (multiRequest == null) {
            multiRequest = new MultiRequest(this);
        }

        multiRequest.loadBitmaps(resid, type);
        return multiRequest;
    }

    /**
     * A null or empty url leaves the uri unset, so the request later fails in
     * BitmapRequest.loadFromFile with its error drawable. The tag from Request.generateRequestTag
     * replaces whatever tag a pooled instance still carried.
     */
    public BitmapRequest load(String url) {
        BitmapRequest request = obtainRecycled(BitmapRequest.class);
        if (request == null) {
            request = new BitmapRequest(this);
        }

        if (!TextUtils.isEmpty(url)) {
            request.setUri(Uri.parse(url));
        }

        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    public BitmapRequest load(File file) {
        BitmapRequest request = obtainRecycled(BitmapRequest.class);
        if (request == null) {
            request = new BitmapRequest(this);
        }

        if (file != null) {
            request.setUri(Uri.fromFile(file));
        }

        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    /**
     * setResId turns the id into an android.resource uri. An unknown id leaves the uri unset.
     */
    public BitmapRequest load(@DrawableRes int resid) {
        BitmapRequest request = obtainRecycled(BitmapRequest.class);
        if (request == null) {
            request = new BitmapRequest(this);
        }

        request.setResId(resid);
        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    /**
     * Follows the same pooled-or-new pattern as load, for video thumbnails. An empty path skips
     * the thumbnail call.
     */
    public VideoThumbnailRequest thumbnail(String url_file) {
        VideoThumbnailRequest request = obtainRecycled(VideoThumbnailRequest.class);
        if (request == null) {
            request = new VideoThumbnailRequest(this);
        }

        if (!TextUtils.isEmpty(url_file)) {
            request.thumbnail(url_file);
        }
        request.setRequestTag(Request.generateRequestTag());
        return request;
    }

    /**
     * Entry point that starts a request. A null request, or one without a target, only processes
     * retries. The method returns early, without touching the retry queue, when the request is
     * memory-only and missed, or when it is already running.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public void run(Request request) {
        if (request == null || request.getTarget() == null) {
            dealRetryQueue();
            return;
        }

        // Clears a cancellation left over from an earlier use of this instance before it is loaded
        // again.
        request.setCancelled(false);
        Logger.d("SimpleImageLoader", request.toString());

        // Stores this request's tag under the target key before any loading. An older request
        // still bound to the same target is then seen as stale by isTargetReused. A failure here
        // is only printed, and loading continues.
        try {
            targetManager.saveTag(request.getTarget().getKey(), request.generateTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A memory hit is delivered immediately and skips the run queue, the placeholder and
        // engine.runRequest.
        Response r = request.loadFromMemory();
        if (r != null && r.getLoadStatus() == LoadStatus.SUCCESS) {
            Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d load memory success", request.getRequestTag()));
            engine.sendToMainHandler(true, r);
        } else {
            // Memory-only requests stop at a miss: the error drawable is delivered as a FAIL
            // response instead of starting a load.
            if (request.isOnlyMemory()) {
                Response res = request.getResponse();
                res.setLoadStatus(LoadStatus.FAIL);
                res.setRequestTag(request.getRequestTag());
                res.setOnPreDrawListener(request.getOnPreDrawListener());
                res.setRetBody(request.getErrorDrawable());
                res.setTarget(request.getTarget());
                engine.sendToMainHandler(false, res);
                Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d load memory failed and only memory", request.getRequestTag()));
                return;
            }

            // Keeps the same instance from being started twice while its earlier load is still
            // active.
            if (request.isRunning()) {
                Logger.d("RequestManager", String.format(Locale.getDefault(), "Request %d is running", request.getRequestTag()));
                return;
            } else {
                if (runQueue != null) {
                    runQueue.add(request);
                    Logger.d("RequestManager", "run Queue now size = " + runQueue.size());
                }
                // The placeholder is shown before the load starts, carried in the request's own
                // response with status PLACEHOLDER.
                Drawable placeholder = request.getPlaceholderDrawable();
                if (placeholder != null) {
                    Response tmp = request.getResponse();
                    tmp.setLoadStatus(LoadStatus.PLACEHOLDER);
                    tmp.setRequestTag(request.getRequestTag());
                    tmp.setOnPreDrawListener(request.getOnPreDrawListener());
                    tmp.setRetBody(placeholder);
                    tmp.setTarget(request.getTarget());
                    engine.setPlaceholder(tmp);
                }
                // Only one request per target stays active. A still-running previous request for
                // this target is cancelled before the new one is recorded as its owner.
                if (request.getTarget() != null) {
                    Request previous = targetManager.getRequestWithTarget(request.getTarget());
                    if (previous != null && previous.isRunning()) {
                        previous.setCancelled(true);
                    }
                    targetManager.saveRequest(request.getTarget(), request);
                }
                engine.runRequest(this, request);
            }
        }

        // Reached after a memory hit or after a new load was handed off; both give pending retries
        // a chance to run.
        dealRetryQueue();
    }

    /**
     * Called for a failed request. It is marked not running so run would accept it again, and
     * duplicates collapse because the queue is a set.
     */
    public void addToRetryQueue(Request request) {
        if (retryQueue != null) {
            synchronized (retryQueue) {
                if (request == null) {
                    return;
                }
                request.setRunning(false);
                retryQueue.add(request);
            }
        }
    }

    /**
     * Asks the target manager to forget the pairing between this request's target and the request.
     */
    public void removeRequestInTarget(Request request) {
        if (targetManager != null && request != null) {
            targetManager.removeRequest(request.getTarget(), request);
        }
    }

    /**
     * Takes the request out of the run queue, marks it idle and pools it. The caller must not use
     * the instance afterwards, because a later builder call may hand it out again. A null request
     * still reaches recycleRequest, which ignores it.
     */
    public void removeRequest(Request request) {
        if (request != null && runQueue != null) {
            runQueue.remove(request);
            request.setRunning(false);
        }
        recycleRequest(request);
    }

    /**
     * Works like removeRequest but does not pool the instance, so the caller keeps ownership of
     * it.
     */
    public void onlyRemoveRequest(Request request) {
        if (request != null && runQueue != null) {
            runQueue.remove(request);
            request.setRunning(false);
        }
    }

    /**
     * unInit runs on every non-null request, even one that ends up not pooled because it is
     * already in the pool or the permit is taken.
     */
    void recycleRequest(IRequest request) {
        if (request != null) {
            request.unInit();
            if (!recycledRequests.contains(request)) {
                if (reuseSemaphore.tryAcquire()) {
                    recycledRequests.add(request);
                    reuseSemaphore.release();
                }
            }
        }
    }

    /**
     * Scans from the newest pooled entry backwards and takes the first instance of cls, subclasses
     * included. If the permit is busy for a match, the scan moves on to older entries. If nothing
     * is taken, the result is null and the caller constructs a new request; exceptions are printed
     * and also give null.
     */
    @SuppressWarnings("unchecked")
    <T> T obtainRecycled(Class<T> cls) {
        T request = null;
        try {
            for (int i = recycledRequests.size() - 1; i >= 0; i--) {
                IRequest r = recycledRequests.get(i);
                if (r != null && cls.isInstance(r) && reuseSemaphore.tryAcquire()) {
                    // remove returns false if another thread already took the entry. The permit is
                    // then released and the scan still stops, giving null.
                    if (recycledRequests.remove(r)) {
                        request = (T) r;
                        Logger.d("RequestManager", "reuse Request: " + cls.getSimpleName() + " left size = " + recycledRequests.size());
                    }
                    reuseSemaphore.release();

                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return request;
    }

    /**
     * Pools a target object so the into methods can pick it up through getReUseTarget.
     */
    public void addToReUseTargetQueue(BaseTarget target) {
        if (targetManager != null && target != null) {
            targetManager.addToRecyclerTargetQueue(target);
        }
    }

    /**
     * Returns a pooled target of the given class, or null. BitmapRequest re-points a returned
     * target at its new view.
     */
    public <T> T getReUseTarget(Class<T> cls) {
        if (targetManager != null) {
            return targetManager.getRecyclerTarget(cls);
        }
        return null;
    }

    public AtomicBoolean getPaused() {
        return paused;
    }

    public void pause() {
        Logger.i("RequestManager", "pause task");
        paused.set(true);
    }

    public Object getPauseLock() {
        return pauseLock;
    }

    /**
     * Clears the flag before notifying so woken threads see it unset, then processes any pending
     * retries.
     */
    public void resume() {
        Logger.i("RequestManager", "resume task");
        paused.set(false);
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        dealRetryQueue();
    }

    /**
     * Cancels everything queued, then empties both queues, the pool and the target bookkeeping,
     * and wakes paused waiters. The loops swallow exceptions, such as a
     * ConcurrentModificationException, so the clearing still happens.
     */
    public void stopAll() {
        Logger.i("RequestManager", "stop all task");
        if (runQueue != null) {
            try {
                for (Request r : runQueue) {
                    if (r != null)
                        r.setCancelled(true);
                }
            } catch (Exception e) {
                //ignore
            }
            runQueue.clear();
        }
        if (retryQueue != null) {
            try {
                for (Request r : retryQueue) {
                    if (r != null)
                        r.setCancelled(true);
                }
            } catch (Exception e) {
                //ignore
            }
            retryQueue.clear();
        }

        if (recycledRequests != null) {
            recycledRequests.clear();
        }

        // With the tags cleared, isTargetReused returns false for any surviving request until a
        // new tag is stored.
        targetManager.clearTags();
        targetManager.clearRequest();

        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
    }

    public LoadEngine getEngine() {
        return engine;
    }


    /**
     * A true result means the request should be dropped. That happens when it is null, has no
     * target, or its target key now maps to a different tag because a newer request took the
     * target. For example, if a target was used for a.jpg and then for b.jpg, the stored tag
     * belongs to b.jpg and the a.jpg request gets true. A missing tag, or one that could not be
     * read, counts as not reused.
     */
    public boolean isTargetReused(Request request) {
        boolean ret = true;
        if (request != null && request.getTarget() != null) {
            String tag = null;
            try {
                tag = targetManager.getTag(request.getTarget().getKey());

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (tag == null || tag.equals(request.generateTag())) {
                ret = false;
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Runs under the retry-queue lock. A request is dropped when its target moved on, it was
     * cancelled, retries are off, or its count reached a non-negative maximum; a negative maximum
     * allows unlimited retries. With a maximum of 3, a request at count 2 runs again with count 3,
     * and a request at count 3 is dropped.
     */
    private void dealRetryQueue() {
        if (retryQueue == null)
            return;
        synchronized (retryQueue) {
            if (retryQueue.isEmpty()) {
                return;
            }
            Iterator<Request> iterator = retryQueue.iterator();
            Request request;
            while (iterator.hasNext()) {
                request = iterator.next();
                // A null entry ends the pass and leaves any remaining entries for the next call.
                if (request == null) {
                    break;
                }

                boolean needToRetry = true;
                if (isTargetReused(request) || request.isCancelled()) {
                    needToRetry = false;
                } else if (!request.isAllowRetry() || (request.getMaxRetryCount() >= 0 && request.getRetryCount() >= request.getMaxRetryCount())) {
                    needToRetry = false;
                }
                if (needToRetry) {
                    request.setRetryCount(request.getRetryCount() + 1);
                    if (runQueue != null) {
                        runQueue.add(request);
                    }
                    if (request.getTarget() != null) {
                        engine.runRequest(this, request);
                    }
                }
                // 处理完移除该请求
                iterator.remove();
                if (needToRetry) {
                    Logger.d("RequestManager", "dealRetryQueue: retryQueue size=" + retryQueue.size());
                }
            }
        }
    }
}
