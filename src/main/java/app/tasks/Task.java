/*
 * Task contract: cancellation plus a completion hook that receives a PendingTask.
 */
package app.tasks;

public interface Task<TResult> {
    void cancel();

    void onComplete(PendingTask<TResult> task);
}
