/*
 * Holds one cached thread pool, created when the class loads, for the whole process. Each execute
 * call reuses an idle thread or starts a new one, with no limit.
 */
package io.influx.library.influxthreadpoolutils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared pool for background work (requests, file writes).
 */
public class ThreadPoolUtils {
	private static final ThreadPoolUtils instance = new ThreadPoolUtils();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	private ThreadPoolUtils() {
	}

	public static ThreadPoolUtils getInstance() {
		return instance;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
