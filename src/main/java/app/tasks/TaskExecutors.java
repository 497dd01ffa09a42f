/*
 * Singleton holding shared executors: a background ExecutorService and a lightweight Executor from
 * ExecutorFactory, plus an executor that runs work inline. The static getters read from one
 * instance that is created eagerly.
 */
package app.tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

import taskimpl.ExecutorFactory;

public final class TaskExecutors {
    /**
     * Built during class initialisation, so every executor is created once, when TaskExecutors is
     * first used.
     */
    private static final TaskExecutors INSTANCE = new TaskExecutors();
    private final ExecutorService backgroundExecutor = ExecutorFactory.backgroundExecutor();
    private final Executor directExecutor = new DirectExecutor();
    private final Executor lightweightExecutor = ExecutorFactory.lightweightExecutor();

    // Runs each task immediately on the calling thread.
    static final class DirectExecutor implements Executor {
        @Override
        public final void execute(Runnable runnable) {
            runnable.run();
        }
    }

    private TaskExecutors() {
    }

    /**
     * Package-private, so only code in app.tasks can reach the background executor.
     */
    static ExecutorService getBackgroundExecutor() {
        return INSTANCE.backgroundExecutor;
    }

    public static Executor getLightweightExecutor() {
        return INSTANCE.lightweightExecutor;
    }
}
