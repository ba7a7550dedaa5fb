/*
 * Provides a shared background pool for the app, built on first use. execute creates the pool when
 * it is missing or shut down and then hands over the task. shutDown empties the queue, interrupts
 * running tasks through shutdownNow and drops the pool, so the next execute builds a fresh one.
 */
package com.dw.btime.engine;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 公共线程池
 */
public class BTExecutorService {

    private static ExecutorService executor;
    private static LinkedBlockingQueue<Runnable> taskQueue;
    private static AtomicInteger threadCounter = new AtomicInteger();

    private static void ensureExecutor() {
        // The queue survives shutDown (it is cleared, not dropped), so a rebuilt pool reuses the
        // same queue object.
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<>();
        }
        if (executor == null || executor.isShutdown()) {
            // Core and maximum size are both 8 and the queue is unbounded, so at most eight
            // threads run and further tasks wait in order; with allowCoreThreadTimeOut, threads
            // idle for 10 seconds exit, leaving an idle pool with no threads.
            executor = new ThreadPoolExecutor(8, 8, 10L,
                    TimeUnit.SECONDS, taskQueue, new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // The counter is static and never reset, so threads created after a rebuild
                    // continue the numbering instead of restarting at 0.
                    return new Thread(r, "BT-Thread-" + threadCounter.getAndIncrement());
                }
            });
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        }
    }

    public static void execute(Runnable command) {
        ensureExecutor();
        executor.execute(command);
    }

    public static void shutDown() {
        if (taskQueue != null) {
            taskQueue.clear();
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
