/*
 * Lazily creates one process-wide fixed thread pool and one Handler bound to the main looper, then
 * hands out the same objects on later calls. Both public getters are static synchronized, which
 * also guards the lazy singleton in getInstance.
 */
package jp.jalvevik.sdk.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {
	
	private static BackgroundExecutor instance = null;
	private static String className = "jp.jalvevik.sdk.framework.util.ThreadManager";
	/**
	 * Read only when the pool is first created; changing it later does not resize an existing
	 * pool.
	 */
	private static int threadCount = 2;
	private HandlerThread handlerThread = null;
	private Handler handler = null;
	private ExecutorService executor = null;
	private Handler mainHandler = null;
	
	public static void resetThreadCount() {
		threadCount = 2;
	}

	public static synchronized ExecutorService getExecutor() {
		BackgroundExecutor instance = getInstance();
		if (instance.executor == null) {
			instance.executor = Executors.newFixedThreadPool(threadCount);
		}
		return instance.executor;
	}
	
	public static synchronized Handler getMainHandler() {
		BackgroundExecutor instance = getInstance();
		if (instance.mainHandler == null) {
			instance.mainHandler = new Handler(Looper.getMainLooper());
		}
		return instance.mainHandler;
	}
	
	/**
	 * Not synchronized itself; both callers hold the class lock when they call it.
	 */
	private static BackgroundExecutor getInstance() {
		if (instance == null) {
			instance = new BackgroundExecutor();
		}
		return instance;
	}
}
