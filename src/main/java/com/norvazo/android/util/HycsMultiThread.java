/*
 * Wraps a fixed-size thread pool that runs submitted Runnables or hands data items to work on pool
 * threads. stop discards the pool and start rebuilds it with the same size, so anything submitted
 * in between is dropped silently. Threads come from a factory that logs uncaught exceptions.
 */
package com.norvazo.android.util;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HycsMultiThread<T> {
	private static final String LOGTAG = "HycsMultiThread";
	private ExecutorService service;
	private int threadCount = 1;

	/**
	 * count must be positive; newFixedThreadPool rejects zero or negative sizes with
	 * IllegalArgumentException.
	 */
	public HycsMultiThread(int count) {
		threadCount = count;
		service = Executors.newFixedThreadPool(threadCount, new HandlerThreadFacotry());
	}

	public void addRunnable(Runnable r) {
		if (service != null) {
			service.execute(r);
		}
	}

	/**
	 * Called on a pool thread once for each item passed to addData.
	 */
	public void work(T data) {

	}

	public void stop() {
		if (service != null) {
			// shutdownNow interrupts running tasks and drops queued ones; nulling the field is
			// what lets start create a fresh pool.
			service.shutdownNow();
		}
		service = null;
	}

	public void start() {
		if (service == null) {
			service = Executors.newFixedThreadPool(threadCount, new HandlerThreadFacotry());
		}
	}

	public void addData(final T data) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				work(data);
			}
		};
		if (service != null) {
			service.execute(r);
		}
	}

	/**
	 * Every thread gets the same name and a handler that logs an exception escaping a task.
	 */
	class HandlerThreadFacotry implements ThreadFactory {

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "hycsMultiThread");
			t.setUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
			return t;
		}
	}

	class MyUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

		@Override
		public void uncaughtException(Thread thread, Throwable throwable) {
			Log.i(LOGTAG, thread.toString() + " :" + throwable.toString());
		}
	}
}
