/*
 * Handles one custom notification action. It reads a numeric notification id from the data URI.
 * For a "content" URI it tells that notification's producer about the tap and fires the
 * PendingIntent stored under "CONTENT_TAP". For every intent with that action it then records a
 * dismissal in MessageManager, either for the one matched notification or for all of them, and
 * runs the app-level notification-tapped hook for the account.
 */
package com.evernote.messages;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.messages.MessageCards.NotificationType;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;

/**
 * Receiver handling notification action and dismiss intents sent from the notification UI.
 */
public class MessageReceiver extends BroadcastReceiver {
    protected static final TagLogger LOGGER = TagLogger.forClass(MessageReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOGGER.info("intent received");
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Intents with any other action are ignored.
        if (action.equals("com.obnevio.scannable.action.NOTIFICATION_ACTION")) {
            // 0 means no usable id was found; it stays 0 when the URI is missing or its id does
            // not parse.
            int notificationId = 0;
            final Uri dataUri = intent.getData();
            final Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
            NotificationType notification = null;
            if (dataUri != null) {
                try {
                    notificationId = Integer.parseInt(dataUri.getSchemeSpecificPart());
                    // Ids of zero or below are not looked up, so notification stays null.
                    if (notificationId > 0) {
                        LOGGER.info("Notification id=" + notificationId + " action");
                        notification = NotificationType.getNotificationById(notificationId);
                    }
                } catch (Exception exception) {
                    LOGGER.error("Couldn't parse notification id from dismiss intent data " + dataUri, exception);
                }

                // Only the "content" scheme counts as a tap; other schemes go straight to the
                // dismissal step.
                if ("content".equals(dataUri.getScheme())) {
                    if (notification != null) {
                        try {
                            notification.getNotificationProducer().contentTapped(context, account, notification);
                        } catch (Exception exception) {
                            LOGGER.error("Couldn't notify producer of action", exception);
                        }
                    }
                    if (intent.hasExtra("CONTENT_TAP")) {
                        final PendingIntent pending = (PendingIntent) intent.getParcelableExtra("CONTENT_TAP");
                        try {
                            if (pending != null) {
                                // A cancelled PendingIntent is logged and otherwise ignored, so
                                // the dismissal below still runs.
                                pending.send();
                            }
                            LOGGER.info("Sent content intent");
                        } catch (PendingIntent.CanceledException e) {
                            LOGGER.info("Failed to send content intent due to CanceledException");
                        }

                    }
                }
            }
            final MessageManager msgMgr = MessageManager.getInstance2();
            if (notificationId > 0) {
                LOGGER.info("Notification id=" + notificationId + " dismissed");
                // The same lookup as above, repeated so that an id parsed from a non-content URI
                // is also resolved.
                notification = NotificationType.getNotificationById(notificationId);
            } else {
                LOGGER.info("Unknown notification dismissed");
            }

            if (notification != null) {
                msgMgr.notificationDismissed(notification);
            } else {
                // With no known notification, for example when there is no data URI or the id did
                // not parse, every notification is marked dismissed.
                msgMgr.markAllDismissed();
            }
            Evernote.onNotificationTapped(account);
        }
    }

}
