package com.evernote.task.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.evernote.taskdata.manager.TaskManager;
import com.obnevio.scannable.R;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import logging2.TagLogger;

/**
 * Asks for a task list name. With no guid it creates a new list, otherwise it renames the list
 * with that guid. The listener hears of the saved list; an empty name saves nothing.
 */
public class TaskListDialog {

    protected static final TagLogger LOGGER = TagLogger.forClass(TaskListDialog.class);

    public interface TaskListDialogListener {
        void onTaskListUpdated(String taskListGuid, String taskListTitle);
    }

    private final Activity activity;
    private final TaskListDialogListener listener;
    private final String taskListGuid;
    private final String currentTitle;
    private final TaskManager taskManager = new TaskManager();

    public TaskListDialog(Activity activity, TaskListDialogListener listener, String taskListGuid, String currentTitle) {
        this.activity = activity;
        this.listener = listener;
        this.taskListGuid = taskListGuid;
        this.currentTitle = currentTitle;
    }

    public void show() {
        if (activity == null) {
            return;
        }
        final EditText nameInput = new EditText(activity);
        nameInput.setSingleLine(true);
        nameInput.setHint(R.string.task_list_name_hint);
        if (currentTitle != null) {
            nameInput.setText(currentTitle);
            nameInput.setSelection(currentTitle.length());
        }
        new AlertDialog.Builder(activity)
                .setTitle(taskListGuid == null ? R.string.task_list_new : R.string.task_list_rename)
                .setView(nameInput)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        save(nameInput.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void save(final String title) {
        if (TextUtils.isEmpty(title) || TextUtils.equals(title, currentTitle)) {
            return;
        }
        Action done = new Action() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTaskListUpdated(taskListGuid, title);
                }
            }
        };
        Consumer<Throwable> failed = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LOGGER.error("saving task list failed", throwable);
            }
        };
        if (taskListGuid == null) {
            taskManager.createTaskList(title).subscribe(done, failed);
        } else {
            taskManager.renameTaskList(taskListGuid, title).subscribe(done, failed);
        }
    }
}
