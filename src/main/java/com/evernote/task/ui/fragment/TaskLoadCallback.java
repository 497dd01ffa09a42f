package com.evernote.task.ui.fragment;

import com.evernote.taskdata.model.Task;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

/**
 * Receives the task a reminder screen loads: it is shown once it arrives, and the screen closes
 * when there is no such task.
 */
class TaskLoadCallback implements SingleObserver<Task> {

    private final TaskReminderFragment fragment;

    TaskLoadCallback(TaskReminderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onSuccess(Task task) {
        fragment.task = task;
        TaskReminderFragment.updateTaskViews(fragment);
    }

    @Override
    public void onError(Throwable e) {
        if (fragment.isAttachedToActivity()) {
            fragment.finishActivity();
        }
    }
}
