package com.evernote.android.multishotcamera.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import java.util.concurrent.CountDownLatch;

/**
 * Runs {@link #runTask()} on the main thread and hands its result to the calling thread, which
 * waits for it. Called on the main thread, the task runs right away.
 */
public abstract class BlockingMainThreadResult<T> {

    @Nullable
    protected abstract T runTask();

    /**
     * The task's result; null if the waiting thread is interrupted first.
     */
    @Nullable
    public T getResult() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return runTask();
        }
        final Object[] result = new Object[1];
        final CountDownLatch latch = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = runTask();
                } finally {
                    latch.countDown();
                }
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * A task with a yes/no result.
     */
    public abstract static class BlockingMainThreadResultBoolean extends BlockingMainThreadResult<Boolean> {

        /**
         * The result as a plain boolean: false when the task returned null or did not run.
         */
        public boolean getResultBoxed() {
            Boolean result = getResult();
            return result != null && result;
        }
    }
}
