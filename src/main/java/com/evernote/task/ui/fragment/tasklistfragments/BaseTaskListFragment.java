/*
 * Base for screens that pick a task list and return the choice to the host. The selected guid and
 * title come from the arguments, and subclasses build the title bar, register adapter rows and
 * create the presenter. onAttach creates the presenter before onCreateView runs, so load can be
 * called once the views exist. Load runs again after a sync event or a list edit. The host reads
 * the choice through getResultCode and getResultIntent.
 */
package com.evernote.task.ui.fragment.tasklistfragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.EventTracker;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.ui.contract.FileCheckListener;
import com.evernote.task.ui.contract.PreviewClickListener;
import com.evernote.task.ui.fragment.BaseRefreshFragment;
import com.evernote.task.ui.tracking.TaskLogger;
import com.evernote.task.ui.widget.TaskListDialog;
import com.evernote.task.ui.widget.TaskTitleBar;
import com.evernote.util.ActivityUtils;
import com.evernote.util.DialogUtils;
import com.evernote.util.StringUtils;
import com.obnevio.rxbus.RxBus;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.scannable.R;

import me.drakeet.multitype.MultiTypeAdapter;

public abstract class BaseTaskListFragment<T extends FileCheckListener> extends BaseRefreshFragment implements TaskListDialog.TaskListDialogListener, PreviewClickListener {

    /**
     * Set by subclasses when the user closes without choosing; it turns the result into
     * RESULT_CANCELED.
     */
    protected boolean closeRequested;
    protected String selectedListGuid;
    protected String selectedListTitle;
    protected TaskTitleBar titleBar;
    protected RecyclerView recyclerView;
    protected TaskLogger logger = new TaskLogger();
    protected MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * Created in onAttach through the subclass's createPresenter, with this fragment as its
     * PreviewClickListener.
     */
    protected T presenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root params are not applied against the
        // container.
        View rootLayout = View.inflate(getContext(), R.layout.task_list_change_layout, null);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            selectedListGuid = bundle.getString("selected_task_list_guid_extra");
            selectedListTitle = bundle.getString("selected_task_list_title_extra");
            // Hook runs after both selection fields are read and before initTitleBar and
            // initRecyclerView, so subclasses can adjust the selection before the binders see it.
            onArgumentsLoaded();
        }
        titleBar = rootLayout.findViewById(R.id.task_title_bar);
        recyclerView = rootLayout.findViewById(R.id.rv_task_list);
        initTitleBar();
        initRecyclerView();
        // Loading after initRecyclerView means the adapter already has its row types and the
        // presenter's item list.
        if (presenter != null) {
            presenter.load();
        }
        return rootLayout;
    }

    public abstract void initRecyclerView();

    public abstract void initTitleBar();

    public abstract T createPresenter(PreviewClickListener listener);

    protected void onArgumentsLoaded() {

    }

    protected void onListDeleted(String uuid) {

    }

    @Override
    public int getResultCode() {
        // Close or back that sets closeRequested cancels; any other finish, including picking a
        // row, reports OK.
        return closeRequested ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
    }

    @Override
    public Intent getResultIntent() {
        // Both extras are filled from the current fields, which hold the arguments' values unless
        // a row was picked or the title was updated.
        Intent intent = new Intent();
        intent.putExtra("selected_task_list_guid_extra", selectedListGuid);
        intent.putExtra("selected_task_list_title_extra", selectedListTitle);
        return intent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getHostActivity() != null) {
            ActivityUtils.setupActivity(getHostActivity());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter = createPresenter(this);
    }

    @RxBusSubscribe
    @Keep
    public void syncCompleteRefresh(SyncCompleteEvent event) {
        if (presenter != null) {
            presenter.load();
        }
    }

    public void onTaskListUpdated(String taskListGuid, String taskListTitle) {
        // The title is refreshed only when the edited list is the selected one, so the returned
        // title matches the list.
        if (TextUtils.equals(taskListGuid, selectedListGuid)) {
            selectedListTitle = taskListTitle;
        }
        // Posting a sync event lets other bus subscribers refresh as well, before this screen
        // reloads its own items.
        RxBus.getInstance().post(new SyncCompleteEvent());
        if (presenter != null) {
            presenter.load();
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showDeleteDialog(final String taskId) {
        if (getHostActivity() != null) {
            AlertDialog.Builder dialogBuilder = DialogUtils.createBuilder(getHostActivity());
            dialogBuilder.setTitle(getString(R.string.task_list_delete_dialog_title));
            dialogBuilder.setMessage(getString(R.string.task_list_delete_dialog_message));
            // The OK button hands this fragment and the list id to DeleteTaskListClickListener;
            // Cancel uses its own listener.
            dialogBuilder.setPositiveButton(R.string.ok, new DeleteTaskListClickListener(this, taskId));
            dialogBuilder.setNegativeButton(R.string.cancel, new DeleteDialogCancelListener(this));
            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
    }

    public void createTaskList(String taskListGuid, String currentTaskListTitle) {
        Tracker.trackEvent("task", "task_guid", "list_creates", null);
        // A null guid and title mean a new list; a non-null pair passes an existing list into the
        // dialog, which reports back through this fragment as its listener.
        TaskListDialog dialog = new TaskListDialog(getHostActivity(), this, taskListGuid, currentTaskListTitle);
        dialog.show();
    }
}
