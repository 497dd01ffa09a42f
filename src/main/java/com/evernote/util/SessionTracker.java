package com.evernote.util;

import java.util.concurrent.TimeUnit;

import logging2.TagLogger;

/**
 * <p/>
 * Lightweight "activity tracking": how many sessions the user took and on how many days the app was used.
 * <p/>
 * Each day is split into 15 minute segments. Integer bitmasks pack 32 segments each, so a day takes 3 Integers
 * (24*4 = 96 bits). The Integers are kept in a key/value {@link Store} under "index_" keys; the 90 keys form a ring
 * that holds the last 30 days.
 */
public class SessionTracker {

    protected static final TagLogger LOG = TagLogger.forClass(SessionTracker.class);

    private static final long MILLIS_PER_DAY = TimeUnit.DAYS.toMillis(1);

    private static SessionTracker instance = null;

    private int currentIndex = 0;

    private long lastWrittenSession = -1;

    private long dateOfCurrentIndex = -1;

    private Store store = null;

    private Clock clock = null;

    private long getSessionCount = 0;

    /**
     * Number of keys in the ring
     */
    private static final int CALENDAR_DAYS = 90;

    /**
     * Default number of days that are counted
     */
    private static final int ACTIVITY_DAYS = 30;

    private static final int DAYS_PER_INDEX = 3;

    private static final String KEY_CURRENT_INDEX = "current_index";

    private static final String KEY_LAST_WRITTEN_SESSION = "last_written_session";

    private static final String KEY_DATE_OF_CURRENT_INDEX = "date_of_current_index";

    private static final String KEY_GLOBAL_NUM_SESSIONS = "global_num_sessions";

    private static final String KEY_INDEX = "index_";

    private static final String KEY_LAST_BACKGROUNDED_TIME = "last_backgrounded_time";

    private long lastBackgroundedTime = -1;

    @Deprecated
    public SessionTracker() {
        this(new MemorySessionStore());
    }

    public SessionTracker(Store store) {
        this.store = store;
        clock = new SystemClock2();
        loadFields();
    }

    public interface Store {

        int getInt(String key, int defaultValue);

        long getLong(String key, long defaultValue);

        Store putInt(String key, int value);

        Store putLong(String key, long value);

        Store remove(String key);

        void apply();

        Store clear();
    }

    public interface Clock {

        long getStartTime();

        long getCurrentTimeMillis();
    }

    public class SystemClock2 implements Clock {

        @Override
        public long getStartTime() {
            return DateUtil2.getStartOfToday();
        }

        @Override
        public long getCurrentTimeMillis() {
            return System.currentTimeMillis();
        }
    }

    private Store getStore() {
        return store;
    }

    private Clock getClock() {
        return clock;
    }

    private void shiftWindow(boolean forward) {
        Store s = getStore();
        if (!forward) {
            for (int i = 0; i < DAYS_PER_INDEX; i++) {
                s.remove(KEY_INDEX + (currentIndex + i));
            }
        }
        currentIndex += forward ? DAYS_PER_INDEX : -DAYS_PER_INDEX;
        currentIndex %= CALENDAR_DAYS;
        s.putInt(KEY_CURRENT_INDEX, currentIndex);
        if (forward) {
            for (int i = 0; i < DAYS_PER_INDEX; i++) {
                s.remove(KEY_INDEX + (currentIndex + i));
            }
        }
        dateOfCurrentIndex += forward ? MILLIS_PER_DAY : -MILLIS_PER_DAY;
        s.putLong(KEY_DATE_OF_CURRENT_INDEX, dateOfCurrentIndex);
        lastWrittenSession = -1;
        s.putInt(KEY_LAST_WRITTEN_SESSION, -1);
        s.apply();
    }

    private long syncWindow() {
        long startOfToday = getClock().getStartTime();
        // the same counter limits the shifts of both directions together
        int shifts = 0;
        while (startOfToday > dateOfCurrentIndex) {
            if (shifts++ >= 30) {
                break;
            }
            shiftWindow(true);
        }
        while (startOfToday < dateOfCurrentIndex) {
            if (shifts++ >= 30) {
                break;
            }
            shiftWindow(false);
        }
        return shifts;
    }

    private void loadFields() {
        Store s = getStore();
        currentIndex = s.getInt(KEY_CURRENT_INDEX, 0);
        lastWrittenSession = (long) s.getInt(KEY_LAST_WRITTEN_SESSION, -1);
        dateOfCurrentIndex = s.getLong(KEY_DATE_OF_CURRENT_INDEX, getClock().getStartTime());
        lastBackgroundedTime = s.getLong(KEY_LAST_BACKGROUNDED_TIME, getClock().getStartTime());
        getSessionCount = s.getLong(KEY_GLOBAL_NUM_SESSIONS, 0);
        LOG.debug("refreshFields(): mNumGlobalSessions:" + getSessionCount);
    }

