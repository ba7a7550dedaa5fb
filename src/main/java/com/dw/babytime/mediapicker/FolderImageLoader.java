/*
 * Counts image lists on a single background thread. getCount queues a request and wakes the
 * thread, which takes requests in queue order, asks each list for its count, drops one for a
 * camera tile and passes the result to the callback on that thread. The queue list is both the
 * lock and the wait object shared by the two threads, and mDone tells the worker to quit. stop
 * ends the worker once it finishes its current request, and a later getCount starts a new worker.
 */
package com.dw.babytime.mediapicker;

import android.content.ContentResolver;

import java.util.ArrayList;

/**
 * Counts the items of the folder lists on one worker thread, one request at a time in the order
 * asked; the count (less the camera tile when the list has one) goes to the request's callback.
 */
public class FolderImageLoader {
    private final ArrayList<Request> mQueue = new ArrayList<Request>();
    private Thread mDecodeThread;
    private boolean mDone;

    public interface LoadedCallback2 {
        void run(int count);
    }

    private static class Request {
        final IImageList images;
        final LoadedCallback2 callback;
        final int index;
        final boolean hasCameraItem;

        Request(IImageList images, LoadedCallback2 callback, int index, boolean hasCameraItem) {
            this.images = images;
            this.callback = callback;
            this.index = index;
            this.hasCameraItem = hasCameraItem;
        }
    }

    public FolderImageLoader(ContentResolver cr) {
        start();
    }

    /**
     * A null list is dropped without any callback. start runs first, so requests made after stop
     * still get a worker.
     */
    public void getCount(IImageList images, LoadedCallback2 callback, int index, boolean hasCameraItem) {
        if (images == null) {
            return;
        }
        start();
        synchronized (mQueue) {
            mQueue.add(new Request(images, callback, index, hasCameraItem));
            mQueue.notifyAll();
        }
    }

    public void clearQueue() {
        synchronized (mQueue) {
            mQueue.clear();
        }
    }

    private class WorkerThread implements Runnable {
        public void run() {
            while (true) {
                Request req;
                synchronized (mQueue) {
                    if (mDone) {
                        break;
                    }
                    // wait releases the lock while idle. After waking on a new request, stop or an
                    // interrupt, the loop checks mDone and the queue again.
                    if (mQueue.isEmpty()) {
                        try {
                            mQueue.wait();
                        } catch (InterruptedException ex) {
                            // ignore the exception
                        }
                        continue;
                    }
                    req = mQueue.remove(0);
                }
                int count = 0;
                // A failing count is printed and reported as 0, so one bad list does not end the
                // worker.
                try {
                    count = req.images.getCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: a list of 10 that includes the camera tile reports 9; a count of 0
                // stays 0.
                if (req.hasCameraItem && count > 0) {
                    count--;
                }
                // The callback runs on the worker thread, not on the thread that queued the
                // request.
                if (req.callback != null) {
                    req.callback.run(count);
                }
            }
        }
    }

    private void start() {
        // Only one worker exists at a time; mDecodeThread is cleared only by stop.
        if (mDecodeThread != null) {
            return;
        }
        mDone = false;
        Thread t = new Thread(new WorkerThread());
        t.setName("folder-count");
        mDecodeThread = t;
        t.start();
    }

    public void stop() {
        synchronized (mQueue) {
            mDone = true;
            mQueue.notifyAll();
        }
        // join waits for the worker to finish its current count before the thread is forgotten.
        if (mDecodeThread != null) {
            try {
                mDecodeThread.join();
            } catch (InterruptedException ex) {
                // so now what?
            }
            mDecodeThread = null;
        }
    }

    /**
     * The queue is cleared first, so no pending request is left to run if the loader is started
     * again.
     */
    public void destroy() {
        clearQueue();
        stop();
    }
}
