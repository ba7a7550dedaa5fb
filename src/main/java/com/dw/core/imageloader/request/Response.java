/*
 * Carries the outcome of one load from a request to its delivery. It holds the status, which
 * starts as FAIL, the payload in retBody, which the request code fills with either a Bitmap or a
 * Drawable, the target, the originating request tag and a pre-draw listener. A one-shot reuse flag
 * lets exactly one caller claim the object through toReUse until the flag is reset.
 */
package com.dw.core.imageloader.request;

import com.dw.core.imageloader.listener.OnPreDrawListener;
import com.dw.core.imageloader.request.target.BaseTarget;

import java.util.concurrent.atomic.AtomicBoolean;

public class Response {
    private OnPreDrawListener onPreDrawListener;
    private String errorMsg;
    /**
     * Stays true until claimed; unInit and setCanReuse(true) reopen it.
     */
    private AtomicBoolean canReuse = new AtomicBoolean(true);
    private int requestTag;
    private Object retBody;
    private LoadStatus loadStatus = LoadStatus.FAIL;
    private BaseTarget<?> target;


    public OnPreDrawListener getOnPreDrawListener() {
        return onPreDrawListener;
    }

    public void setOnPreDrawListener(OnPreDrawListener onPreDrawListener) {
        this.onPreDrawListener = onPreDrawListener;
    }

    public int getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }

    public Object getRetBody() {
        return retBody;
    }

    public void setRetBody(Object retBody) {
        this.retBody = retBody;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public LoadStatus getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(LoadStatus loadStatus) {
        this.loadStatus = loadStatus;
    }

    public BaseTarget<?> getTarget() {
        return target;
    }

    public void setTarget(BaseTarget<?> target) {
        this.target = target;
    }

    /**
     * Uses an atomic compare-and-set, so of several concurrent callers only one gets true. Later
     * calls return false until the flag is set back.
     */
    public boolean toReUse() {
        return canReuse.compareAndSet(true, false);
    }

    public void setCanReuse(boolean canReuse) {
        this.canReuse.set(canReuse);
    }

    /**
     * Restores every field to its initial value, including the FAIL status and the open reuse
     * flag, so a pooled response cannot carry a previous result.
     */
    public void unInit() {
        this.setErrorMsg(null);
        this.setRequestTag(0);
        this.setTarget(null);
        this.setOnPreDrawListener(null);
        this.setLoadStatus(LoadStatus.FAIL);
        this.setRetBody(null);
        this.setCanReuse(true);
    }
}
