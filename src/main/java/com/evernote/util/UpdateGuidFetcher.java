/*
 * Serialises work on note GUIDs with one ReentrantLock per GUID and fetches or saves GUID updates.
 * lock2 and unlock must be paired on the same thread. Lock entries are created on demand and
 * removed when the last holder releases with no thread waiting. The map, fetchUpdateGuid and
 * saveUpdateGuid all share the instance monitor, so they never run at the same time as each other.
 */
package com.evernote.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.LocalNoteStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

import logging2.TagLogger;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class UpdateGuidFetcher {

    protected static final TagLogger logger = TagLogger.forTag(UpdateGuidFetcher.class.getSimpleName());

    /**
     * Guarded by the instance monitor; all reads and writes happen inside synchronized methods or
     * blocks.
     */
    private HashMap<String, ReentrantLock> mLockMap = new HashMap<>();

    private static class InstanceHolder {
        protected static final UpdateGuidFetcher INSTANCE = new UpdateGuidFetcher();
    }

    public static UpdateGuidFetcher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private synchronized ReentrantLock getLock(String guid) {
        ReentrantLock lock = mLockMap.get(guid);
        if (lock == null) {
            lock = new ReentrantLock();
            mLockMap.put(guid, lock);
        }
        return lock;
    }

    public Single<String> getUpdateGuidObservable2(@NonNull final Account2 account,
                                                @NonNull final String guid) {
        // The fetch runs on the io scheduler. A failure is logged and the Single emits an empty
        // string instead of an error.
        return Single.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return fetchUpdateGuid(account, guid);
            }
        }).subscribeOn(Schedulers.io())
                .onErrorReturn(new Function<Throwable, String>() {
                    @Override
                    public String apply(Throwable throwable) throws Exception {
                        logger.error("getUpdateGuidObservable() error: ", throwable);
                        return "";
                    }
                });
    }

    public synchronized String fetchUpdateGuid(@Nullable final Account2 account, String guid) {
        return EvernoteService.findUpdatedGuid(account, guid, 0);
    }

    public void lock2(String guid) {
        while (true) {
            // lock() blocks outside the monitor; waiting while holding it would stop unlock(),
            // which needs the same monitor, from ever running.
            final ReentrantLock uploadLock = getLock(guid);
            uploadLock.lock();
            synchronized (this) {
                // Confirms the lock is still the map's entry. If another thread removed it between
                // getLock and lock, this thread holds an orphaned lock that a newcomer would not
                // see.
                if (mLockMap.get(guid) == uploadLock) {
                    return;
                }
            }
            // The orphaned lock is released and the loop retries with the current map entry.
            uploadLock.unlock();
        }
    }

    public synchronized void saveUpdateGuid(@NonNull final Account2 account, String guid, String newGuid) {
        LocalNoteStore.addGuidUpdate2(account, guid, newGuid, 0);
    }

    public synchronized void unlock(String guid) throws IOException {
        ReentrantLock uploadLock = mLockMap.get(guid);
        if (uploadLock == null) {
            // Thrown when no entry exists for the GUID, for instance a second unlock after the
            // entry was removed.
            throw new IOException("trying to unlock which was not locked");
        }
        // Read before unlocking, so a thread already queued keeps the entry alive and takes this
        // same lock.
        boolean hasWaiters = uploadLock.hasQueuedThreads();
        uploadLock.unlock();
        // After a reentrant double lock, one unlock leaves the lock held, so the entry stays until
        // the final release.
        if (!uploadLock.isLocked() && !hasWaiters) {
            mLockMap.remove(guid);
        }
    }
}
