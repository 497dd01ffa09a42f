package com.evernote.task.ui.presenter.tasklist;

import com.evernote.task.ui.contract.FileCheckListener;
import com.evernote.task.ui.contract.PreviewClickListener;
import com.evernote.taskdata.manager.TaskManager;
import com.evernote.taskdata.model.DeletionCallback;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import logging2.TagLogger;

/**
 * Loads every task list, the default one included, as the picker's items. getItems returns the
 * one list that each load refills, so an adapter holding it sees the new rows.
 */
public class TaskListPresenter implements FileCheckListener {

    protected static final TagLogger LOGGER = TagLogger.forClass(TaskListPresenter.class);

    protected final PreviewClickListener listener;
    protected final List<Object> items = new ArrayList<>();
    protected final TaskManager taskManager = new TaskManager();

    public TaskListPresenter(PreviewClickListener listener) {
        this.listener = listener;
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
                fill(taskLists);
                listener.refreshAdapter();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                LOGGER.error("loading task lists failed", throwable);
            }
        });
    }

    protected void fill(List<DeletionCallback> taskLists) {
        items.addAll(taskLists);
    }
}
