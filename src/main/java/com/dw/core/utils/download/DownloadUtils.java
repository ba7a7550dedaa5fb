/*
 * Static entry point that runs DownloadItem jobs either on the caller's thread or on a shared
 * cached thread pool. It also holds one process-wide OnDownloadActionListener, which every
 * IDownload reads when it starts, fails and finishes. Each call to the setter replaces the
 * previous listener.
 */
package com.dw.core.utils.download;

import android.support.annotation.WorkerThread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadUtils {
	private static OnDownloadActionListener globalListener = null;
	private static ExecutorService executor= Executors.newCachedThreadPool();

	private DownloadUtils() {}

	public static void setGlobalDownloadActionListener(OnDownloadActionListener listener) {
		globalListener = listener;
	}
	public static void removeGlobalDownlaodActionListener(OnDownloadActionListener listener) {
		globalListener = null;
	}
	public static OnDownloadActionListener getGlobalDownloadActionListener() {
		return globalListener;
	}

	/**
	 * Adapts an IDownload to Runnable so the executor can run download(), including all of its
	 * callbacks, on a pool thread.
	 */
	static class DownloadTask implements Runnable {
		private final IDownload task;

		DownloadTask(IDownload task) {
			this.task = task;
		}

		@Override
		public void run() {
			if(task!=null) {
				task.download();
			}
		}
	}

	public static void downloadAsync(DownloadItem item) {
		if(executor == null) {
			executor = new ThreadPoolExecutor(
					0,
					Integer.MAX_VALUE,
					60L,
					TimeUnit.SECONDS,
					new SynchronousQueue<Runnable>()
			);
		}
		try {
			executor.execute(new DownloadTask(item));
		}catch(Exception t) {
			t.printStackTrace();
		}
	}

	@WorkerThread
	public static void downloadSync(DownloadItem item) {
		if(item != null) {
			item.download();
		}
	}

	public static void destroyAllAsyncTask() {
		if(executor != null) {
			// shutdownNow interrupts running downloads and discards the reference to nothing; the
			// same executor instance stays in place.
			executor.shutdownNow();
		}
	}
}
