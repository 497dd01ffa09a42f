package com.evernote.ui;

import io.reactivex.functions.Action;

/**
 * Last step of the blocking launch tasks when no security provider update is attempted: the
 * launch flow goes on (it runs at most once per activity).
 */
class ProviderSkipAction implements Action {

    private final HomeActivity activity;

    ProviderSkipAction(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.isFinishing()) {
            activity.resumeLaunchFlow(null);
        }
    }
}
