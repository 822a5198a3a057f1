/*
 * Lazily builds one two-thread pool and one main-looper handler, keeps them in static fields and
 * gives the same pair to every caller for the life of the process.
 */
package jp.synotia.sdk.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared background pool and main-thread handler, each created on first use.
 */
public final class TaskExecutor {

    private static final int THREAD_COUNT = 2;
    private static ExecutorService executor = null;
    private static Handler mainHandler = null;

    private TaskExecutor() {
    }

    /**
     * Synchronized so that two first calls racing on different threads cannot each create a pool;
     * every later call returns the stored executor.
     */
    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        return executor;
    }

    /**
     * The handler is bound to the main looper, so work posted through it runs on the main thread
     * whatever thread asked for the handler.
     */
    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
