/*
 * A periodic job that notifies the user once a day while an account's authentication needs
 * attention. scheduleJob first cancels a job already found for the account, then schedules a new
 * one unless the account reports isSyncReady(). The account is written into the job extras and
 * read back with getAccountFromPrefs; that is how cancelJob matches requests and how onRunJob
 * finds its account. A run for a missing or sync-ready account cancels its own schedule, so the
 * notifications stop on their own.
 */
package com.evernote.client;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.util.DateUtil2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging2.TagLogger;

import java.util.Set;

public class RevokedAuthTokenJob extends Job {

    protected static final TagLogger LOG = TagLogger.forTag(RevokedAuthTokenJob.class.getSimpleName());

    private static final long DELAY_MILLIS = DateUtil2.daysToMillis(1);

    public static void cancelJob(@NonNull final Account2 account) {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag("RevokedAuthTokenJob");
        // Only the first matching request is cancelled, because the loop breaks right after it.
        for (JobRequest request : requests) {
            Account2 accountToCheck = ServiceLocator.accountManager().getAccountFromPrefs(request.getExtras());
            if (account.equals(accountToCheck)) {
                JobManager.instance().cancel(request.getJobId());
                LOG.info("RevokedAuthTokenService:cancelJob");
                break;
            }
        }
    }

    public static void scheduleJob(@NonNull final Account2 account) {
        cancelJob(account);

        if (account.isSyncReady()) {
            return;
        }

        new JobRequest.Builder("RevokedAuthTokenJob")
                .setPeriodic(DELAY_MILLIS)
                .setExtras(ServiceLocator.accountManager().putAccountPrefsExtra(new PersistableBundleCompat(), account))
                .build()
                .schedule();
        LOG.debug("Init RevokedAuthTokenService: " + DELAY_MILLIS + "ms");
    }

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {
        final Account2 account = ServiceLocator.accountManager().getAccountFromPrefs(params.getExtras());
        // FAILURE is returned only after the job has cancelled its own periodic schedule.
        if (account == null || account.isSyncReady()) {
            LOG.debug("RevokedAuthTokenService: user is logged in");
            JobManager.instance().cancel(params.getId());

            return Result.FAILURE;
        }

        LOG.debug("RevokedAuthTokenService: showing notification");
        final String authErrorReason = account.getAccountInfo().getAuthFailureMessage();
        // An empty reason shows the generic auth-error notification. The reason "clientOutdated",
        // in any letter case, shows nothing. Any other reason is passed to the revoked
        // notification.
        if (TextUtils.isEmpty(authErrorReason)) {
            NotificationUtil.notifyAuthError(getContext(), account);
        } else if (!authErrorReason.equalsIgnoreCase("clientOutdated")) {
            LOG.debug("RevokedAuthTokenService: showing notification with Error: "
                    + authErrorReason);
            NotificationUtil.notifyAuthRevoked(getContext(), account, authErrorReason);
        }

        return Result.SUCCESS;
    }
}
