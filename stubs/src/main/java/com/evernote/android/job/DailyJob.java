// Stands for the job-scheduling library's DailyJob (not usable here): a job that runs once a day in
// a window given in milliseconds after midnight, until it answers CANCEL.
package com.evernote.android.job;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public abstract class DailyJob extends Job {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    public enum DailyJobResult {
        /** Run again in tomorrow's window. */
        SUCCESS,
        /** Run no more. */
        CANCEL
    }

    @NonNull
    protected abstract DailyJobResult onRunDailyJob(@NonNull Params params);

    @NonNull
    @Override
    protected final Result onRunJob(@NonNull Params params) {
        DailyJobResult result = null;
        try {
            result = onRunDailyJob(params);
        } finally {
            // An exception counts as SUCCESS here, so the daily chain goes on.
            JobRequest request = params.getRequest();
            if (result != DailyJobResult.CANCEL && request.isDaily() && !request.isOnce()) {
                schedule(request.toBuilder(), request.getDailyStartMs(), request.getDailyEndMs());
            }
        }
        return result == DailyJobResult.SUCCESS ? Result.SUCCESS : Result.FAILURE;
    }

    /**
     * Schedules the daily job at the next window between startMs and endMs after midnight (local
     * time), e.g. 9h to 10h. Returns the job id.
     */
    public static int schedule(@NonNull JobRequest.Builder builder, long startMs, long endMs) {
        if (startMs < 0 || endMs <= startMs || endMs > DAY) {
            throw new IllegalArgumentException("bad daily window " + startMs + " - " + endMs);
        }
        Calendar calendar = Calendar.getInstance();
        long now = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis() + startMs;
        if (start <= now) {
            start += DAY;
        }
        long delay = start - now;
        return builder
                .setExecutionWindow(delay, delay + endMs - startMs)
                .setDaily(startMs, endMs, false)
                .build()
                .schedule();
    }

    /** Runs the daily job once, now, without scheduling a next day. Returns the job id. */
    public static int startNowOnce(@NonNull JobRequest.Builder builder) {
        return builder
                .startNow()
                .setDaily(0, DAY, true)
                .build()
                .schedule();
    }
}
