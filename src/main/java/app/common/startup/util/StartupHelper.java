package app.common.startup.util;

import android.app.Activity;

import com.evernote.client.SyncService;
import com.evernote.util.ServiceLocator;

/**
 * Work that waits for the main screen: once it is created, the logged-in accounts are synced as
 * the app comes to the foreground.
 */
public class StartupHelper {

    private StartupHelper() {
    }

    public static void onMainActivityCreated(Activity activity) {
        // Without a logged-in account there is nothing to sync.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            SyncService.requestSync(activity, new SyncService.SyncOptions(false, SyncService.SyncReason.FOREGROUND),
                    "main screen created");
        }
    }
}
