/*
 * Decides when to offer renewal to accounts whose subscription is about to lapse or has lapsed, as
 * a full-screen activity and as notifications. For the activity, wantToShow(trigger) checks the
 * account, stores a launch intent in mIntent and resets the churn dialog state; showDialog must
 * come after it, because it starts that stored intent, tracks the impression and clears it. For
 * notifications, wantToShow(NotificationType) gates each of the six expiring and expired types,
 * buildNotification builds them, updateStatus withdraws them once they no longer apply, and
 * contentTapped tracks acceptance. Test preferences can override both the days remaining and the
 * expired service level.
 */
package com.evernote.messages.promo;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.PrefKeys;
import com.evernote.billing.RenewExpiredActivity;
import com.evernote.billing.RenewExpiringActivity;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardNotificationHandler;
import com.evernote.messages.CardTriggerHandler;
import com.evernote.messages.MessageCards;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ServiceLocator;
import com.evernote.util.DateUtil2;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ToastUtils;

import account2.ServiceLevel;

import logging2.TagLogger;

public class ChurnReductionProducer implements CardTriggerHandler, CardNotificationHandler
{
    protected final static TagLogger LOGGER = TagLogger.forClass(ChurnReductionProducer.class);

    /**
     * Static, so suppression set by dontShowChurnReductionForThisSession applies to every instance
     * until the process ends or it is reset.
     */
    private static boolean sDontShowChurnReduction = false;

    /**
     * Inclusive upper bound on days remaining, used by subscriptionAboutToExpire.
     */
    private static final int EXPIRING_DAYS_LIMIT = 8;
    /**
     * Length of the window after expiry during which the expired offer may still appear, used by
     * isExpiredTimePeriodOver.
     */
    private static final int EXPIRED_DAYS_LIMIT = 7;

    // Set by wantToShow(); started and cleared by showDialog().
    private Intent mIntent = null;

    public static int daysLeftOfSubscription(Account2 account)
    {
        // A non-empty test value takes priority: non-digits are stripped, so "5 days" yields 5. If
        // the value holds no digits, parsing fails, a toast is shown, and the real expiration is
        // used.
        String testValue = PrefKeys.TestPrefKeys.fakePremiumExpiring.getValue();
        if (!TextUtils.isEmpty(testValue))
        {
            try
            {
                return Integer.parseInt(testValue.replaceAll("[^0-9]", ""));
            }
            catch (Throwable e)
            {
                ToastUtils.showText("Tester didn't input a valid number", Toast.LENGTH_SHORT);
            }
        }

        long now = System.currentTimeMillis();
        long timeRemaining = account.getAccountInfo().getPremiumExpiration() - now;
        // Returns -1 when the expiration is now or in the past; otherwise the remaining
        // milliseconds converted to days.
        return timeRemaining > 0 ? (int) DateUtil2.millisToDays(timeRemaining) : -1;
    }

    public static void dontShowChurnReductionForThisSession(boolean b)
    {
        sDontShowChurnReduction = b;
    }

    /**
     * @return the last service level, if it's valid, or null if it should not be displayed
     */
    public static ServiceLevel getExpiredSubscriptionLevel(@NonNull Account2 account)
    {
        // Business accounts never get the expired offer, even under test overrides.
        if (account.getAccountInfo().isBusinessUser())
        {
            return null;
        }

        // Test override: 0 forces PLUS and 1 forces PREMIUM; any other number falls through to the
        // real check below.
        int testValue = Integer.parseInt(PrefKeys.TestPrefKeys.setSubscriptionExpired.getValue());
        switch (testValue)
        {
            case 0:
                return ServiceLevel.PLUS;
            case 1:
                return ServiceLevel.PREMIUM;
        }

        // if the subscription expired more than 7 days ago, don't show
        if (AppHelper.buildQuotaInfo(account.getAccountInfo()).premiumLostMs != -1 && !isExpiredTimePeriodOver(account))
        {
            ServiceLevel previousLevel = account.getAccountInfo().getPreviousServiceLevel();
            LOGGER.debug("subscription has expired. Previous service level = " + previousLevel.name());
            return previousLevel;
        }

        return null;
    }

