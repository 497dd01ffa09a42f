/*
 * Wraps an OnCompleteListener. onComplete posts a runnable to the executor, and the runnable calls
 * the listener under the lock only if it has not been cleared. cancel clears it under the same
 * lock, so a callback either sees null and is skipped or finishes before cancel returns.
 */
package task.impl;

import app.tasks.OnCompleteListener;
import app.tasks.Task;
import app.tasks.Task2;

import java.util.concurrent.Executor;

/**
 * Delivers a completed task to its listener on the given executor,
 * unless the listener was cancelled first.
 */
public final class CompletionListener<TResult> implements Task<TResult> {
    private final Object lock = new Object();
    private OnCompleteListener<TResult> listener;
    Executor executor;

    CompletionListener(Executor executor, OnCompleteListener<TResult> listener) {
        this.listener = listener;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            this.listener = null;
        }
    }

    @Override
    public final void onComplete(final Task2<TResult> task) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (CompletionListener.this.lock) {
                    if (CompletionListener.this.listener != null) {
                        // The field is read under the lock, so a cancel that came after posting
                        // but before running still takes effect.
                        listener.onComplete(task);
                    }
                }
            }
        });
    }
}
