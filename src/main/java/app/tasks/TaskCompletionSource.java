/*
 * Producer side of a task: it owns a CompletableTask, exposes it as a PendingTask, and forwards
 * setResult and setException to it.
 */
package app.tasks;

import task.impl.CompletableTask;

public class TaskCompletionSource<TResult> {
    private final CompletableTask<TResult> task;

    public TaskCompletionSource() {
        task = new CompletableTask<>();
    }

    public PendingTask<TResult> getTask() {
        return task;
    }

    public void setException(Exception exception) {
        task.setException(exception);
    }

    public void setResult(TResult result) {
        task.setResult(result);
    }
}
