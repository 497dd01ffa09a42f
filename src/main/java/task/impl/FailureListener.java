/*
 * Forwards a finished task's exception to an OnFailureListener on the given executor. It does so
 * only when the task is neither successful nor cancelled. cancel clears the listener under the
 * lock, so a callback already posted but not yet run is skipped.
 */
package task.impl;

import app.tasks.OnFailureListener;
import app.tasks.Task;
import app.tasks.Task2;

import java.util.concurrent.Executor;

public final class FailureListener<TResult> implements Task<TResult> {
    private OnFailureListener failureListener;
    private final Object lock = new Object();
    private Executor executor;

    FailureListener(Executor executor, OnFailureListener failureListener) {
        this.failureListener = failureListener;
        this.executor = executor;
    }

    @Override
    public final void cancel() {
        synchronized (this.lock) {
            this.failureListener = null;
        }
    }

    @Override
    public final void onComplete(final Task2<TResult> task) {
        // The success and cancel checks run on the completing thread before anything is posted. A
        // task completed through setResult returns here.
        if (task.isSuccessful()) {
            return;
        } else if (task.isCancelled()) {
            return;
        }
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                synchronized (FailureListener.this.lock) {
                    if (FailureListener.this.failureListener != null) {
                        // getException is read on the executor's thread when the runnable runs,
                        // not when the task completed.
                        FailureListener.this.failureListener.onFailure(task.getException());
                    }
                }
            }
        });
    }
}
