/*
 * Frees cached note data when storage runs low by having ProviderUtils clear notes not viewed
 * within 60, then 30, then 15 days, stopping once enough space is free. State from the last run
 * (its time, the space left and the interval used) lives in static fields guarded by LOCK. That
 * state is mirrored in shared preferences, loaded lazily before a run and saved after clearing.
 * cleanupCache is the entry point, and forceLoadPersistedState reloads the stored values whatever
 * is in memory.
 */
package com.evernote.client;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.MemoryUtils;
import logging2.TagLogger;

import java.io.FileNotFoundException;

@SuppressLint("CommitPrefEdits")
public class CacheCleaner {

    protected static final TagLogger LOG = TagLogger.forTag(CacheCleaner.class.getSimpleName());

    /**
     * Tried in this order, longest first, so notes not viewed for the longest time are cleared
     * before more recent ones.
     */
    private static final int[] CLEANUP_INTERVALS_DAYS = {60, 30, 15};

    protected static final Object LOCK = new Object();

    /**
     * 0 means not yet loaded and 1 means loaded with no cleanup recorded; savePersistedState
     * writes neither value.
     */
    private static long lastCleanupTime = 0;
    private static long lastStorageOccupied = 0;
    private static int lastDayOffset = 0;

    private static final long COMFORT_FREE_STORAGE = 512000000L;
    private static final long MIN_FREE_STORAGE = 204800000L;

    /**
     * Removes notes which were not viewed for some time
     * when free storage runs low.
     */
    private static boolean cleanupOlderNotes(Account2 account) {
        synchronized (LOCK) {
            loadPersistedState(false);
            try {
                long availableMem = getAvailableStorage();
                if (availableMem > COMFORT_FREE_STORAGE) {
                    LOG.debug("doCheckAndCleanupCacheForOlderNotes(): available>COMFORT_FREE_STORAGE " +
                            "  available=" + availableMem);
                    return true;
                }

                // While lastCleanupTime is still 1, this is the number of days since the epoch, so
                // a first run always passes the one-day check below.
                long daysToLastCleanup = (System.currentTimeMillis() - lastCleanupTime) / DateUtils.DAY_IN_MILLIS;

                LOG.debug("doCheckAndCleanupCacheForOlderNotes(): daysToLastCleanup=" + daysToLastCleanup +
                        " availableMem=" + MemoryUtils.getAvailableSpaceChecked(true));
                if (daysToLastCleanup < 1) {
                    return false;
                }

                long usedStorage = getStorageOccupied();
                long daysToAlreadyCleanedNotes;
                // When total space plus available space is below MIN_FREE_STORAGE, the value
                // becomes 16, which exceeds only the 15-day interval. Otherwise the days add up: a
                // last offset of 30 with 5 days elapsed gives 35, so the 30-day clearing runs and
                // then, if still needed, the 15-day one.
                if (usedStorage > 0 && (usedStorage + availableMem) < MIN_FREE_STORAGE) {
                    daysToAlreadyCleanedNotes = CLEANUP_INTERVALS_DAYS[CLEANUP_INTERVALS_DAYS.length - 1] + 1;
                } else {
                    daysToAlreadyCleanedNotes = lastDayOffset + daysToLastCleanup;
                }

                LOG.debug("doCheckAndCleanupCacheForOlderNotes(): daysToAlreadyCleanedNotes=" + daysToAlreadyCleanedNotes);

                boolean storeState = false;
                for (int dayOffset : CLEANUP_INTERVALS_DAYS) {
                    // Each interval whose offset is below daysToAlreadyCleanedNotes clears notes
                    // and records the run; the method returns as soon as available storage exceeds
                    // MIN_FREE_STORAGE.
                    if (daysToAlreadyCleanedNotes > dayOffset) {
                        storeState = true;

                        long start = System.currentTimeMillis();
                        long freeSpaceBefore = MemoryUtils.getAvailableSpaceChecked(true);
                        ProviderUtils.clearViewedOlderThanDays(dayOffset, account);
                        long leftMem = getAvailableStorage();

                        lastCleanupTime = System.currentTimeMillis();
                        lastStorageOccupied = leftMem;
                        lastDayOffset = dayOffset;

                        long freedSpace = MemoryUtils.getAvailableSpaceChecked(true) - freeSpaceBefore;
                        LOG.debug("doCheckAndCleanupCacheForOlderNotes(): sLastCleanupDayOffsetUsed=" + lastDayOffset
                                + " cleared=" + freedSpace + " for: " + (lastCleanupTime - start) + "ms");

                        if (leftMem > MIN_FREE_STORAGE) {
                            savePersistedState();
                            return true;
                        }
                    }
                }

                // Saves when clearing ran but space is still below the minimum, so the next run
                // adds its elapsed days to the last interval used.
                if (storeState) {
                    savePersistedState();
                }
            } catch (Exception e) {
                // Any failure is logged and the method returns false.
                LOG.error("doCheckAndCleanupCacheForOlderNotes(): error", e);
            }
            return false;
        }
    }

    private static long getAvailableStorage() throws FileNotFoundException {
        return MemoryUtils.getAvailableSpaceChecked(false);
    }

    private static long getStorageOccupied() {
        return MemoryUtils.getTotalSpace();
    }


    private static void loadPersistedState(boolean force) {
        synchronized (LOCK) {
            // Preferences are read only once unless forced; a missing time key gives 1, so the
            // state then counts as loaded.
            if (force || lastCleanupTime == 0) {
                try {
                    SharedPreferences prefs = PreferenceStore.getPreferences(Evernote.getAppContext());
                    lastCleanupTime = prefs.getLong("CLEANUP_LAST_TIME_PREFKEY", 1);
                    lastStorageOccupied = prefs.getLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", 0);
                    lastDayOffset = prefs.getInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", 0);
                } catch (Throwable e) {
                    LOG.error("loadCleanupPersistencesIfNeeded(): error: ", e);
                    // A failed read also leaves 1, which prevents repeated load attempts and
                    // blocks saving until a cleanup sets a real time.
                    lastCleanupTime = 1;
                }
            }
        }
    }


    public static void cleanupCache(Account2 account) {
        cleanupOlderNotes(account);
    }

    public static void forceLoadPersistedState() {
        loadPersistedState(true);
    }


    private static void savePersistedState() {
        synchronized (LOCK) {
            // The sentinels are never written, so a stored time always comes from an actual
            // cleanup.
            if (lastCleanupTime == 0 || lastCleanupTime == 1) {
                return;
            }
            try {
                SharedPreferences prefs = PreferenceStore.getPreferences(Evernote.getAppContext());

                // commit writes synchronously while LOCK is still held.
                prefs.edit()
                        .putLong("CLEANUP_LAST_TIME_PREFKEY", lastCleanupTime)
                        .putLong("CLEANUP_LAST_STORAGE_OCCUPIED_PREFKEY", lastStorageOccupied)
                        .putInt("CLEANUP_LAST_DAYOFFSET_PREFKEY", lastDayOffset)
                        .commit();
            } catch (Throwable e) {
                LOG.error("saveCleanupPersistences(): error: ", e);
            }
        }
    }


}
