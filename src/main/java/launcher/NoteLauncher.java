package launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Starts the new-note flow. The Application provides the launcher through {@link Provider}.
 */
public interface NoteLauncher {

    /**
     * Carries what the new screen needs from the caller's intent over to the new intent.
     */
    Intent prepareIntent(@Nullable Intent callerIntent, @Nullable Intent newIntent);

    /**
     * Opens the new-note screen from the given activity.
     */
    void onLaunch(@NonNull Activity activity, @Nullable Bundle options);

    interface Provider {
        @NonNull
        NoteLauncher getNoteLauncher();
    }
}
