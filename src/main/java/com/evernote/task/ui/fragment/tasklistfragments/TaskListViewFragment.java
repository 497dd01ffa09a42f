/*
 * Picks which task list to view, with three row kinds in one adapter: fixed lists, String section
 * titles with an add button, and user lists bound by DeletionBinder. Picking any row stores the
 * guid and title and finishes with RESULT_OK. The close icon and Back set closeRequested so the
 * host gets RESULT_CANCELED. When the viewed list is deleted, the fixed-list binder's selection
 * moves to the TODAY list.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.evernote.client.tracker.EventTracker;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.paywall.PaywallManager;
import com.evernote.task.ui.binder.DeletionBinder;
import com.evernote.task.ui.binder.TaskListTitleBinder;
import com.evernote.task.ui.binder.TaskListViewBinder;
import com.evernote.task.ui.contract.PreviewClickListener;
import com.evernote.task.ui.presenter.tasklist.TaskListViewPresenter;
import com.evernote.taskdata.model.DeletionCallback;
import com.evernote.taskdata.model.FixedTaskList;
import com.obnevio.scannable.R;

public class TaskListViewFragment extends BaseTaskListFragment<TaskListViewPresenter> {

    /**
     * Kept as a field so onListDeleted can change its selection after the rows are built.
     */
    private TaskListViewBinder binder;

    @Override
    public void initTitleBar() {
        titleBar.setLeftIconState(R.drawable.ic_task_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the close as a cancel before finishing, unlike TaskListFragment.
                closeRequested = true;
                finishActivity();
            }
        });
        titleBar.setTitleState(getString(R.string.task_list_change_view), false, null);
        // Passes -1 for both ids and no listeners, unlike the add menu in TaskListFragment; adding
        // is offered through the title rows instead.
        titleBar.setRightMenuState(-1, -1, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, including returns to the screen.
        Tracker.trackEvent("task", "page_switch", "page_switch", null);
    }

    @Override
    public void initRecyclerView() {
        binder = new TaskListViewBinder(selectedListGuid, new TaskListViewBinder.Callback() {
            @Override
            public void onSelected(String taskListGuid, String taskListTitle) {
                adapter.notifyDataSetChanged();
                selectedListGuid = taskListGuid;
                selectedListTitle = taskListTitle;
                finishActivity();
            }
        });
        // Fixed lists and user lists use separate binders, both seeded with the selection from the
        // arguments.
        adapter.register(FixedTaskList.class, binder);
        // Plain String items render as section titles; their add button creates a list only when
        // the paywall was not shown.
        adapter.register(String.class, new TaskListTitleBinder(new TaskListTitleBinder.Listener() {
            @Override
            public void onAddClick() {
                PaywallManager.getInstance().checkPaywall(getContext(), new PaywallManager.PaywallCallback() {
                    @Override
                    public void onResult(boolean paywallShown) {
                        if (!paywallShown) {
                            createTaskList(null, null);
                        }
                    }
                });
            }
        }));
        // Built with the two-argument constructor, while TaskListFragment passes an extra false.
        adapter.register(DeletionCallback.class, new DeletionBinder(selectedListGuid,
                new DeletionBinder.Callback() {
                    @Override
                    public void onSelected(String taskListGuid, String taskListTitle) {
                        adapter.notifyDataSetChanged();
                        selectedListGuid = taskListGuid;
                        selectedListTitle = taskListTitle;
                        finishActivity();
                    }

                    @Override
                    public void onDelete(String taskListGuid, String taskListTitle) {
                        showDeleteDialog(taskListGuid);
                    }

                    @Override
                    public void onCreate(String taskListGuid, String currentTaskListTitle) {
                        createTaskList(taskListGuid, currentTaskListTitle);
                    }
                }));
        // Items come from the presenter before the base class calls load.
        adapter.setItems(presenter.getItems());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back counts as a cancel, the same as the close icon.
            closeRequested = true;
            finishActivity();
            return true;
        }
        return false;
    }

    @Override
    public TaskListViewPresenter createPresenter(PreviewClickListener listener) {
        return new TaskListViewPresenter(listener);
    }

    @Override
    public void onListDeleted(String uuid) {
        // Acts only when the deleted id is non-empty and equals the current selection; e.g.
        // deleting another list leaves the rows as they are.
        if (binder != null && adapter != null && !TextUtils.isEmpty(uuid) && TextUtils.equals(uuid, selectedListGuid)) {
            // The TODAY fixed list becomes the highlighted row, and the adapter redraws to show
            // it.
            binder.select(FixedTaskList.TODAY.guid);
            adapter.notifyDataSetChanged();
        }
    }
}
