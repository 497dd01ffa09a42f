package com.evernote.task.ui.presenter.tasklist;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.task.ui.contract.FileCheckListener;
import com.evernote.task.ui.contract.PreviewClickListener;
import com.evernote.taskdata.manager.TaskManager;
import com.evernote.taskdata.model.DeletionCallback;
import com.evernote.taskdata.model.FixedTaskList;
import com.obnevio.scannable.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.functions.Consumer;
import logging2.TagLogger;

/**
 * Items of the view switcher: the fixed lists, a header, then the lists the user made (the
 * default list shows among the fixed ones as the inbox). getItems returns the one list that each
 * load refills.
 */
public class TaskListViewPresenter implements FileCheckListener {

    protected static final TagLogger LOGGER = TagLogger.forClass(TaskListViewPresenter.class);

    protected final PreviewClickListener listener;
    protected final List<Object> items = new ArrayList<>();
    protected final TaskManager taskManager = new TaskManager();

    public TaskListViewPresenter(PreviewClickListener listener) {
        this.listener = listener;
        items.addAll(Arrays.asList(FixedTaskList.values()));
    }

    public List<Object> getItems() {
        return items;
    }

    @Override
    public void load() {
        taskManager.fetchTaskLists().subscribe(new Consumer<List<DeletionCallback>>() {
            @Override
            public void accept(List<DeletionCallback> taskLists) {
                items.clear();
                items.addAll(Arrays.asList(FixedTaskList.values()));
                items.add(Evernote.getAppContext().getString(R.string.task_my_lists));
                for (DeletionCallback taskList : taskLists) {
                    if (!TextUtils.equals(taskList.guid, FixedTaskList.INBOX.guid)) {
                        items.add(taskList);
                    }
                }
                listener.refreshAdapter();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LOGGER.error("loading task lists failed", throwable);
            }
        });
    }
}
