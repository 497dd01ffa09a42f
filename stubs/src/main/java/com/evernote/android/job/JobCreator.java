// Stands for the job-scheduling library's JobCreator (not usable here): builds the Job for a tag, or
// returns null when the tag is not its own.
package com.evernote.android.job;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface JobCreator {

    @Nullable
    Job create(@NonNull String tag);
}
