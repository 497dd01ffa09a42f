package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.evernote.PreferenceStore;
import com.evernote.provider.EvernoteProvider;

import java.util.concurrent.TimeUnit;

import logging2.TagLogger;

/**
 * Schedules the automatic sync: a periodic sync of the app's system accounts through the sync
 * adapter, every "sync_interval" milliseconds (-1: never), while "auto_sync" is on.
 */
public final class ReminderScheduler {

    private static final TagLogger LOG = TagLogger.forClass(ReminderScheduler.class);

    private static final String ACCOUNT_TYPE = "com.obnevio.scannable";
    private static final String KEY_AUTO_SYNC = "auto_sync";
    private static final String KEY_SYNC_INTERVAL = "sync_interval";
    private static final String KEY_STOPPED_DUE_TO_INACTIVITY = "AUTO_SYNC_STOPPED_DUE_TO_INACTIVITY";

    private static ReminderScheduler sInstance;

    private ReminderScheduler() {
    }

    public static synchronized ReminderScheduler getInstance() {
        if (sInstance == null) {
            sInstance = new ReminderScheduler();
        }
        return sInstance;
    }

    /**
     * Sets the schedule up after boot.
     */
    public static void initialize(Context context) {
        getInstance().schedule(context);
    }

    public static void rescheduleAlarms(Context context) {
        getInstance().reschedule(context, "rescheduleAlarms");
    }

    /**
     * How early a periodic sync may run: a sixth of the interval, so an hour gives ten minutes.
     */
    public static long getFlexTime(long syncInterval) {
        return syncInterval / 6;
    }

    /**
     * True when the automatic sync was stopped because the app was not used for a long time.
     */
    public static boolean isSyncAlarmStopped(Context context) {
        return PreferenceStore.getPreferences(context).getBoolean(KEY_STOPPED_DUE_TO_INACTIVITY, false);
    }

    public boolean isSupported(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public boolean isMasterSyncEnabled(Context context) {
        return ContentResolver.getMasterSyncAutomatically();
    }

    /**
     * Whether the system syncs the app's accounts by itself.
     */
    public boolean isAutoSyncEnabled(Context context) {
        for (Account account : getAccounts(context)) {
            if (ContentResolver.getSyncAutomatically(account, getAuthority())) {
                return true;
            }
        }
        return false;
    }

    public boolean isAutoSyncOn(Context context) {
        return isMasterSyncEnabled(context) && isAutoSyncEnabled(context);
    }

    /**
     * The user's choice as stored; on when never set.
     */
    public boolean getSavedAutoSync(Context context) {
        return PreferenceStore.getPreferences(context).getBoolean(KEY_AUTO_SYNC, true);
    }

    public void enableAutoSync(Context context) {
        for (Account account : getAccounts(context)) {
            ContentResolver.setIsSyncable(account, getAuthority(), 1);
            ContentResolver.setSyncAutomatically(account, getAuthority(), true);
        }
        schedule(context);
    }

    public void disableAutoSync(Context context) {
        for (Account account : getAccounts(context)) {
            ContentResolver.setSyncAutomatically(account, getAuthority(), false);
        }
        cancel(context);
    }

    /**
     * Adds the periodic sync of every account, unless auto sync is off or the interval is -1.
     */
    public void schedule(Context context) {
        SharedPreferences prefs = PreferenceStore.getPreferences(context);
        long interval;
        try {
            interval = Long.parseLong(prefs.getString(KEY_SYNC_INTERVAL, PreferenceStore.ONE_HOUR_MS));
        } catch (NumberFormatException e) {
            interval = TimeUnit.HOURS.toMillis(1);
        }
        if (interval <= 0 || !getSavedAutoSync(context) || isSyncAlarmStopped(context)) {
            cancel(context);
            return;
        }
        long seconds = TimeUnit.MILLISECONDS.toSeconds(interval);
        for (Account account : getAccounts(context)) {
            ContentResolver.addPeriodicSync(account, getAuthority(), Bundle.EMPTY, seconds);
        }
        LOG.debug("schedule - every " + seconds + " s");
    }

    public void reschedule(Context context, String reason) {
        LOG.debug("reschedule - " + reason);
        cancel(context);
        schedule(context);
    }

    public void cancel(Context context) {
        for (Account account : getAccounts(context)) {
            ContentResolver.removePeriodicSync(account, getAuthority(), Bundle.EMPTY);
        }
    }

    /**
     * Sets the periodic sync again; with syncNow, also asks for a sync right away.
     */
    public void setSyncAlarm(Context context, boolean syncNow) {
        schedule(context);
        if (syncNow) {
            Bundle extras = new Bundle();
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            for (Account account : getAccounts(context)) {
                ContentResolver.requestSync(account, getAuthority(), extras);
            }
        }
    }

    private static Account[] getAccounts(Context context) {
        return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
    }

    private static String getAuthority() {
        return EvernoteProvider.CONTENT_URI.getAuthority();
    }
}
