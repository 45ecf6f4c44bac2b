/*
 * Small threading helpers: priority constants, a daemon thread around a FutureTask, an
 * already-finished FutureTask, and sleeps that absorb interruption.
 */
package com.bellarex.remoteplay.util;

import java.util.concurrent.FutureTask;

public final class ThreadingUtil {
	
	private ThreadingUtil() {}
	
	/**
	 * Levels lie within Thread's 1 to 10 range, and the normal level 5 is left out.
	 */
	public final static int THREAD_PRIORITY_MAX = 9;
	public final static int THREAD_PRIORITY_URGENT = 8;
	public final static int THREAD_PRIORITY_HIGH = 7;
	public final static int THREAD_PRIORITY_MEDIUM = 6;
	public final static int THREAD_PRIORITY_LESS_FAVORABLE = 4;
	public final static int THREAD_PRIORITY_MINIMUM_FAVORABLE = 3;
	
	/**
	 * As a daemon the thread does not keep the JVM alive, and the caller still has to start it.
	 */
	public static <T> Thread newSingleDaemonThread(FutureTask<T> task) {
		Thread thread = new Thread(task);
		thread.setDaemon(true);
		return thread;
	}
	
	/**
	 * Runs the task at once on the calling thread, so get() returns the result without blocking.
	 */
	public static <T> FutureTask<T> createFutureTaskResult(T result) {
		FutureTask<T> future = new FutureTask<>(() -> {
			return result;
		});
		future.run();
		return future;
	}
	
	/**
	 * An interrupt ends the sleep early, and the caller gets no sign of it.
	 */
	public static void waitForMs(long ms) {
		try {
			Thread.sleep(ms);
		} catch(InterruptedException ex) {
            
		}
	}
	
	public static void wait(int ms) {
		try {
			Thread.sleep(ms);
		} catch(InterruptedException ex) {
			
		}
	}
	
}
