/*
 * Runs recurring background work as a job-library Job and schedules its own next runs under two
 * tags. An ALL job does local notification and promo work plus server work (storage migration,
 * sync tasks, message refresh, split-test update), then books the next ALL run about eight hours
 * out. A LOCAL job does only the local work, at the next welcome-notification time when that falls
 * before the next ALL run. startService and onUserLoggedIn start the scheduling, and onRunJob
 * reads the RUN_IF_FIRST_TIME, TASK_TYPE and RESCHEDULE_ALL_TASK extras to decide what to run and
 * book. The static scheduled flag and the job manager's pending ALL requests together keep a
 * first-time launch from running twice.
 */
package com.evernote.client;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.client.gtm.SplitTestManager;
import com.evernote.messages.MessageManager;
import com.evernote.messages.WelcomeNotificationsUtil;
import com.evernote.sync.SyncTaskManager;
import com.evernote.util.Log2;
import com.evernote.util.DateUtil2;
import com.evernote.util.PromoManager;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

import com.evernote.android.job.util.support.PersistableBundleCompat;
import formatting.DurationFormatter;
import logging2.TagLogger;

import java.util.Random;

public class BackgroundTaskService extends Job {
    protected static final TagLogger logger = TagLogger.forClass(BackgroundTaskService.class);

    /**
     * Cancels jobs of both kinds by tag; nothing runs again until startService, onUserLoggedIn or
     * scheduleTask books a new job.
     */
    public static void cancelAllJobs() {
        cancelJob(TaskType.LOCAL);
        cancelJob(TaskType.ALL);
    }

    private static void cancelJob(TaskType taskType) {
        // cancelAllForTag returns how many requests it removed, so the log line appears only when
        // something was actually pending.
        int countJobsCancelled = JobManager.instance().cancelAllForTag(taskType.getJobTag());
        if (countJobsCancelled > 0) {
            logger.info("BackgroundTaskService:cancelJob TaskType:" + taskType);
        }
    }

    /**
     * Errors are caught and logged so that onRunJob still reaches its scheduling steps after this
     * call.
     */
    private void runNonServerTasks() {
        try {
            Log2.logIfDebug(logger, "doNonServerTasks");
            MessageManager.getInstance2().showWelcomeNotifications(getContext().getApplicationContext());
            PromoManager.fetchPreloadFlag(true);
        } catch (Exception e) {
            logger.error("doNonServerTasks error", e);
        }
    }

    /**
     * All steps share one try, so an exception in an early step (say, the migration) skips every
     * later step in this run; receiverActive is true whenever a tester interval override is
     * stored.
     */
    private void runServerTasks() {
        try {
            Log2.logIfDebug(logger, "doServerTasks - called");
            StorageMigrationJob.doExternalMigrationRequest(getContext());

            SyncTaskManager.runTasks();

            MessageManager messageManager = MessageManager.getInstance2();
            messageManager.showBackgroundNotifications(getContext().getApplicationContext());
            messageManager.refreshFromOutsideEvent(false, true);

            boolean receiverActive = (PrefKeys.TestPrefKeys.overrideBackgroundUpdateInterval.getValue() != null);
            SplitTestManager.getSplitTest().backgroundUpdate(receiverActive);
        } catch (Exception e) {
            logger.error("doServerTasks error", e);
        }
    }

    /**
     * Set by onRunJob once a run passes the first-time check, and cleared only by resetScheduled.
     * It is volatile so a value written on a job thread is seen by startService on another thread.
     * It lives only in memory, so a new process starts at false and relies on
     * hasScheduledAllTasks.
     */
    protected static volatile boolean scheduled = false;

    /**
     * The job manager groups requests by each constant's tag, so cancelling, lookup and scheduling
     * all go through getJobTag, while the TASK_TYPE extra carries name().
     */
    public enum TaskType {
        LOCAL("BackgroundTaskService_LOCAL"),
        ALL("BackgroundTaskService_ALL");

        private final String mJobTag;

        TaskType(String jobTag) {
            mJobTag = jobTag;
        }

