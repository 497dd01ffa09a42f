package com.obnevio.task;

import com.evernote.task.ui.fragment.tasklistfragments.TaskListFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;

/**
 * The task screen of the home header: it holds the task-list fragment.
 */
public class TaskActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return new TaskListFragment();
    }

    @Override
    public String getGAName() {
        return "TaskActivity";
    }
}
