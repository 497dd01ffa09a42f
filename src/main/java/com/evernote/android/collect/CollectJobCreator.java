/*
 * Turns a job tag into a new job instance of the matching type. Each known tag creates a fresh
 * object on every call, and any other tag yields null.
 */
package com.evernote.android.collect;

import androidx.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import notification.SaveAllImagesJob;

class CollectJobCreator implements JobCreator {
    @Override
    public Job create(@NonNull String tag) {
        switch (tag) {
            case "CollectImagesJob":
                return new CollectImagesJob();
            case "UnblockCollectJob":
                return new UnblockCollectJob();
            case "CollectCleanUpJob":
                return new CollectCleanUpJob();
            // This tag builds a SaveAllImagesJob, so here the tag and the class name differ.
            case "CollectNotificationActionJob":
                return new SaveAllImagesJob();
            default:
                return null;
        }
    }
}
