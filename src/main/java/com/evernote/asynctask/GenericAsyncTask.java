/*
 * Runs a Task on a background thread through an AsyncTask. call runs in doInBackground; its return
 * value, or the exception it threw, goes to complete on the main thread. Cancellation calls cancel
 * instead of complete, and a failure while creating or starting the AsyncTask is reported to
 * complete straight away.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public class GenericAsyncTask<Result> {

    protected Task<Result> task;

    public GenericAsyncTask (Task<Result> task) {
        if (task == null) {
            throw new IllegalArgumentException();
        }

        this.task = task;
    }

    public void execute() {
        // A null executor makes executeOn use the default AsyncTask execute.
        executeOn(null);
    }

    public void executeOn (Executor executor) {
        try {
            AsyncTask<Void, Void, Result> asyncImpl = new AsyncTask<Void, Void, Result>() {
                Exception failure;

                @Override
                protected void onCancelled(Result result) {
                    task.cancel();
                }

                @Override
                protected void onPostExecute(Result result) {
                    task.complete(failure, result);
                }

                @Override
                protected Result doInBackground(Void... params) {
                    try {
                        return task.call();
                    } catch (Exception e) {
                        // The exception is kept so onPostExecute can pass it with a null result.
                        failure = e;
                        return null;
                    }
                }
            };

            if (executor != null) {
                asyncImpl.executeOnExecutor(executor);
            } else {
                asyncImpl.execute();
            }

        } catch (Exception e) {
            // Reported on the calling thread with a null result, before any background work ran.
            task.complete(e, null);
        }
    }
}
