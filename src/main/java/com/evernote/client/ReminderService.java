/*
 * Schedules reminder notifications and handles what users or other apps do with them. Intents
 * reach onHandleWork through enqueueReminder, either directly or after
 * StartReminderServiceReceiver unwraps them. Notification taps and external actions are handled
 * there and end the work; otherwise a ReminderJob is scheduled five seconds later. Each
 * ReminderJob run first posts notifications for reminders carried in its extras. It then gathers
 * every account's reminders in a window ending at most three hours ahead and schedules its next
 * run at the earliest due time, or at the window's end if none is found. Each scheduling call
 * first cancels every job tagged "ReminderService".
 */
package com.evernote.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.EvernoteProvider;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ServiceLocator;
import imnotification.ImNotificationManager;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import app.notes.NoteLinkUtils;
import logging2.TagLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

public class ReminderService extends EvernoteJobIntentService {

    /**
     * One logger is shared by the service, the receiver and the job, so all their messages carry
     * the same tag.
     */
    protected static final TagLogger logger = TagLogger.forTag("ReminderService");
    /**
     * Static, so it is shared by every service instance in the process; volatile, so a write made
     * on one worker thread is seen on another. It starts false, is set to true after the first
     * pass through onHandleWork that gets past the notification handling, and is never set back to
     * false in this class.
     */
    protected static volatile boolean hasRunOnce;

