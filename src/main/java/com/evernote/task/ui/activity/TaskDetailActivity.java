package com.evernote.task.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.taskdata.manager.TaskManager;
import com.evernote.taskdata.model.FixedTaskList;
import com.evernote.taskdata.model.Task;
import com.evernote.taskdata.util.TaskTimeFormatter;
import com.obnevio.scannable.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Shows one task: its title, its list and its due time. The screen closes when the task can't
 * be read.
 */
public class TaskDetailActivity extends AppCompatActivity {

    public static final String EXTRA_TASK_GUID = "extra_task_guid";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private TextView titleText;
    private TextView listText;
    private TextView dueTimeText;

    public static Intent createIntent(Context context, String taskGuid) {
        Intent intent = new Intent(context, TaskDetailActivity.class);
        intent.putExtra(EXTRA_TASK_GUID, taskGuid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        titleText = new TextView(this);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        listText = new TextView(this);
        dueTimeText = new TextView(this);
        layout.addView(titleText);
        layout.addView(listText);
        layout.addView(dueTimeText);
        setContentView(layout);

        String taskGuid = getIntent().getStringExtra(EXTRA_TASK_GUID);
        if (TextUtils.isEmpty(taskGuid)) {
            finish();
            return;
        }
        disposables.add(new TaskManager().fetchTask(taskGuid).subscribe(new Consumer<Task>() {
            @Override
            public void accept(Task task) {
                showTask(task);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                finish();
            }
        }));
    }

    private void showTask(Task task) {
        titleText.setText(task.title);
        if (TextUtils.equals(task.taskListId, FixedTaskList.INBOX.guid)) {
            listText.setText(R.string.task_inbox);
        } else {
            listText.setText(task.taskListTitle);
        }
        if (task.dueTime > 0) {
            dueTimeText.setVisibility(View.VISIBLE);
            dueTimeText.setText(TaskTimeFormatter.formatDueTime(task.dueTime, getString(R.string.task_today),
                    getString(R.string.task_time_format_with_year), getString(R.string.task_time_format_without_year)));
        } else {
            dueTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
