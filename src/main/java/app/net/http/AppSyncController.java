/*
 * Lazily created singleton whose two entry points both end in startSyncIfNeeded, which starts
 * crash reporting unless data usage is blocked. enableSync sets its preference flag before the
 * check runs, while refreshSync runs the check on every call.
 */
package app.net.http;

import com.evernote.PrefKeys;
import com.evernote.util.SystemUtils;

/**
 * Singleton
 */
public final class AppSyncController {
    public static AppSyncController getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private AppSyncController() {

    }

    /**
     * The holder class defers creating the instance until getInstance first runs. Class
     * initialization runs only once, even with concurrent callers.
     */
    private static final class SingletonHolder {
        private static final AppSyncController INSTANCE = new AppSyncController();
    }


    public void refreshSync() {
        startSyncIfNeeded();
    }

    /**
     * Only has an effect the first time it is called.
     */
    public void enableSync() {
        if (!PrefKeys.appLaunchedByUserOnce.getValue()) {
            PrefKeys.appLaunchedByUserOnce.setValue(Boolean.TRUE);
            startSyncIfNeeded();
        }
    }

    private void startSyncIfNeeded() {
        if (!SystemUtils.shouldBlockDataUsage()) {
            SystemUtils.initCrashReporting();
        }
    }
}
