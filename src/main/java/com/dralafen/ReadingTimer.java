/*
 * Counts reading time in milliseconds on a single-thread scheduled executor and reports progress
 * through a Handler. startTimer replaces any running task with a new TickTask that fires after one
 * second and then every period milliseconds. Each tick posts work that adds period to elapsed,
 * calls the ProgressListener with remaining and elapsed whole seconds, and shuts the executor down
 * once elapsed reaches limit. cancelTimer stops both the task and the executor, and
 * releaseResources also drops the listener and the thread map.
 */
package com.dralafen;

import android.os.Handler;

import com.sdk.util.HandlerUtils;

import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ReadingTimer {

    TickTask tickTask;
    public ProgressListener listener;
    int limit;

    /**
     * Milliseconds; getElapsedMillis reads it directly.
     */
    int elapsed;
    long period;

    ScheduledExecutorService executor = null;
    /**
     * Maps an executor thread id to the hash of the first TickTask that ran on that thread.
     */
    public ConcurrentHashMap<Long, Integer> threadHashes = new ConcurrentHashMap<>();


    private static int assignElapsed(ReadingTimer timer, int elapsed) {
        timer.elapsed = elapsed;
        return elapsed;
    }

    private static TickTask readTickTask(ReadingTimer timer) {
        return timer.tickTask;
    }

    private void setLimit(int limit) {
        this.limit = limit;
    }

    private void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    private static ConcurrentHashMap readThreadHashes(ReadingTimer timer) {
        return timer.threadHashes;
    }

    /**
     * Negative input is clamped to zero.
     */
    private void setElapsed(int elapsed) {
        if(elapsed < 0) {
            this.elapsed = 0;
        } else {
            this.elapsed = elapsed;
        }

    }

    private static int readElapsed(ReadingTimer timer) {
        return timer.elapsed;
    }

    private static long readPeriod(ReadingTimer timer) {
        return timer.period;
    }

    private static ProgressListener readListener(ReadingTimer timer) {
        return timer.listener;
    }

    private void resetElapsed() {
        this.elapsed = 0;
    }

    private static int readLimit(ReadingTimer timer) {
        return timer.limit;
    }

    /**
     * After this, the timer must not be started again, because TickTask.run reads threadHashes.
     */
    private void releaseResources() {
        listener = null;
        cancelTimer();
        threadHashes.clear();
        threadHashes = null;
    }

    private static ScheduledExecutorService readExecutor(ReadingTimer timer) {
        return timer.executor;
    }

    private void startTimer() {
        // cancelTimer also sets executor to null, so the check below always creates a fresh
        // executor.
        cancelTimer();
        if(executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }

        tickTask = new TickTask();
        // The first tick comes after 1000 ms, then one every period, which is 500 ms by default.
        executor.scheduleAtFixedRate(tickTask, 1000L, period, TimeUnit.MILLISECONDS);
    }

    public final void cancelTimer() {
        if(tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }

        if(executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public final int getRemainingSeconds() {
        // Rounded to the nearest second and clamped at zero. For example, limit 30000 and elapsed
        // 12500 give 17.5, which rounds to 18.
        int rSec = Math.round(((float)(limit - elapsed)) / 1000.0F);
        return rSec < 0 ? 0 : rSec;
    }

    public final int getElapsedMillis() {
        return elapsed < 0 ? 0 : elapsed;
    }

    public ReadingTimer() {
        this.period = 500L;
        this.limit = 0;
        this.elapsed = 0;
    }

    public interface ProgressListener {

        void onProgress(int rSec, int pSec);

    }

    final class TickTask extends TimerTask {

        /**
         * Created when startTimer builds the task, so it is bound to the Looper of the thread that
         * called startTimer; that thread must have one.
         */
        private Handler handler = new Handler();

        private static long currentThreadId() {
            Thread currentThread = Thread.currentThread();
            return currentThread.getId();
        }

        @Override
        public final void run() {
            // Only the task first registered for this thread advances the timer.
            threadHashes.putIfAbsent(Thread.currentThread().getId(), this.hashCode());
            if (!threadHashes.get(Thread.currentThread().getId()).equals(new Integer(this.hashCode()))) {
                return;
            }

            HandlerUtils.post(handler, new Runnable() {
                @Override
                public void run() {
                    // Runs on the Handler's thread, not the executor thread. With a period of 500,
                    // the listener gets pSec 0 after the first tick and 1 after the second.
                    elapsed = (int) (elapsed + period);
                    if (listener != null) {
                        listener.onProgress(getRemainingSeconds(), getElapsedMillis() / 1000);
                    }

                    // Shutting the executor down stops further ticks; tickTask stays set until
                    // cancelTimer runs.
                    if (elapsed >= limit) {
                        if (executor != null) {
                            executor.shutdownNow();
                        }
                    }
                }
            }, 0L);
        }
    }
}
