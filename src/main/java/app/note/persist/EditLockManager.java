/*
 * Process-wide registry that hands out one ReentrantLock per note guid and tracks open NoteDraft
 * editing sessions by guid. Callers pair lockEditing or tryLockEditing with unlockEditing2 on the
 * same thread, because ReentrantLock only lets its holder unlock. Unlocking drops a lock from the
 * map once nobody holds or queues on it, so the acquire loops re-check that the lock they got is
 * still the mapped one. Map access runs under the singleton's monitor, while blocking on a guid
 * lock happens outside it, so one busy guid does not stall others.
 */
package app.note.persist;

import com.evernote.util.SystemUtils;

import logging2.TagLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manages per-guid editing locks and the open editing sessions of notes.
 */
public class EditLockManager {

    protected static final TagLogger LOG = TagLogger
            .forTag(EditLockManager.class.getSimpleName());
    /**
     * Created lazily by getInstance.
     */
    static private EditLockManager instance = null;
    /**
     * An entry is created on the first lock of a guid and removed by unlockEditing2 when the lock
     * is idle.
     */
    private final Map<String, ReentrantLock> locksByGuid = new HashMap<String, ReentrantLock>();
    /**
     * Open drafts keyed by note guid, capped at 500 entries by addSession.
     */
    private final Map<String, NoteDraft> sessionsByGuid = new HashMap<String, NoteDraft>();
    /**
     * Lets callerLocation skip this class's own stack frames.
     */
    private static final String ownClassName = EditLockManager.class.getName();


    private EditLockManager() {
    }

    public synchronized boolean hasSessions() {
        return !sessionsByGuid.isEmpty();
    }

    public synchronized NoteDraft getSession(String guid) {
        return sessionsByGuid.get(guid);
    }

    public synchronized boolean hasSession(String guid) {
        return sessionsByGuid.containsKey(guid);
    }


    public static synchronized EditLockManager getInstance() {
        if (instance == null) {
            instance = new EditLockManager();
        }

        return instance;
    }

    /**
     * Synchronized so that two threads asking for a new guid at once receive the same lock object.
     */
    private synchronized ReentrantLock getOrCreateLock(String forGuid) {
        ReentrantLock lock = locksByGuid.get(forGuid);
        if (lock == null) {
            LOG.debug(formatLog("Creating lock"));
            lock = new ReentrantLock();
            locksByGuid.put(forGuid, lock);
        }

        return lock;
    }

    /**
     * Blocks until the calling thread holds the lock for guid. unlockEditing2 can drop a lock from
     * the map between getOrCreateLock and lock(), so the loop checks that the acquired lock is
     * still the mapped one and otherwise releases it and retries. Without this, two threads could
     * each hold a different lock for the same guid.
     */
    public void lockEditing(String guid) {
        ReentrantLock lock = getOrCreateLock(guid);
        String callerLocation = callerLocation();
        LOG.debug(formatLog("lockEditing - acquiring lock for: " + guid + " count: " + lock.getHoldCount() + ", caller: " + callerLocation));
        lock.lock();
        while (!isCurrentLock(guid, lock)) {
            lock.unlock();
            lock = getOrCreateLock(guid);
            lock.lock();
        }
        LOG.debug("lockEditing - ACQUIRED lock for: " + guid + " count: " + lock.getHoldCount() + ", caller: " + callerLocation);
    }

    /**
     * Locks two guids in a fixed order, the greater by compareTo first, so threads locking the
     * same pair cannot deadlock. Equal guids take the same reentrant lock twice and need two
     * unlocks.
     */
    public void lockBoth(String one, String two) {
        // the greater guid is always locked first
        if (one.compareTo(two) <= 0) {
            String t = one;
            one = two;
            two = t;
        }
        lockEditing(one);
        lockEditing(two);
    }

    /**
     * An existing guid's draft is replaced, but once 500 sessions exist even a replacement throws.
     */
    public synchronized void addSession(NoteDraft draft, String guid) throws Exception {
        if (sessionsByGuid.size() < 500) {
            sessionsByGuid.put(guid, draft);
        } else {
            throw new Exception("Max editing session limit reached");
        }
    }

