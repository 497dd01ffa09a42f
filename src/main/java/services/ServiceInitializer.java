package services;

import android.app.Application;

import com.evernote.util.ServiceLocator;

/**
 * Creates the app-wide services once the Application is set up.
 */
public final class ServiceInitializer {

    private ServiceInitializer() {
    }

    /**
     * Picks the service set for this build and runs its init; repeat calls are no-ops there.
     */
    public static void init(Application application) {
        ServiceLocator.get().init();
    }
}
