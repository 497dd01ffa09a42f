/*
 * Contract for cards that can also appear as system notifications: an implementation refreshes the
 * card's stored status, decides for each notification type whether to show, builds the
 * Notification, and reacts when its content is tapped.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;

import com.evernote.client.Account2;

/**
 * Interface for implementing cards that also show as notifications.
 */
public interface CardNotificationHandler {

    void updateStatus(MessageManager manager, Account2 account, MessageCards.MessageDefinition card, Context context);

    boolean wantToShow(Context context, Account2 account, MessageCards.NotificationType type);

    Notification buildNotification(Context context, Account2 account, MessageCards.NotificationType type);

    void contentTapped(Context context, Account2 account, MessageCards.NotificationType trigger);

}