    /**
     * An existing session under newGuid is overwritten, and an unknown oldGuid throws.
     */
    public synchronized void renameSession(String oldGuid, String newGuid) throws Exception {
        NoteDraft item = sessionsByGuid.remove(oldGuid);

        if (item != null) {
            sessionsByGuid.put(newGuid, item);
        } else {
            throw new Exception("Guid not found");
        }
    }

    public synchronized boolean hasLocks() {
        return !locksByGuid.isEmpty();
    }

    /**
     * Uses the same stale-lock retry as lockEditing, but each attempt waits at most timeMillis, so
     * retries can stretch the total wait beyond it. Returns false on timeout or interruption.
     */
    public boolean tryLockEditing(String guid, long timeMillis) {
        try {
            ReentrantLock lock = getOrCreateLock(guid);
            boolean success = lock.tryLock(timeMillis, TimeUnit.MILLISECONDS);
            while (success && !isCurrentLock(guid, lock)) {
                lock.unlock();
                lock = getOrCreateLock(guid);
                success = lock.tryLock(timeMillis, TimeUnit.MILLISECONDS);
            }
            String callerLocation = callerLocation();
            if (success) {
                LOG.debug(formatLog("tryLockEditing - successfully acquired lock for: " + guid + " count: " + lock.getHoldCount() + ", caller: " + callerLocation));
            } else {
                LOG.debug(formatLog("tryLockEditing - failed to acquire lock for: " + guid + " count: " + lock.getHoldCount() + ", caller: " + callerLocation));
            }
            return success;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /**
     * Logs and returns false instead of throwing, for example when the calling thread does not
     * hold the lock.
     */
    public synchronized boolean tryUnlockEditing2(String guid) {
        try {
            unlockEditing2(guid);
            return true;
        } catch (Exception e) {
            LOG.error("tryUnlockEditing(): " + guid + " failed", e);
        }
        return false;
    }

    /**
     * Releases one hold. The map entry is removed only when the lock is free and has no queued
     * waiters; a thread that later acquires the removed lock notices through isCurrentLock and
     * retries. A guid with no lock is passed to SystemUtils.rethrowOrReport.
     */
    public synchronized void unlockEditing2(String guid) throws IOException {
        ReentrantLock lock = this.locksByGuid.get(guid);

        if (lock != null) {
            lock.unlock();
            LOG.debug(formatLog("unlockEditing() - for: " + guid + ", hold count: " + lock.getHoldCount() + ", caller: " + callerLocation()));
            if (!lock.isLocked() && lock.getHoldCount() <= 0
                    && !lock.hasQueuedThreads()) {
                locksByGuid.remove(guid);
            }
        } else {
            SystemUtils.rethrowOrReport(new IllegalStateException("trying to unlock which was not locked"));
        }
    }

    synchronized public void removeSession(String guid) {
        this.sessionsByGuid.remove(guid);
    }

    /**
     * Forwards an update to the open draft for itemId, if there is one, and reports whether one
     * existed.
     */
    synchronized public boolean applyToSession(int type, String itemId, String content) throws IOException {
        NoteDraft editor = this.sessionsByGuid.get(itemId);

        if (editor != null) {
            editor.updateNote4(type, itemId, content);
        }

        return editor != null;
    }

    private String formatLog(String log) {
        return log;
    }

    /**
     * Identity comparison: true only while the map still holds this exact lock object.
     */
    private synchronized boolean isCurrentLock(String guid, ReentrantLock lock) {
        return locksByGuid.get(guid) == lock;
    }

    /**
     * Walks a new stack trace to the first frame outside this class and formats its class, method
     * and line for log messages. Returns an empty string when no frame lies outside.
     */
    private String callerLocation() {
        StackTraceElement[] stackTrace = new Exception().getStackTrace();

        String logString = "";
        for (StackTraceElement traceElement : stackTrace) {
            String className = traceElement.getClassName();
            if (!ownClassName.equals(className)) {
                logString = className + '.' + traceElement.getMethodName() + " at line " + traceElement.getLineNumber();
                break;
            }
        }

        return logString;
    }
}
