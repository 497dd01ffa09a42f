/*
 * Static helpers for tasks. awaitResult reads a finished task's result or throws
 * ExecutionException. assertNotMainThread rejects calls made on the main looper. callAsync runs a
 * Callable on an executor and completes a TaskCompletionSource with its value or exception.
 * BlockingListener gives a latch that one outcome releases.
 */
package task.impl;

import android.os.Looper;

import app.tasks.OnFailureListener;
import app.tasks.OnSuccessListener;
import app.tasks.Task2;
import app.tasks.TaskCompletionSource;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public final class Tasks {
    public static <TResult> TResult awaitResult(Task2 <TResult> task) throws ExecutionException {
        // Nothing waits here. Any task that is not successful, including one not yet complete,
        // throws with its current exception as the cause.
        if(!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }

    public static void assertNotMainThread(String msg) {
        // A thread without a looper gets null from myLooper, which never equals the main looper,
        // so such threads pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(msg);
        }
    }

    public final <TResult> Task2<TResult> callAsync(Executor executor, final Callable<TResult> callable) {
        final TaskCompletionSource<TResult> source = new TaskCompletionSource<TResult>();
        try {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // Whatever the callable throws becomes the task's exception instead of
                        // escaping on the executor thread.
                        source.setResult(callable.call());
                    } catch(Exception e) {
                        source.setException(e);
                    }
                }
            });
        } catch (Exception e) {
            // If the executor refuses the runnable, the returned task fails with that exception
            // rather than the call throwing.
            source.setException(e);
        }
        return source.getTask();
    }

    /*
     * Counts down its latch once the task succeeds or fails.
     */
    public static final class BlockingListener<TResult> implements OnFailureListener, OnSuccessListener<TResult> {
        /**
         * A count of 1 lets a single success or failure release anyone awaiting the latch.
         */
        public final CountDownLatch latch = new CountDownLatch(1);

        @Override
        public final void onFailure(Exception e) {
            latch.countDown();
        }

        @Override
        public final void onSuccess(TResult tResult) {
            latch.countDown();
        }
    }
}
