/*
 * Shows an in-app reminder for one task, whose guid arrives in the fragment arguments, and lets
 * the user open the task, ignore it, mark it done or postpone it. onCreateView binds the views and
 * starts an asynchronous fetch through TaskManager. The task field stays null until that fetch
 * delivers it, so data-changing actions skip their work while it is null. Every button click logs
 * an event with Tracker. Apart from the delay toggle, each action then closes the host activity.
 */
package com.evernote.task.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.client.tracker.EventTracker;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.ui.activity.TaskDetailActivity;
import com.evernote.task.ui.tracking.TaskLogger;
import com.evernote.taskdata.manager.TaskManager;
import com.evernote.taskdata.model.Task;
import com.evernote.taskdata.util.TaskTimeFormatter;
import com.obnevio.scannable.R;

public class TaskReminderFragment extends BaseRefreshFragment implements View.OnClickListener {

    private LinearLayout detailLayout;
    private TextView titleText;
    private TextView listText;
    private LinearLayout dueTimeLayout;
    private TextView dueTimeText;
    private LinearLayout ignoreLayout;
    private LinearLayout delayLayout;
    private LinearLayout doneLayout;
    /**
     * One manager instance serves the fetch in onCreateView, markDone on the done button and save
     * in delayReminder.
     */
    private TaskManager taskManager = new TaskManager();
    private LinearLayout delayChoiceLayout;
    private TextView delayQuarterText;
    private TextView delayOneHourText;
    private TextView delayOneDayText;
    /**
     * Null until the fetch delivers it; updateTaskViews dereferences it, so it must be set before
     * that method runs.
     */
    Task task;
    private String taskGuid;
    private TaskLogger logger = new TaskLogger();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.task_reminder_layout, container, false);
        // A missing or empty guid means there is nothing to remind about, so the host activity is
        // closed.
        if (getArguments() != null) {
            taskGuid = getArguments().getString("extra_task_guid");
            if (TextUtils.isEmpty(taskGuid)) {
                finishActivity();
            }
        }
        if (layout == null) {
            finishActivity();
        } else {
            detailLayout = (LinearLayout) layout.findViewById(R.id.ll_task_reminder_detail);
            titleText = (TextView) layout.findViewById(R.id.tv_task_title);
            listText = (TextView) layout.findViewById(R.id.tv_task_list);
            dueTimeText = (TextView) layout.findViewById(R.id.tv_task_due_time);
            ignoreLayout = (LinearLayout) layout.findViewById(R.id.ll_task_reminder_ignore);
            delayLayout = (LinearLayout) layout.findViewById(R.id.ll_task_reminder_delay);
            doneLayout = (LinearLayout) layout.findViewById(R.id.ll_task_reminder_done);
            dueTimeLayout = (LinearLayout) layout.findViewById(R.id.ll_task_due_time);
            delayChoiceLayout = (LinearLayout) layout.findViewById(R.id.ll_task_delay_choice);
            delayQuarterText = (TextView) layout.findViewById(R.id.tv_delay_quarter);
            delayOneHourText = (TextView) layout.findViewById(R.id.tv_delay_one_hour);
            delayOneDayText = (TextView) layout.findViewById(R.id.tv_delay_one_day);
            detailLayout.setOnClickListener(this);
            ignoreLayout.setOnClickListener(this);
            delayLayout.setOnClickListener(this);
            doneLayout.setOnClickListener(this);
            delayQuarterText.setOnClickListener(this);
            delayOneHourText.setOnClickListener(this);
            delayOneDayText.setOnClickListener(this);
        }
        // The fetch is subscribed with a callback that holds this fragment, so the result can
        // reach the fragment's views and task field.
        taskManager.fetchTask(taskGuid).subscribe(new TaskLoadCallback(this));
        return layout;
    }

    /**
     * Static and given the fragment explicitly; it does nothing once the fragment has no context,
     * for example after it is detached.
     */
    static void updateTaskViews(final TaskReminderFragment fragment) {
        if (fragment.getContext() != null) {
            fragment.titleText.setText(fragment.task.title);
            // Tasks whose list id is "default" show the inbox string instead of a list title.
            if (TextUtils.equals(fragment.task.taskListId, "default")) {
                fragment.listText.setText(R.string.task_inbox);
            } else {
                fragment.listText.setText(fragment.task.taskListTitle);
            }
            // A due time of 0 or less counts as unset, so the whole due-time row is removed with
            // GONE rather than showing an empty value.
            if (fragment.task.dueTime > 0) {
                fragment.dueTimeLayout.setVisibility(View.VISIBLE);
                fragment.dueTimeText.setText(TaskTimeFormatter.formatDueTime(fragment.task.dueTime,
                        fragment.getContext().getString(R.string.task_today),
                        fragment.getContext().getString(R.string.task_time_format_with_year),
                        fragment.getContext().getString(R.string.task_time_format_without_year)));
            } else {
                fragment.dueTimeLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Runs the base class handling before the id switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_task_reminder_detail:
                // Uses the loaded task's guid when it exists, else the guid from the arguments, so
                // the detail screen opens even before the fetch finishes.
                startActivity(TaskDetailActivity.createIntent(getContext(), task != null ? task.guid : taskGuid));
                finishActivity();
                break;
            case R.id.ll_task_reminder_ignore:
                Tracker.trackEvent("task", "notification_inapp", "inapp_ignore", null);
                finishActivity();
                break;
            case R.id.ll_task_reminder_delay:
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay", null);
                // Only toggles the row of delay choices and does not close the screen, so the user
                // can then pick 15 minutes, 1 hour or 1 day.
                if (delayChoiceLayout.getVisibility() == View.VISIBLE) {
                    delayChoiceLayout.setVisibility(View.GONE);
                } else {
                    delayChoiceLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_task_reminder_done:
                Tracker.trackEvent("task", "notification_inapp", "inapp_finish", null);
                // Marking done needs the loaded task; the screen closes either way.
                if (task != null) {
                    taskManager.markDone(task, true).subscribe();
                }
                finishActivity();
                break;
            case R.id.tv_delay_quarter:
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay_15m", null);
                // 900000 ms = 15 × 60 × 1000, matching the 15m event; the other cases use 3600000
                // (1 h) and 86400000 (1 d).
                delayReminder(900000L);
                finishActivity();
                break;
            case R.id.tv_delay_one_day:
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay_1d", null);
                delayReminder(86400000L);
                finishActivity();
                break;
            case R.id.tv_delay_one_hour:
                Tracker.trackEvent("task", "notification_inapp", "inapp_delay_1h", null);
                delayReminder(3600000L);
                finishActivity();
                break;
            default:
                Tracker.trackEvent("task", "notification_inapp", "inapp_ignore", null);
                finishActivity();
                break;
        }
    }

    /**
     * Adds the delay to the stored reminder time rather than to the current time; e.g. a reminder
     * at 10:00 delayed by 3600000 ms becomes 11:00 even if it is handled at 10:20. The save is
     * subscribed with no handlers, so its outcome is not observed here.
     */
    private void delayReminder(long delayTime) {
        if (task == null) {
            return;
        }
        task.reminderTime += delayTime;
        taskManager.save(task).subscribe();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged on every resume, so returning to the screen counts as another show.
        Tracker.trackEvent("task", "notification_inapp", "inapp_show", null);
    }
}
