package com.evernote.android.multishotcamera.task;

import com.evernote.android.pagecam.PageCamScheduler;
import com.evernote.android.pagecam.ScanMode;

import kotlin.Unit;
import net.vrallev.android.task.Task;
import net.vrallev.android.task.TaskExecutor;

/**
 * Clears what PageCam remembers from earlier frames (the history of the auto-capture analysis), on
 * PageCam's worker thread.
 */
public class ResetPageCamTask extends Task<Void> {

    /**
     * Runs the task in the background; the method of {@code target} annotated with
     * {@code @TaskResult(id = annotationId)} gets the result on the main thread.
     */
    public int start(Object target, String annotationId) {
        return TaskExecutor.getInstance().execute(this, target, annotationId);
    }

    @Override
    protected Void execute() {
        PageCamScheduler.INSTANCE.runOnWorker(ScanMode.AUTO, true, pageCam -> {
            pageCam.reset();
            return Unit.INSTANCE;
        }).blockingGet();
        return null;
    }
}
