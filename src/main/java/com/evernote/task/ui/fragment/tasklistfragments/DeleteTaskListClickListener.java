package com.evernote.task.ui.fragment.tasklistfragments;

import android.content.DialogInterface;

import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.taskdata.manager.TaskManager;
import com.obnevio.rxbus.RxBus;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import logging2.TagLogger;

/**
 * The delete dialog's confirm button: deletes the list, then lets the fragment react to the
 * deletion and every task screen reload.
 */
class DeleteTaskListClickListener implements DialogInterface.OnClickListener {

    protected static final TagLogger LOGGER = TagLogger.forClass(DeleteTaskListClickListener.class);

    private final BaseTaskListFragment<?> fragment;
    private final String taskListGuid;

    DeleteTaskListClickListener(BaseTaskListFragment<?> fragment, String taskListGuid) {
        this.fragment = fragment;
        this.taskListGuid = taskListGuid;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        new TaskManager().deleteTaskList(taskListGuid).subscribe(new Action() {
            @Override
            public void run() {
                fragment.onListDeleted(taskListGuid);
                RxBus.getInstance().post(new SyncCompleteEvent());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LOGGER.error("deleting task list failed", throwable);
            }
        });
    }
}
