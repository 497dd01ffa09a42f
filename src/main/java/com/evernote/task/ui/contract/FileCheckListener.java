package com.evernote.task.ui.contract;

/**
 * A task-list presenter: load reads the lists again and hands them to the screen.
 */
public interface FileCheckListener {

    void load();
}
