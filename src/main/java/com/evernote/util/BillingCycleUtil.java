/*
 * Billing-cycle helpers: one formats the end of the account's billing period as a relative date,
 * one counts the days left, and one clears the shared "quota reached" dialog flag when a cycle
 * ends.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;

import logging2.TagLogger;

/**
 * Billing cycle helpers.
 */
public class BillingCycleUtil {

    protected static final TagLogger logger = TagLogger.forClass(BillingCycleUtil.class);

    public static String formatBillingCycle(final Context context, final AppAccountInfo accountInfo) {
        final String billingCycle;

        if (accountInfo == null) {
            // A missing account info gives an empty string.
            billingCycle = "";
        } else {
            billingCycle = DateUtil2.formatRelativeDate(context, accountInfo.getBillingEndTime());
        }

        return billingCycle;
    }

    public static int getBillingDaysLeft(Account2 account) {
        // Days are only counted for an invalidated account; every other account gets 0.
        if (!account.isInvalidated()) {
            return 0;
        }

        final long timeLeft = DateUtil2.daysBetween(account.getAccountInfo().getBillingEndTime(), System.currentTimeMillis());

        // A negative count is clamped to 0.
        return (int) (timeLeft < 0 ? 0 : timeLeft);
    }

    /**
     * The previous billing cycle ends. Resets the flag for the quota reached dialog.
     */
    public static void onBillingCycleEnd(Account2 account) {
        if (!Evernote.isRestrictedBuild()) {
            logger.debug("onBillingCycleEnd");
        }

        account.getAccountInfo();
        AppAccountInfo.setProQuotaReachedDialogShown(false);
    }
}
