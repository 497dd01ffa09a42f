/*
 * Decides whether the day-7 re-engagement notification should appear, builds it, and handles a tap
 * on it, as a CardNotificationHandler. wantToShow checks account state, login age and last app
 * launch. It then suppresses the notification when unused promos exist while JalriDexController
 * blocks native messages. buildNotification and contentTapped branch on the same test, whether
 * PromoManager reports unused promos for the account: with promos the user is pointed at the
 * promo, otherwise at the camera capture flow. Only
 * MessageCards.NotificationType.DAY_7_REENGAGEMENT is acted on; other types give false, null or
 * nothing.
 */
package com.evernote.messages;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.android.multishotcamera.magic.MagicIntent;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.engine.oem.JalriDexController;
import com.evernote.notifications.ENNotificationsBuilder;
import com.evernote.ui.landing.PromoEducationActivity;
import com.evernote.util.DateUtil2;
import com.evernote.util.CollectionUtils;
import com.evernote.util.Log2;
import com.evernote.util.PhasedRollout;
import com.evernote.util.PromoManager;
import com.evernote.util.ServiceLocator;

import java.util.List;

import logging2.TagLogger;

/**
 * Class to consolidate all logic around deciding when to send re-engagement notifications at the 7 day after
 * sign-in mark.
 *
 */
public class ReengagementUtil implements CardNotificationHandler
{
    protected static final TagLogger LOGGER = TagLogger.forClass(ReengagementUtil.class);
    /**
     * Read once at class load; gates the verbose logging in wantToShow.
     */
    private final static boolean DEBUG = ServiceLocator.features().isDebug();

    /**
     * Seven days in milliseconds; time since login must strictly exceed it.
     */
    public final static long DAYS_AFTER_REGISTRATION = DateUtil2.daysToMillis(7);

    /**
     * No status is kept for this notification.
     */
    @Override
    public void updateStatus(MessageManager manager, Account2 account, MessageCards.MessageDefinition card, Context context)
    {
        // implementation not needed
    }

