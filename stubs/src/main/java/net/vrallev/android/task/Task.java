// Stands for android-task's net.vrallev.android.task.Task (not served): work run by a TaskExecutor on
// a background thread; its result goes to the @TaskResult method of the Activity or Fragment.
package net.vrallev.android.task;

public abstract class Task<RESULT> {
    private volatile boolean mCancelled;
    private volatile boolean mFinished;
    private volatile RESULT mResult;
    int mKey;

    protected abstract RESULT execute();

    final RESULT executeInner() {
        try {
            mResult = execute();
            return mResult;
        } finally {
            mFinished = true;
        }
    }

    public int getKey() {
        return mKey;
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public RESULT getResult() {
        return mResult;
    }
}
