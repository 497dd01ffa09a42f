// Stands for the job-scheduling library's JobConfig (not usable here): global settings and the
// loggers that JobManager writes to.
package com.evernote.android.job;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.job.util.JobLogger;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JobConfig {

    private static final List<JobLogger> LOGGERS = new CopyOnWriteArrayList<>();
    private static final Map<JobApi, Boolean> ENABLED_APIS = new EnumMap<>(JobApi.class);
    private static volatile boolean logcatEnabled = true;

    private JobConfig() {
    }

    public static synchronized void setApiEnabled(@NonNull JobApi api, boolean enabled) {
        ENABLED_APIS.put(api, enabled);
    }

    public static synchronized boolean isApiEnabled(@NonNull JobApi api) {
        Boolean enabled = ENABLED_APIS.get(api);
        return enabled == null || enabled;
    }

    public static void setLogcatEnabled(boolean enabled) {
        logcatEnabled = enabled;
    }

    /** Adds a logger; returns false when it was already added. */
    public static boolean addLogger(@NonNull JobLogger logger) {
        if (LOGGERS.contains(logger)) {
            return false;
        }
        return LOGGERS.add(logger);
    }

    static void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t) {
        if (logcatEnabled) {
            Log.println(priority, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
        }
        for (JobLogger logger : LOGGERS) {
            logger.log(priority, tag, message, t);
        }
    }
}
