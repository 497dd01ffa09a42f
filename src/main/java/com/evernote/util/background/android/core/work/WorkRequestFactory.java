package com.evernote.util.background.android.core.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Builds and schedules one-time background work for a worker class. The work is unique per
 * worker class, so scheduling it again while it is pending either keeps the pending one or, with
 * setUpdateCurrent(true), replaces it.
 */
public final class WorkRequestFactory {

    private final Context context;
    private final Class<? extends ListenableWorker> workerClass;

    private WorkRequestFactory(Context context, Class<? extends ListenableWorker> workerClass) {
        this.context = context.getApplicationContext();
        this.workerClass = workerClass;
    }

    @NonNull
    public static WorkRequestFactory create(@NonNull Context context, @NonNull Class<? extends ListenableWorker> workerClass) {
        return new WorkRequestFactory(context, workerClass);
    }

    @NonNull
    public Builder builder() {
        return new Builder();
    }

    public final class Builder {
        private boolean updateCurrent;

        private Builder() {
        }

        /**
         * True replaces work of this worker class that is still pending; false keeps it.
         */
        @NonNull
        public Builder setUpdateCurrent(boolean updateCurrent) {
            this.updateCurrent = updateCurrent;
            return this;
        }

        public void schedule() {
            WorkManager.getInstance(context).enqueueUniqueWork(workerClass.getName(),
                    updateCurrent ? ExistingWorkPolicy.REPLACE : ExistingWorkPolicy.KEEP,
                    new OneTimeWorkRequest.Builder(workerClass).build());
        }
    }
}
