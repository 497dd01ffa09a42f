package lib.async.task.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import io.reactivex.schedulers.Schedulers;

/**
 * Work that runs once on a background thread, started from a screen. Only the application context
 * of the screen is kept, so the task may outlive it.
 */
public abstract class BackgroundTask {

    private Context applicationContext;

    /**
     * Runs on a background thread.
     */
    protected abstract void executeTask();

    protected Context getApplicationContext() {
        return applicationContext;
    }

    public void start(@NonNull Context context) {
        applicationContext = context.getApplicationContext();
        Schedulers.io().scheduleDirect(this::executeTask);
    }

    public void start(@NonNull Fragment fragment) {
        start(fragment.requireContext());
    }
}
