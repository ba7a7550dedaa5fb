/*
 * Runs startup work on its own lazily built pool of two lower-priority threads, kept apart from
 * BTExecutorService. execute creates the pool when it is missing or shut down, then queues the
 * command. No method here shuts the pool down.
 */
package com.dw.btime.engine;

import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BTInitExecutor {

    private static ExecutorService executor;
    private static LinkedBlockingQueue<Runnable> taskQueue;
    private static AtomicInteger threadCounter = new AtomicInteger();

    private static void ensureExecutor() {
        if (taskQueue == null) {
            taskQueue = new LinkedBlockingQueue<>();
        }
        if (executor == null || executor.isShutdown()) {
            // Two fixed threads over an unbounded queue: a third task waits until one finishes,
            // and threads idle for 10 seconds exit until the next task arrives.
            executor = new ThreadPoolExecutor(2, 2, 10L,
                    TimeUnit.SECONDS, taskQueue, new ThreadFactory() {

                @Override
                public Thread newThread(@NonNull Runnable r) {
                    // The static counter keeps climbing across pool rebuilds, so thread names stay
                    // distinct for the life of the process.
                    Thread thread = new Thread(r, "BT-InitThread-" + threadCounter.getAndIncrement());
                    thread.setPriority(3);// 低于默认优先级
                    return thread;
                }
            });
            ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        }
    }

    public static void execute(Runnable command) {
        ensureExecutor();
        executor.execute(command);
    }
}
