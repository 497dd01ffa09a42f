/*
 * Handles the shared install and upgrade broadcasts for the apps listed in AppInstaller.App. It
 * drops intents that lack a calling app id or whose caller is not the app currently running.
 * Otherwise it starts an install of the requested app or an update of the current one.
 */
package com.evernote.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import logging2.TagLogger;

public class AndroidCommonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        TagLogger.verbose("onReceive() action=" + action);

        Bundle extras = intent.getExtras();
        if (extras == null || !extras.containsKey(AppInstaller.EXTRA_CALLING_APP_ID)) {
            TagLogger.verbose("no extras!");
            return;
        }

        try {
            // intToApp throws IllegalArgumentException for an id that matches no App ordinal; the
            // catch below logs it and the broadcast is dropped.
            AppInstaller.App caller = AppInstaller.App.intToApp(extras.getInt(AppInstaller.EXTRA_CALLING_APP_ID));
            AppInstaller.App current = AppInstaller.getCurrentApp(context);
            if (caller != current) {
                TagLogger.verbose("received common broadcast but was from/for another app");
                return;
            }

            if (action == null) {
                return;
            }

            // An install broadcast without EXTRA_APP_ID is dropped silently, and actions other
            // than install and upgrade are ignored.
            if (action.equals(AppInstaller.ACTION_INSTALL_BROADCAST)) {
                if (extras.containsKey(AppInstaller.EXTRA_APP_ID)) {
                    AppInstaller.App app = AppInstaller.App.intToApp(extras.getInt(AppInstaller.EXTRA_APP_ID));
                    if (app != null) {
                        if (action.equals(AppInstaller.ACTION_INSTALL_BROADCAST)) {
                            AppInstaller.installApp(context, app);
                        }
                    }
                }
            } else if (action.equals(AppInstaller.ACTION_UPGRADE_BROADCAST)) {
                AppInstaller.updateCurrentApp(context);
            }
        } catch (IllegalArgumentException ex) {
            TagLogger.verbose("error parsing app id", ex);
        }
    }
}
