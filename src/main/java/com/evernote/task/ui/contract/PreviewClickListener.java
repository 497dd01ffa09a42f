package com.evernote.task.ui.contract;

/**
 * What a task-list screen offers its presenter: showing the items the presenter just loaded.
 */
public interface PreviewClickListener {

    void refreshAdapter();
}
