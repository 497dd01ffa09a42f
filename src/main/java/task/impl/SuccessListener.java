/*
 * Forwards a successful task's result to an OnSuccessListener on the given executor, and skips
 * failed or cancelled tasks. cancel clears the listener under the lock, so a callback already
 * posted but not yet run sees null and does nothing.
 */
package task.impl;

import app.tasks.OnSuccessListener;
import app.tasks.Task;
import app.tasks.Task2;

import java.util.concurrent.Executor;

public final class SuccessListener<TResult> implements Task<TResult> {
    private final Object lock = new Object();
    private OnSuccessListener<TResult> successListener;
    private Executor executor;

    SuccessListener(Executor executor, OnSuccessListener<TResult> successListener) {
        this.successListener = successListener;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        synchronized (lock) {
            this.successListener = null;
        }
    }

    @Override
    public final void onComplete(final Task2<TResult> task) {
        // This filter runs on the completing thread, so nothing is posted for a failed task.
        if (!task.isSuccessful() || task.isCancelled()) {
            return;
        }
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (SuccessListener.this.lock) {
                    if (SuccessListener.this.successListener != null) {
                        // getResult is called on the executor's thread; it does not throw here,
                        // because the task was successful.
                        successListener.onSuccess(task.getResult());
                    }
                }
            }
        });
    }
}
