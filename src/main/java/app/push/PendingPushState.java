package app.push;

import android.content.Context;

/**
 * Push registration of a device on which nobody is signed in yet: the landing screen registers
 * with the push service (if notifications are on), and the sign-in later ties the registration
 * to the user (PushHelper.onUserLoggedIn / bindAccount).
 */
public final class PendingPushState {

    private PendingPushState() {
    }

    public static void register(Context context) {
        if (!PushHelper.isPushDisabled()) {
            PushHelper.registerPush();
        }
    }
}
