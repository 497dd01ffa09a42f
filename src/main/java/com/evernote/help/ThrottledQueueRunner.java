/*
 * Buffers items in a queue and hands them to a listener one at a time on a background thread, with
 * at least delayMillis between runs. enqueue() adds an item and calls schedule(), which posts this
 * runnable to the handler (the main looper by default). run() records the run time and, if no
 * drain is in progress, submits drainRunnable to a one-thread executor. The drain takes one item,
 * delivers it, clears the running flag and reschedules while items remain. The queue is guarded by
 * its own monitor, and the running flag keeps drains from overlapping.
 */
package com.evernote.help;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import logging2.TagLogger;

/**
 * Throttles the processing of queued items. Scheduling posts this runner to the
 * handler, keeping a minimum delay between runs; each run hands one queued item
 * to the listener on a single background thread.
 */
public class ThrottledQueueRunner<T> implements Runnable {
    protected static final TagLogger LOG = TagLogger.forClass(ThrottledQueueRunner.class);

    /**
     * While false, schedule() and run() return at once, and setEnabled(false) also empties the
     * queue.
     */
    protected boolean enabled = true;
    protected final Queue<T> queue = new LinkedList<>();
    protected Handler handler;
    protected long lastRunTime;
    protected long delayMillis;
    ItemConsumer<T> listener;
    /**
     * When true the queue holds at most one item, because each enqueue drops what was waiting, so
     * only the newest item is delivered.
     */
    protected boolean replaceQueued;
    /**
     * Set by run() before a drain is submitted and cleared in the drain's finally block, so drains
     * never overlap.
     */
    protected AtomicBoolean running = new AtomicBoolean(false);

    private ThreadPoolExecutor executor;
    /**
     * Capacity one: besides the task that is running, the executor holds at most one waiting task.
     */
    private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(1);
    private final ThreadFactory threadFactory = new SchedulerThreadFactory();
    /** Receives items drained from the queue */
    public interface ItemConsumer<T> {
        void accept(T item);
    }

    /**
     * Create a new ThrottledQueueRunner with the supplied delay time.
     *
     * @param delayMillis   minimum time between runs
     * @param replaceQueued true if items already on the queue should be
     *                      dropped when a new one is enqueued
     */
    public ThrottledQueueRunner(long delayMillis, boolean replaceQueued) {
        this(delayMillis, replaceQueued, new Handler(Looper.getMainLooper()));
    }

    /**
     * Cancels pending runs and drops queued items; a drain already in progress still delivers the
     * item it took.
     */
    public void clear() {
        handler.removeCallbacks(this);
        synchronized (queue) {
            queue.clear();
        }
    }

    /**
     * After this, run() only resets the running flag instead of submitting a drain.
     */
    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Called from the drain, so the listener runs on the executor thread; with no listener the
     * item is discarded.
     */
    public void deliver(T data) {
        if (listener != null) {
            listener.accept(data);
        }
    }

    protected T poll() {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                return queue.poll();
            }
        }
        return null;
    }

    public void scheduleRun() {
        // The null item only triggers a run, so the listener receives null.
        enqueue((T) null); // dummy data for no args
    }

    public void enqueue(T data) {
        synchronized (queue) {
            if (replaceQueued) {
                queue.clear();
            }
            queue.add(data);
        }
        schedule();
    }

    protected void schedule() {
        // Removing pending posts of this runnable first keeps at most one run scheduled, the
        // latest.
        handler.removeCallbacks(this);
        if (!enabled) {
            LOG.warn("Ignore schedule in disabled state");
            return;
        }
        // With delayMillis 500 and lastRunTime 1000, a call at 1600 posts at once and a call at
        // 1200 posts with a 300 ms delay; the first call always posts at once, since lastRunTime
        // starts at 0.
        if (lastRunTime + delayMillis <= System.currentTimeMillis()) {
            handler.post(this);
        } else {
            long sinceLastRun = System.currentTimeMillis() - lastRunTime;
            long timeout = delayMillis - sinceLastRun;
            // The clock is read twice, and if the deadline passed between the reads the difference
            // can be zero or negative, so the delay is floored at 1 ms.
            if (timeout <= 0) {
                // Schedule at least a 1 millisecond delay
                timeout = 1;
            }
            handler.postDelayed(this, timeout);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            clear();
        }
    }

    @Override
    public void run() {
        if (!enabled) {
            LOG.warn("Ignore run in disabled state");
            return;
        }
        // Recorded before the busy check, so a run that finds a drain active also pushes the next
        // attempt a full delay away.
        lastRunTime = System.currentTimeMillis();

        // Runs on the handler's thread; only the caller that flips the flag from false to true
        // submits a drain.
        if (running.compareAndSet(false, true)) {
            try {
                if (!executor.isShutdown()) {
                    executor.execute(drainRunnable);
                } else {
                    // After shutdown no drain will clear the flag, so it is reset here.
                    running.set(false);
                }
            } catch (Throwable throwable) {
                LOG.error("Execution failed", throwable);
            }
        } else {
            // Queue is already running.
            // Schedule for next cycle
            schedule();
        }
    }

    private final Runnable drainRunnable = new Runnable() {
        @Override
        public void run() {
            // Takes one item under the queue lock but delivers it after releasing the lock, so
            // enqueue() on other threads is not blocked while the listener runs. An empty queue
            // returns early, and the finally block still clears the flag.
            try {
                T t;
                synchronized (queue) {
                    if (!queue.isEmpty()) {
                        t = queue.poll();
                    } else {
                        return;
                    }
                }
                deliver(t);
            } finally {
                // clear/unblock and reschedule
                running.set(false);
                // If items remain, another throttled run is scheduled; otherwise nothing is posted
                // until the next enqueue.
                if (!queue.isEmpty()) {
                    schedule();
                }
            }
        }
    };

    private static class SchedulerThreadFactory implements ThreadFactory {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are numbered from 1, in order of creation.
            return new Thread(runnable, "EvernoteScheduler #" + counter.getAndIncrement());
        }
    }

    public ThrottledQueueRunner(long delayMillis, boolean replaceQueued, Handler handler) {
        this.handler = handler;
        this.delayMillis = delayMillis;
        lastRunTime = 0L;
        // Zero core threads and a maximum of one: the single worker exits after idling for twice
        // the delay and is created again for the next task.
        executor = new ThreadPoolExecutor(0, 1, delayMillis * 2,
                TimeUnit.MILLISECONDS, workQueue, threadFactory, new RejectedExecutionHandler() {
            // A task rejected because the worker and the one-slot queue are busy, or because of
            // shutdown, is dropped without an exception.
            @Override public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {}
        });
        this.replaceQueued = replaceQueued;
    }
}
