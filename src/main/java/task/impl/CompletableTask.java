/*
 * One-shot Task2 that completes on the first setResult or setException call; all state is guarded
 * by lock. Each listener is wrapped in a CompletionListener, FailureListener or SuccessListener.
 * If the task is not yet complete, the wrapper is queued. If it is already complete, the wrapper
 * is called at once on the adding thread. Completion calls every queued wrapper under the lock and
 * then drops the list. Each wrapper posts the real callback to its own executor. The add methods
 * without an executor use TaskExecutors' lightweight executor.
 */
package task.impl;

import app.tasks.OnCompleteListener;
import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task;
import app.tasks.Task2;
import app.tasks.TaskExecutors;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;

public final class CompletableTask<TResult> extends Task2<TResult> {
    private Exception error;
    private TResult result;
    private boolean completed;
    private volatile boolean cancelled;
    private final Object lock = new Object();
    /**
     * Set to null once notified. This is reached only after completed is true, and after that
     * addListener no longer adds.
     */
    private List<Task<TResult>> listeners = new ArrayList<Task<TResult>>();

    private Task2<TResult> addListener(Task<TResult> listener) {
        // The initial value is always overwritten inside the lock.
        boolean completed = true;
        synchronized (this.lock) {
            // Checking and adding under the same lock means a listener can't slip in between
            // completion and notification and be missed.
            completed = isComplete();
            if (!completed) {
                this.listeners.add(listener);
            }
        }
        if (completed) {
            // Called outside the lock, so a wrapper that runs inline does not hold the task's
            // lock.
            listener.onComplete(this);
        }
        return this;
    }

    private void notifyListeners() {
        synchronized (this.lock) {
            Iterator iterator = this.listeners.iterator();
            while (iterator.hasNext()) {
                // Checked exceptions are wrapped. A throw stops notification of the rest and
                // leaves setResult or setException with completed already true.
                try {
                    ((Task) iterator.next()).onComplete(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            this.listeners = null;
        }
    }

    @Override
    public final Task2<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListenerOn(TaskExecutors.getLightweightExecutor(), listener);
    }

    @Override
    public final Task2<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListenerOn(TaskExecutors.getLightweightExecutor(), listener);
    }

    @Override
    public final Task2<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return addOnSuccessListenerOn(TaskExecutors.getLightweightExecutor(), listener);
    }

    @Override
    public final Exception getException() {
        Exception exception;
        synchronized (this.lock) {
            exception = this.error;
        }
        return exception;
    }

    @Override
    public final TResult getResult() {
        TResult tResult;
        synchronized (this.lock) {
            // A stored error is rethrown wrapped. Before completion both fields are unset, so this
            // returns null.
            if (this.error != null) {
                throw new RuntimeException(this.error);
            }
            tResult = this.result;
        }
        return tResult;
    }

    @Override
    public final boolean isCancelled() {
        return this.cancelled;
    }

    @Override
    public final boolean isComplete() {
        boolean complete;
        synchronized (this.lock) {
            complete = this.completed;
        }
        return complete;
    }

    @Override
    public final boolean isSuccessful() {
        boolean successful;
        synchronized (this.lock) {
            // A task completed by setResult(null) still counts as successful, because only
            // completion, cancellation and the error matter.
            successful = this.completed && !isCancelled() && this.error == null;
        }
        return successful;
    }

    public final void setException(Exception exception) {
        synchronized (this.lock) {
            // The first completion wins: a later setResult or setException is ignored.
            if(this.completed) {
                return;
            }
            this.completed = true;
            this.error = exception;
            // Wakes any thread waiting on this lock's monitor before listeners are called.
            this.lock.notifyAll();
            this.notifyListeners();
        }
    }

    public final void setResult(TResult result) {
        synchronized (this.lock) {
            if(this.completed) {
                return;
            }
            this.completed = true;
            this.result = result;
            this.lock.notifyAll();
            this.notifyListeners();
        }
    }

    public final Task2<TResult> addOnCompleteListenerOn(Executor executor, OnCompleteListener<TResult> listener) {
        return addListener(new CompletionListener<TResult>(executor, listener));
    }

    public final Task2<TResult> addOnFailureListenerOn(Executor executor, OnFailureListener listener) {
        return addListener(new FailureListener<TResult>(executor, listener));
    }

    public final Task2<TResult> addOnSuccessListenerOn(Executor executor, OnSuccessListener<TResult> listener) {
        return addListener(new SuccessListener<TResult>(executor, listener));
    }

}
