package com.evernote.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import java.util.concurrent.TimeUnit;

import logging2.TagLogger;

/**
 * Retries the check for an incomplete Google Play purchase of one account later, while the
 * service is still processing it: setAlarm schedules a BillingAlarmJob, which runs
 * checkForIncompleteGooglePurchase again (and that sets a new alarm while the transaction is
 * still in progress).
 */
public class BillingHelper {

    protected static final TagLogger LOGGER = TagLogger.forClass(BillingHelper.class);

    private static final String JOB_TAG = "BillingAlarmJob";

    /**
     * The helper of an account without billing: it never schedules anything.
     */
    public static final BillingHelper NO_OP = new BillingHelper(null) {
        @Override
        public void setAlarm(Context context) {
        }
    };

    private final Account2 mAccount;

    public BillingHelper(Account2 account) {
        mAccount = account;
    }

    /**
     * Schedules the next check in 30 to 60 minutes; a pending one for the same tag is replaced.
     */
    public void setAlarm(Context context) {
        LOGGER.debug("Billing: setting alarm to check the pending transaction again");
        new JobRequest.Builder(JOB_TAG)
                .setExecutionWindow(TimeUnit.MINUTES.toMillis(30), TimeUnit.MINUTES.toMillis(60))
                .setExtras(ServiceLocator.accountManager().putAccountPrefsExtra(new PersistableBundleCompat(), mAccount))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    public static final class BillingAlarmJob extends Job {

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            Account2 account = ServiceLocator.accountManager().getAccountFromPrefs(params.getExtras());
            // If the account no longer exists, there is nothing to check.
            if (account == null) {
                LOGGER.error("BillingAlarmJob: no account in job");
                return Result.FAILURE;
            }
            try {
                account.getBillingUtil().checkForIncompleteGooglePurchase(getContext(), null);
                return Result.SUCCESS;
            } catch (Exception e) {
                LOGGER.error("BillingAlarmJob: check failed", e);
                return Result.FAILURE;
            }
        }
    }
}
