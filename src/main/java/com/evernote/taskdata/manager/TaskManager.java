package com.evernote.taskdata.manager;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.taskdata.model.DeletionCallback;
import com.evernote.taskdata.model.Task;
import com.evernote.util.ServiceLocator;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import database.cursor.CursorMapper;
import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads and writes the task table of the active account. Rows with data_type 0 are tasks, rows
 * with data_type 1 are task lists. Work runs on the io scheduler and results arrive on the main
 * thread. Every write marks the row dirty so it is sent at the next sync.
 */
public class TaskManager {

    /**
     * task_state of an open task; the reminder queries select only this state.
     */
    public static final int STATE_OPEN = 1;
    public static final int STATE_DONE = 2;

    private static final CursorMapper<Task> TASK_MAPPER = new CursorMapper<Task>() {
        @Nullable
        @Override
        public Task convert(@NonNull Cursor c) {
            Task task = new Task();
            task.guid = c.getString(0);
            task.title = c.getString(1);
            task.taskListId = c.getString(2);
            task.taskListTitle = c.getString(3);
            task.dueTime = c.getLong(4);
            task.reminderTime = c.getLong(5);
            task.taskState = c.getInt(6);
            return task;
        }
    };

    private static final CursorMapper<DeletionCallback> TASK_LIST_MAPPER = new CursorMapper<DeletionCallback>() {
        @Nullable
        @Override
        public DeletionCallback convert(@NonNull Cursor c) {
            return new DeletionCallback(c.getString(0), c.getString(1));
        }
    };

    private Account2 account() {
        return ServiceLocator.accountManager().getActiveOrDefault();
    }

    /**
     * Emits the task with the guid, or an error when there is none.
     */
    public Single<Task> fetchTask(final String guid) {
        return Single.fromCallable(new Callable<Task>() {
            @Override
            public Task call() {
                return ProviderQueries.newUriQuery()
                        .setSource(ScannableUris.Tasks.uri)
                        .setProjection("guid", "title", "task_list_id", "task_list_title", "due_time",
                                "reminder_time", "task_state")
                        .setSelection("data_type=0 AND guid=?")
                        .setSelectionArgs(guid)
                        .buildFor(account())
                        .first(TASK_MAPPER)
                        .orNull();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Every task list of the account (the default list first, then by creation time).
     */
    public Single<List<DeletionCallback>> fetchTaskLists() {
        return Single.fromCallable(new Callable<List<DeletionCallback>>() {
            @Override
            public List<DeletionCallback> call() {
                return ProviderQueries.newUriQuery()
                        .setSource(ScannableUris.Tasks.uri)
                        .setProjection("guid", "title")
                        .setSelection("data_type=1 AND active=0")
                        .setSortOrder("special_list_type ASC, create_time ASC")
                        .buildFor(account())
                        .toList(TASK_LIST_MAPPER);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Completable markDone(final Task task, final boolean done) {
        return write(new Action() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                task.taskState = done ? STATE_DONE : STATE_OPEN;
                ContentValues values = new ContentValues();
                values.put("task_state", task.taskState);
                values.put("finished_time", done ? now : -1L);
                values.put("updated_time", now);
                values.put("dirty", 1);
                account().getSyncClock().update(ScannableUris.Tasks.uri, values, "guid=?", new String[]{task.guid});
            }
        });
    }

    public Completable save(final Task task) {
        return write(new Action() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("title", task.title);
                values.put("task_list_id", task.taskListId);
                values.put("task_list_title", task.taskListTitle);
                values.put("due_time", task.dueTime);
                values.put("reminder_time", task.reminderTime);
                values.put("task_state", task.taskState);
                values.put("updated_time", System.currentTimeMillis());
                values.put("dirty", 1);
                account().getSyncClock().update(ScannableUris.Tasks.uri, values, "guid=?", new String[]{task.guid});
            }
        });
    }

    public Completable createTaskList(final String title) {
        return write(new Action() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                ContentValues values = new ContentValues();
                values.put("guid", UUID.randomUUID().toString());
                values.put("title", title);
                values.put("data_type", 1);
                values.put("create_time", now);
                values.put("updated_time", now);
                values.put("dirty", 1);
                values.put("special_list_type", 0);
                account().getSyncClock().insert(ScannableUris.Tasks.uri, values);
            }
        });
    }

    /**
     * The table's trigger copies the new title into the tasks of the list.
     */
    public Completable renameTaskList(final String guid, final String title) {
        return write(new Action() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("title", title);
                values.put("updated_time", System.currentTimeMillis());
                values.put("dirty", 1);
                account().getSyncClock().update(ScannableUris.Tasks.uri, values, "data_type=1 AND guid=?",
                        new String[]{guid});
            }
        });
    }

    /**
     * Marks the list row and the tasks in the list as no longer active.
     */
    public Completable deleteTaskList(final String guid) {
        return write(new Action() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("active", 1);
                values.put("updated_time", System.currentTimeMillis());
                values.put("dirty", 1);
                account().getSyncClock().update(ScannableUris.Tasks.uri, values,
                        "(data_type=1 AND guid=?) OR (data_type=0 AND task_list_id=?)", new String[]{guid, guid});
            }
        });
    }

    /**
     * The number of lists the user made, the default list not counted.
     */
    public Single<Integer> countTaskLists() {
        return Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                return ProviderQueries.newUriQuery()
                        .setSource(ScannableUris.Tasks.uri)
                        .setProjection("guid")
                        .setSelection("data_type=1 AND active=0 AND guid<>?")
                        .setSelectionArgs("default")
                        .buildFor(account())
                        .count();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Completable write(Action action) {
        return Completable.fromAction(action).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