    public static boolean isExpiredTimePeriodOver(Account2 account)
    {
        long expiredTime = account.getAccountInfo().getAccountExpiredTime();
        // -1 means no expiry time is recorded, which counts as over.
        if (expiredTime == -1)
        {
            return true;
        }

        long expiredTimeDeltaInMs = DateUtil2.daysToMillis(EXPIRED_DAYS_LIMIT);
        long now = System.currentTimeMillis();
        // An expiry time still in the future is also treated as over, so only a past expiry within
        // the last 7 days returns false.
        if (now < expiredTime)
        {
            return true;
        }
        else if (now - expiredTime >= expiredTimeDeltaInMs)
        {
            return true;
        }
        return false;
    }

    public static boolean shouldShowChurnReductionForThisSession()
    {
        return !sDontShowChurnReduction;
    }

    public static boolean subscriptionAboutToExpire(ServiceLevel userServiceLevel)
    {
        // Reads the active or default account from the service locator, not an account passed by
        // the caller.
        Account2 account = ServiceLocator.accountManager().getActiveOrDefault();

        // Continues only when isInvalidated() returns true.
        if (!account.isInvalidated())
        {
            return false;
        }

        if (account.getAccountInfo().getServiceLevel() != userServiceLevel)
        {
            return false;
        }

        if (account.getAccountInfo().isAutoRenewing())
        {
            return false;
        }

        int daysRemaining = ChurnReductionProducer.daysLeftOfSubscription(account);
        String fakePremiumExpiring = PrefKeys.TestPrefKeys.fakePremiumExpiring.getValue();
        // With no active subscription and no fake-expiry test value, the message is suppressed
        // whatever the day count.
        boolean isUnitTesting = !account.getAccountInfo().hasActiveSubscription() && TextUtils.isEmpty(fakePremiumExpiring);
        // Shows for 0 through 8 days inclusive; for example, 8 shows, 9 does not, and -1 (already
        // expired) does not.
        boolean showMessage = !isUnitTesting && daysRemaining <= EXPIRING_DAYS_LIMIT && daysRemaining >= 0;
        return showMessage;
    }

    public ChurnReductionProducer()
    {
    }

    @Override
    public Notification buildNotification(Context context, Account2 account, MessageCards.NotificationType messageDefinition)
    {
        // Each of the six churn types maps to an expiring or expired notification for its service
        // level; any other type gets null.
        switch (messageDefinition)
        {
            case PRO_EXPIRED:
                return NotificationUtil.buildChurnExpiredNotification(account, context, ServiceLevel.PRO);
            case PRO_EXPIRING:
                return NotificationUtil.buildChurnExpiringNotification(account, context, ServiceLevel.PRO);

            case PREMIUM_EXPIRED:
                return NotificationUtil.buildChurnExpiredNotification(account, context, ServiceLevel.PREMIUM);
            case PREMIUM_EXPIRING:
                return NotificationUtil.buildChurnExpiringNotification(account, context, ServiceLevel.PREMIUM);

            case PLUS_EXPIRED:
                return NotificationUtil.buildChurnExpiredNotification(account, context, ServiceLevel.PLUS);
            case PLUS_EXPIRING:
                return NotificationUtil.buildChurnExpiringNotification(account, context, ServiceLevel.PLUS);

            default:
                return null;
        }

    }

