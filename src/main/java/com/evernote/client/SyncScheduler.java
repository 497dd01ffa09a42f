/*
 * Schedules foreground syncs per account, with one BackoffTracker per account id. Server sync
 * rates come in through updateSyncRate and failures through increaseBackoff and resetBackoff;
 * scheduleNextSync asks the tracker for the earliest due time and posts a delayed task to the
 * injected EventListener. When that task runs, syncNow asks SyncService for a foreground sync of
 * an account whose isInvalidated() is true, and posts a retry after initialDelay if the request
 * was not scheduled. Scheduling and sync checks are skipped while the app is not visible.
 */
package com.evernote.client;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.PrefKeys;
import com.evernote.client.gtm.FeatureFlags;
import com.evernote.util.DateUtil2;
import com.evernote.util.EventListener;
import com.evernote.util.RandomGenerator;
import com.evernote.util.ServiceLocator;
import com.evernote.util.TimeProvider;

import java.util.HashMap;
import java.util.Map;

import logging2.TagLogger;
import app.notestore.ClientSyncRateConfig;
import app.notestore.ClientSyncRates;
import sync.ForegroundSyncObserver;

public class SyncScheduler {
    public static final long INITIAL_DELAY = DateUtil2.secondsToMillis(3);
    public static final long MAX_DELAY = DateUtil2.minutesToMillis(30);
    static final TagLogger LOG = TagLogger.forTag(SyncScheduler.class.getSimpleName());
    private final Context context;
    private final EventListener jobScheduler;
    private final TimeProvider clock;
    private final RandomGenerator random;
    private final long initialDelay;
    private final long maxDelay;
    // Random factor applied to the first sync delay of each service
    private final double jitter;
    /**
     * Keyed by Account2.getId(); entries are created lazily by trackerFor and then reused.
     */
    private final Map<Integer, BackoffTracker> trackers = new HashMap();
    private final boolean debugLogging = ServiceLocator.features().isDebugLoggingEnabled();

    public SyncScheduler(EventListener jobScheduler, Context context, TimeProvider clock, RandomGenerator random) {
        this(jobScheduler, context, clock, random, INITIAL_DELAY, MAX_DELAY);
    }

    public SyncScheduler(EventListener jobScheduler, Context context, TimeProvider clock, RandomGenerator random, long initialDelay, long maxDelay) {
        this.context = context.getApplicationContext();
        this.jobScheduler = jobScheduler;
        this.clock = clock;
        this.random = random;
        this.initialDelay = initialDelay;
        this.maxDelay = maxDelay;
        // Drawn once per scheduler, so every account's tracker scales its first delays by the same
        // factor.
        this.jitter = random.nextDouble();
    }

    private synchronized BackoffTracker trackerFor(@NonNull Account2 account) {
        BackoffTracker syncBackOffHelper;
        if (this.trackers.containsKey(Integer.valueOf(account.getId()))) {
            syncBackOffHelper = this.trackers.get(Integer.valueOf(account.getId()));
        } else {
            syncBackOffHelper = new BackoffTracker(this.clock, this.random, this.initialDelay, this.maxDelay, this.jitter);
            this.trackers.put(Integer.valueOf(account.getId()), syncBackOffHelper);
        }
        return syncBackOffHelper;
    }

    public synchronized void removeTracker(@NonNull AppAccountInfo accountInfo) {
        this.trackers.remove(Integer.valueOf(accountInfo.getAccountType()));
    }

    /**
     * Lets test preferences replace the server interval: the name picks the Business, Personal or,
     * for any other value, Linked override, and only a positive override wins. Without one, a
     * server value of 70000 is returned unchanged.
     */
    public long intervalFor(String accountName, long serverProvidedInterval) {
        long override;
        switch (accountName) {
            case "Business":
                override = PrefKeys.TestPrefKeys.overrideSyncIntervalBusiness.getValue();
                break;
            case "Personal":
                override = PrefKeys.TestPrefKeys.overrideSyncIntervalPersonal.getValue();
                break;
            default:
                override = PrefKeys.TestPrefKeys.overrideSyncIntervalLinked.getValue();
                break;
        }
        if (override > 0) {
            return override;
        }
        return serverProvidedInterval;
    }

