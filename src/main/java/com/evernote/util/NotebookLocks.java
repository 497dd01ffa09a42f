package com.evernote.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One reentrant lock per notebook guid, so work on the rows of one notebook can run as one step.
 * Each lock needs a matching unlock.
 */
public class NotebookLocks {

    private static NotebookLocks instance = null;

    private final Map<String, ReentrantLock> locksByGuid = new HashMap<String, ReentrantLock>();

    private NotebookLocks() {
    }

    public static synchronized NotebookLocks getInstance() {
        if (instance == null) {
            instance = new NotebookLocks();
        }
        return instance;
    }

    private synchronized ReentrantLock getOrCreateLock(String guid) {
        ReentrantLock lock = locksByGuid.get(guid);
        if (lock == null) {
            lock = new ReentrantLock();
            locksByGuid.put(guid, lock);
        }
        return lock;
    }

    /**
     * Blocks until the guid is free. The monitor is held only while the lock is looked up or checked.
     */
    public void lock(String guid) {
        while (true) {
            ReentrantLock lock = getOrCreateLock(guid);
            lock.lock();
            synchronized (this) {
                if (locksByGuid.get(guid) == lock) {
                    return;
                }
            }
            lock.unlock();
        }
    }

    /**
     * Releases the guid. The lock is dropped once no thread holds or waits for it.
     */
    public synchronized void unlock(String guid) {
        ReentrantLock lock = locksByGuid.get(guid);
        if (lock == null) {
            return;
        }
        lock.unlock();
        if (!lock.isLocked() && !lock.hasQueuedThreads()) {
            locksByGuid.remove(guid);
        }
    }
}
