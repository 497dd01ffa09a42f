package com.evernote.android.crash;

import androidx.annotation.Nullable;

/**
 * Keeps the report of the last native crash. The native side hands the report over on the next
 * start (setLastException); it is given out once, then cleared.
 */
public final class CrashHandler {

    private static CrashHandler instance;

    private boolean ignorePoorBacktraces;

    @Nullable
    private String lastException;

    private CrashHandler() {
    }

    public static synchronized CrashHandler instance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * With true, a report whose backtrace has no frame lines is dropped instead of returned.
     */
    public void ignorePoorBacktraces(boolean ignore) {
        ignorePoorBacktraces = ignore;
    }

    /**
     * Called with the report of a native crash that ended the previous run.
     */
    public synchronized void setLastException(@Nullable String report) {
        lastException = report;
    }

    /**
     * Returns the report of the last native crash, or null when there was none. The report is
     * cleared, so it is returned only once.
     */
    @Nullable
    public synchronized String getLastException() {
        String report = lastException;
        lastException = null;
        if (report == null || report.trim().isEmpty()) {
            return null;
        }
        if (ignorePoorBacktraces && !report.contains("#")) {
            // no frame lines in the backtrace
            return null;
        }
        return report;
    }

    /**
     * Crashes the app on purpose, to test crash reporting.
     */
    public void testNativeCrash() {
        throw new IllegalStateException("Test native crash");
    }
}
