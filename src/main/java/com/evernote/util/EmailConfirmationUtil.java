/*
 * Decides whether to show an email confirmation or verification notification for an account, and
 * builds it. `wantToShow` checks the phased rollout, then network reachability, then
 * `shouldSendEmail`. `shouldSendEmail` refreshes the last-confirmed date from the cached user or
 * the server when needed, then compares its age against fixed day spans. `buildNotification` adds
 * actions that all open `EmailConfirmActivity`, telling them apart by a data Uri (confirm, verify
 * or update).
 */
package com.evernote.util;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardNotificationHandler;
import com.evernote.messages.EmailConfirmActivity;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.helper.AppHelper;

import account3.User;
import account3.UserAttributes;
import app.common.support.PendingIntentFlags;
import logging2.TagLogger;

public class EmailConfirmationUtil implements CardNotificationHandler {

    /**
     * One day in milliseconds: 24*60*60 = 86,400 as an int, then multiplied by `1000L`, giving the
     * long 86,400,000. The spans below need long arithmetic, since for example 183 days is
     * 15,811,200,000 ms, which is beyond int range.
     */
    public static final long DAY = 24 * 60 * 60 * 1000L;
    public static final long DELAY_IF_ERROR = 7 * DAY;
    /**
     * A duration despite its name: `shouldSendEmail` only returns true once the last confirmation
     * is more than 183 days old.
     */
    public static final long DAYS_SINCE_CONFIRMATION = 183 * DAY;
    /**
     * Applied, together with the registration delay, only when `shouldSendEmail` is called with
     * `skipDelay` false.
     */
    public static final long DELAY_FROM_LOGIN = 2 * DAY;

    //we need to delay the notification at least this long after registration
    public static final long DELAY_FROM_REGISTRATION = 2 * DAY;

    public static final long ACCEPTABLE_TIME_SINCE_SERVER_CHECK = 4 * DAY;

    public static final long DAYS_BETWEEN_NOTIFICATIONS = 14 * DAY;

    protected static final TagLogger LOGGER = TagLogger.forClass(EmailConfirmationUtil.class);

    /**
     * Schemeless Uris are used only as intent data. Because intent data takes part in
     * PendingIntent matching, three actions that share request code 0 still stay distinct.
     */
    public static final Uri URI_CONFIRM = Uri.parse("confirm");
    public static final Uri URI_VERIFY = Uri.parse("verify");
    public static final Uri URI_UPDATE = Uri.parse("update");

    @Override
    public void contentTapped(Context context, Account2 account, MessageCards.NotificationType type) {
    }

