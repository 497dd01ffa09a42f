package com.evernote.ui;

import io.reactivex.functions.Action;

/**
 * Last step of the blocking launch tasks when the security provider is to be updated. The
 * provider installer of the Play services library is not part of this build, so nothing is
 * installed and the launch flow goes on, on the UI thread.
 */
class ProviderInstallAction implements Action {

    private final HomeActivity activity;

    ProviderInstallAction(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.resumeLaunchFlow(null);
                }
            }
        });
    }
}
