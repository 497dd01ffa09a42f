package com.evernote.util;

import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;

import notifications.NotificationChannelManager;
import notifications.NotificationChannelManagerFactory;

/**
 * Sets up notifications for a logged-in account: its notification channels, and with
 * withDefaultChannels the app's default channels as well.
 */
public class NotificationDefaults {

    public void apply(Context context, AppAccountInfo accountInfo, boolean withDefaultChannels) {
        NotificationChannelManager channels = NotificationChannelManagerFactory.provideChannelManager();
        if (withDefaultChannels) {
            channels.createDefaultChannels(context);
        }
        Account2 account = ServiceLocator.accountManager().getAccountById(accountInfo.getUserId());
        if (account != null) {
            channels.createAccountChannels(context, account);
        }
    }
}
