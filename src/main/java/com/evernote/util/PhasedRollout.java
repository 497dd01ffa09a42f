package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import logging2.TagLogger;

import java.util.Date;
import java.util.Random;

/**
 * Class that allows notification across a population of users to be limited
 * to a subset of that population.  It's a way to hold back delivery of certain
 * features from the whole population.
 *
 */
public enum PhasedRollout {

    /**
     * Arguments are the start in epoch milliseconds, the span users are spread over, and the
     * preference key prefix.
     */
    EMAIL_CONFIRMATION(1400094000000L,
                DateUtil2.daysToMillis(16), "EmailConf"),

    DAY_7_REENGAGEMENT(1409875200000L,
                DateUtil2.daysToMillis(8), "Day7Reengage"),

    REENGAGEMENT_NOTIFICATIONS(1433854800000L,
                DateUtil2.daysToMillis(16), "ReNotification")
            ;

    protected static final TagLogger LOGGER = TagLogger.forTag(PhasedRollout.class.getSimpleName());

    private static final boolean LOG_ENABLED = !Evernote.isRestrictedBuild();
    private long startTime;
    private long span;
    private String pref;

    PhasedRollout(long startTime, long span, String pref) {
        this.startTime = startTime;
        this.span = span;
        this.pref = pref;
    }

    /**
     * The span is split into ten slots. With a 16-day span each slot is 1.6 days, so bucket 3
     * lands at startTime + 4.8 days plus a random offset under 1.6 days.
     */
    private long chooseStartTime(Account2 account) {

        Random rand = new Random();
        // The user bucket is used only when isInvalidated() is true. Otherwise a random 0 to 8 is
        // picked, so slot 9 is reached only through the user id. The account must be non-null
        // here.
        int userId = (account.isInvalidated())
                ? getUserBucket(account)
                : rand.nextInt(9);

        // A negative user id gives a negative remainder, which places the time before startTime.
        long phasedStartTime = startTime + ((userId % 10) * (span / 10)) + rand.nextInt((int) (span / 10));

        if (LOG_ENABLED) { LOGGER.warn("chooseStartTime - pref = " + pref + ": returning startTime = " + phasedStartTime); }

        return phasedStartTime;
    }

    private String getStartTimePref() {
        return pref + "_start";
    }

    /**
     *
     * @param account
     * @return 0 without an account. Otherwise the override id if one is set; if the override id is -1 or
     * can't be parsed, the account's user id is returned.
     */
    private static int getUserBucket(Account2 account) {

        int userId = (account != null)
                ? account.getId()
                : 0;

        PrefKeys.TestStringPref userIdOverrideValue = PrefKeys.TestPrefKeys.onboardingOverrideUserId;

        if (account != null && userIdOverrideValue.getValue() != null) {
            try {
                int overrideId = Integer.parseInt(userIdOverrideValue.getValue());

                // An override of -1 means no override, and the real user id is kept.
                if (overrideId != -1) {
                    userId = overrideId;
                    LOGGER.info("getUserId - user id has been overridden");
                }
            } catch (Throwable t) {
                LOGGER.error("getUserId - couldn't parse override user id: ", t);
            }
        }

        return userId;
    }

    /**
     * Checks run in order: the test switch, then a finished window, then the per-user time. Once
     * the window has ended, this returns true without reading or storing a time.
     */
    public boolean eligibleToProceed(Context context, Account2 account) {

        if (PrefKeys.TestPrefKeys.disablePhasedRollout.getValue()) {
            if (LOG_ENABLED) { LOGGER.warn("eligibleToProceed - pref = " + pref + ": " + "DISABLE_PHASED_ROLLOUT test option on; returning true"); }
            return true;
        }

        if (System.currentTimeMillis() >= (startTime + span)) {
            if (LOG_ENABLED) { LOGGER.warn("eligibleToProceed - pref = " + pref + ": current time is greater than startTime + span; returning true"); }
            return true;
        }

        long eligibilityTime = getEligibleTime(context, account);
        boolean eligible = System.currentTimeMillis() >= eligibilityTime;

        if (LOG_ENABLED) { LOGGER.warn("eligibleToProceed - pref = " + pref + ": notification = " + " " + name() + "; isEligible = " + eligible + "; eligible time = " + new Date(eligibilityTime)); };

        return eligible;
    }

    /**
     * Get the time at which a PhasedRollout eligibility window begins. Creates / stores this time if not previously set.
     */
    public long getEligibleTime(Context context, Account2 account) {

        String startTime = getStartTimePref();

        // A stored value of 0 or less is treated as unset and replaced.
        long rolloutStartTime = PreferenceStore.getPreferences(context).getLong(startTime, -1);

        if (rolloutStartTime > 0) {
            return rolloutStartTime; // we have a previously chosen event start time
        } else {
            // The time is chosen once and persisted under pref + "_start", so a user keeps the
            // same time on later calls.
            rolloutStartTime = chooseStartTime(account); // we must choose a new event start time

            LOGGER.info("getEligibleTime - pref = " + pref + ": setting a PhasedRollout time = " + new Date(rolloutStartTime));

            PreferenceStore.getPreferences(context).edit().putLong(getStartTimePref(), rolloutStartTime).apply();

            return rolloutStartTime;
        }
    }

}
