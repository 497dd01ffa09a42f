package app.collect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics2.CollectAnalyticsEvent;

public interface CollectHost {
    @NonNull
    Launcher createLauncher(@NonNull Context context);

    @NonNull
    Launcher createScanLauncher(@NonNull Context context);

    /**
     * The session may be null, so callers must check it before use.
     */
    @Nullable
    CollectEntryResult getSession();

    @NonNull
    TestGroup getSettings();

    @NonNull
    CollectImageMode2 getMode();

    @NonNull
    CollectGroup getTracker();

    void setListener(@NonNull CollectAnalyticsEvent collectAnalyticsEvent);

    /**
     * The scan string must be non-null, but data is nullable and implementations must accept a
     * missing intent.
     */
    void handleResult(@NonNull Context context, @NonNull Uri uri,
            @NonNull String scanForPermissionDiagnosisGo, @Nullable Intent data);

    void reportError(Throwable t);

    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isActive();

    String getLabel();

    public interface HostProvider {
        @NonNull
        CollectHost createHost();
    }
}
