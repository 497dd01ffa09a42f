package com.evernote.ui;

import com.evernote.engine.oem.JalriDexController;

import io.reactivex.functions.Consumer;

/**
 * When the OEM check has a result ready, the partner response is shown over the launch screen on
 * the UI thread.
 */
class OemResultHandler implements Consumer<Boolean> {

    private final HomeActivity activity;

    OemResultHandler(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void accept(Boolean ready) {
        if (ready == null || !ready) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && JalriDexController.getInstance().hasCachedResponse()) {
                    JalriDexController.getInstance().showMostRecentResponse(activity, "HomeActivity");
                }
            }
        });
    }
}