    /**
     * Every entry point funnels through here, so all reminder work runs as queued work items of
     * this one service class.
     */
    public static void enqueueReminder(Intent intent) {
        EvernoteJobIntentService.enqueue(ReminderService.class, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // nanoTime is used for the elapsed-time log because it is monotonic, unlike the wall
        // clock.
        long s = System.nanoTime();
        try {
            Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
            if (!account.isInvalidated()) {
                logger.debug("ReminderService: user not logged in");
                return;
            }

            // A notification tap or external action is complete work by itself, so returning here
            // means no job is scheduled for it.
            if (handleNotificationAction(intent)) {
                return;
            }

            // if we want to run the service ONLY if this is the first time it runs
            // and it has already run once, then return
            if (intent.getBooleanExtra("REMINDER_RUN_IF_FIRST_TIME", false) && hasRunOnce) {
                logger.info("ReminderService: Service has already run once, returning");
                return;
            } else {
                // Set before scheduling, so a later first-time-only intent is skipped even if
                // scheduleJob below throws.
                hasRunOnce = true;
            }

            // schedule a job to trigger 5 seconds after this intent is handled
            ReminderJob.scheduleJob(System.currentTimeMillis() + 5000);
        } catch (Exception exception) {
            // Catching everything keeps a failure in account lookup or scheduling from escaping
            // the work item; the finally block still logs the time.
            logger.error("ReminderService:error", exception);
        } finally {
            long e = System.nanoTime();
            // Nanoseconds are divided by one million to get milliseconds; for example, 12,500,000
            // ns is logged as 12 millis.
            logger.debug("ReminderService: total time to run = " + ((e - s) / 1000000l) + " millis");
        }
    }

    /**
     * Returns true when the intent was a notification or external action and has been fully
     * handled. The order of checks decides the outcome: an external action first, then cleared,
     * done, show-note and delay-one-hour. Only the first matching flag is acted on.
     */
    private boolean handleNotificationAction(Intent intent) {
        String action = intent.getAction();

        // These extras are read once and shared by every branch below; any of them may be null
        // when the intent lacks them.
        final String noteGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
        final String linkedNbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
        final Bundle pendingIntentIds = intent.getBundleExtra("EXTRA_REMINDER_PENDING_INTENT_IDS");
        Context context = Evernote.getAppContext();

        // Actions sent from external apps are handled separately.
        if (!TextUtils.isEmpty(action)) {
            // A non-empty action that matches none of the external actions falls through to the
            // boolean-flag checks below.
            if (handleExternalAction(intent)) {
                return true;
            }
        }
        // Created on every call, even when no branch uses it.
        ImNotificationManager imNotificationManager = new ImNotificationManager();
        boolean isIMReminder = intent.getBooleanExtra("EXTRA_REMINDER_TYPE_FLAG", false);
        boolean isFleFirstReminder = intent.getBooleanExtra("EXTRA_IS_FLE_FIRST_REMINDER", false);

        Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
        // The user swiped the notification away, so the pending intents tied to it are cancelled.
        // The reminder itself is not marked complete.
        if (intent.getBooleanExtra("REMINDER_USER_CLEARED_NOTIFICATION", false)) {
            try {
                logger.info("ReminderService: user cleared notification noteguid = " + noteGuid
                        + " linkedNBGuid = " + linkedNbGuid);
                // noteGuid.hashCode() is the same number the show-note branch passes as
                // notification_id, so both paths refer to the same notification id.
                NotificationUtil.cancelReminderIntents(account, noteGuid, linkedNbGuid,
                        noteGuid.hashCode(), pendingIntentIds);
            } catch (Exception exception) {
                logger.error("ReminderService: error during handling cleared notification", exception);
            }

            // The error is caught above, so the dismissal is tracked even when cancelling failed.
            // The FLE flag switches to the split-test event names.
            if (isFleFirstReminder) {
                Tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_notification_dismissed");
            } else {
                Tracker.trackEvent("notification", "reminder", "dismissed");
            }
            return true;
        }

        // Done removes the notification and then marks the reminder complete. It goes through the
        // in-app notification manager when the type flag is set and through ReminderAsyncTask
        // otherwise.
        if (intent.getBooleanExtra("REMINDER_USER_CLICKED_DONE", false)) {
            try {
                logger.info("ReminderService: user clicked done on notification noteguid = " + noteGuid
                        + " linkedNBGuid = " + linkedNbGuid);
                NotificationUtil.dismissReminder(account, noteGuid, linkedNbGuid, pendingIntentIds);
                if (isIMReminder) {
                    imNotificationManager.markDone();
                } else {
                    ReminderAsyncTask.markReminderComplete(context, account, noteGuid, linkedNbGuid, true, true);
                }
                logger.info("ReminderService: user clicked on done handled,returning");
            } catch (Exception exception) {
                logger.error("ReminderService: error during handling click done", exception);
            }

            if (isFleFirstReminder) {
                Tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_mark_done");
            } else {
                Tracker.trackEvent("notification", "reminder", "mark_done");
            }
            return true;
        }

        // Opening the note also cancels its notification intents first, so the notification does
        // not stay behind after the tap.
        if (intent.getBooleanExtra("REMINDER_USER_SHOW_NOTE", false)) {
            try {
                logger.info("ReminderService: user clicked on notification noteguid = " + noteGuid
                        + " linkedNBGuid = " + linkedNbGuid);

                NotificationUtil.cancelReminderIntents(account, noteGuid, linkedNbGuid,
                        noteGuid.hashCode(), pendingIntentIds);

                if (isIMReminder) {
                    imNotificationManager.openReminder();
                } else {
                    // The view intent carries the account as an extra so the opened screen uses
                    // the same account as the reminder.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW);
                    ServiceLocator.accountManager().putAccountIntentExtra(appIntent, account);
                    // FLAG_ACTIVITY_NEW_TASK is required by Android to start an activity from a
                    // non-activity context such as this service.
                    appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Uri uri = NoteLinkUtils.buildNoteUri(account, noteGuid, linkedNbGuid);
                    // The note URI is registered with the provider before the activity receives
                    // it.
                    EvernoteProvider.whitelistUri(uri);
                    appIntent.setData(uri);
                    appIntent.putExtra("notification_id", noteGuid.hashCode());
                    context.startActivity(appIntent);
                }
                logger.info("ReminderService: user clicked on notification handled,returning");
            } catch (Exception exception) {
                logger.error("ReminderService: error during handling click notification", exception);
            }

            if (isFleFirstReminder) {
                Tracker.trackEvent(
                        "split_test_action",
                        "DRDNOTE_26360_FLEReminder",
                        "B_Reminder_notification_opened");
            } else {
                Tracker.trackEvent("notification", "reminder", "opened");
            }
            return true;
        }

        // Delay-one-hour goes to the in-app notification manager and then cancels the shown
        // reminder. Unlike the other branches, it records no tracker event.
        if (intent.getBooleanExtra("REMINDER_USER_DELAY_ONE_HOUR", false)) {
            try {
                logger.info("ReminderService: user clicked done on notification task guid = " + noteGuid);
                imNotificationManager.delayOneHour();
                NotificationUtil.cancelReminder(account, noteGuid, linkedNbGuid, pendingIntentIds);
            } catch (Exception exception) {
                logger.error("ReminderService: error during handling click notification", exception);
            }
            return true;
        }
        // No flag matched, so onHandleWork goes on to the first-run check and job scheduling.
        return false;
    }

    /**
     * Handles four fixed action strings sent by other apps. Once the action matches, it returns
     * true even when the extras are invalid or the work throws, so the caller never falls through
     * to the flag handling. Each change runs through ReminderAsyncTask with a callback that logs
     * the outcome.
     */
    protected boolean handleExternalAction(Intent intent) {
        String action = intent.getAction();
        Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);

        if ("com.evernote.client.ReminderService.action.CHANGE_REMINDER_DATE".equals(action)) {
            try {
                final String noteGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                final String linkedNbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");
                // -1 is the default used when the extra is missing, and it is treated as invalid
                // input below.
                final long dueTime = intent.getLongExtra("EXTRA_REMINDER_NEW_DUE_DATE", -1);

                // An empty or missing guid, or a missing date, is only logged; no task is started.
                if (TextUtils.isEmpty(noteGuid) || dueTime == -1) {
                    logger.error("ReminderService: external date change, guid or date invalid");
                } else {
                    logger.debug("ReminderService: external date change for guid = " + noteGuid + " time = " + dueTime);

                    ReminderAsyncTask task =
                            new ReminderAsyncTask(getApplicationContext(), account, noteGuid, linkedNbGuid,
                                    new TaskCallback() {
                                        @Override
                                        public void complete(Exception exception, Object returnVal) {
                                            if (exception != null) {
                                                logger.debug("ReminderService: external date change", exception);
                                            } else {
                                                // On success the reminder service is restarted so
                                                // the rescheduled job takes the new due date into
                                                // account.
                                                ReminderUtil.startReminderService(getApplicationContext());
                                                logger.debug("ReminderService: external date change successful");
                                            }
                                        }

                                        @Override
                                        public void cancel() {
                                            // Cancellation is ignored; nothing was scheduled that
                                            // needs undoing.
                                            return;
                                        }
                                    });
                    task.setDueDate(dueTime, true, true, false);
                }
            } catch (Exception exception) {
                logger.debug("ReminderService: external date change", exception);
            }
            return true;
        } else if ("com.evernote.client.ReminderService.action.REMOVE_REMINDER".equals(action)) {
            try {
                final String noteGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                final String linkedNbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");

                if (TextUtils.isEmpty(noteGuid)) {
                    logger.error("ReminderService: external remove reminder, guid invalid");
                } else {
                    // The current reminder is read before the task changes it, so the callback
                    // knows whether a scheduled reminder existed.
                    ReminderUtil.ReminderInfo reminderJoin = ReminderUtil.queryTaskReminder(account, noteGuid, linkedNbGuid, false);
                    // A reminder counts only when a record exists and its due date is non-zero.
                    // For example, a found record with due date 0 gives false, and the service is
                    // then not restarted.
                    final boolean hadReminder = (reminderJoin != null && reminderJoin.getDueDate() != 0L);
                    logger.debug("ReminderService: external remove reminder for guid = " + noteGuid);

                    ReminderAsyncTask task =
                            new ReminderAsyncTask(getApplicationContext(), account, noteGuid, linkedNbGuid,
                                    new TaskCallback() {
                                        @Override
                                        public void complete(Exception exception, Object returnVal) {
                                            if (exception != null) {
                                                logger.debug("ReminderService: external remove reminder", exception);
                                            } else {
                                                if (hadReminder) {
                                                    // A restart is needed only if a reminder was there
                                                    // to drop from the schedule.
                                                    ReminderUtil.startReminderService(getApplicationContext());
                                                }
                                                logger.debug("ReminderService: external remove reminder successful");
                                            }
                                        }

                                        @Override
                                        public void cancel() {
                                            return;
                                        }
                                    });
                    task.removeReminder(true, true);
                }
            } catch (Exception exception) {
                logger.debug("ReminderService: external remove reminder", exception);
            }
            return true;
        } else if ("com.evernote.client.ReminderService.action.MARK_DONE".equals(action)) {
            try {
                final String noteGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                final String linkedNbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");

                if (TextUtils.isEmpty(noteGuid)) {
                    logger.error("ReminderService: external mark done reminder, guid invalid");
                } else {
                    logger.debug("ReminderService: external mark done reminder for guid = " + noteGuid);
                    // Same pre-check as for removal: the result decides whether the schedule must
                    // be rebuilt after completion.
                    ReminderUtil.ReminderInfo reminderJoin = ReminderUtil.queryTaskReminder(account, noteGuid, linkedNbGuid, false);
                    final boolean hadReminder = (reminderJoin != null && reminderJoin.getDueDate() != 0L);

                    ReminderAsyncTask task =
                            new ReminderAsyncTask(getApplicationContext(), account, noteGuid, linkedNbGuid,
                                    new TaskCallback() {
                                        @Override
                                        public void complete(Exception exception, Object returnVal) {
                                            if (exception != null) {
                                                logger.debug("ReminderService: external mark done reminder", exception);
                                            } else {
                                                if (hadReminder) {
                                                    // Restarted only when the note had a due date, so
                                                    // completing a reminder that was never scheduled
                                                    // triggers no rescan.
                                                    ReminderUtil.startReminderService(getApplicationContext());
                                                }
                                                logger.debug("ReminderService: external mark done reminder successful");
                                            }
                                        }

                                        @Override
                                        public void cancel() {
                                            return;
                                        }
                                    });
                    task.completeReminder(true, true);
                }
            } catch (Exception exception) {
                logger.debug("ReminderService: external mark done reminder", exception);
            }
            return true;
        } else if ("com.evernote.client.ReminderService.action.MARK_UNDONE".equals(action)) {
            try {
                final String noteGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_GUID");
                final String linkedNbGuid = intent.getStringExtra("EXTRA_REMINDER_NOTE_LINKEDNB_GUID");

                if (TextUtils.isEmpty(noteGuid)) {
                    logger.error("ReminderService: external mark undone reminder, guid invalid");
                } else {
                    logger.debug("ReminderService: external mark undone reminder for guid = " + noteGuid);
                    // The state is read before the undo, because the task changes the same
                    // reminder.
                    ReminderUtil.ReminderInfo reminderJoin = ReminderUtil.queryTaskReminder(account, noteGuid, linkedNbGuid, false);
                    final boolean hadReminder = (reminderJoin != null && reminderJoin.getDueDate() != 0L);

                    ReminderAsyncTask task =
                            new ReminderAsyncTask(getApplicationContext(), account, noteGuid, linkedNbGuid,
                                    new TaskCallback() {
                                        @Override
                                        public void complete(Exception exception, Object returnVal) {
                                            if (exception != null) {
                                                logger.debug("ReminderService: external mark undone reminder", exception);
                                            } else {
                                                if (hadReminder) {
                                                    ReminderUtil.startReminderService(getApplicationContext());
                                                }
                                                logger.debug("ReminderService: external mark undone reminder successful");
                                            }
                                        }

                                        @Override
                                        public void cancel() {
                                            return;
                                        }
                                    });
                    // The two true arguments are the same pair passed to removeReminder and
                    // completeReminder above.
                    task.undoReminderDone(true, true);
                }
            } catch (Exception exception) {
                logger.debug("ReminderService: external mark undone reminder", exception);
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing when no account exists. Otherwise it enqueues an intent with the first-time
     * flag, so it is skipped if the service already ran in this process.
     */
    public static void startOnBoot() {
        if (ServiceLocator.accountManager().hasAccounts()) {
            logger.debug("OnBoot:Launching reminder service");
            Intent reminderServiceIntent = new Intent();
            reminderServiceIntent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);
            ReminderService.enqueueReminder(reminderServiceIntent);
            logger.debug("OnBoot:Launched reminder service");
        }

    }

    /**
     * Lets a service intent travel as a broadcast: wrapServiceIntent packs it into an explicit
     * intent for this receiver, and onReceive unpacks it and enqueues it.
     */
    public static final class StartReminderServiceReceiver extends BroadcastReceiver {
        public static Intent wrapServiceIntent(Intent intent) {
            // The target is named explicitly by class, so only this receiver gets the broadcast;
            // the original intent travels as the EXTRA_INTENT parcelable.
            return new Intent(Evernote.getAppContext(), StartReminderServiceReceiver.class)
                    .putExtra("EXTRA_INTENT", intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or a missing wrapped intent is logged where useful and ignored, so
            // nothing is enqueued.
            if (intent == null) {
                return;
            }

            Intent reminderServiceIntent = intent.getParcelableExtra("EXTRA_INTENT");
            if (reminderServiceIntent == null) {
                logger.error("Intent didn't contain the service intent");
                return;
            }
            enqueueReminder(reminderServiceIntent);
        }
    }

    /**
     * The scheduled worker that posts due reminder notifications and then reschedules itself. Its
     * extras hold parallel arrays describing the reminders due at its run time.
     */
    public static final class ReminderJob extends Job {

        /**
         * Schedules a plain rescan with no reminder map, so the job extras carry no alarm flag and
         * onRunJob posts nothing before loading reminders.
         */
        static void scheduleJob(long time) {
            scheduleJobWithReminders(time, null);
        }

        /**
         * Given a map, the time argument is replaced by the map's smallest key, and the reminders
         * under that key are flattened into four parallel arrays at matching indexes. For example,
         * a task and a linked-notebook note due together give account ids [a, b], type flags [1,
         * 0] and counters task=1, linked=1.
         */
        private static void scheduleJobWithReminders(long time, @Nullable TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> reminderTreeMap) {
            // Cancelling first keeps at most one pending job with this tag, so a new schedule
            // always replaces the old one.
            cancelJob();

            PersistableBundleCompat jobParamsBundle = new PersistableBundleCompat();
            int personal_reminders = 0;
            int linked_reminders = 0;
            int task_reminders = 0;
            if (reminderTreeMap != null) {
                // The alarm flag is set whenever a map is given, even when the array extras below
                // end up absent.
                jobParamsBundle.putBoolean("REMINDER_ALARM_NOTIFICATION", true);
                time = reminderTreeMap.firstKey().longValue();
                ArrayList<Integer> accountIdList = new ArrayList<>();
                ArrayList<String> guidList = new ArrayList<>();
                ArrayList<String> linkedNotebookList = new ArrayList<>();
                ArrayList<Integer> isTaskList = new ArrayList<>();
                // collect the fields of every reminder due first
                for (ReminderUtil.ReminderInfo reminderInfo : reminderTreeMap.get(reminderTreeMap.firstKey())) {
                    accountIdList.add(reminderInfo.getUserId());
                    guidList.add(reminderInfo.getGuid());
                    linkedNotebookList.add(reminderInfo.getLinkedNotebookGuid());
                    // The boolean is stored as 1 or 0 because the bundle carries int arrays.
                    isTaskList.add(reminderInfo.isTask ? 1 : 0);
                    if (reminderInfo.isTask) {
                        task_reminders++;
                    } else {
                        // A non-task reminder with no linked notebook guid counts as personal;
                        // otherwise it counts as linked.
                        if (reminderInfo.getLinkedNotebookGuid() == null) {
                            personal_reminders++;
                        } else {
                            linked_reminders++;
                        }
                    }
                }

                // Each loop pass raises exactly one counter, so this holds exactly when the first
                // key's list is non-empty. With an empty list, the alarm flag is set but no arrays
                // are written, and handleAlarmNotification then logs that no guids are present.
                if (task_reminders > 0 || personal_reminders > 0 || linked_reminders > 0) {
                    int[] accountIds = toIntArray(accountIdList);
                    int[] isTasks = toIntArray(isTaskList);

                    jobParamsBundle.putIntArray("EXTRA_REMINDER_TYPE_FLAGS", isTasks);
                    jobParamsBundle.putIntArray("EXTRA_REMINDER_ACCOUNT_IDS", accountIds);
                    jobParamsBundle.putStringArray("EXTRA_REMINDER_NOTE_GUIDS", guidList.toArray(new String[0]));
                    jobParamsBundle.putStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS", linkedNotebookList.toArray(new String[0]));
                }
            }
            // The delay is clamped to at least one second. A due time already in the past, say 30
            // seconds ago, therefore still schedules the job 1000 ms from now.
            new JobRequest.Builder("ReminderService")
                    .setExact(Math.max(1000L, time - System.currentTimeMillis()))
                    .setExtras(jobParamsBundle)
                    .build()
                    .schedule();
            logger.info("personal reminders = " + personal_reminders + " linked_reminders = " + linked_reminders
                    + " alarm set for:" + new Date(time));
            logger.info("scheduleJob time = " + new Date(time).toString());
        }

        /**
         * The first key passed here is also the value scheduleJobWithReminders reads from the map
         * itself.
         */
        private static void scheduleNextJob(@NonNull TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> reminderMap) {
            scheduleJobWithReminders(reminderMap.firstKey(), reminderMap);
        }

        static void cancelJob() {
            // Only logs when something was actually cancelled; the count of cancelled jobs is
            // otherwise unused.
            if (JobManager.instance().cancelAllForTag("ReminderService") > 0) {
                logger.info("ReminderService:cancelJob");
            }
        }

        @NonNull
        @Override
        protected Result onRunJob(Params params) {
            Context context = getContext();

            if (params != null) {
                PersistableBundleCompat bundle = params.getExtras();
                boolean isNotificationAlarm = bundle.getBoolean("REMINDER_ALARM_NOTIFICATION", false);
                if (isNotificationAlarm) {
                    // Notifications for the reminders due now are sent before the rescan, whose
                    // new schedule then replaces this job.
                    handleAlarmNotification(bundle);
                }
            }

            Pair<Date, Date> bounds = getPeriodBounds();

            PrefKeys.Pref firstReminderExperiment = PrefKeys.showFirstReminderExperimentAtXNotes;
            // The experiment preference is cleared only when it exists and at least one account
            // has a personal or linked reminder.
            if (firstReminderExperiment.exists() && hasReminders2()) {
                // Lets invalidate first reminder experiment since number of reminders is non-zero
                firstReminderExperiment.clear();
                logger.info("ReminderService.scheduleJob: lets invalidate first reminder experiment since number of reminders is non-zero");
            }

            // Scroll through the accounts and organize reminders by date
            TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> dateToRemindersMap = loadReminders(bounds);

            if (dateToRemindersMap.isEmpty()) {
                // With nothing due in the window, the accounts are checked in order for
                // inactivity, and only the first qualifying account is notified.
                for (Account2 account2 : ServiceLocator.accountManager().getAllAccounts()) {
                    if (InactivityNotifier.shouldNotifyInactive(context, account2)) {
                        InactivityNotifier.sendInactiveNotification(context, account2);
                        break; // notify at most one account
                    }
                }

                // Schedule a repeat at the end of the period
                scheduleJob(bounds.second.getTime());
                logger.info("ReminderService: no reminders found for period between "
                        + bounds.first + " and " + bounds.second + " alarm set for next interval!");
            } else {
                // Schedule a job to go off when the first reminder is up
                logger.info("ReminderService: [" + dateToRemindersMap.size() + "] reminder found for period between "
                        + bounds.first + " and " + bounds.second);
                // Reminders were found, so the next run is placed at the earliest due time and
                // carries those reminders in its extras.
                scheduleNextJob(dateToRemindersMap);
            }

            return Result.SUCCESS;
        }

        /**
         * Returns true as soon as any account has a personal or a linked reminder; the first
         * argument switches between the two counts. A query that throws is logged and treated as
         * no reminders, so false also covers the case where every query fails.
         */
        private boolean hasReminders2() {
            for (Account2 account2 : ServiceLocator.accountManager().getAllAccounts()) {
                try {
                    if (ReminderUtil.getReminderCount(account2, true, false) > 0) {
                        logger.debug("hasReminders(): ReminderService: has personal reminders");
                        return true;
                    }
                } catch (Exception exception) {
                    logger.error("hasReminders(): ReminderService: could not get personal reminders", exception);
                }

                try {
                    if (ReminderUtil.getReminderCount(account2, false, false) > 0) {
                        logger.debug("hasReminders(): ReminderService: has linked reminders");
                        return true;
                    }
                } catch (Exception exception) {
                    logger.error("hasReminders(): ReminderService: could not get linked reminders", exception);
                }
            }

            return false;
        }

        /**
         * Collects reminders from every account into one map that is keyed by due time and kept in
         * ascending key order by TreeMap. Personal, linked and task reminders are each queried in
         * their own try block, so one failing category neither stops the others nor drops
         * reminders already added.
         */
        private TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> loadReminders(Pair<Date, Date> pair) {
            TreeMap<Long, ArrayList<ReminderUtil.ReminderInfo>> dateToRemindersMap = new TreeMap<>();
            for (Account2 account2 : ServiceLocator.accountManager().getAllAccounts()) {

                try {
                    ReminderUtil.groupRemindersByDate(account2, true, dateToRemindersMap, pair.first, pair.second);
                } catch (Exception exception) {
                    logger.error("ReminderService: could not get personal reminders", exception);
                }

                try {
                    ReminderUtil.groupRemindersByDate(account2, false, dateToRemindersMap, pair.first, pair.second);
                } catch (Exception exception) {
                    logger.error("ReminderService: could not get linked reminders", exception);
                }

                try {
                    ReminderUtil.groupTaskRemindersByDate(account2, dateToRemindersMap, pair.first, pair.second);
                } catch (Exception exception) {
                    logger.error("ReminderService: could not get task reminders", exception);
                }
            }
            return dateToRemindersMap;
        }

        private void handleAlarmNotification(PersistableBundleCompat bundle) {
            // Every array stays null unless its key is present, which lets the check below reject
            // incomplete extras.
            int[] accountIds = null;
            int[] isTaskReminderArray = null;
            List<String> noteGuids = null;
            List<String> linkedNotebookGuids = null;


            if (bundle.containsKey("EXTRA_REMINDER_ACCOUNT_IDS")) {
                accountIds = bundle.getIntArray("EXTRA_REMINDER_ACCOUNT_IDS");
            }

            if (bundle.containsKey("EXTRA_REMINDER_TYPE_FLAGS")) {
                isTaskReminderArray = bundle.getIntArray("EXTRA_REMINDER_TYPE_FLAGS");
            }


            if (bundle.containsKey("EXTRA_REMINDER_NOTE_GUIDS")) {
                String[] guidStrings = bundle.getStringArray("EXTRA_REMINDER_NOTE_GUIDS");
                noteGuids = Arrays.asList(guidStrings);
            }

            if (bundle.containsKey("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS")) {
                String[] linkedNbGuidsStrings = bundle.getStringArray("EXTRA_REMINDER_NOTE_LINKEDNB_GUIDS");
                linkedNotebookGuids = Arrays.asList(linkedNbGuidsStrings);
            }

            logger.debug("ReminderService::alarm_notification: "
                    + " accountIds = " + (accountIds == null ? "null" : accountIds.length)
                    + " guid = " + (noteGuids == null ? "null" : noteGuids.size())
                    + " linkedNBGuid = " + (linkedNotebookGuids == null ? "null" : linkedNotebookGuids.size()));

            // All four arrays are required. A missing one means a plain rescan or an empty
            // reminder list, and nothing is posted.
            if (noteGuids != null && linkedNotebookGuids != null && accountIds != null && isTaskReminderArray != null) {

                // check if all four arrays are the same length
                if (accountIds.length != noteGuids.size() || noteGuids.size() != linkedNotebookGuids.size()
                        || noteGuids.size() != isTaskReminderArray.length) {
                    logger.error("ReminderService::alarm_notification: arg lists are different lengths");
                    return;
                }

                for (int i = 0; i < noteGuids.size(); i++) {
                    Account2 account2 = ServiceLocator.accountManager().getAccountById(accountIds[i]);
                    // An id with no matching account, for example after a logout, is skipped
                    // without a log entry.
                    if (account2 != null) {
                        ReminderUtil.ReminderInfo reminderJoin = null;
                        String noteGuid = null;
                        if (isTaskReminderArray[i] == 0) {
                            noteGuid = EvernoteService.findUpdatedGuid(account2, noteGuids.get(i), 0);
                            reminderJoin = ReminderUtil.getTaskReminder(account2, noteGuid, linkedNotebookGuids.get(i));
                        } else {
                            noteGuid = noteGuids.get(i);
                            reminderJoin = ReminderUtil.getReminderInfoForNote(account2, noteGuid);
                        }

                        // A reminder that can no longer be found is logged and skipped; the rest
                        // of the list still gets its notifications.
                        if (reminderJoin == null) {
                            logger.error("ReminderService::ERROR (reminder not found)notification NOT sent for guid = "
                                    + noteGuid + " linkedNB = " + linkedNotebookGuids.get(i));
                            continue;
                        }

                        // Each notification has its own try block, so one failure does not stop
                        // the notifications after it.
                        try {
                            NotificationUtil.notifyReminder(getContext(), account2, reminderJoin);
                            logger.debug("ReminderService::alarm_notification: notification sent for guid = "
                                    + noteGuid + " linkedNB = " + linkedNotebookGuids.get(i));
                        } catch (Exception e) {
                            logger.error("ReminderService::ERROR alarm_notification: notification NOT sent for guid = "
                                    + noteGuid + " linkedNB = " + linkedNotebookGuids.get(i), e);
                        }
                    }
                }
            } else {
                logger.error("ReminderService::alarm_notification: no guids present");
            }
        }

        /**
         * The window starts at the current minute with seconds cleared and ends at the top of the
         * hour three hours later. For example, 14:37:22 gives 14:37:00 to 17:00:00, so the window
         * lasts between two and three hours.
         */
        private Pair<Date, Date> getPeriodBounds() {
            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(now);
            cal.set(Calendar.SECOND, 0);
            Date timeStart = cal.getTime();

            // setting the end of the period
            cal = Calendar.getInstance();
            cal.setTime(timeStart);
            // Adding three hours before clearing the minutes is what moves the end back to a whole
            // hour.
            cal.add(Calendar.HOUR, 3); // 3 hours
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            Date timeEnd = cal.getTime();
            return new Pair<>(timeStart, timeEnd);
        }

        /**
         * Unboxes the list into a primitive array for the bundle. A null or empty list gives a
         * zero-length array.
         */
        private static int[] toIntArray(List<Integer> listOfIntegers) {
            int[] intArray = new int[0];
            if (listOfIntegers != null && listOfIntegers.size() != 0) {
                intArray = new int[listOfIntegers.size()];
                int i = 0;
                for (Integer intValue : listOfIntegers) {
                    intArray[i++] = intValue.intValue();
                }
            }
            return intArray;

        }
    }
}
