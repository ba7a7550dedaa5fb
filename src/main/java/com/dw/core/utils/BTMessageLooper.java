/*
 * Keeps named lists of listeners and delivers a Message to every listener registered under a key,
 * synchronously on the calling thread. registerReceiver adds callbacks in order, sendMessage
 * dispatches them, and unregistering removes a callback from one key or from every key. Removal
 * across all keys runs at once on the main thread; from any other thread it is posted to the
 * handler given at construction and happens later on that handler's thread.
 */
package com.dw.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class BTMessageLooper {
    /**
     * Hashtable and Vector lock each single call, and Hashtable refuses null keys. The same
     * callback may be registered twice under a key; it is then called twice per message, and each
     * remove takes out only one copy.
     */
    private Map<String, Vector<OnMessageListener>> receivers = new Hashtable<String, Vector<OnMessageListener>>();
    /**
     * Used only for removals requested off the main thread; when null, those removals are skipped.
     */
    private Handler mHandler = null;

    public BTMessageLooper(Handler handler) {
        mHandler = handler;
    }

    public void registerReceiver(String key, OnMessageListener callback) {
        if (key == null || callback == null) {
            return;
        }
        Vector<OnMessageListener> list = receivers.get(key);
        if (list == null) {
            list = new Vector<OnMessageListener>();
            list.add(callback);
            receivers.put(key, list);
        } else {
            list.add(callback);
        }
    }

    public void unregisterReceiver(String key, OnMessageListener callback) {
        // The key must not be null, since Hashtable.get throws on null; a list emptied here stays
        // in the map.
        Vector<OnMessageListener> list = receivers.get(key);
        if (list != null) {
            list.remove(callback);
        }
    }

    public void unregisterReceiver(OnMessageListener callback) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Holds just the last key whose list became empty, so only that one entry is taken
                // out of the map.
                String delKey = null;
                for (Map.Entry<String, Vector<OnMessageListener>> entry : receivers.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    String key = entry.getKey();
                    Vector<OnMessageListener> list = receivers.get(key);
                    if (list != null) {
                        // Every key holding the callback loses it; the loop goes on through all
                        // keys.
                        if (list.remove(callback)) {
                            if (list.isEmpty()) {
                                delKey = key;
                            }
                        }
                    }
                }
                if (!TextUtils.isEmpty(delKey)) {
                    receivers.remove(delKey);
                }
            } else {
                removeListenerOnHandler(callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whether or not any listener is registered for the key.
     */
    public boolean sendMessage(String key, Message msg) {
        Vector<OnMessageListener> list = receivers.get(key);
        if (list != null) {
            // A copy of the list is iterated, so listeners removed during dispatch do not shift
            // the others.
            for (OnMessageListener callback : new Vector<OnMessageListener>(list)) {
                if (callback != null) {
                    callback.onMessage(msg);
                }
            }
        }
        return true;
    }

    private void removeListenerOnHandler(final OnMessageListener callback) {
        if (mHandler != null) {
            // Runs the same all-key removal as the main-thread branch, on the handler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String delKey = null;
                        for (Map.Entry<String, Vector<OnMessageListener>> entry : receivers.entrySet()) {
                            if (entry == null) {
                                continue;
                            }
                            String key = entry.getKey();
                            Vector<OnMessageListener> list = receivers.get(key);
                            if (list != null) {
                                if (list.remove(callback)) {
                                    if (list.isEmpty()) {
                                        delKey = key;
                                    }
                                }
                            }
                        }
                        if (!TextUtils.isEmpty(delKey)) {
                            receivers.remove(delKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public interface OnMessageListener {
        void onMessage(Message msg);
    }
}