    /**
     * Eligibility depends on time since last login. More than 7 and under 10 days needs a last
     * launch older than 3 days. Ten days or more also needs the DAY_7_REENGAGEMENT phased rollout
     * to admit the account, plus a last launch older than 14 days. For example, a login 8 days ago
     * with a last launch 4 days ago gives true, while a launch 2 days ago gives false.
     */
    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCards.NotificationType notificationType)
    {
        boolean eligibleToShow = false;

        if (notificationType == MessageCards.NotificationType.DAY_7_REENGAGEMENT)
        {
            // Returns false for a null account and for any account whose isInvalidated() is false.
            if (account == null || !account.isInvalidated())
            {
                if (DEBUG)
                {
                    LOGGER.debug("wantToShow - not logged in; returning false");
                }
                return false;
            }

            // Existing users never get this notification.
            if (account.getAccountInfo().isExistingUser())
            {
                Log2.logIfDebug(LOGGER, "User is an existing user, skip notifications");
                return false;
            }

            long now = System.currentTimeMillis();
            long lastLaunch = PrefKeys.lastLaunchTime.getValue();
            // Measured from the account's last login time, not from registration.
            long timeSinceLogin = now - account.getAccountInfo().getLastLoginTime();

            if (DEBUG)
            {
                LOGGER.debug("wantToShow - now = " + now + "; lastLaunch = " + lastLaunch + "; timeSinceLogin = " + timeSinceLogin);
            }
            if (timeSinceLogin > DAYS_AFTER_REGISTRATION)
            {
                // Exactly 10 days or more falls through to the phased-rollout branch.
                if (timeSinceLogin < DateUtil2.daysToMillis(10))
                {
                    if (lastLaunch < (now - DateUtil2.daysToMillis(3)))
                    {
                        if (DEBUG)
                        {
                            LOGGER.debug("wantToShow - launched within the past 3 days; setting eligibleToShow to true");
                        }
                        eligibleToShow = true;
                    }
                    else
                    {
                        if (DEBUG)
                        {
                            LOGGER.debug("wantToShow - last launch greater than 3 days ago");
                        }
                    }
                }
                else if (PhasedRollout.DAY_7_REENGAGEMENT.eligibleToProceed(context, account))
                {
                    if (lastLaunch < (now - DateUtil2.daysToMillis(14)))
                    {
                        if (DEBUG)
                        {
                            LOGGER.debug("wantToShow - launched within the past 14 days; setting eligibleToShow to true");
                        }
                        eligibleToShow = true;
                    }
                    else
                    {
                        if (DEBUG)
                        {
                            LOGGER.debug("wantToShow - was eligible to proeed past phased rollout, but last launch more than 14 days ago");
                        }
                    }
                }
                else
                {
                    if (DEBUG)
                    {
                        LOGGER.debug("wantToShow - no matches on either if branches within DAYS_AFTER_REGISTRATION if block");
                    }
                }
            }
            else
            {
                if (DEBUG)
                {
                    LOGGER.debug("wantToShow - timeSinceLogin is not greater than DAYS_AFTER_REGISTRATION");
                }
            }
        }

        // With unused promos present, the notification is suppressed while the OEM engine blocks native messages.
        if (eligibleToShow && !CollectionUtils.isEmptyCollection(PromoManager.getInstance(context).getUnusedPromos(account)))
        {
            // Consulted only when already eligible and promos exist; otherwise the flag stands as
            // computed.
            if (JalriDexController.getInstance().isBlockingNative())
            {
                if (DEBUG)
                {
                    LOGGER.debug("wantToShow - JalriDex is blocking native; setting eligibleToShow to false");
                }
                eligibleToShow = false;
            }
        }

        if (DEBUG)
        {
            LOGGER.debug("wantToShow - eligibleToShow = " + eligibleToShow);
        }

        return eligibleToShow;
    }

    /**
     * Returns null for a null type or any type other than day 7. With unused promos, the first
     * promo decides between the plus-level title and body and the other pair, and no activity
     * intent is set. Without promos, the notification opens the camera in Magic mode for this
     * account.
     */
    @Override
    public Notification buildNotification(Context context, Account2 account, MessageCards.NotificationType notificationType)
    {
        if (notificationType == null)
        {
            LOGGER.error("buildNotification - notification is null; returning null");
            return null;
        }

        LOGGER.debug("buildNotification - called for notification = " + notificationType.name());

        if (notificationType == MessageCards.NotificationType.DAY_7_REENGAGEMENT)
        {
            String title = null;
            String body = null;
            Intent activityIntent = null;
            List<PromoManager.PromoInfo> unusedPromos = PromoManager.getInstance(context).getUnusedPromos(account);
            if (!CollectionUtils.isEmptyCollection(unusedPromos))
            {
                // There is an unused promo to be redeemed
                PromoManager.PromoInfo promoInfo = unusedPromos.get(0);
                if (promoInfo.isPlusLevel())
                {
                    title = context.getString(R.string.messages_reengagement_unused_premium_title);
                    body = context.getString(R.string.messages_reengagement_unused_premium_body);
                }
                else
                {
                    title = context.getString(R.string.messages_reengagement_unused_premier_title);
                    body = context.getString(R.string.messages_reengagement_unused_premier_body);
                }

                Tracker.trackEvent("notification", "notification_premium", "scheduled");

            }
            else
            {
                // Regular 7 day message
                title = context.getString(R.string.messages_notification_7_day_launch_title);
                body = context.getString(R.string.messages_notification_7_day_launch_text);

                // Set intent to launch the app to Magic mode
                boolean locationEnabled = PrefKeys.gpsAndOrNetworkUseEnabled.getValue();
                // Asks for location permission only when the user's GPS or network location
                // preference is on, and always forces a new note.
                MagicIntent magicIntent = new MagicIntent.Builder()
                        .setAskForLocationPermission(locationEnabled)
                        .setForceStartNewNoteIntent(true)
                        .build();
                activityIntent = magicIntent.createIntent(context);
                // Attaches the account so the launched screen acts on it.
                ServiceLocator.accountManager().putAccountIntentExtra(activityIntent, account);
                Tracker.trackEvent("notification", "notification_camera", "scheduled");
            }

            // Only the regular branch sets an intent; the flag is needed because a notification
            // launches outside an activity.
            if (activityIntent != null)
            {
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            androidx.core.app.NotificationCompat.Builder builder = new ENNotificationsBuilder(context)
                    .withActivityIntent(activityIntent)
                    .setContentTitle(title)
                    .setContentText(body);

            return builder.build();
        }

        LOGGER.warn("buildNotification - returning null for notification = " + notificationType.name());
        return null;
    }

    /**
     * Rechecks unused promos at tap time, so the target can differ from what buildNotification
     * chose if promos changed since then. With promos it opens PromoEducationActivity; otherwise
     * it fires the camera snapshot action after a 300 ms delay.
     */
    @Override
    public void contentTapped(final Context context, Account2 account, MessageCards.NotificationType notificationType)
    {
        if (notificationType == MessageCards.NotificationType.DAY_7_REENGAGEMENT)
        {
            List<PromoManager.PromoInfo> unusedPromos = PromoManager.getInstance(context).getUnusedPromos(account);
            if (!CollectionUtils.isEmptyCollection(unusedPromos))
            {
                Tracker.trackEvent("notification", "notification_premium", "opened");
                // There is a promo, launch the education activity
                Intent intent = new Intent(context, PromoEducationActivity.class);
                // Add the new task flag since we're starting an activity outside the context of an activity
                // (e.g. the application context)
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            else
            {
                Tracker.trackEvent("notification", "notification_camera", "opened");
                // Default, launch the camera
                Handler handler = new Handler(Looper.getMainLooper());
                // Posting to the main looper lets this run from any calling thread; the captured
                // context must still be usable when the delay ends.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Implicit intent: the target is whichever activity declares this action.
                        Intent intent = new Intent("com.obnevio.scannable.action.NEW_PAGE_CAMERA_SNAPSHOT");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, 300);
            }
        }
    }
}
