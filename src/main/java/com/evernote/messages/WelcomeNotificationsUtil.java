/*
 * Builds and schedules welcome notifications for newly created accounts, with one type defined: a
 * camera prompt for the seventh day after registration. Each enum constant registers itself in
 * sNotificationMap under a numeric id as the enum loads. buildNotification, contentTapped and
 * wantToShow look the type up by NotificationType.getNotificationId(). getNextNotificationTime
 * picks the next noon whenever any account is still within 35 days of creation. wantToShow gates
 * on account state, same-day use, existing-user status, camera availability and the registration
 * day, and buildNotification then makes a notification that opens the camera for a new note.
 */
package com.evernote.messages;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCards.NotificationType;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.util.DateUtil2;
import com.evernote.util.Log2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.UsageSessionTracker;

import app.common.support.PendingIntentFlags;
import logging2.TagLogger;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Welcome notifications, used as a CardNotificationHandler implementation.
 */
public class WelcomeNotificationsUtil implements CardNotificationHandler {

    protected static final TagLogger LOGGER = TagLogger.forClass(WelcomeNotificationsUtil.class);

    /**
     * Accounts older than this many days are skipped for scheduling; CAMERA_NOTIFY_DAY picks which
     * day the camera prompt fires.
     */
    private static final int MAX_NOTIFICATION_DAY = 35; //stop showing notifications after 35 days
    private static final int CAMERA_NOTIFY_DAY = 7;

    /**
     * Declared before the static block, so the map exists when the enum constructors put
     * themselves into it. Keys are the ids returned by NotificationType.getNotificationId().
     */
    protected static Map<Integer, WelcomeNotificationType> sNotificationMap = new HashMap<Integer, WelcomeNotificationType>();

    static {
        // loads the enum so its constants register themselves in sNotificationMap
        WelcomeNotificationType.values();
    }

    public enum WelcomeNotificationType {

        /**
         * The id 23 is the same literal that wantToShow tests for the camera prompt.
         */
        CAMERA(23, R.string.snap_your_way_to_a_better_work_life, R.string.camera_message, "camera", MessageCards.MessageCard.WELCOME_CAMERA);

        /**
         * A value of -1 marks a missing resource; the getters then return null instead of calling
         * getString.
         */
        private int titleResId = -1;
        private int msgResId = -1;
        private String gaTrackerAction;
        /**
         * Stays null for constants built with the four-argument constructor, and contentTapped
         * then shows no card.
         */
        private MessageCards.MessageCard card;

        public MessageCards.MessageCard getCard() {
            return card;
        }

        WelcomeNotificationType(int id, int titleRes, int msgRes, String action) {
            titleResId = titleRes;
            msgResId = msgRes;
            gaTrackerAction = action;
            WelcomeNotificationsUtil.sNotificationMap.put(id, this);
        }

        WelcomeNotificationType(int id, int titleRes, int msgRes, String action, MessageCards.MessageCard card){
            this(id, titleRes, msgRes, action);
            this.card = card;
            WelcomeNotificationsUtil.sNotificationMap.put(id, this);
        }

        /**
         * For CAMERA this yields "welcome_camera", the tracking action for both "shown" and
         * "opened".
         */
        String getGATrackerAction(){
            return "welcome_" + gaTrackerAction;
        }

        String getNotificationMsg(Context ctx) {
            if(ctx != null && msgResId >= 0) {
                return ctx.getString(msgResId);
            }
            return null;
        }

        String getNotificationTitle(Context ctx) {
            if(ctx != null && titleResId >= 0) {
                return ctx.getString(titleResId);
            }
            return null;
        }
    }

    /**
     * Returns time of next welcome notification. If no notifications are needed then returns -1.
     * @return long time of next notification
     */
    public static long getNextNotificationTime(){
        // Stays -1 when nobody is logged in or every account is past the 35-day window.
        long nextNotify = -1;
        long now = System.currentTimeMillis();

        //see if we have a user logged in
        if(!ServiceLocator.accountManager().hasActiveAccount()) {
            Log2.logIfDebug(LOGGER, "getNextNotificationTime(): User not logged in, ");
            return nextNotify;
        }

        //look at each account and keep the earliest notification time
        for (Account2 acct: ServiceLocator.accountManager().getAllAccounts()) {
            // Expired accounts add nothing to the result.
            if (!isWelcomeNotificationsActive(acct))
            {
                Log2.logIfDebug(LOGGER, "getNextNotificationTime(): Max notification day has passed, stop checking for notifications");

            } else {

                // The candidate time does not depend on the account. So whenever at least one
                // account is active, the result is today's noon if it is still ahead, or
                // tomorrow's noon if it has passed.
                long nextNotifyUser = DateUtil2.getNoonMillis(0);
                if (now > nextNotifyUser) {
                    //it's past noon, schedule for tomorrow
                    nextNotifyUser = DateUtil2.getNoonMillis(1);
                }

                // The -1 check lets the first active account seed the minimum.
                if (nextNotify == -1 || nextNotifyUser < nextNotify) {
                    //this notification is either the first or earliest to schedule yet
                    nextNotify = nextNotifyUser;
                }
            }
        }
        return nextNotify;
    }

