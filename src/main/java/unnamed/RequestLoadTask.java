/*
 * Runs one image request as a Runnable. It marks the request running, then drops it if its target
 * was reused or it was cancelled. Otherwise it loads the request from file and routes on the load
 * status. SUCCESS and FAIL are posted through LoadEngine to the main handler. NET hands the
 * request to the download path, unless it is cache-only, in which case it is handled like a
 * failure. Failures with a URI and retry allowed go to RequestManager's retry queue; other
 * finished paths unregister the request from its target and from the manager.
 */
package unnamed;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.engine.LoadEngine;
import com.dw.core.imageloader.request.LoadStatus;
import com.dw.core.imageloader.request.Request;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.imageloader.request.Response;

public class RequestLoadTask implements Runnable {

    private static final String TAG = "go";

    private RequestManager requestManager;
    private Request request;
    private LoadEngine loadEngine;

    public RequestLoadTask(LoadEngine loadEngine, RequestManager requestManager, Request request) {
        this.loadEngine = loadEngine;
        this.requestManager = requestManager;
        this.request = request;
    }

    @Override
    public void run() {
        if (request == null) {    // 没有请求，直接忽略
            return;
        }
        Response res;
        request.setRunning(true);
        // Checked before any work, so a request whose target another request now holds does no
        // loading.
        if (requestManager != null && requestManager.isTargetReused(request)) {
            Logger.d(TAG, request.getRequestTag() + " target is reused");
            requestManager.removeRequestInTarget(request);
            requestManager.removeRequest(request);
            return;
        }
        if (request.isCancelled()) {
            Logger.d(TAG, request.getRequestTag() + " is cancelled 1");
            if (requestManager != null) {
                requestManager.removeRequestInTarget(request);
                requestManager.removeRequest(request);
            }
            return;
        }
        // loadFromFile can take a while, so cancellation is checked again before acting on its
        // result.
        res = request.loadFromFile();
        if (request.isCancelled()) {
            Logger.d(TAG, request.getRequestTag() + " is cancelled 2");
            if (requestManager != null) {
                requestManager.removeRequestInTarget(request);
                requestManager.removeRequest(request);
            }
            return;
        }
        if (res == null) {
            Logger.d(TAG, request.getRequestTag() + " loadFromFile error : res==null");
            if (requestManager != null) {
                requestManager.removeRequestInTarget(request);
                requestManager.removeRequest(request);
            }
            return;
        } else if (res.getLoadStatus() == LoadStatus.SUCCESS && !isTargetReused()) {
            Logger.d(TAG, request.getRequestTag() + " loadFromFile success");
            if (requestManager != null) {
                // The target link is removed before posting, and the request itself is removed
                // only afterwards.
                requestManager.removeRequestInTarget(request);
            }
            loadEngine.sendToMainHandler(true, res);
            if (requestManager != null) {
                requestManager.removeRequest(request);
            }
        } else if (res.getLoadStatus() == LoadStatus.FAIL && !isTargetReused()) {
            Logger.d(TAG, request.getRequestTag() + " load fail");
            if (requestManager != null) {
                requestManager.removeRequestInTarget(request);
            }
            loadEngine.sendToMainHandler(false, res);

            if (requestManager != null) {
                // A failure with no URI is never retried. Otherwise, if retry is allowed,
                // onlyRemoveRequest is used instead of removeRequest before the request is queued
                // for retry.
                if (request.getUri() == null) {  // url为null的请求不去重试
                    requestManager.removeRequest(request);
                } else {
                    if (request.isAllowRetry()) {
                        requestManager.onlyRemoveRequest(request);
                        requestManager.addToRetryQueue(request);
                    } else {
                        requestManager.removeRequest(request);
                    }
                }
            }
        } else if (res.getLoadStatus() == LoadStatus.NET && !isTargetReused()) {
            Logger.d(TAG, request.getRequestTag() + " load net");
            // 进入下载队列
            if (requestManager != null) {
                // Cache-only requests never reach the network. Their NET status is posted as a
                // failure and then handled with the same retry rules as FAIL.
                if (request.isOnlyCache()) { // 如果仅仅从缓存中加载，则不让进入网络队列
                    if (requestManager != null) {
                        requestManager.removeRequestInTarget(request);
                    }
                    loadEngine.sendToMainHandler(false, res);

                    if (requestManager != null) {
                        if (request.getUri() == null) {  // url为null的请求不去重试
                            requestManager.removeRequest(request);
                        } else {
                            if (request.isAllowRetry()) {
                                requestManager.onlyRemoveRequest(request);
                                requestManager.addToRetryQueue(request);
                            } else {
                                requestManager.removeRequest(request);
                            }
                        }
                    }
                } else {
                    // Downloads only while the target exists, the request is not cancelled and the
                    // target is not reused. runDownloadRequest then takes over, so the request
                    // stays registered.
                    if (request != null && request.getTarget() != null && !request.isCancelled() && !isTargetReused()) {

                        loadEngine.runDownloadRequest(requestManager, request);

                    } else {
                        if (requestManager != null) {
                            requestManager.removeRequestInTarget(request);
                            requestManager.removeRequest(request);
                        }
                    }
                }
            }
        } else {
            Logger.d(TAG, request.getRequestTag() + " load other");
            if (requestManager != null) {
                requestManager.removeRequestInTarget(request);
                requestManager.removeRequest(request);
            }
        }
    }

    /**
     * Returns false when there is no manager, so the status branches can still post results.
     */
    private boolean isTargetReused() {
        return requestManager != null && requestManager.isTargetReused(request);
    }
}
