// Stands for android-task's net.vrallev.android.task.TaskNoResult (not served): a task with nothing to
// hand back.
package net.vrallev.android.task;

public abstract class TaskNoResult extends Task<Void> {
    protected abstract void executeTask();

    @Override
    protected final Void execute() {
        executeTask();
        return null;
    }
}