    public static boolean isWelcomeNotificationsActive(Account2 account) {
        //don't run service after some time from activation
        if(System.currentTimeMillis() > account.getAccountInfo().getAccountCreatedDate() + TimeUnit.DAYS.toMillis(MAX_NOTIFICATION_DAY)) {
            Log2.logIfDebug(LOGGER, "isWelcomeNotificationsActive(): Max notification day has passed, stop checking for notifications");
            return false;
        }

        return true;
    }

    /**
     * Looks at the given account to see if it is the registration date plus the given day.
     */
    private static boolean onDaySinceRegistration(@NonNull Account2 account, int days) {
        //check if it is time to notify person using a specific account
        long serviceActivateDate = account.getAccountInfo().getAccountCreatedDate();
        long now = System.currentTimeMillis();
        // Day N covers the half-open span (created + (N−1) days, created + N days]. For day 7,
        // that is more than 144 hours and at most 168 hours after creation.
        boolean ret = now <= serviceActivateDate + TimeUnit.DAYS.toMillis(days) &&
                now > serviceActivateDate + TimeUnit.DAYS.toMillis(days - 1);

        if (!ret) {
            Log2.logIfDebug(LOGGER, "User is NOT on day " + days + " from registration date " + new Date(serviceActivateDate));
        }
        return ret;
    }

    //
    // CardNotificationHandler methods
    //

    @Override
    public Notification buildNotification(Context context, Account2 account, NotificationType type) {
        // Look up welcome notification type
        WelcomeNotificationType wnType = sNotificationMap.get(type.getNotificationId());
        // An id with no registered enum constant produces no notification.
        if (wnType == null) {
            LOGGER.debug("buildNotification return null, notification not found:" + type.getId());
            return null;
        }

        // Construct pending intent to navigate to camera screen
        Intent shortcutIntent = new MagicIntent.Builder()
                .setAskForLocationPermission(PrefKeys.gpsAndOrNetworkUseEnabled.getValue())
                .setForceStartNewNoteIntent(true)
                .build()
                .createIntent(context);
        // Needed because the camera activity is launched from a notification rather than from an
        // existing activity task.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tags the intent with the account so the camera opens for the account the notification
        // belongs to.
        ServiceLocator.accountManager().putAccountIntentExtra(shortcutIntent, account);

        // Track that we showed the notification
        Tracker.trackEvent("notification", wnType.getGATrackerAction(), "shown");

        Notification notification = new ENNotificationsBuilder(context)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(wnType.getNotificationTitle(context))
                .setContentText(wnType.getNotificationMsg(context))
                .build();

        // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent with the
        // same code. FLAG_ONE_SHOT lets it fire only once, and the helper marks it mutable.
        notification.contentIntent = PendingIntent.getActivity(context, 0,
                shortcutIntent, PendingIntentFlags.withMutability(PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT, true));

        return notification;
    }

    @Override
    public void contentTapped(Context context, Account2 account, NotificationType type) {
        // Track when notification was tapped
        WelcomeNotificationType wnType = sNotificationMap.get(type.getNotificationId());
        // Unknown ids are ignored. A known type shows its card when it has one and always records
        // the "opened" event.
        if (wnType != null) {
            MessageCards.MessageCard card = wnType.getCard();
            if (card != null) {
                MessageManager.getInstance2().showCard(card, account);
            }
            Tracker.trackEvent("notification", wnType.getGATrackerAction(), "opened");
        }
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCards.MessageDefinition def, Context ctx) {

    }

    @Override
    public boolean wantToShow(Context context, Account2 account, NotificationType type) {
        // A null account never gets a welcome notification.
        if (account != null) {
            if (!account.isInvalidated()) {
                return false;
            }
            //don't show if user opened the app today
            if (UsageSessionTracker.getInstance().shouldTriggerSessionCheck()) {
                Log2.logIfDebug(LOGGER, "User has opened the app today, skip notifications");
                return false;
            }

            if (account.getAccountInfo().isExistingUser()) {
                Log2.logIfDebug(LOGGER, "User is an existing user, skip notifications");
                return false;
            }

            Log2.logIfDebug(LOGGER, "Checking if it's the day to show notification " + type);
            // Only the camera type, id 23, can pass; every other id falls through to false. It
            // needs both the camera feature enabled and the account being on day 7.
            if(type.getNotificationId() == 23){
                    return ServiceLocator.features().isCameraEnabled(!SystemUtils.getAppStartComponent().getForked()) && onDaySinceRegistration(account, CAMERA_NOTIFY_DAY);

            }
        }
        return false;
    }

}