        public String getJobTag() {
            return mJobTag;
        }
    }

    /**
     * Books an immediate run; onRunJob reads these three extras back under the same key strings,
     * so the keys must match on both sides.
     */
    public static void scheduleTask(@NonNull TaskType taskType, boolean runIfFirstTime, boolean rescheduleAllTask) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putBoolean("RUN_IF_FIRST_TIME", runIfFirstTime);
        extras.putString("TASK_TYPE", taskType.name());
        extras.putBoolean("RESCHEDULE_ALL_TASK", rescheduleAllTask);
        new JobRequest.Builder(taskType.getJobTag()).setExtras(extras).startNow().build().schedule();
    }

    public static void startService() {
        // Asks for a first-time ALL run only when this process has not run one and no ALL request
        // is pending; onRunJob repeats the check because the run happens later.
        if (!scheduled && !hasScheduledAllTasks()) {
            logger.debug("Attempting to launch BackgroundTaskService");
            scheduleTask(TaskType.ALL, true, false);
        }
    }

    /**
     * Returns the tester interval converted from seconds with DateUtil2, or -1 when the feature
     * flags disallow it, no value is stored, or the value is not an integer (in which case a toast
     * is shown). Callers act only on positive results.
     */
    private static long getOverrideDelay() {
        boolean notificationTestAllowed =
                (ServiceLocator.features().shouldLogBackgroundTasksExtra()
                        || ServiceLocator.features().shouldNotifyBackgroundTasksExtra());

        if (notificationTestAllowed) {
            String delayS = PrefKeys.TestPrefKeys.overrideBackgroundUpdateInterval.getValue();
            if (delayS != null) {
                try {
                    int seconds = Integer.parseInt(delayS);
                    return DateUtil2.secondsToMillis(seconds);
                } catch (NumberFormatException e) {
                    ToastUtils.show(R.string.interval_not_int, Toast.LENGTH_LONG);
                    logger.error("tester didn't input an integer");
                }
            }
        }
        return -1;
    }

    // Time of the next ALL job: 8 hours from now, or a random delay within 8 hours for the initial run
    private static long computeNextAllTime(boolean initial) {
        long delay;

        if (initial) {
            delay = System.currentTimeMillis() + randomDelay();
        } else {
            delay = System.currentTimeMillis() + DateUtil2.hoursToMillis(8);
        }

        // A positive override replaces the computed time, initial or not, and is measured from
        // now.
        long delayOverride = getOverrideDelay();

        if (delayOverride > 0) {
            delay = System.currentTimeMillis() + delayOverride;
        }

        return delay;
    }

    // Time of the next local notification job, taken from WelcomeNotificationsUtil
    private static long computeNextLocalTime() {
        long next = WelcomeNotificationsUtil.getNextNotificationTime();

        // With an override, this time is computed just after the ALL time from the same delay, so
        // it is never earlier than that time, and scheduleNextLocalTaskIfNeeded then skips LOCAL.
        long delayOverride = getOverrideDelay();

        if (delayOverride > 0) {
            next = System.currentTimeMillis() + delayOverride;
        }

        return next;
    }

    private static long randomDelay() {
        // nextInt gives a value in [0, 8h), which spreads the first runs across that span.
        return new Random().nextInt(DateUtil2.hoursToMillis(8));
    }

    public static void resetScheduled() {
        scheduled = false;
    }

    /**
     * True when the job manager holds at least one ALL request, pending or scheduled.
     */
    private static boolean hasScheduledAllTasks() {
        return JobManager.instance().getAllJobRequestsForTag(TaskType.ALL.getJobTag()).size() > 0;
    }

    public static void onUserLoggedIn() {
        logger.debug("User logged in, schedule local tasks");
        scheduleNextLocalTaskIfNeeded();
    }

    public static void onUserLoggedOut() {
        logger.debug("User logged out, cancel local tasks");
        cancelJob(TaskType.LOCAL);
    }

    /**
     * Cancels same-tag jobs first, so this path leaves one request per tag. delta is clamped to at
     * least 1000 ms, so a time 5 s in the past (delta -5000) still runs one second out. Only ALL
     * needs a connected network, because only ALL does server work.
     */
    private static void scheduleTaskAt(long time, TaskType taskType) {
        cancelJob(taskType);

        long delta = Math.max(1000L, time - System.currentTimeMillis());

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("TASK_TYPE", taskType.name());

        JobRequest.Builder e = new JobRequest.Builder(taskType.getJobTag()).setExecutionWindow(delta, delta).setExtras(extras);
        if (TaskType.ALL.equals(taskType)) {
            e.setRequiredNetworkType(JobRequest.NetworkType.CONNECTED);
        }
        e.build().schedule();

        logger.info("BackgroundTaskService: scheduleJob time = "
                + DurationFormatter.format(delta)
                + " TaskType:" + taskType);
    }

    private static long scheduleAllTaskAlarm(Context context, boolean initial) {
        long nextTime = computeNextAllTime(initial);
        scheduleTaskAt(nextTime, TaskType.ALL);
        logger.info("BackgroundTaskService: nextAllTaskAlarm scheduled");
        return nextTime;
    }

    /**
     * Compares against a full interval from now, not the ALL job actually booked. Example: a
     * notification due in 2 h books LOCAL at 2 h, while one due in 10 h is skipped, and the next
     * ALL run repeats this check.
     */
    private static void scheduleNextLocalTaskIfNeeded() {
        long next = computeNextAllTime(false);
        long next2 = computeNextLocalTime();

        if (next2 > 0 && next2 < next) {
            scheduleTaskAt(next2, TaskType.LOCAL);
        } else {
            logger.info("scheduleNextLocalTaskIfNeeded - no special local needs so skipping");
        }
    }

    /**
     * Every path returns SUCCESS, errors included, so the job library treats each run as finished;
     * later runs come only from the jobs booked here.
     */
    @Override
    @NonNull
    protected Job.Result onRunJob(Job.Params params) {
        long start = System.currentTimeMillis();
        Job.Result result;
        try {
            final Context context = getContext().getApplicationContext();
            boolean runIfFirstTime = params.getExtras().getBoolean("RUN_IF_FIRST_TIME", false);
            // A first-time request exits early when a run already happened in this process or an
            // ALL job is pending; the finally block still logs the duration.
            if (runIfFirstTime && (scheduled || hasScheduledAllTasks())) {
                logger.info("BackgroundTaskService: Service is already scheduled, return");
                return Job.Result.SUCCESS;
            }
            // Set before any work, so startService calls made while this run is in progress see it
            // and do not book another first-time run.
            scheduled = true;

            // local tasks don't reschedule the next ALL job
            boolean rescheduleNext = !TextUtils.equals(params.getExtras().getString("TASK_TYPE", null), TaskType.LOCAL.name());

            // non-server tasks always run; server tasks only for non-initial ALL runs
            runNonServerTasks();
            scheduleNextLocalTaskIfNeeded();
            boolean rescheduleAll = params.getExtras().getBoolean("RESCHEDULE_ALL_TASK", false);
            // First-time ALL: books ALL at a random delay and skips server work. Periodic ALL:
            // books ALL eight hours out, then does server work. LOCAL: books nothing more unless
            // RESCHEDULE_ALL_TASK is set, and never does server work.
            if (runIfFirstTime || rescheduleNext || rescheduleAll) {
                scheduleAllTaskAlarm(context, runIfFirstTime);
            }
            if (!runIfFirstTime && rescheduleNext) {
                runServerTasks();
            }

            result = Job.Result.SUCCESS;
        } catch (Exception e) {
            logger.error("BackgroundTaskService error", e);
            SystemUtils.reportException(e);
            // Errors are reported but still count as success, so the job library does not retry
            // this run.
            result = Job.Result.SUCCESS;
        } finally {
            long end = System.currentTimeMillis();
            logger.debug("BackgroundTaskService: total time to run = "
                    + (end - start) + " millis");
        }

        return result;
    }
}
