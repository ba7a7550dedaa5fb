package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.dw.babytime.engine.handler.BTMessage;
import com.dw.babytime.engine.handler.HandlerCallback;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The one queue behind every BTHandler. Messages are delivered on the main thread to the callback
 * registered under the sender's key; each queued message carries its handler's target as obj, so
 * it can be removed or queried per target.
 */
public class BTHandlerThread {
    private static final String KEY_CALLBACK = "bt_callback_key";
    private static final String KEY_MESSAGE = "bt_message";

    private static volatile BTHandlerThread instance;

    private final ConcurrentHashMap<String, HandlerCallback> callbacks = new ConcurrentHashMap<>();
    private final Handler handler;

    public static BTHandlerThread getInstance() {
        if (instance == null) {
            synchronized (BTHandlerThread.class) {
                if (instance == null) {
                    instance = new BTHandlerThread();
                }
            }
        }
        return instance;
    }

    private BTHandlerThread() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatch(msg);
            }
        };
    }

    private void dispatch(Message msg) {
        Bundle data = msg.peekData();
        if (data == null) {
            return;
        }
        String key = data.getString(KEY_CALLBACK);
        BTMessage btMessage = (BTMessage) data.getSerializable(KEY_MESSAGE);
        HandlerCallback callback = key == null ? null : callbacks.get(key);
        if (callback != null && btMessage != null) {
            btMessage.callback = callback;
            callback.handleCallback(btMessage);
        }
    }

    public void registerCallback(String key, HandlerCallback callback) {
        if (key != null && callback != null) {
            callbacks.put(key, callback);
        }
    }

    public void unregisterCallback(String key) {
        if (key != null) {
            callbacks.remove(key);
        }
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    /**
     * Runnables are posted without a target, so r is removed whoever posted it.
     */
    public void removeCallback(Runnable r, Object target) {
        handler.removeCallbacks(r);
    }

    public void removeMessages(int what, Object target) {
        handler.removeMessages(what, target);
    }

    public void removeCallbacksAndMessages(Object target) {
        handler.removeCallbacksAndMessages(target);
    }

    public boolean hasMessages(int what, Object target) {
        return handler.hasMessages(what, target);
    }

    public void sendMessageDelayed(String key, BTMessage msg, long delayMillis, Object target) {
        if (msg == null) {
            return;
        }
        Message message = Message.obtain(handler, msg.what, target);
        Bundle data = new Bundle();
        data.putString(KEY_CALLBACK, key);
        data.putSerializable(KEY_MESSAGE, msg);
        message.setData(data);
        handler.sendMessageAtTime(message, SystemClock.uptimeMillis() + Math.max(delayMillis, 0));
    }

    public void sendEmptyMessageDelayed(String key, int what, long delayMillis, Object target) {
        sendMessageDelayed(key, BTMessage.obtain(what), delayMillis, target);
    }
}
