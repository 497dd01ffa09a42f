// Stands for the job-scheduling library's JobLogger (not usable here): receives the scheduler's log
// lines once added with JobConfig.addLogger.
package com.evernote.android.job.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface JobLogger {

    void log(int priority, @NonNull String tag, @NonNull String message, @Nullable Throwable t);
}
