// Stands for the job-scheduling library's JobRequest (not usable here): when and with what extras a
// tagged job runs. JobManager keeps the scheduled requests in memory and runs them on time.
package com.evernote.android.job;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public final class JobRequest {

    public enum NetworkType {
        ANY,
        CONNECTED
    }

    private final Builder builder;
    private int jobId;
    private int failureCount;
    /** Wall-clock time of the last schedule() call. */
    private long scheduledAt;

    private JobRequest(@NonNull Builder builder) {
        this.builder = builder;
    }

    /** Schedules this request with the JobManager and returns its id. */
    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    public int getJobId() {
        return jobId;
    }

    @NonNull
    public String getTag() {
        return builder.tag;
    }

    /** Earliest delay after scheduling, in milliseconds. */
    public long getStartMs() {
        return builder.startMs;
    }

    /** Latest delay after scheduling, in milliseconds. */
    public long getEndMs() {
        return builder.endMs;
    }

    /** Interval of a periodic request; 0 for a one-off. */
    public long getIntervalMs() {
        return builder.intervalMs;
    }

    @NonNull
    public PersistableBundleCompat getExtras() {
        return builder.extras;
    }

    @NonNull
    Bundle getTransientExtras() {
        return builder.transientExtras;
    }

    @NonNull
    public NetworkType requiredNetworkType() {
        return builder.networkType;
    }

    public boolean requiresCharging() {
        return builder.requiresCharging;
    }

    public boolean requiresDeviceIdle() {
        return builder.requiresDeviceIdle;
    }

    public long getScheduledAt() {
        return scheduledAt;
    }

    boolean isUpdateCurrent() {
        return builder.updateCurrent;
    }

    int getFailureCount() {
        return failureCount;
    }

    void setJobId(int jobId) {
        this.jobId = jobId;
    }

    void setScheduledAt(long scheduledAt) {
        this.scheduledAt = scheduledAt;
    }

    void increaseFailureCount() {
        failureCount++;
    }

    boolean isDaily() {
        return builder.dailyEndMs > 0;
    }

    boolean isOnce() {
        return builder.dailyOnce;
    }

    long getDailyStartMs() {
        return builder.dailyStartMs;
    }

    long getDailyEndMs() {
        return builder.dailyEndMs;
    }

    /** A new builder with this request's settings, for the next run of a daily job. */
    @NonNull
    Builder toBuilder() {
        Builder copy = new Builder(builder.tag)
                .setExtras(new PersistableBundleCompat(builder.extras))
                .setRequiredNetworkType(builder.networkType)
                .setRequiresCharging(builder.requiresCharging)
                .setRequiresDeviceIdle(builder.requiresDeviceIdle)
                .setUpdateCurrent(builder.updateCurrent);
        copy.transientExtras = builder.transientExtras;
        return copy;
    }

    @NonNull
    @Override
    public String toString() {
        return "request{id=" + jobId + ", tag=" + builder.tag + "}";
    }

    public static final class Builder {

        private final String tag;
        private long startMs;
        private long endMs;
        private long intervalMs;
        private PersistableBundleCompat extras = new PersistableBundleCompat();
        private Bundle transientExtras = new Bundle();
        private NetworkType networkType = NetworkType.ANY;
        private boolean requiresCharging;
        private boolean requiresDeviceIdle;
        private boolean updateCurrent;
        private long dailyStartMs;
        private long dailyEndMs;
        private boolean dailyOnce;

        public Builder(@NonNull String tag) {
            this.tag = tag;
        }

        /** Run as soon as possible. */
        @NonNull
        public Builder startNow() {
            return setExact(0);
        }

        /** Run once, exactly this many milliseconds from scheduling. */
        @NonNull
        public Builder setExact(long exactInMs) {
            startMs = exactInMs;
            endMs = exactInMs;
            intervalMs = 0;
            return this;
        }

        /** Run once, between these delays after scheduling; this stand-in runs at startMs. */
        @NonNull
        public Builder setExecutionWindow(long startInMs, long endInMs) {
            if (startInMs < 0 || endInMs < startInMs) {
                throw new IllegalArgumentException("bad window " + startInMs + " - " + endInMs);
            }
            startMs = startInMs;
            endMs = endInMs;
            intervalMs = 0;
            return this;
        }

        /** Run every intervalMs, the first time one interval after scheduling. */
        @NonNull
        public Builder setPeriodic(long intervalMs) {
            if (intervalMs <= 0) {
                throw new IllegalArgumentException("interval must be positive");
            }
            this.intervalMs = intervalMs;
            startMs = intervalMs;
            endMs = intervalMs;
            return this;
        }

        @NonNull
        public Builder setExtras(@NonNull PersistableBundleCompat extras) {
            this.extras = new PersistableBundleCompat(extras);
            return this;
        }

        /** Extras that are not persisted, e.g. a Parcelable. */
        @NonNull
        public Builder setTransientExtras(@NonNull Bundle transientExtras) {
            this.transientExtras = new Bundle(transientExtras);
            return this;
        }

        // The requirements are kept with the request; this stand-in does not wait for them.
        @NonNull
        public Builder setRequiredNetworkType(@NonNull NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        @NonNull
        public Builder setRequiresCharging(boolean requiresCharging) {
            this.requiresCharging = requiresCharging;
            return this;
        }

        @NonNull
        public Builder setRequiresDeviceIdle(boolean requiresDeviceIdle) {
            this.requiresDeviceIdle = requiresDeviceIdle;
            return this;
        }

        /** When true, scheduling cancels the requests already scheduled with this tag. */
        @NonNull
        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        @NonNull
        Builder setDaily(long startMs, long endMs, boolean once) {
            dailyStartMs = startMs;
            dailyEndMs = endMs;
            dailyOnce = once;
            return this;
        }

        @NonNull
        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
