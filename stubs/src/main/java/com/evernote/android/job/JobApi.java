// Stands for the job-scheduling library's JobApi (not usable here): the scheduling back ends that
// JobConfig.setApiEnabled switches. This stand-in runs every job in the app's own process.
package com.evernote.android.job;

public enum JobApi {
    GCM
}
