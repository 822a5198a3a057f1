package jp.evvetro.android.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background work: execute runs on a shared pool, executeSerial one task at a time in
 * order.
 */
public final class TaskRunner {
    private static TaskRunner instance;
    /**
     * Two threads, so at most two execute tasks run at once; the rest wait in the queue.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    /**
     * One thread keeps executeSerial tasks in submission order.
     */
    private final ExecutorService serial = Executors.newSingleThreadExecutor();

    private TaskRunner() {
    }

    public static synchronized TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    public void execute(Runnable task) {
        pool.execute(task);
    }

    public void executeSerial(Runnable task) {
        serial.execute(task);
    }
}
