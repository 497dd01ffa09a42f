package com.evernote.task.ui.presenter.tasklist;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.task.ui.contract.PreviewClickListener;
import com.evernote.taskdata.model.DeletionCallback;
import com.evernote.taskdata.model.FixedTaskList;
import com.obnevio.scannable.R;

import java.util.Arrays;
import java.util.List;

/**
 * Items of the view switcher: the fixed lists, a header, then the lists the user made (the
 * default list shows among the fixed ones as the inbox). getItems returns the one list that each
 * load refills.
 */
public class TaskListViewPresenter extends TaskListPresenter {

    public TaskListViewPresenter(PreviewClickListener listener) {
        super(listener);
        items.addAll(Arrays.asList(FixedTaskList.values()));
    }

    @Override
    protected void fill(List<DeletionCallback> taskLists) {
        items.addAll(Arrays.asList(FixedTaskList.values()));
        items.add(Evernote.getAppContext().getString(R.string.task_my_lists));
        for (DeletionCallback taskList : taskLists) {
            if (!TextUtils.equals(taskList.guid, FixedTaskList.INBOX.guid)) {
                items.add(taskList);
            }
        }
    }
}
