/*
 * Picks the task list the host should use, such as the destination of a task. Rows are user lists
 * bound by DeletionBinder and can be chosen, deleted or edited. The add button creates a list once
 * the paywall check passes. closeRequested is never set here, so closing reports OK with the
 * current selection. Fixed lists other than the inbox are cleared from the incoming selection.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evernote.task.paywall.PaywallManager;
import com.evernote.task.ui.binder.DeletionBinder;
import com.evernote.task.ui.contract.PreviewClickListener;
import com.evernote.task.ui.presenter.tasklist.TaskListPresenter;
import com.evernote.taskdata.model.DeletionCallback;
import com.evernote.taskdata.model.FixedTaskList;
import com.obnevio.scannable.R;

public class TaskListFragment extends BaseTaskListFragment<TaskListPresenter> {

    @Override
    public void initTitleBar() {
        titleBar.setLeftIconState(R.drawable.ic_task_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closeRequested stays false, so the host still receives RESULT_OK with the
                // unchanged selection.
                finishActivity();
            }
        });
        titleBar.setTitleState(getString(R.string.task_list_chosen), false, null);
        titleBar.setRightMenuState(0, R.drawable.ic_add_task_list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The create dialog opens only when the paywall reports it was not shown.
                PaywallManager.getInstance().checkPaywall(getContext(), new PaywallManager.PaywallCallback() {
                    @Override
                    public void onResult(boolean paywallShown) {
                        if (!paywallShown) {
                            createTaskList(null, null);
                        }
                    }
                });
            }
        }, null);
    }

    @Override
    public void initRecyclerView() {
        // The binder receives selectedListGuid as it stands after onArgumentsLoaded.
        adapter.register(DeletionCallback.class, new DeletionBinder(selectedListGuid, false,
                new DeletionBinder.Callback() {

                    @Override
                    public void onSelected(String taskListGuid, String taskListTitle) {
                        adapter.notifyDataSetChanged();
                        selectedListGuid = taskListGuid;
                        selectedListTitle = taskListTitle;
                        // Finishing right after setting both fields makes the result intent carry
                        // the picked list.
                        finishActivity();
                    }

                    @Override
                    public void onDelete(String taskListGuid, String taskListTitle) {
                        // Deletion always goes through the confirmation dialog in the base class.
                        showDeleteDialog(taskListGuid);
                    }

                    @Override
                    public void onCreate(String taskListGuid, String currentTaskListTitle) {
                        createTaskList(taskListGuid, currentTaskListTitle);
                    }
                }));
        // The presenter's item list is attached here, before the base class calls load.
        adapter.setItems(presenter.getItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true to consume the key and, like the close icon, finishes with RESULT_OK.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return false;
    }

    @Override
    public TaskListPresenter createPresenter(PreviewClickListener listener) {
        return new TaskListPresenter(listener);
    }

    @Override
    protected void onArgumentsLoaded() {
        // A selected guid that is among the fixed lists, inbox excepted, is replaced by empty
        // strings for both guid and title.
        if (FixedTaskList.getFixedListGuidExcludeInbox().contains(selectedListGuid)) {
            selectedListGuid = "";
            selectedListTitle = "";
        }
    }
}
