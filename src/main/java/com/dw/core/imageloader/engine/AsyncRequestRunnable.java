/*
 * Runs one network load for a Request on a pool thread. The request is dropped before loading if
 * it is missing, cancelled, its target was reused, or the pause wait was interrupted. Otherwise
 * loadFromNet is called with a listener that sorts the Response by LoadStatus. That listener
 * clears the request's target binding and its RequestManager entry, and hands success or failure
 * to LoadEngine.sendToMainHandler for delivery on the main thread. Pausing is shared with other
 * workers through the manager's paused flag and pause lock.
 */
package com.dw.core.imageloader.engine;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A {@link Runnable} that loads a {@link Request} from the network and hands the
 * {@link Response} to the {@link LoadEngine}.
 */
public class AsyncRequestRunnable implements Runnable {

    private static final String TAG = AsyncRequestRunnable.class.getSimpleName();

    /**
     * Read once in the constructor and used for log lines and by getRequestTag.
     */
    private int requestTag;
    private RequestManager manager;
    private LoadEngine engine;
    private Request request;

    AsyncRequestRunnable(LoadEngine engine, RequestManager manager, Request request) {
        this.engine = engine;
        this.manager = manager;
        this.request = request;

        this.requestTag = request.getRequestTag();
    }

    public int getRequestTag() {
        return requestTag;
    }

    @Override
    public void run() {
        // The conditions short-circuit in order, so waitWhilePaused only blocks a worker whose
        // request is still live and whose target is unchanged.
        if (request == null || request.getTarget() == null ||
                request.isCancelled() ||
                /*判断当前请求的target对象是否复用*/
                isRequestTargetReused() || /*判断是否去等待*/waitWhilePaused()) {
            Logger.e(TAG, requestTag + " pause lock interrupt error");
            if (manager != null) {
                manager.removeRequestInTarget(request);
                manager.removeRequest(request);
            }
            return;
        }

        // These are checked again because the pause wait above may have blocked for up to 20
        // seconds, and the request can be cancelled or its target reused meanwhile.
        if(request.getTarget() != null){
            if(!request.isCancelled()){
                if(!isRequestTargetReused()){
                    Logger.d(TAG, requestTag + " load net start");

                    request.loadFromNet(new AsyncRequestListener() {
                        @Override
                        public void onResponse(Response res) {
                            String targetKey = null;
                            // Cancellation is checked again because the request can be cancelled
                            // while the network load is in flight.
                            if(request == null || request.isCancelled()){
                                Logger.d(TAG, "Request onResponse" + requestTag + " null or cancelled");
                                //清空数据
                                if (manager != null) {
                                    manager.removeRequestInTarget(request);
                                    manager.removeRequest(request);
                                }
                                return;
                            }else{
                                try {
                                    // targetKey is used only in log lines. It is the text "null"
                                    // when the target is gone, and stays null if getKey throws.
                                    targetKey = request.getTarget() == null ? "null" : request.getTarget().getKey();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Logger.d(TAG, "Request " + requestTag + " load from net");

                            // Success and failure are delivered only while isRequestTargetReused
                            // is false. A reused target falls through to the last branch and gets
                            // nothing.
                            if (res != null && res.getLoadStatus() == LoadStatus.SUCCESS
                                    && !isRequestTargetReused()) {
                                Logger.d(TAG, "Request " + requestTag + " load from net success " + request.getUri() + " " + targetKey);
                                //清空 Target 绑定map里的数据
                                if (manager != null) {
                                    manager.removeRequestInTarget(request);
                                }

                                engine.sendToMainHandler(true, res);

                                if (manager != null) {
                                    manager.removeRequest(request);
                                }
                            } else if (res != null && res.getLoadStatus() == LoadStatus.FAIL
                                    && !isRequestTargetReused()) {
                                Logger.d(TAG, "Request " + requestTag + " load from net failed:" + request.getUri() + " " + targetKey);
                                //清空 Target 绑定map里的数据
                                if (manager != null) {
                                    manager.removeRequestInTarget(request);
                                }

                                engine.sendToMainHandler(false, res);

                                if (manager != null) {
                                    // Retry needs both a URI and isAllowRetry. In that case
                                    // onlyRemoveRequest replaces removeRequest and the request is
                                    // put on the retry queue. Without a URI, or without retry
                                    // allowed, it is removed like any finished request.
                                    if (request.getUri() != null) {
                                        if (request.isAllowRetry()) {
                                            manager.onlyRemoveRequest(request);
                                            manager.addToRetryQueue(request);

                                        } else {
                                            manager.removeRequest(request);
                                        }
                                    } else {
                                        manager.removeRequest(request);
                                    }
                                }
                            } else if (res != null && res.getLoadStatus() == LoadStatus.CANCEL) {
                                Logger.d(TAG, "Request " + requestTag + " load from net canceled " + request.getUri() + " " + targetKey);
                                //清空数据
                                if (manager != null) {
                                    manager.removeRequestInTarget(request);
                                    manager.removeRequest(request);
                                }
                            } else if (res != null) {
                                // 并发多线程Target复用
                                if (manager != null) {
                                    manager.removeRequestInTarget(request);
                                    manager.removeRequest(request);
                                }
                            }
                        }
                    });
                } else {
                    Logger.d(TAG, "Request " + requestTag + " target is reused");
                    //清空数据
                    if(manager != null){
                        manager.removeRequestInTarget(request);
                        manager.removeRequest(request);
                    }
                }
            }else{
                Logger.d(TAG, "Request " + requestTag + " load from net canceled");
                //清空数据
                if(manager != null){
                    manager.removeRequestInTarget(request);
                    manager.removeRequest(request);
                }
            }
        }else{
            //清空数据
            if(manager != null){
                manager.removeRequestInTarget(request);
                manager.removeRequest(request);
            }
        }
    }

    /**
     * 判断当前请求的target对象是否变化的
     */
    private boolean isRequestTargetReused() {
        // With no manager this is false, so the request is never treated as reused.
        return manager != null
                && manager.isTargetReused(request);
    }

    /**
     * Waits at most once, for up to 20 seconds, while the paused flag is set. It returns false
     * after a notify or the timeout, so the load goes on even if still paused. It returns true
     * only when interrupted, which makes run abort.
     */
    private boolean waitWhilePaused() {
        AtomicBoolean pauseWorkers = manager.getPaused();
        if (pauseWorkers.get()) {
            synchronized (manager.getPauseLock()) {
                // The flag is read again under the lock, so a resume landing between the first
                // read and taking the lock skips the wait.
                if (pauseWorkers.get()) {
                    Logger.d(TAG, requestTag + " task is paused");
                    try {
                        // waits until notified or at most 20 seconds
                        manager.getPauseLock().wait(20 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt, such as the pool's shutdownNow, ends the request through
                        // run's cleanup path.
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public interface AsyncRequestListener {
        void onResponse(Response res);
    }
}
