package com.evernote.task.ui.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.evernote.taskdata.model.FixedTaskList;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Rows of the fixed lists. The row of the selected list is highlighted; a tap selects a row.
 */
public class TaskListViewBinder extends ItemViewBinder<FixedTaskList, TaskListRows.RowHolder> {

    public interface Callback {
        void onSelected(String taskListGuid, String taskListTitle);
    }

    private String selectedGuid;
    private final Callback callback;

    public TaskListViewBinder(String selectedGuid, Callback callback) {
        this.selectedGuid = selectedGuid;
        this.callback = callback;
    }

    /**
     * Moves the highlight; the adapter must be told to redraw.
     */
    public void select(String guid) {
        selectedGuid = guid;
    }

    @NonNull
    @Override
    protected TaskListRows.RowHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TaskListRows.RowHolder(TaskListRows.newRow(parent));
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskListRows.RowHolder holder, @NonNull final FixedTaskList item) {
        final String title = holder.text.getContext().getString(item.titleRes);
        holder.text.setText(title);
        TaskListRows.showSelected(holder.text, TextUtils.equals(item.guid, selectedGuid));
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(item.guid);
                callback.onSelected(item.guid, title);
            }
        });
    }
}
