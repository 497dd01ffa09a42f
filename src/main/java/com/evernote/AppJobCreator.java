/*
 * Turns job tag strings into new Job objects for the android-job library's JobCreator interface,
 * and adapts that library's logging to LogForest. create makes a fresh job object on every call,
 * and two BackgroundTaskService tags map to the same class.
 */
package com.evernote;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.logging.LogForest;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.billing.BillingHelper;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ENOperationService;
import com.evernote.util.NotificationUtil;
import com.evernote.util.UpsellPrefs;
import logging2.TagLogger;
import com.evernote.android.job.util.JobLogger;

public class AppJobCreator implements JobCreator {

    /**
     * Logs only the unmatched-tag case in create.
     */
    protected static final TagLogger logger = TagLogger.forClass(AppJobCreator.class);

    @Override
    public Job create(String tag) {
        // Tags must match exactly, case included; a null tag makes the string switch throw
        // NullPointerException.
        switch (tag) {
            case "StorageMigrationJob":
                return new StorageMigrationJob();

            case "DelayedSyncJob":
                return new SyncService.DelayedSyncJob();

            case "ReminderService":
                return new ReminderService.ReminderJob();

            case "NotificationUtil.NotificationJob":
                return new NotificationUtil.NotificationJob();

            case "BackgroundTaskService_ALL":
            case "BackgroundTaskService_LOCAL":
                return new BackgroundTaskService();

            case "ENOperationJob":
                return new ENOperationService.ENOperationJob();

            case "BillingAlarmJob":
                return new BillingHelper.BillingAlarmJob();

            case "RevokedAuthTokenJob":
                return new RevokedAuthTokenJob();
            case "DesktopEducationCardFollowupJob":
                return new UpsellPrefs.DesktopEducationFollowupJob();
        }
        // Returning null tells the job manager this creator has no job for the tag.
        logger.info("Couldn't create job for tag " + tag);
        return null;
    }

    public static class LogAdapter implements JobLogger {
        @Override
        public void log(
                int priority,
                @NonNull String tag,
                @NonNull String message,
                @Nullable Throwable t
        ) {
            // LogForest takes the throwable before the message, so the arguments are reordered
            // here.
            LogForest.INSTANCE.log(priority, tag, t, message);
        }
    }
}
