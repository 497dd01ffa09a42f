// Stands for the job-scheduling library's Job (not usable here): the work behind a JobRequest. The
// JobManager builds it through a JobCreator and runs onRunJob off the main thread.
package com.evernote.android.job;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

public abstract class Job {

    public enum Result {
        /** Done; a periodic job runs again after its interval. */
        SUCCESS,
        /** Failed; not retried (a periodic job still runs again after its interval). */
        FAILURE,
        /** Failed; run again after a back-off, with the failure count raised by one. */
        RESCHEDULE
    }

    /** What a running job knows of its request. */
    public static final class Params {

        private final JobRequest request;

        Params(@NonNull JobRequest request) {
            this.request = request;
        }

        public int getId() {
            return request.getJobId();
        }

        @NonNull
        public String getTag() {
            return request.getTag();
        }

        @NonNull
        public PersistableBundleCompat getExtras() {
            return request.getExtras();
        }

        /** Extras that live only in memory, as given to Builder.setTransientExtras. */
        @NonNull
        public Bundle getTransientExtras() {
            return request.getTransientExtras();
        }

        /** How often this request has asked for RESCHEDULE so far. */
        public int getFailureCount() {
            return request.getFailureCount();
        }

        @NonNull
        JobRequest getRequest() {
            return request;
        }
    }

    private Context context;

    @NonNull
    protected abstract Result onRunJob(@NonNull Params params);

    @NonNull
    final Result runJob(@NonNull Context context, @NonNull Params params) {
        this.context = context;
        return onRunJob(params);
    }

    /** The application context, set before onRunJob is called. */
    @NonNull
    protected final Context getContext() {
        return context;
    }
}