    public void reset() {
        getStore().clear().apply();
        loadFields();
    }

    /**
     * Count the number of days during which the user took at least one session.
     */
    public int countActiveDays() {
        return countActiveDays(ACTIVITY_DAYS);
    }

    /**
     * Count the number of days within a specified window period which user took one session per day.
     */
    public int countActiveDays(int days) {
        syncWindow();
        int dayIndex = currentIndex / 3;
        Store sessionStore = getStore();
        int activeDays = 0;
        for (int i = 0; i < days; i++) {
            if (new SessionWindow(sessionStore, dayIndex).hasSession()) {
                activeDays++;
            }
            if (--dayIndex < 0) {
                dayIndex += 30;
            }
        }
        return activeDays;
    }

    /**
     * Returns the lifetime number of sessions for the user.
     * Note that this will not reliably count the total number of sessions across all devices
     */
    public long getGlobalSessionCount() {
        return getSessionCount;
    }

    /**
     * Count the number of times the user took a sessions within a 30 day period.
     */
    public int countSessions() {
        return countSessions(ACTIVITY_DAYS);
    }

    /**
     * Count the number of times the user took a sessions within a specified window period (i.e. 7, 15, etc)
     */
    public int countSessions(int days) {
        syncWindow();
        int dayIndex = currentIndex / 3;
        Store sessionStore = getStore();
        int sessions = 0;
        for (int i = 0; i < days; i++) {
            sessions += new SessionWindow(sessionStore, dayIndex).countSessions();
            if (--dayIndex < 0) {
                dayIndex += 30;
            }
        }
        return sessions;
    }

    /**
     * Store the session for the user in local prefs.
     */
    public boolean recordSession() {
        long startOfToday = getClock().getStartTime();
        syncWindow();
        long timeDiff = (getClock().getCurrentTimeMillis() - startOfToday) / (15 * 60 * 1000);
        if (timeDiff == lastWrittenSession) {
            return false;
        }
        long bitmaskOffset = timeDiff / 32;
        String key = KEY_INDEX + (((long) currentIndex) + bitmaskOffset);
        Store sessionsStore = getStore();
        int i = sessionsStore.getInt(key, 0);
        int sessionValue = i | (1 << ((int) (timeDiff % 32)));
        getSessionCount += 1;
        LOG.debug("Recorded session for " +
                timeDiff +
                " for " +
                key +
                ". Global sessions(Int):" +
                getSessionCount +
                " Before(Binary):" +
                Integer.toBinaryString(i) +
                " After(Binary):" +
                Integer.toBinaryString(sessionValue));
        lastWrittenSession = timeDiff;
        sessionsStore.putInt(key, sessionValue).putInt(KEY_LAST_WRITTEN_SESSION, (int) lastWrittenSession).putLong(KEY_GLOBAL_NUM_SESSIONS, getSessionCount).apply();
        return true;
    }

    public void removeStoredValue(String key) {
        getStore().remove(key).apply();
        loadFields();
    }

    public void flush() {
        Store activityTrackerStore = getStore();
        if (activityTrackerStore instanceof MemorySessionStore) {
            ((MemorySessionStore) activityTrackerStore).migrateLegacyData();
        }
    }

    private class SessionWindow {
        int[] mDayBitmasks = new int[3];

        SessionWindow(Store store, int windowCount) {
            int count = windowCount * 3;
            for (int i = 0; i < 3; i++) {
                mDayBitmasks[i] = store.getInt(KEY_INDEX + (count + i), 0);
            }
        }

        public int countSessions() {
            int sessions = 0;
            for (int bitmask : mDayBitmasks) {
                sessions += countBits(bitmask);
            }
            return sessions;
        }

        public boolean hasSession() {
            int[] iArr = mDayBitmasks;
            int length = iArr.length;
            int i = 0;
            while (i < length) {
                int bit = iArr[i];
                i++;
                if (bit > 0) {
                    return true;
                }
            }
            return false;
        }

        private int countBits(int bitmask) {
            if (bitmask == 0) {
                return 0;
            }
            int sessionsCount = 0;
            for (int i = 0; i < 32; i++) {
                if (((bitmask >> i) & 1) > 0) {
                    sessionsCount++;
                }
            }
            return sessionsCount;
        }
    }
}
