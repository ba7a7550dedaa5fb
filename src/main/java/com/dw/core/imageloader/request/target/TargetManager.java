/*
 * Tracks which Request currently belongs to each target key, pools unused targets for reuse, and
 * keeps a map from request keys to tags. saveRequest and removeRequest update requestMap under one
 * lock, and getRequestWithTarget reads it so a caller can see whether a target has since been
 * given another request. Targets are unInit'd before they enter the pool and are taken back out by
 * class.
 */
package com.dw.core.imageloader.request.target;

import android.support.annotation.Nullable;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.request.Request;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class TargetManager {

    /**
     * 保存和移除Request时使用的锁
     */
    private final Object lock = new Object();

    /**
     * 保存requestKey对应的tag
     */
    private final Map<String, String> tags = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * 实现Target复用队列
     */
    private final List<BaseTarget> recyclerTargets = new Vector<BaseTarget>(15);

    /**
     * Keyed by BaseTarget.getKey(), so each key maps to at most one request; saving again for the
     * same key replaces the older request.
     */
    private final Hashtable<String, Request> requestMap = new Hashtable<>();


    /**
     * 保存当前Target对应的Request,继而判断Target是否被复用了
     */
    public void saveRequest(BaseTarget target, Request request) {
        synchronized (lock) {
            // Targets whose referent is gone are not stored, since their key would fall back to
            // the bare index.
            if (target != null && target.getTarget() != null && request != null) {
                requestMap.put(target.getKey(), request);
            }
        }
    }

    /**
     * 移除当前Target对应的Request
     */
    public void removeRequest(BaseTarget target, Request request) {
        synchronized (lock) {
            if (target != null && target.getTarget() != null) {
                Request currentRequest = requestMap.get(target.getKey());
                // This is an identity check: an older request finishing for a target that has
                // since been given a newer request leaves the newer entry in place.
                if (currentRequest == request) {
                    if (requestMap.remove(target.getKey()) != null && request != null) {
                        Logger.d("TargetManager", "remove key-request " + request.getRequestTag());
                    }
                } else {
                    if (request != null && currentRequest != null) {
                        Logger.d("TargetManager", "no need remove key-request " + currentRequest.getRequestTag() + " " + request.getRequestTag());
                    }
                }
            }
        }
    }

    /**
     * 根据Target获取当前的请求
     */
    @Nullable
    public Request getRequestWithTarget(BaseTarget target) {
        if (target != null && target.getTarget() != null) {
            return requestMap.get(target.getKey());
        }
        return null;
    }


    public void clearRequest() {
        requestMap.clear();
    }

    public void addToRecyclerTargetQueue(BaseTarget target) {
        if (target != null) {
            // unInit runs before the target is queued, so a pooled target holds no manager, no
            // referent and index 0.
            target.unInit();
            // A target already in the queue is not added twice, so one instance is not handed out
            // twice.
            if (!recyclerTargets.contains(target)) {
                recyclerTargets.add(target);
            }
        }
    }


    public <T> T getRecyclerTarget(Class<T> classOfT) {
        // Scans from the most recently pooled target backwards and returns the first instance of
        // the requested class after removing it from the pool; its referent and index are still
        // cleared.
        for (int i = recyclerTargets.size() - 1; i >= 0; i--) {
            try {
                BaseTarget target = recyclerTargets.get(i);
                if (target != null && classOfT.isInstance(target)) {
                    //防止误删的
                    if (recyclerTargets.remove(target)) {
                        Logger.d("TargetManager", "reuse Target: " + classOfT.getSimpleName() + " left size = " + recyclerTargets.size());
                        return (T) target;
                    } else {
                        return null;
                    }
                }
                continue;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception, which ends the search with null.
            break;
        }

        return null;
    }

    public void saveTag(String requestKey, String tag) {
        if (tags != null) {
            tags.put(requestKey, tag);
        } else {
            throw new RuntimeException("TargetMap is null");
        }
    }

    public String getTag(String requestKey) {
        if (tags != null) {
            return tags.get(requestKey);
        }
        throw new RuntimeException("TargetMap is null");
    }


    public void clearTags() {
        if (tags != null) {
            tags.clear();
        }
    }


}
