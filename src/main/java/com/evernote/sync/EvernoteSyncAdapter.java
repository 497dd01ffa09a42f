/*
 * Connects the platform sync framework to the app's SyncService. onPerformSync reads the last sync
 * time from preferences and, if a sync is already running, just waits for it. Otherwise it gets a
 * delay from calculateSyncDelay: a positive delay goes back through SyncResult.delayUntil so the
 * framework retries later. A zero delay requests an AUTO sync, blocks until it ends and stores the
 * new LAST_SYNC time. onSyncCanceled records an event and cancels the running sync.
 */
package com.evernote.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import logging2.TagLogger;
import app.account.ReminderScheduler;

import java.util.Calendar;
import java.util.Random;

public class EvernoteSyncAdapter extends AbstractThreadedSyncAdapter
{
    protected final static TagLogger logger = TagLogger.forTag(EvernoteSyncAdapter.class.getSimpleName());

    private final Context context;
    private final AccountManager accountManager;
    /**
     * Static, so all instances share it; it is refreshed from the LAST_SYNC preference at the
     * start of each onPerformSync, before calculateSyncDelay reads it.
     */
    private static long lastSyncTime = 0;

	public EvernoteSyncAdapter(Context context, boolean autoInitialize)
	{
		super(context, autoInitialize);
		this.context = context;
		accountManager = AccountManager.get(context);
	}

    /**
     * Returns seconds, the unit of SyncResult.delayUntil; a forced sync is never delayed.
     */
    private long calculateSyncDelay(boolean manualSync)
    {
        if (manualSync)
        {
            return 0;
        }

        int minutes = Calendar.getInstance().get(Calendar.MINUTE);
        long now = System.currentTimeMillis();
        // The interval is stored as a string of milliseconds; parseLong throws
        // NumberFormatException on a non-numeric value.
        long syncInterval = Long.parseLong(PreferenceStore.getPreferences(context).getString("sync_interval", PreferenceStore.ONE_HOUR_MS));
        // Lets a sync start half a flex window early. Example: a 3,600,000 ms interval with a
        // 600,000 ms flex time gives 3,300,000 ms.
        long delayInterval = syncInterval - ReminderScheduler.getFlexTime(syncInterval) / 2;

        // Example: a last sync 3,000,000 ms ago against 3,300,000 ms gives a delay of 300,000 ms,
        // returned as 300 seconds.
        if(now - lastSyncTime < delayInterval) {
            long delay = delayInterval - (now - lastSyncTime);
            logger.info("onPerformSync()::Too Early, delaying until " + delay + "ms");
            return delay / 1000;
        }
        // Lets not sync on the top of the hour
        if(minutes == 59 || minutes == 0)
        {
            long delay = 300 + new Random().nextInt(300);
            logger.debug("getDelay()::on top of the hour, waiting=" + delay + " seconds");
            return delay;
        }

        return 0;
    }

    private void waitForSyncService()
    {
        logger.debug("serviceWait()::about to wait");
        SyncService.waitForSync();
        logger.debug("serviceWait()::finished waiting");

    }

    /*
    * The entire sync adapter runs in a background thread, so you don't have to set
    * up your own background processing.
    */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        lastSyncTime = PreferenceStore.getPreferences(getContext()).getLong("LAST_SYNC", 0);
        logger.debug("onPerformSync()::entered method");
        // A sync is already running: this call blocks until it ends and returns without starting
        // another or updating LAST_SYNC.
        if(SyncService.isSyncInProgress())
        {
            logger.debug("onPerformSync()::already syncing");
            waitForSyncService();
            return;
        }

        long delay = calculateSyncDelay(extras.getBoolean("force", false));
        if (delay > 0)
        {
            logger.debug("onPerformSync()::waiting to sync until " + delay + " seconds");
            // The framework reschedules; LAST_SYNC stays unchanged, so the next call measures from
            // the same time.
            syncResult.delayUntil = delay;
            return;
        }
        logger.debug("onPerformSync()::starting automatic sync");
        logger.debug("onPerformSync() " + authority);

        SyncService.SyncOptions options = new SyncService.SyncOptions();
        options.syncReason = SyncService.SyncReason.AUTO;

        boolean result = SyncService.requestSync(Evernote.getAppContext(), options, "sync adapter," + EvernoteSyncAdapter.this.getClass().getName());

        // LAST_SYNC is written only when the request was accepted, and only after waiting, so it
        // marks the end of the sync.
        if(result) {
            waitForSyncService();
            PreferenceStore.getPreferences(getContext()).edit().putLong("LAST_SYNC", System.currentTimeMillis()).apply();
        }
    }

    @Override
    public void onSyncCanceled() {
        Tracker.trackEvent("internal_android_sync", "SyncAdapter", "Canceled", 0L);
        SyncService.cancelSync();
    }
}