    @Override
    public Notification buildNotification(Context context, Account2 account, MessageCards.NotificationType type) {

        //default intent for clicks, without any action
        Intent actIntent = new Intent(context, EmailConfirmActivity.class);
        // This default tap intent carries the account but no data Uri, so it selects none of the
        // three actions.
        ServiceLocator.accountManager().putAccountIntentExtra(actIntent, account);

        String contentText = account.getAccountInfo().getEmail();
        String contentTitle;
        NotificationCompat.Builder builder = new ENNotificationsBuilder(context).withActivityIntent(actIntent);

        // An account that needs confirmation gets a confirm action; any other account gets a
        // resend-verification action.
        if (account.getAccountInfo().needsConfirmation()) {
            Tracker.trackEvent("email_check", "confirmation_notification", "show_email_notification", 0);
            contentTitle = context.getString(R.string.email_confirmation_card_title);

            //action confirm
            Intent actConfirm = new Intent(context, EmailConfirmActivity.class);
            ServiceLocator.accountManager().putAccountIntentExtra(actConfirm, account);
            actConfirm.setData(URI_CONFIRM);

            // The PendingIntent is created through `PendingIntentFlags.withMutability` with no
            // other flags.
            PendingIntent pIntentConfirm = PendingIntent.getActivity(context, 0, actConfirm, PendingIntentFlags.withMutability(0, true));
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_check, context.getString(R.string.confirm_email_btn), pIntentConfirm));
        } else {
            Tracker.trackEvent("email_check", "verification_notification", "show_email_notification", 0);
            contentTitle =context.getString(R.string.email_verification_card_title);

            //action verify
            Intent actVerify = new Intent(context, EmailConfirmActivity.class);
            ServiceLocator.accountManager().putAccountIntentExtra(actVerify, account);
            actVerify.setData(URI_VERIFY);

            PendingIntent pIntentVerify = PendingIntent.getActivity(context, 0, actVerify, PendingIntentFlags.withMutability(0, true));
            builder.addAction(new NotificationCompat.Action(R.drawable.ic_resend_verification,context.getString(R.string.resend_email_btn), pIntentVerify));
        }

        // action edit email address
        Intent actUpdate = new Intent(context, EmailConfirmActivity.class);
        ServiceLocator.accountManager().putAccountIntentExtra(actUpdate, account);
        actUpdate.setData(URI_UPDATE);

        PendingIntent pIntentUpdate = PendingIntent.getActivity(context, 0, actUpdate, PendingIntentFlags.withMutability(0, true));
        builder.addAction(new NotificationCompat.Action(R.drawable.ic_change_account,context.getString(R.string.change_email_source), pIntentUpdate));

        // The text is the account's email address; only the title depends on the branch taken
        // above.
        return builder.setContentTitle(contentTitle)
                .setContentText(contentText)
                .build();
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCards.NotificationType type) {
        // Checked in this order, so the network check and `shouldSendEmail` run only for accounts
        // in the rollout. `callback` is false, so the server is queried only when no confirmation
        // date is stored, and the two-argument overload sets `skipDelay` to true.
        if (PhasedRollout.EMAIL_CONFIRMATION.eligibleToProceed(context, account)) {
            if (AppHelper.isNetworkUnreachable(context)) {
                return false;
            } else {
                return shouldSendEmail(account, false);
            }
        } else {
            return false;
        }
    }

    @Override
    public void updateStatus(MessageManager manager, Account2 account, MessageCards.MessageDefinition def, Context context) {
    }

    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity context, Account2 account) {
        return launchEmailVerificationIfNecessary(context, account, 1);
    }


    /**
     * Returns true only after starting the activity. A null account, or one that needs
     * confirmation, returns false and launches nothing. The one-argument overload passes
     * `reminder` as 1.
     */
    public static boolean launchEmailVerificationIfNecessary(@NonNull Activity context, Account2 account, int reminder) {
        boolean ret;
        if (((account == null) || account.getAccountInfo().needsConfirmation())) {
            ret = false;
        } else {
            context.startActivity(EmailConfirmActivity.createIntent(reminder));
            ret = true;
        }
        return ret;
    }


    /**
     * Defaults `skipDelay` to true, so the login and registration delays are not applied.
     */
    public static boolean shouldSendEmail(@NonNull Account2 account, boolean callback) {
        return shouldSendEmail(account, callback, true);
    }


    /**
     * @param callback  true to refresh the last email confirmation date even if one is already known
     * @param skipDelay true to ignore the delay after login and registration
     * @return true if yes
     */
    public static boolean shouldSendEmail(@NonNull Account2 account, boolean callback, boolean skipDelay) {
        boolean ret;
        AppAccountInfo info = null;
        // Work continues only when `isInvalidated()` returns true; otherwise the result is false
        // and the account info is not read.
        if (!account.isInvalidated() ) {
            ret = false;
        } else {
            info = account.getAccountInfo();

            // A negative stored date counts as unknown. The cached user is tried first, and the
            // server session is tried only when the cached user or its attributes are missing. Any
            // exception is logged and leaves the stored date as it was.
            if (callback || info.getLastEmailConfirm() < 0) {
                try {
                    if (!updateAccountInfoWithEmailConfirm(info, EvernoteSession.getCachedUser(account.getId()))) {
                        updateAccountInfoWithEmailConfirm(info, EvernoteService.getSession2(Evernote.getAppContext(), info).refreshUser());
                    }
                } catch (Exception e) {
                    LOGGER.error("failed to retrieve last email confirm date", e);
                    delayBecauseOfError(info);
                }
            }

            // For example, a confirmation 200 days ago gives true (200 > 183), 100 days ago gives
            // false, and a date that is still negative gives false.
            if (info.getLastEmailConfirm() >= 0 && (System.currentTimeMillis() - info.getLastEmailConfirm() > DAYS_SINCE_CONFIRMATION)) {
                if (skipDelay) {
                    ret = true;
                } else {
                    long lastLogin = info.getLastLoginTime();
                    long registration = info.getAccountCreatedDate();
                    // Both must be more than two days in the past; a login one day ago gives
                    // false.
                    ret = System.currentTimeMillis() - DELAY_FROM_LOGIN > lastLogin && System.currentTimeMillis() - DELAY_FROM_REGISTRATION > registration;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    private static void delayBecauseOfError(AppAccountInfo accountInfo) {
    }

    /**
     * Returns false only when there is no user or no attributes, which is how `shouldSendEmail`
     * knows to try the server next. When attributes exist but hold no confirmed date, only the
     * pending flag is cleared and the stored date is left untouched.
     */
    public static boolean updateAccountInfoWithEmailConfirm(AppAccountInfo accountInfo, User user) {
        if (user == null || user.getAttributes() == null) {
            return false;
        } else {
            UserAttributes attributes = user.getAttributes();
            if (attributes.isSetEmailAddressLastConfirmed()) {
                accountInfo.setEmailVerified(true, false);
                accountInfo.setLastEmailConfirm(attributes.getEmailAddressLastConfirmed());
            } else {
                accountInfo.setEmailConfirmedPending(false);
            }

            return true;
        }
    }
}
