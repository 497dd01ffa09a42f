/*
 * Produces the offline-notebook upsell reminder notification, and doubles as a connectivity
 * BroadcastReceiver. setWantToShowNotifications stores a preference flag and registers or
 * unregisters a single shared receiver on the application context. On a connectivity change, the
 * notification is shown through MessageManager if the network is reachable, the flag is still set
 * and the account lacks the offline notebook feature. Building the notification clears the flag
 * and unregisters the receiver, so later connectivity changes do not repeat it until the reminder
 * is turned on again.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCards.MessageDefinition;
import com.evernote.messages.MessageCards.NotificationType;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;

import account2.ServiceLevel;
import com.evernote.R;
import logging2.TagLogger;

public class OfflineNotebooksUpsellNotificationProducer extends BroadcastReceiver implements CardNotificationHandler {

    protected static final TagLogger LOGGER = TagLogger.forClass(OfflineNotebooksUpsellNotificationProducer.class);
    /**
     * Kept in memory only; the preference written by setWantToShowNotifications survives a process
     * restart, but this flag and the registration do not.
     */
    private static boolean sRegistered = false;
    private static OfflineNotebooksUpsellNotificationProducer sReceiverInstance = null;

    /**
     * One shared instance, because unregisterReceiver must receive the same object that was
     * registered.
     */
    private static synchronized OfflineNotebooksUpsellNotificationProducer getReceiverInstance() {
        if (sReceiverInstance == null) {
            sReceiverInstance = new OfflineNotebooksUpsellNotificationProducer();
        }
        return sReceiverInstance;
    }

    public static void setWantToShowNotifications(boolean wantToShowNotifications) {
        // The preference is written first and always, whether or not registration changes.
        PrefKeys.offlineNotebooksUpsellNotificationsReminderSet.setValue(wantToShowNotifications);

        final IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        if (wantToShowNotifications) {
            // The guard avoids a second registration; on the other branch it avoids unregistering
            // a receiver that was never registered, which Android rejects with an
            // IllegalArgumentException.
            if (!sRegistered) {
                Evernote.getAppContext().registerReceiver(getReceiverInstance(), connectivityFilter);
            }
            sRegistered = true;
        } else {
            if (sRegistered) {
                Evernote.getAppContext().unregisterReceiver(getReceiverInstance());
            }
            sRegistered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();
        LOGGER.debug("onReceive() action=" + action);

        if (action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            try {
                final Account2 account = ServiceLocator.accountManager().getCurrentAccount();
                final NotificationType type = NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER;
                // The check goes through the notification type's own producer rather than calling
                // this instance directly.
                if (type.getNotificationProducer().wantToShow(context, account, type)) {
                    MessageManager.getInstance2().showNotification(account, type);
                }
            } catch (Exception e) {
                // Any failure is logged at debug level and swallowed, so a bad broadcast never
                // escapes onReceive.
                LOGGER.debug("Failed to show notification:" + NotificationType.OFFLINE_NOTEBOOK_UPSELL_REMINDER.name() + "-" + e.toString());
            }
        }
    }

    @Override
    public void updateStatus(MessageManager manager, Account2 account, MessageDefinition message, Context context) {

    }

    @Override
    public boolean wantToShow(Context context, Account2 account, NotificationType notification) {

        // All three must hold: the network is reachable, the reminder is still enabled and the
        // account may not use offline notebooks yet.
        return !AppHelper.isNetworkUnreachable(context)
                && PrefKeys.offlineNotebooksUpsellNotificationsReminderSet.getValue()
                && !ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.OFFLINE_NOTEBOOK, account);
    }

    @Override
    public Notification buildNotification(Context context, Account2 account, NotificationType notification) {

        // The tap opens the tier carousel at the PLUS level with the offline feature highlighted.
        final Intent intent = NewTierCarouselActivity.newIntent(account, context, true, ServiceLevel.PLUS, "ctxt_offline_notification_reminder");
        NewTierCarouselActivity.putHighlightedFeature(intent, "OFFLINE");

        // Turning the reminder off here unregisters the receiver before the notification is even
        // shown.
        setWantToShowNotifications(false);

        // The app name used as the title depends on whether the China locale is active.
        final String appName = Evernote.isChinaLocale() ? "笔记助手" : "NoteKeeper";
        final String title = context.getResources().getString(R.string.offline_notebooks_upsell_notification_title);

        // "saw_upsell" is tracked when the notification is built, not when the user sees it.
        Tracker.trackEvent(Tracker.getCategory(), "saw_upsell", "ctxt_offline_notification_reminder");
        final androidx.core.app.NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                .withActivityIntent(intent)
                .setContentTitle(appName)
                .setContentText(title);
        final Notification savedNot = builder.build();
        return savedNot;
    }

    @Override
    public void contentTapped(Context context, Account2 account, NotificationType notification) {

        // Reached from MessageReceiver when the notification's content is tapped, giving the
        // "accepted_upsell" event.
        Tracker.trackEvent(Tracker.getCategory(), "accepted_upsell", "ctxt_offline_notification_reminder");
    }
}