    public EventListener.Event createSyncTask(Account2 account) {
        // Event type 1 carries the account as payload; if it fires while the app is not visible it
        // does nothing, and without a payload it syncs the current account.
        return new EventListener.Event<Account2>(1, account) {
            @Override
            public void run() {
                if (!ServiceLocator.visibility().isActive()) {
                    return;
                }
                SyncScheduler.this.syncNow(hasPayload() ? getPayload() : ServiceLocator.accountManager().getCurrentAccount());
            }
        };
    }

    /**
     * Returns false while the app is hidden without consulting the tracker; otherwise a service
     * with no scheduled time is due.
     */
    public synchronized boolean isTimeToSync(@NonNull Account2 account, String forService) {
        boolean isSyncDue;
        if (!ServiceLocator.visibility().isActive()) {
            if (this.debugLogging) {
                LOG.info("isTimeToSync - app not visible");
            }
            return false;
        }
        BackoffTracker tracker = trackerFor(account);
        isSyncDue = tracker.isSyncDue(forService);
        if (this.debugLogging) {
            LOG.debug("isTimeToSync: " + forService + " : " + isSyncDue);
        }
        return isSyncDue;
    }

    public synchronized void scheduleNextSync(@NonNull Account2 account) {
        if (!FeatureFlags.FeatureFlag.DYNAMIC_FOREGROUND_SYNC.isEnabled()) {
            LOG.info("scheduleNextSync - disabled by tag manager");
        } else if (!ServiceLocator.visibility().isActive()) {
            LOG.info("scheduleNextSync - app not visible");
        } else {
            try {
                BackoffTracker tracker = trackerFor(account);
                // The tracker returns an absolute time; subtracting now gives the delay, clamped
                // at 0 so an overdue time syncs at once. Example: next time 5000 and now 4200 give
                // a delay of 800.
                long nextSync = Math.max(tracker.calculateNextSyncTime2() - this.clock.getTimestamp(), 0);
                LOG.debug("scheduleNextSync nextSync: " + nextSync);
                scheduleSync(account, nextSync);
            } catch (IllegalStateException e) {
                // Raised when no delay has ever been set for this account, in which case nothing
                // is scheduled.
                LOG.error("Failed to schedule next sync", e);
            }
        }
    }

    public void scheduleSync(Account2 account, long interval) {
        this.jobScheduler.onEvent(createSyncTask(account), interval, true);
    }

    public synchronized void resetBackoff(@NonNull Account2 account) {
        // Each service that already has an applied delay gets increaseBackoff, which keeps or
        // grows its delay depending on its failure count.
        trackerFor(account).backOffAll();
    }

    public synchronized void increaseBackoff(@NonNull Account2 account, String service) {
        trackerFor(account).increaseBackoff(service);
    }

    public synchronized void updateSyncRate(@NonNull Account2 account, String service, ClientSyncRates clientSyncRatesServerData) {
        ClientSyncRateConfig clientSyncRateConfigServerData = clientSyncRatesServerData.getClientSyncRateConfig();
        // The service string also serves as the name for intervalFor, and a missing rate config
        // falls back to 70000. setNextSyncDelay throws IllegalStateException unless
        // increaseBackoff has staged a delay for that service first.
        trackerFor(account).setNextSyncDelay(service, intervalFor(service, clientSyncRateConfigServerData == null ? 70000 : clientSyncRateConfigServerData.getSyncStateIntervalMillis()));
    }

    public synchronized void syncNow(Account2 account) {
        // Only accounts whose isInvalidated() returns true are synced; others are ignored. If
        // SyncService does not accept the request, a new task is posted after initialDelay, and
        // the foreground sync observer is notified in both cases.
        if (account.isInvalidated()) {
            boolean didSchedule = SyncService.requestSync(this.context, new SyncService.SyncOptions(account, false, SyncService.SyncReason.FOREGROUND, false), "Foreground Sync based on server provided interval" + getClass().getName());
            if (!didSchedule) {
                scheduleSync(account, this.initialDelay);
            }
            ForegroundSyncObserver.INSTANCE.onForegroundSyncRequested();
        }
    }
}