    @Override
    public void contentTapped(Context context, Account2 account, MessageCards.NotificationType messageDefinition)
    {
        // Each churn type maps to its own tracking label; other types leave the label null, and
        // the acceptance event is still tracked.
        String name = null;
        switch (messageDefinition)
        {
            case PRO_EXPIRED:
                name = "ctxt_professionalChurn_notification_expired";
                break;
            case PRO_EXPIRING:
                name = "ctxt_professionalChurn_notification_expiring";
                break;

            case PREMIUM_EXPIRED:
                name = "ctxt_premiumChurn_notification_expired";
                break;
            case PREMIUM_EXPIRING:
                name = "ctxt_premiumChurn_notification_expiring";
                break;

            case PLUS_EXPIRED:
                name = "ctxt_plusChurn_notification_expired";
                break;
            case PLUS_EXPIRING:
                name = "ctxt_plusChurn_notification_expiring";
                break;
            default:
                break;
        }

        Tracker.trackUpsellEvent(Tracker.defaultCategory(), "accepted_upsell", name);
    }

    @Override
    public boolean showDialog(Context context, Account2 account, MessageCards.DialogType.DialogTypeMarker messageDefinition)
    {
        if (account == null)
        {
            LOGGER.debug("showDialog(): accountInfo is null");
            return false;
        }

        // mIntent is non-null only after wantToShow(trigger) returned true, so calling this first
        // returns false and starts nothing.
        if (mIntent != null)
        {
            context.startActivity(mIntent);
            // send tracking events
            String eventName = null;
            // Names the impression from the target activity and the service level in the extra,
            // which defaults to PREMIUM's value when absent. Intents without a component or
            // without that extra start the activity but send no impression event.
            if (mIntent.getComponent() != null
                    && (mIntent.hasExtra("EXTRA_SERVICE_LEVEL")
                    || mIntent.hasExtra("EXTRA_SERVICE_LEVEL")))
            {
                final String className = mIntent.getComponent().getClassName();
                if (className != null && className.endsWith(RenewExpiredActivity.class.getName()))
                {
                    ServiceLevel user = ServiceLevel.findByValue(mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue()));
                    eventName = RenewExpiredActivity.getOfferCode(user);
                }
                else if (className != null && className.endsWith(RenewExpiringActivity.class.getName()))
                {
                    ServiceLevel user = ServiceLevel.findByValue(mIntent.getIntExtra("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue()));
                    eventName = RenewExpiringActivity.getOfferCode(user);
                }
            }

            if (eventName != null)
            {
                Tracker.trackUpsellEvent(Tracker.categoryFor(account.getAccountInfo()), "saw_upsell", eventName);
            }

            // Cleared so the same intent is not started again by a later call.
            mIntent = null;

            return true;
        }
        return false;
    }

    @Override
    public void updateStatus(final MessageManager messageManager, final Account2 account, MessageCards.MessageDefinition messageDefinition, Context context)
    {
        if (account == null)
        {
            return;
        }

        if (messageDefinition instanceof MessageCards.NotificationType)
        {
            MessageCards.NotificationType notificationType = (MessageCards.NotificationType) messageDefinition;

            // Withdraws a notification by resetting its state to NOT_SHOWN; other notification
            // types are left alone.
            switch (notificationType)
            {
                case PRO_EXPIRED:
                case PREMIUM_EXPIRED:
                case PLUS_EXPIRED:
                    // An expired notification is withdrawn once the account pays again.
                    if (account.getAccountInfo().isPayingUser())
                    {
                        // account has been reinstated, so dismiss this notification
                        messageManager.setState(messageDefinition, MessageCards.CardState.NOT_SHOWN);
                    }
                    break;
                case PRO_EXPIRING:
                case PREMIUM_EXPIRING:
                case PLUS_EXPIRING:
                    // An expiring notification is withdrawn when the account stops paying or is no
                    // longer within the expiring window.
                    if (!account.getAccountInfo().isPayingUser() || !subscriptionAboutToExpire(account.getAccountInfo().getServiceLevel()))
                    {
                        // remove expiring notifications if we are no longer about to expire
                        messageManager.setState(messageDefinition, MessageCards.CardState.NOT_SHOWN);
                    }
                    break;
            }

        }
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, CardTriggerHandler.Trigger trigger)
    {
        if (account == null)
        {
            LOGGER.debug("launchChurnReductionCarouselIfNeeded(): accountInfo is null");
            return false;
        }

        // Only the activity-result trigger can launch the activity; every other trigger returns
        // false before any account checks.
        if (!Trigger.ACTIVITY_RESULT.equals(trigger))
        {
            return false;
        }

        if (AppHelper.isNetworkUnreachable(context))
        {
            return false;
        }

        if (!shouldShowChurnReductionForThisSession())
        {
            return false;
        }

        // Non-paying accounts can only get the expired offer; paying accounts can only get the
        // expiring offer.
        if (!account.getAccountInfo().isPayingUser())
        {
            final ServiceLevel expiredLevel = getExpiredSubscriptionLevel(account);
            if (expiredLevel == null)
            {
                // this is a free user, don't display the churn reduction carousel
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): is a free user, returning false");
                return false;
            }

            // if we've already shown the expired activity, do not show again
            if (RenewExpiredActivity.alreadyShown())
            {
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): RenewExpiredActivity already shown");
                return false;
            }

            Intent intent = RenewExpiredActivity.getLaunchIntent(expiredLevel, account);
            if (intent != null)
            {
                mIntent = intent;
                // Resets the churn dialog card to NOT_SHOWN when an intent is stored, so the
                // dialog can be offered and showDialog can then start the intent.
                MessageManager.getInstance2().setState(MessageCards.DialogType.CHURN_REDUCTION, MessageCards.CardState.NOT_SHOWN);
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): " +
                        "attempting to launch RenewExpiredActivity");
                return true;
            }
        }
        else if (subscriptionAboutToExpire(account.getAccountInfo().getServiceLevel()))
        {
            // if we've already shown the expiring activity, do not show again
            if (RenewExpiringActivity.alreadyShown())
            {
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): RenewExpiringActivity already shown");
                return false;
            }

            Intent intent = RenewExpiringActivity.getLaunchIntent(account.getAccountInfo().getServiceLevel(), account);
            if (intent != null)
            {
                LOGGER.debug("launchChurnReductionCarouselIfNeeded(): attempting to launch RenewExpiringActivity");
                mIntent = intent;
                MessageManager.getInstance2().setState(MessageCards.DialogType.CHURN_REDUCTION, MessageCards.CardState.NOT_SHOWN);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCards.NotificationType messageDefinition)
    {
        boolean wantsToShow = false;

        if (AppHelper.isNetworkUnreachable(context))
        {
            return false;
        }

        // Notifications are offered only when isInvalidated() returns true for the account.
        if (account == null || !account.isInvalidated())
        {
            return false;
        }

        // Expired types match this account's expired service level. Expiring types check the
        // active or default account at that level, inside subscriptionAboutToExpire. Types outside
        // the six return false.
        switch (messageDefinition)
        {
            case PRO_EXPIRED:
                wantsToShow = ServiceLevel.PRO == getExpiredSubscriptionLevel(account);
                break;
            case PRO_EXPIRING:
                wantsToShow = subscriptionAboutToExpire(ServiceLevel.PRO);
                break;
            case PREMIUM_EXPIRED:
                wantsToShow = ServiceLevel.PREMIUM == getExpiredSubscriptionLevel(account);
                break;
            case PREMIUM_EXPIRING:
                wantsToShow = subscriptionAboutToExpire(ServiceLevel.PREMIUM);
                break;
            case PLUS_EXPIRED:
                wantsToShow = ServiceLevel.PLUS == getExpiredSubscriptionLevel(account);
                break;
            case PLUS_EXPIRING:
                wantsToShow = subscriptionAboutToExpire(ServiceLevel.PLUS);
                break;
        }
        return wantsToShow;
    }
}
