/*
 * Keeps up to maxSize values strongly in least-recently-used order, plus a weak reference to every
 * value put, so an evicted value can still be returned until the garbage collector clears it. Each
 * cleared reference lands on refQueue, and every synchronized public method first drains that
 * queue to drop its key from refMap.
 */
package com.dw.babytime.mediapicker;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> {
    private final HashMap<K, ValueRef<K, V>> refMap = new HashMap();
    private ReferenceQueue<V> refQueue = new ReferenceQueue();

    /**
     * Carries its key so that, once polled from the queue, the matching refMap entry can be found
     * and removed.
     */
    static class ValueRef<K, V> extends WeakReference<V> {
        K key;

        public ValueRef(K key, V value, ReferenceQueue<V> queue) {
            super(value, queue);
            this.key = key;
        }
    }

    private final HashMap<K, V> cache;

    public LruCache(final int maxSize) {
        // Access order (third argument true) moves an entry to the tail on get; with maxSize 2,
        // put a, put b, get a, put c evicts b from this map, but get(b) still finds it through
        // refMap.
        this.cache = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return this.size() > maxSize;
            }
        };
    }

    private void expungeStaleEntries() {
        for (ValueRef<K, V> ref = (ValueRef<K, V>) refQueue.poll();
             ref != null;
             ref = (ValueRef<K, V>) refQueue.poll()) {
            refMap.remove(ref.key);
        }
    }

    public synchronized V put(K key, V value) {
        expungeStaleEntries();
        cache.put(key, value);
        ValueRef<K, V> mapValue = refMap.put(key, new ValueRef(key, value, refQueue));
        return mapValue == null ? null : mapValue.get();
    }

    public synchronized V get(K key) {
        expungeStaleEntries();
        V cachedValue = cache.get(key);
        // A strong hit also refreshes recency; only a miss falls back to the weak reference, which
        // may already be cleared and yield null.
        if (cachedValue != null) { return cachedValue; }
        ValueRef<K, V> ref = refMap.get(key);
        return ref == null ? null : ref.get();
    }

    public synchronized void clear() {
        cache.clear();
        refMap.clear();
        // A fresh queue keeps references from before the clear from being polled against the
        // emptied map.
        this.refQueue = new ReferenceQueue();
    }
}
