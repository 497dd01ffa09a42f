package com.evernote.task.ui.binder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;

import com.evernote.taskdata.model.DeletionCallback;
import com.evernote.taskdata.model.FixedTaskList;
import com.obnevio.scannable.R;

import me.drakeet.multitype.ItemViewBinder;

/**
 * Rows of the task lists the user made. A tap picks the list. When the rows are editable, a long
 * press offers renaming and deleting; the default list can't be deleted.
 */
public class DeletionBinder extends ItemViewBinder<DeletionCallback, TaskListRows.RowHolder> {

    public interface Callback {
        void onSelected(String taskListGuid, String taskListTitle);

        void onDelete(String taskListGuid, String taskListTitle);

        void onCreate(String taskListGuid, String currentTaskListTitle);
    }

    private static final int MENU_RENAME = 1;
    private static final int MENU_DELETE = 2;

    private String selectedGuid;
    private final boolean editable;
    private final Callback callback;

    public DeletionBinder(String selectedGuid, Callback callback) {
        this(selectedGuid, true, callback);
    }

    public DeletionBinder(String selectedGuid, boolean editable, Callback callback) {
        this.selectedGuid = selectedGuid;
        this.editable = editable;
        this.callback = callback;
    }

    @NonNull
    @Override
    protected TaskListRows.RowHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new TaskListRows.RowHolder(TaskListRows.newRow(parent));
    }

    @Override
    protected void onBindViewHolder(@NonNull TaskListRows.RowHolder holder, @NonNull final DeletionCallback item) {
        final boolean isInbox = TextUtils.equals(item.guid, FixedTaskList.INBOX.guid);
        final String title = isInbox ? holder.text.getContext().getString(R.string.task_inbox) : item.title;
        holder.text.setText(title);
        TaskListRows.showSelected(holder.text, TextUtils.equals(item.guid, selectedGuid));
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedGuid = item.guid;
                callback.onSelected(item.guid, title);
            }
        });
        if (!editable) {
            holder.text.setOnLongClickListener(null);
            return;
        }
        holder.text.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PopupMenu menu = new PopupMenu(v.getContext(), v);
                menu.getMenu().add(Menu.NONE, MENU_RENAME, Menu.NONE, R.string.task_list_rename);
                if (!isInbox) {
                    menu.getMenu().add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == MENU_DELETE) {
                            callback.onDelete(item.guid, item.title);
                        } else {
                            callback.onCreate(item.guid, item.title);
                        }
                        return true;
                    }
                });
                menu.show();
                return true;
            }
        });
    }
}
