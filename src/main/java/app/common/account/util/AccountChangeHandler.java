package app.common.account.util;

import app.user.ProfileManager;

/**
 * App-wide work when the active account changes. The profile (nickname, avatar) belongs to the
 * account, so it is fetched again for the new one.
 */
public class AccountChangeHandler {

    private AccountChangeHandler() {
    }

    public static void onAccountChanged() {
        // A user without a profile login has no profile to reload.
        if (ProfileManager.isLoggedInUser()) {
            ProfileManager.getInstance().requestProfile();
        }
    }
}
