package com.dw.btime.module.uiframe;

import android.os.Handler;
import android.os.Looper;

import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registers pages' message receivers with the shared BTMessageLooper and remembers which page
 * registered which, so a page can drop all of its receivers at once when it goes away.
 */
public class BTListenerMgr {
    /**
     * The app's looper; set by the engine, else made on the main thread's handler at first use.
     */
    public static BTMessageLooper mBTMessageLooper;

    /**
     * Keys are weak, so a collected owner's entry disappears along with its list. Owners should
     * call onUnregisterMessageReceiver(owner) before they go away.
     */
    private static final Map<Object, List<BTMessageLooper.OnMessageListener>> OWNERS = new WeakHashMap<>();

    private static BTMessageLooper getLooper() {
        if (mBTMessageLooper == null) {
            mBTMessageLooper = new BTMessageLooper(new Handler(Looper.getMainLooper()));
        }
        return mBTMessageLooper;
    }

    public static void registerMessageReceiver(Object owner, String action, BTMessageLooper.OnMessageListener receiver) {
        if (owner == null || action == null || receiver == null) {
            return;
        }
        getLooper().registerReceiver(action, receiver);
        synchronized (OWNERS) {
            List<BTMessageLooper.OnMessageListener> list = OWNERS.get(owner);
            if (list == null) {
                list = new ArrayList<>();
                OWNERS.put(owner, list);
            }
            // A receiver registered twice is listed twice, and dropping the owner then unregisters
            // it once per entry.
            list.add(receiver);
        }
    }

    public static void onUnregisterMessageReceiver(Object owner, BTMessageLooper.OnMessageListener receiver) {
        if (receiver == null) {
            return;
        }
        // A null or unknown owner still unregisters the receiver from the looper; only the
        // bookkeeping is skipped.
        getLooper().unregisterReceiver(receiver);
        synchronized (OWNERS) {
            List<BTMessageLooper.OnMessageListener> list = OWNERS.get(owner);
            if (list != null) {
                list.remove(receiver);
            }
        }
    }

    /**
     * Unregisters every receiver the owner registered.
     */
    public static void onUnregisterMessageReceiver(Object owner) {
        List<BTMessageLooper.OnMessageListener> list;
        synchronized (OWNERS) {
            // The list is taken out under the lock and unregistered outside it, so looper calls
            // never run while OWNERS is held.
            list = OWNERS.remove(owner);
        }
        if (list == null) {
            return;
        }
        for (BTMessageLooper.OnMessageListener receiver : list) {
            getLooper().unregisterReceiver(receiver);
        }
    }
}
