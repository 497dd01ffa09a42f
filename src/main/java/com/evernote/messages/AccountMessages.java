/*
 * Provides the account-related message cards (storage quota warnings, subscription expiry offers,
 * bundle promotions, password setup, PIN lock, app update and notebook sharing tips) through the
 * MessageCardProvider callbacks. updateStatus turns cards on or off from quota usage, billing
 * cycle end, unused promos and PIN state. wantToShow makes the per-display decision, and getTitle,
 * getBody and getIcon build the card content. getCardActions returns button sets whose clicks open
 * upgrade screens or setup activities, or change the card's state. shown and dismissed send
 * analytics events tagged per card. Card state and display counts live in the MessageManager
 * singleton, keyed by card, and every method here reads or writes that shared store.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppInstaller;
import com.evernote.engine.oem.JalriDexController;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.helper.ActivityIntentBuilder;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.pinlock.PinLockActivity;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.BillingCycleUtil;
import com.evernote.util.DateUtil2;
import com.evernote.util.DebugConfig;
import com.evernote.util.PreferenceUtils;
import com.evernote.util.PromoManager;
import com.evernote.util.ToastUtils;

import java.util.List;

import account2.ServiceLevel;
import app.component.ComponentFinder;
import logging2.TagLogger;
import paywall2.PayWallDiscountManager;
import tier.launch.TierCarouselLauncher;

public class AccountMessages implements MessageCardProvider {
    protected static final TagLogger LOGGER = TagLogger.forClass(AccountMessages.class);

    public static void refreshPinLockCard(MessageManager messageManager, MessageCards.MessageCard card, Context context) {
        if (messageManager == null) {
            messageManager = MessageManager.getInstance2();
        }
        if (card == null) {
            card = MessageCards.MessageCard.TUTORIAL_PIN_LOCK;
        }
        boolean isPinSet = PinLockHelper.isPinSet(context);
        // The PIN check comes before the max-count check, so a PIN set after the card was
        // dismissed still moves it to COMPLETE.
        if (isPinSet) {
            // if passcode set up, complete the pin lock card
            messageManager.setState(card, MessageCards.CardState.COMPLETE);
            return;
        }
        //if the card has shown 'max count' times, call it activated anyways
        if (isCompletedOrMaxCountReached(messageManager, card)) {
            return;
        }

        //mark the pin lock card as enabled or not
        MessageManager.setMessageEnabled(card, !isPinSet);
    }

    public static void refreshPinLockCard(Context context) {
        refreshPinLockCard(null, null, context);
    }

    /**
     * Returns true for COMPLETE, or for either dismissed state when the shown count equals the
     * card's max. For example, with max 3 a dismissed card with count 3 gives true, and one with
     * count 2 gives false, so it may still be re-enabled.
     */
    private static boolean isCompletedOrMaxCountReached(MessageManager messageManager, MessageCards.MessageCard card) {
        MessageCards.CardState cardState = messageManager.getState(card);
        if (cardState == MessageCards.CardState.COMPLETE) {
            //card completed or activated, return
            return true;
        }

        // if card is dismissed, check to see if maxed out
        final boolean isDimisssed = cardState == MessageCards.CardState.DISMISSED || cardState == MessageCards.CardState.USER_DISMISSED;
        return isDimisssed && messageManager.getCount(card) == card.getMaxCount();
    }

    /**
     * Returns null for every card, so no card handled here supplies its own view provider.
     */
    @Override
    public CardViewProvider getCustomCard(Activity activity, Account2 account, MessageCards.MessageCard card) throws Exception {
        return null;
    }

    @Override
    public void dismissed(Context context, Account2 account, MessageCards.MessageCard card, boolean userAction) {
        if (userAction) {
            return;
        }

        // A tag left null means the card is not tracked, which is the case for every card not
        // listed in the switch.
        String tag = null;
        switch (card) {
            case NEAR_QUOTA_PLUS:
            case NEAR_QUOTA_BASIC:
            case QUOTA_REACHED_PLUS:
            case QUOTA_REACHED_BASIC:
                // For the four quota cards, an active paywall discount's promotion code replaces
                // the default tag, so the event is attributed to that discount. An empty or null
                // code falls back to the fixed tag.
                tag = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_quota");
                if (TextUtils.isEmpty(tag)) {
                    tag = "ctxt_overquota_card_exceeded";
                }
                break;
            case NEAR_QUOTA_PREMIUM:
                tag = "ctxt_nearquota_card_premium";
                break;
            case PLUS_ABOUT_TO_EXPIRE:
                tag = "ctxt_plusChurn_card_expiring";
                break;
            case PLUS_EXPIRED:
                tag = "ctxt_plusChurn_card_expired";
                break;

            case PRO_ABOUT_TO_EXPIRE:
                tag = "ctxt_proChurn_card_expiring";
                break;
            case PRO_EXPIRED:
                tag = "ctxt_proChurn_card_expired";
                break;
            case PREMIUM_ABOUT_TO_EXPIRE:
                tag = "ctxt_premiumChurn_card_expiring";
                break;
            case PREMIUM_EXPIRED:
                tag = "ctxt_premiumChurn_card_expired";
                break;
        }
        if (tag != null) {
            // account is dereferenced here whenever a tag was chosen, so callers must pass a
            // non-null account for the listed cards.
            Tracker.sendEvent(Tracker.categoryFor(account.getAccountInfo()), "dismissed_upsell", tag);
        }
    }

    @Override
    public String getHighlightableBodyText(Context context, Account2 account, MessageCards.MessageCard card) {
        return null;
    }

    @Override
    public int getIcon(Context context, Account2 account, MessageCards.MessageCard card) {
        return card.getIcon();
    }

    /**
     * A null account yields no body. The quota info and plural formatter are built before the
     * switch, even for cards that end in the null default.
     */
    @Override
    public String getBody(Context context, Account2 account, MessageCards.MessageCard card) {
        if (account == null) {
            return null;
        }

        AppHelper.QuotaInfo quota = AppHelper.buildQuotaInfo(account.getAccountInfo());
        PluralFormatter pl2 = ComponentFinder.INSTANCE.getFromContext(context, PluralFormatterProvider.class).getFormatter();
        switch (card) {
            case NEAR_QUOTA_BASIC:
            case NEAR_QUOTA_PLUS:
                // The integer percentage of quota used fills the format string, e.g. 82 for 82%
                // used.
                return String.format(context.getString(R.string.quota_message_body), quota.getPercentUsedInt());
            case NEAR_QUOTA_PREMIUM: {
                // On the last billing day (0 days left) the text shows the formatted billing cycle
                // instead of a count. Otherwise the plural formatter fills the named placeholder
                // "N", e.g. "3" for three days.
                int daysLeft = BillingCycleUtil.getBillingDaysLeft(account);
                if (daysLeft == 0) {
                    return String.format(context.getResources().getString(R.string.premium_quota_expires_today), BillingCycleUtil.formatBillingCycle(context, account.getAccountInfo()));
                } else {
                    return pl2.format(R.string.premium_quota_expiring, "N", Integer.toString(daysLeft));
                }
            }
            case ACTIVATE_BUNDLE_DEAL: {
                Resources resources = context.getResources();
                // The body describes only the first unused promo. An empty or null list shows the
                // generic error string, and getTitle and the button text follow the same rule.
                List<PromoManager.PromoInfo> promos = PromoManager.getInstance(context).getUnusedPromos(account);
                if (promos == null || promos.size() == 0) {
                    return resources.getString(R.string.something_went_wrong);
                } else {
                    PromoManager.PromoInfo promo = promos.get(0);
                    int months = promo.getMonths();
                    String partner;
                    try {
                        // look up a string resource named after the partner title, falling back to the title itself
                        int partnerId = resources.getIdentifier(promo.title.toLowerCase().replace(" ", "_"), "string", context.getPackageName());
                        partner = resources.getString(partnerId);
                    } catch (Exception e) {
                        partner = promo.title;
                    }
                    // Points promos use the points count and non-points promos use the month
                    // count, each with the "N" and "PARTNER" placeholders.
                    if (promo.hasPoints()) {
                        return pl2.format(R.string.bundle_offer_points_expires, "N", Integer.toString(promo.getPoints()), "PARTNER", partner);
                    } else {
                        return pl2.format(R.string.bundle_offer_months_expires, "N", Integer.toString(months), "PARTNER", partner);
                    }
                }
            }
            default:
                return null;
        }
    }

    @Override
    public String getTitle(Context context, Account2 account, MessageCards.MessageCard card) {
        switch (card) {
            case ACTIVATE_BUNDLE_DEAL: {
                Resources resources = context.getResources();
                List<PromoManager.PromoInfo> promos = PromoManager.getInstance(context).getUnusedPromos(account);
                if (promos == null || promos.size() == 0) {
                    return resources.getString(R.string.something_went_wrong);
                } else {
                    PromoManager.PromoInfo promo = promos.get(0);
                    if (promo.hasPoints()) {
                        return context.getString(R.string.social_care_activate_points_title);
                    } else if (promo.isPlusLevel()) {
                        return context.getString(R.string.premium_for_a_limited_time);
                    } else {
                        return context.getString(R.string.premium_activate_plus);
                    }
                }
            }
            default:
                return null;
        }
    }

    @Override
    public void shown(Context context, Account2 account, MessageCards.MessageCard card) {
        String tag = null;
        switch (card) {
            case NEAR_QUOTA_PLUS:
            case NEAR_QUOTA_BASIC:
            case QUOTA_REACHED_PLUS:
            case QUOTA_REACHED_BASIC:
                tag = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_quota");
                if (TextUtils.isEmpty(tag)) {
                    tag = "ctxt_overquota_card_exceeded";
                }
                break;
            case NEAR_QUOTA_PREMIUM:
                tag = "ctxt_nearquota_card_premium";
                break;
            case PLUS_ABOUT_TO_EXPIRE:
                tag = "ctxt_plusChurn_card_expiring";
                break;
            case PLUS_EXPIRED:
                tag = "ctxt_plusChurn_card_expired";
                break;

            case PRO_ABOUT_TO_EXPIRE:
                tag = "ctxt_proChurn_card_expiring";
                break;
            case PRO_EXPIRED:
                tag = "ctxt_proChurn_card_expired";
                break;
            case PREMIUM_ABOUT_TO_EXPIRE:
                tag = "ctxt_premiumChurn_card_expiring";
                break;
            case PREMIUM_EXPIRED:
                tag = "ctxt_premiumChurn_card_expired";
                break;
        }
        if (tag != null) {
            // As in dismissed, account must be non-null for the listed cards because its info
            // picks the event category.
            Tracker.trackEvent(Tracker.categoryFor(account.getAccountInfo()), "saw_upsell", tag);
        }
    }

    @Override
    public void updateStatus(MessageManager messageManager, Account2 account, MessageCards.MessageDefinition state, Context context) {
        if (account == null) {
            return;
        }

        AppHelper.QuotaInfo quota = AppHelper.buildQuotaInfo(account.getAccountInfo());
        long now = System.currentTimeMillis();
        long expiration = quota.cycleEndTime;

        // When cycleEndTime is zero or negative, daysRemaining stays 0, which still falls inside
        // the 0–31 day window used below.
        int daysRemaining = 0;
        if (expiration > 0) {
            // Integer division truncates toward zero. An end 36 hours ahead gives 1. An end 12
            // hours in the past gives 0, which still passes the >= 0 check. An end 36 hours in the
            // past gives -1, which fails it.
            daysRemaining = (int) ((expiration - now) / DateUtil2.daysToMillis(1));
        }

        if (state instanceof MessageCards.MessageCard) {
            MessageCards.MessageCard card = (MessageCards.MessageCard) state;
            MessageCards.CardState cardState = messageManager.getState(state);
            // Each quota case disables the card outright for the excluded account type. Otherwise
            // it enables the card only within 0–31 days of cycle end and at or above a usage
            // threshold: 75% for the near cards, 97% for basic reached and 99% for plus reached.
            // For example, 80% used with 10 days left enables NEAR_QUOTA_BASIC for a non-paying
            // user, but not QUOTA_REACHED_BASIC.
            switch (card) {
                case NEAR_QUOTA_BASIC:
                    MessageManager.setMessageEnabled(state, account.getAccountInfo().isPayingUser() ? false :
                            (daysRemaining >= 0 && daysRemaining <= 31 && quota.getPercentUsedInt() >= 75));
                    break;
                case NEAR_QUOTA_PLUS:
                    MessageManager.setMessageEnabled(state, !account.getAccountInfo().isPlus() ? false :
                            (daysRemaining >= 0 && daysRemaining <= 31 && quota.getPercentUsedInt() >= 75));
                    break;
                case QUOTA_REACHED_BASIC:
                    MessageManager.setMessageEnabled(state, account.getAccountInfo().isPayingUser() ? false :
                            (daysRemaining >= 0 && daysRemaining <= 31 && quota.getPercentUsedInt() >= 97));
                    break;
                case QUOTA_REACHED_PLUS:
                    MessageManager.setMessageEnabled(state, account.getAccountInfo().isBusinessUser() ? false :
                            (daysRemaining >= 0 && daysRemaining <= 31 && quota.getPercentUsedInt() >= 99));
                    break;
                case ACTIVATE_BUNDLE_DEAL:
                    // The bundle card returns early without touching the enabled flag when it is
                    // complete, when it is dismissed at exactly its max count, or when the account
                    // is a business user.
                    if (cardState == MessageCards.CardState.COMPLETE) {
                        LOGGER.debug("updateStatus/ABD - state is COMPLETE; aborting");
                        return;
                    }

                    if ((cardState == MessageCards.CardState.DISMISSED || cardState == MessageCards.CardState.USER_DISMISSED) && messageManager.getCount(state) == card.getMaxCount()) {
                        LOGGER.debug("updateStatus/ABD - other conditions not met; aborting");
                        return;
                    }

                    if (account.getAccountInfo().isBusinessUser()) {
                        LOGGER.debug("updateStatus/ABD - business user; aborting");
                        return;
                    }

                    // This path only ever enables the card. When no unused promo remains, or the
                    // native promo block is on, the enabled flag is left as it was, and wantToShow
                    // applies those same two checks at display time.
                    boolean isEnable = PromoManager.getInstance(context).hasUnusedPromo(account);
                    if (isEnable) {
                        boolean blockCard = JalriDexController.getInstance().isNativePromoBlocked();
                        if (blockCard) {
                            LOGGER.debug("updateStatus/ABD - block card returned true");
                            break;
                        }

                        LOGGER.debug("updateStatus/ABD - setting message to enabled");
                        MessageManager.setMessageEnabled(state, isEnable);
                    } else {
                        LOGGER.debug("updateStatus/ABD - boolean is false so no work to do");
                    }
                    break;

                case SET_PASSWORD:
                    // A completed card is re-armed while the account still reports a pending
                    // password setup, so the user keeps being prompted until setup finishes.
                    if (cardState == MessageCards.CardState.COMPLETE && account.getAccountInfo().getPendingPasswordSetup() != null) {
                        // show the card again while a password setup is still pending
                        messageManager.setState(state, MessageCards.CardState.NOT_SHOWN);
                    }
                    break;

                case TUTORIAL_PIN_LOCK:
                    refreshPinLockCard(messageManager, card, context);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public CardViewProvider.CardActions getCardActions(final Activity activity, final Account2 account, final MessageCards.MessageCard card) {
        switch (card) {
            case NEAR_QUOTA_PREMIUM:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getText(int position) {
                        switch (position) {
                            case 0:
                                return activity.getString(R.string.dismiss);
                            default:
                                return activity.getString(R.string.upgrade);
                        }
                    }

                    @Override
                    public boolean handleClick(int position) {
                        switch (position) {
                            case 0:
                                // Dismissing records USER_DISMISSED, the state that
                                // isCompletedOrMaxCountReached also counts as dismissed.
                                MessageManager.getInstance2().setState(card, MessageCards.CardState.USER_DISMISSED);
                                return true;
                            case 1:
                                String tag = "ctxt_nearquota_card_premium";
                                // This event uses the fixed category "upgrade_premium" rather than
                                // the account-derived category used by the other quota buttons.
                                Tracker.trackEvent("upgrade_premium", "accepted_upsell", tag);
                                AppHelper.openAccountPage(activity);
                                return false;
                            default:
                                return false;
                        }
                    }
                };

            case NEAR_QUOTA_BASIC:
            case NEAR_QUOTA_PLUS:
            case QUOTA_REACHED_BASIC:
            case QUOTA_REACHED_PLUS:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int position) {
                        if (position != 0) {
                            return null;
                        }
                        // Only QUOTA_REACHED_PLUS can swap its label for the paywall discount
                        // text, and only when that text is non-empty.
                        if (card == MessageCards.MessageCard.QUOTA_REACHED_PLUS) {
                            String discountText = PayWallDiscountManager.INSTANCE.getPayWallText("paywall_discount_quota");
                            if (!TextUtils.isEmpty(discountText)) {
                                return discountText;
                            }
                        }
                        return activity.getString(R.string.get_more_space);
                    }

                    @Override
                    public boolean handleClick(int position) {
                        if (position == 0) {
                            // NEAR cards are tagged as the over-75% context and REACHED cards as
                            // the exceeded context. The same tag goes to the event, the
                            // "acctInfoMainPanelQuota" preference and the carousel intent.
                            String tag = (card == MessageCards.MessageCard.NEAR_QUOTA_BASIC || card == MessageCards.MessageCard.NEAR_QUOTA_PLUS) ? "ctxt_nearquota_card_over75" : "ctxt_overquota_card_exceeded";
                            Tracker.trackEvent(Tracker.categoryFor(account.getAccountInfo()), "accepted_upsell", tag);
                            PreferenceUtils.setPreference(activity, "acctInfoMainPanelQuota", tag);
                            // The carousel opens on the PREMIUM level with the quota feature
                            // highlighted.
                            Intent intent = TierCarouselLauncher.createCarouselIntent(account, activity, ServiceLevel.PREMIUM, tag);
                            NewTierCarouselActivity.putHighlightedFeature(intent, "QUOTA_LEVEL");
                            activity.startActivity(intent);
                        }
                        return false;
                    }
                };

            case PRO_ABOUT_TO_EXPIRE:
            case PRO_EXPIRED:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int position) {
                        return (position == 0) ? activity.getString(R.string.offer_choose) : null;
                    }

                    @Override
                    public boolean handleClick(int position) {
                        if (position == 0) {
                            // The pro cards open the carousel with a null service level rather
                            // than a specific tier.
                            String tag = (card == MessageCards.MessageCard.PRO_ABOUT_TO_EXPIRE) ? "ctxt_proChurn_card_expiring" : "ctxt_proChurn_card_expired";

                            Intent intent = TierCarouselLauncher.createCarouselIntent(account, activity, null, tag);
                            activity.startActivity(intent);
                            Tracker.trackEvent(Tracker.currentCategory(), "accepted_upsell", tag);
                        }

                        // mark the card as complete
                        MessageManager.getInstance2().setState(card, MessageCards.CardState.COMPLETE);
                        return true;
                    }
                };

            case PREMIUM_ABOUT_TO_EXPIRE:
            case PREMIUM_EXPIRED:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int position) {
                        return (position == 0) ? activity.getString(R.string.upgrade_now) : null;
                    }

                    @Override
                    public boolean handleClick(int position) {
                        if (position == 0) {
                            String tag = (card == MessageCards.MessageCard.PREMIUM_ABOUT_TO_EXPIRE) ? "ctxt_premiumChurn_card_expiring" : "ctxt_premiumChurn_card_expired";

                            // Unlike the pro cards, the premium churn cards open the carousel on
                            // the PREMIUM level.
                            Intent intent = TierCarouselLauncher.createCarouselIntent(account, activity, ServiceLevel.PREMIUM, tag);
                            activity.startActivity(intent);
                            Tracker.trackEvent(Tracker.currentCategory(), "accepted_upsell", tag);
                        }

                        // mark the card as complete
                        MessageManager.getInstance2().setState(card, MessageCards.CardState.COMPLETE);
                        return true;
                    }
                };

            case PLUS_ABOUT_TO_EXPIRE:
            case PLUS_EXPIRED:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getText(int position) {
                        switch (position) {
                            case 0:
                                return activity.getString(R.string.plus_offer_choose);
                            case 1:
                                // The second label depends on the card: expired cards offer
                                // reactivation, and about-to-expire cards offer renewal.
                                int text = (card == MessageCards.MessageCard.PLUS_EXPIRED) ?
                                        R.string.reactivate : R.string.renew_now;
                                return activity.getString(text);
                        }
                        return null;
                    }

                    @Override
                    public boolean handleClick(int position) {
                        String tag = (card == MessageCards.MessageCard.PLUS_ABOUT_TO_EXPIRE) ? "ctxt_plusChurn_card_expiring" : "ctxt_plusChurn_card_expired";
                        // Position 0 opens the carousel on PLUS and every other position on
                        // PREMIUM. Both paths mark the card COMPLETE and send the same tag.
                        ServiceLevel level = (position == 0) ? ServiceLevel.PLUS : ServiceLevel.PREMIUM;
                        Intent intent = TierCarouselLauncher.createCarouselIntent(account, activity, level, tag);
                        activity.startActivity(intent);

                        // mark the card as complete
                        MessageManager.getInstance2().setState(card, MessageCards.CardState.COMPLETE);

                        Tracker.trackEvent(Tracker.currentCategory(), "accepted_upsell", tag);
                        return true;
                    }
                };

            case SET_PASSWORD:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int position) {
                        return (position != 0) ? null : activity.getString(R.string.setup_password_now);
                    }

                    @Override
                    public boolean handleClick(int position) {
                        // Only position 0 opens the setup screen. The card state is left unchanged
                        // here, and updateStatus re-arms the card while setup is still pending.
                        if (position == 0) {
                            Intent intent = new Intent(activity, UserSetupActivity.class);
                            activity.startActivity(intent);
                        }
                        return false;
                    }
                };

            case TUTORIAL_PIN_LOCK:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int position) {
                        return (position != 0) ? null : activity.getString(R.string.set_a_pin);
                    }

                    @Override
                    public boolean handleClick(int position) {
                        // The PIN is checked again at click time because it may have been set
                        // since the card was enabled. In that case a toast replaces the PIN
                        // screen.
                        if (PinLockHelper.isPinSet(activity)) {
                            ToastUtils.showLong(R.string.pin_already_set);
                        } else {
                            ActivityIntentBuilder.of(PinLockActivity.class)
                                    .putExtra("MODE", 2)
                                    .start(activity);
                        }
                        return true;
                    }
                };

            case UPDATE_TO_LATEST:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 2;
                    }

                    @Override
                    public String getText(int position) {
                        switch (position) {
                            case 0:
                                return activity.getString(R.string.update_later);
                            case 1:
                                return activity.getString(R.string.update_now);
                            default:
                                return null;
                        }
                    }

                    @Override
                    public boolean handleClick(int position) {
                        switch (position) {
                            case 1:
                                // The event uses the card's id as its action with a value of 0
                                // before handing off to AppInstaller.
                                Tracker.trackEventWithValue("app_communication", card.getId(), "update", 0);
                                AppInstaller.updateCurrentApp(activity);
                                return false;
                            // "Later" records USER_DISMISSED. Any position other than 0 and 1
                            // returns true without changing state.
                            case 0: //update dismissed
                                MessageManager.getInstance2().setState(card, MessageCards.CardState.USER_DISMISSED);
                                return true;
                            default:
                                return true;
                        }
                    }
                };

            case ACTIVATE_BUNDLE_DEAL:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    @Override
                    public String getText(int position) {
                        if (position != 0) {
                            return null;
                        }

                        // The label is recomputed from the current promo list each time it is
                        // drawn, using the same empty-list and points rules as getTitle and
                        // getBody.
                        Resources resources = activity.getResources();
                        List<PromoManager.PromoInfo> promos = PromoManager.getInstance(activity).getUnusedPromos(account);
                        if (promos == null || promos.size() == 0) {
                            return resources.getString(R.string.something_went_wrong);
                        } else if (promos.get(0).hasPoints()) {
                            return activity.getString(R.string.options);
                        } else {
                            return activity.getString(R.string.premium_activate);
                        }
                    }

                    @Override
                    public boolean handleClick(int position) {
                        // An empty or null list does nothing except return true.
                        List<PromoManager.PromoInfo> promos = PromoManager.getInstance(activity).getUnusedPromos(account);
                        if (promos == null || promos.size() == 0) {
                            return true;
                        }

                        // Only the first unused promo is activated per click.
                        DebugConfig.activatePromo(activity, promos.get(0));

                        // The size is taken before activation, so with 2 unused promos the state
                        // is reset to SHOWN and the card stays for the next one. With 1 promo the
                        // state is left alone.
                        if (promos.size() > 1) {
                            MessageManager.getInstance2().setState(MessageCards.MessageCard.ACTIVATE_BUNDLE_DEAL, MessageCards.CardState.SHOWN);
                        }

                        return false;
                    }
                };

            case SHARE_NOTEBOOK:
            case SHARE_BUSINESS_NOTEBOOK:
            case PUBLISH_BUSINESS_NOTEBOOK:
            case SHARE_NOTEBOOK_INVITE:
                return new CardViewProvider.CardActions() {
                    @Override
                    public int size() {
                        return 1;
                    }

                    // The single button ignores position and always shows the same label. Its
                    // click always records USER_DISMISSED.
                    @Override
                    public String getText(int position) {
                        return activity.getString(R.string.got_it);
                    }

                    @Override
                    public boolean handleClick(int position) {
                        MessageManager.getInstance2().setState(card, MessageCards.CardState.USER_DISMISSED);
                        return true;
                    }
                };

        }
        return null;
    }

    @Override
    public boolean wantToShow(Context context, Account2 account, MessageCards.MessageCard card) {
        if (account == null) {
            return false;
        }

        AppHelper.QuotaInfo quota = AppHelper.buildQuotaInfo(account.getAccountInfo());
        switch (card) {
            case SET_PASSWORD:
                return account.getAccountInfo().getPendingPasswordSetup() != null;
            case QUOTA_REACHED_BASIC:
                // The basic quota cards use isPaidTier here, while updateStatus uses isPayingUser
                // for the same cards.
                return !account.getAccountInfo().isPaidTier() && quota.isAtQuota(account.getAccountInfo());
            case QUOTA_REACHED_PLUS:
                return account.getAccountInfo().isPlus() && quota.isAtQuota(account.getAccountInfo());

            case NEAR_QUOTA_BASIC:
                // The NEAR cards exclude at-quota accounts, so NEAR and REACHED for the same tier
                // are never both true.
                return !account.getAccountInfo().isPaidTier() && quota.isNearQuota(account.getAccountInfo()) && !quota.isAtQuota(account.getAccountInfo());
            case NEAR_QUOTA_PLUS:
                return account.getAccountInfo().isPlus() && quota.isNearQuota(account.getAccountInfo()) && !quota.isAtQuota(account.getAccountInfo());
            case NEAR_QUOTA_PREMIUM:
                // Shows when the remaining upload allowance (uploadLimit minus currentUpload) is
                // below UPLOAD_LIMIT_CAP.
                return account.getAccountInfo().isPremium() && ((quota.uploadLimit - quota.currentUpload) < AppHelper.QuotaInfo.UPLOAD_LIMIT_CAP);

            case UPDATE_TO_LATEST:
                // Needs the installed version to be below the threshold, and more than 14 days
                // since the time MessageManager holds for APP_UPDATE_DIALOG, which keeps this card
                // from competing with a recent update dialog.
                return AppHelper.isBelowVersionThreshold(context)
                        && (System.currentTimeMillis() - MessageManager.getInstance2().getTime(MessageCards.DialogType.APP_UPDATE_DIALOG)) > DateUtil2.daysToMillis(14);

            case TUTORIAL_PIN_LOCK:
                return !PinLockHelper.isPinSet(context);

            case ACTIVATE_BUNDLE_DEAL: {
                // Uses the same two checks that updateStatus uses to enable the card, so a blocked
                // or exhausted promo hides the card even while it stays enabled.
                boolean hasUnusedPromos = PromoManager.getInstance(context).hasUnusedPromo(account);
                final boolean blockCard = JalriDexController.getInstance().isNativePromoBlocked();
                LOGGER.debug("updateStatus/ABD - unused = " + hasUnusedPromos + "; blockCard = " + blockCard);
                return hasUnusedPromos && !blockCard;
            }

            default:
                return false;
        }
    }
}
