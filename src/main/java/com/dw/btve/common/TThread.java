/*
 * Runs native code on a Java thread: create starts a thread that passes both native values to
 * nativeThreadProc, exit joins it, and suspend and resume block and wake through the thread
 * object's monitor. Every method returns 0.
 */
package com.dw.btve.common;

final class TThread {
	private Thread mThread;

	private TThread() {
	}

	private native int nativeThreadProc(final long threadProc, final long userData);

	public int create(final long threadProc, final long userData) {
		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				nativeThreadProc(threadProc, userData);
			}
		});

		mThread.start();
		return 0;
	}

	public int destroy() {
		return 0;
	}

	public int exit() {
		// exit needs a prior create, since only create sets mThread; an interrupt ends the join
		// early.
		if (mThread.isAlive()) {
			try {
				mThread.join();
			} catch (InterruptedException e) {
			}
		}

		return 0;
	}

	public synchronized int resume() {
		synchronized (mThread) {
			// Wakes one thread waiting in suspend; a notify with no waiter is lost.
			mThread.notify();
		}
		return 0;
	}

	public int sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		return 0;
	}

	public int suspend() {
		try {
			// wait on the same monitor that resume() notifies
			synchronized (mThread) {
				mThread.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
