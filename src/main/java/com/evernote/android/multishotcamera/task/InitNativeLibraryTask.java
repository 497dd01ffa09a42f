package com.evernote.android.multishotcamera.task;

import com.evernote.android.pagecam.NativeLoader;

import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;

/**
 * Loads PageCam's native library in the background, so the first frame analysis does not pay for
 * it. The result tells whether the library could be loaded.
 */
public class InitNativeLibraryTask extends Task<Boolean> {

    /**
     * Runs the task in the background; the method of {@code target} annotated with
     * {@code @TaskResult(id = annotationId)} gets the result on the main thread.
     */
    public int start(Object target, String annotationId) {
        return TaskExecutor.getInstance().execute(this, target, annotationId);
    }

    @Override
    protected Boolean execute() {
        return NativeLoader.INSTANCE.isAvailable();
    }
}
