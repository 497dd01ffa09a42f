/*
 * Decides whether a search or quota upsell may appear, asks the message manager to show it, and
 * renders it as a large dialog activity. The static showQuotaUpsellDialog and
 * showSearchUpsellDialog gates check the shared showingDialog flag, a cooldown and eligibility,
 * then set the flag and call MessageManager.showDialogFor. The nested producers start this
 * activity with an EXTRA_DIALOG name. onCreate rechecks eligibility for that name, picks a tier,
 * icon, strings and tracking attachment, and wires Cancel and Upgrade buttons. Both button paths
 * end in onUpsellDismissed, which clears the shared flag so a later upsell can be requested.
 */
package com.evernote.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.R;
import com.evernote.android.font.AppFont;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageCards.DialogType;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.helper.ActivityIntentBuilder;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.TextAppearanceSpan2;
import com.evernote.util.ServiceLocator;
import com.evernote.util.UpsellPrefs;

import account2.ServiceLevel;
import logging2.TagLogger;
import paywall2.PayWallDiscountManager;

/**
 * Class to handle display of upsell prompts.
 */
public class UpsellDialogActivity extends MaterialLargeDialogActivity {

    protected static final TagLogger LOG = TagLogger.forClass(UpsellDialogActivity.class);

    /**
     * True for any build that isn't restricted. The eligibility and gate checks use this flag,
     * while the null-account checks ask the feature service instead.
     */
    private static final boolean debugLogging = !Evernote.isRestrictedBuild();

    /**
     * Shared by every upsell path and instance. It is set just before a dialog is requested and
     * cleared in onUpsellDismissed or when onCreate finds no upsell to show, so a second trigger is
     * refused while one upsell is up.
     */
    private static boolean showingDialog;

    //to quickly check if we are currently showing some type of upsell dialog
    public static synchronized boolean isShowingDialog() {
        // Exposes the shared flag to callers outside this class; the methods inside it read and
        // write the field directly.
        return showingDialog;
    }

    public static synchronized void setShowingDialog(boolean isShowing) {
        showingDialog = isShowing;
    }

    /**
     * Any state other than DISMISSED counts as okay, so a dialog type is blocked here only after
     * the manager has recorded it as dismissed.
     */
    private static boolean isDialogNotDismissed(MessageCards.DialogType type) {
        MessageCards.CardState currentState = MessageManager.getInstance2().getState(type);
        return (currentState != MessageCards.CardState.DISMISSED);
    }

    /**
     * Only the quota path uses this. It refuses while another upsell is up, then defers to
     * UpsellPrefs with the same preference key under which showQuotaUpsellDialog stores the
     * session count.
     */
    private static boolean isOkayToShowUpsell(Account2 account) {
        if (showingDialog) {
            if (debugLogging) LOG.debug("okayToShowUpsell - sIsShowingDialog is true; returning false");
            return false;
        }
        return UpsellPrefs.shouldShowUpsell(account,
                "SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL");
    }

    @NonNull
    private ServiceLevel resolveUpsellTier(@NonNull AppAccountInfo accountInfo, boolean isSearchUpsell) {
        // PREMIUM is chosen for every search upsell, for accounts already on PLUS, and for quota
        // use above 25 percent; anything else gets PLUS. For a non-PLUS quota upsell, 30 percent
        // used gives PREMIUM, while exactly 25 percent gives PLUS because the test is strictly
        // greater.
        if (isSearchUpsell || accountInfo.getServiceLevel() == ServiceLevel.PLUS || isUsageAbove(accountInfo, 25)) {
            return ServiceLevel.PREMIUM;
        }
        return ServiceLevel.PLUS;
    }

    private static boolean isUsageAbove(@NonNull AppAccountInfo accountInfo, int percentage) {
        AppHelper.QuotaInfo quotaInfo = AppHelper.buildQuotaInfo(accountInfo);
        // Missing quota info counts as not above the threshold.
        return quotaInfo != null && quotaInfo.getPercentUsedInt() > percentage;
    }

    //
    // Sync Limit / Quota + Premium upsell related methods
    //

    /*
     * The quota upsell may be shown if the dialog hasn't been dismissed, the user is not
     * eligible for a discount promotion and has at least 10 notes.
     */
    protected static boolean isQuotaUpsellEligible(@NonNull AppAccountInfo accountInfo) {
        boolean dialogStateOkay = isDialogNotDismissed(DialogType.QUOTA_UPSELL);
        boolean eligibleForDiscountPromotion = accountInfo.isEligibleForPromotion();
        // True at exactly 10 notes, since the test is >=.
        boolean hasOver10Notes = accountInfo.getNoteCount() >= 10;
        if (debugLogging) {
            LOG.debug("showQuotaUpsell - " +
                    "dialogStateOkay = " + dialogStateOkay + "; " +
                    "isUserEligibleForPromotion = " + eligibleForDiscountPromotion + "; " +
                    "hasOver10Notes = " + hasOver10Notes
            );
        }
        // The quota gate excludes accounts eligible for a promotion. The search gate instead
        // excludes accounts flagged as ineligible, so the two gates read different AppAccountInfo
        // flags.
        return dialogStateOkay
                && !eligibleForDiscountPromotion
                && hasOver10Notes;
    }

    /**
     * Shows the quota upsell dialog if allowed.
     *
     * @param context Context the context to display this dialog with
     * @param account Account2 the current user's account
     * @param trigger CardTriggerHandler.Trigger the trigger that fired to show this card
     * @return boolean whether the quota upsell dialog was shown
     */
    public static boolean showQuotaUpsellDialog(Context context, Account2 account, CardTriggerHandler.Trigger trigger) {
        // A null account returns before any preference is read or written.
        if (account == null) {
            if (ServiceLocator.features().isDebugLoggingEnabled()) {
                LOG.debug("showQuotaUpsellDialog - account info is null");
            }
            return false;
        }
        if (!isOkayToShowUpsell(account)) {
            if (ServiceLocator.features().isDebugLoggingEnabled()){
                LOG.debug("showQuotaUpsellDialog - okayToShowQuotaUpsell returned false; aborting");
            }
            return false;
        }
        MessageManager messageManager = MessageManager.getInstance2();
        if (isQuotaUpsellEligible(account.getAccountInfo())) {
            // Stores the current global session count under the key that isOkayToShowUpsell hands
            // to UpsellPrefs.shouldShowUpsell, so later quota checks see the session at which this
            // upsell was shown.
            PreferenceStore.writeLong("SESSION_COUNT_WHEN_SHOWING_LAST_UPSELL", account.getSyncLimitHelper().getGlobalSessionCount());
            // Set before the dialog is requested, so a trigger arriving while this one is pending
            // is refused by isOkayToShowUpsell.
            showingDialog = true;
            if (debugLogging) LOG.debug("showQuotaUpsellDialog - showing QUOTA_UPSELL dialog");
            return messageManager.showDialogFor(context, account, DialogType.QUOTA_UPSELL, trigger);
        } else  {
            if (debugLogging) LOG.debug("showQuotaUpsellDialog - showQuotaUpsell() returned false; not showing upsell");
            return false;
        }
    }

    //
    // Premium upsell related methods
    //

    /*
     * The search upsell may be shown if the dialog hasn't been dismissed and the account
     * isn't excluded from the promotion.
     */
    protected static boolean isSearchUpsellEligible(@NonNull AppAccountInfo accountInfo) {
        boolean dialogStateOkay = isDialogNotDismissed(DialogType.SEARCH_UPSELL);
        if (debugLogging) {
            LOG.debug("showSearchUpsell - " +
                "dialogStateOkay = " + dialogStateOkay + "; " +
                "isUserEligibleForPromotion = " + !accountInfo.isIneligibleForPromotion()
            );
        }
        return dialogStateOkay && !accountInfo.isIneligibleForPromotion();
    }

    /**
     * Shows the search upsell dialog if allowed.
     *
     * @param context Context the context to display this dialog with
     * @param account Account2 the current user's account
     * @param trigger CardTriggerHandler.Trigger the trigger that fired to show this card
     * @return boolean whether the search upsell dialog was shown
     */
    public static boolean showSearchUpsellDialog(Context context, Account2 account, CardTriggerHandler.Trigger trigger) {
        if (account == null) {
            if (ServiceLocator.features().isDebugLoggingEnabled()) {
                LOG.debug("showSearchUpsellDialog - account info is null");
            }
            return false;
        }
        // With the search-upsell preference off, no search dialog is ever requested.
        if (!PrefKeys.searchUpsellDialogEnabled.getValue()) {
            return false;
        }
        // Reads the shared flag directly rather than through isOkayToShowUpsell. The search path
        // therefore skips the session-count rule and uses the time-based check below instead.
        if (showingDialog) {
            if (debugLogging) {
                LOG.debug("showSearchUpsellDialog - sIsShowingDialog is true; returning false");
            }
            return false;
        }
        if (!UpsellPrefs.hasCheckIntervalElapsed()) {
            if (debugLogging) LOG.debug("showSearchUpsellDialog - hasn't elapsed global cool down yet, return false");
            return false;
        }
        if (isSearchUpsellEligible(account.getAccountInfo())) {
            showingDialog = true;
            if (debugLogging) LOG.debug("showSearchUpsellDialog - showing SEARCH_UPSELL dialog");
            // Resets the UpsellPrefs upsell state only on this search path; the quota path writes
            // a session count instead.
            UpsellPrefs.resetUpsellState();
            return MessageManager.getInstance2().showDialogFor(context, account, DialogType.SEARCH_UPSELL, trigger);
        } else {
            if (debugLogging) LOG.debug("showSearchUpsellDialog - showSearchUpsell() returned false; not showing upsell");
            return false;
        }
    }

    /**
     * Called when the upsell dialog goes away.
     *
     * @param trackDismissal whether the dismissal should be tracked
     */
    protected void onUpsellDismissed(boolean trackDismissal) {
        // The accept button passes false because it has already tracked "accepted_upsell".
        // dismiss() passes true.
        showingDialog = false;

        if (trackDismissal) {
            Tracker.trackUpsellEvent(trackingId, "dismissed_upsell", trackingAttachment);
        }
    }

    /**
     * Filled in onCreate and read later by the button listeners and onUpsellDismissed.
     */
    protected String trackingId;
    /**
     * Starts as a context label for the upsell type and tier, and is replaced by the discount
     * promotion code when one exists.
     */
    protected String trackingAttachment;

    /**
     * Stays null until onCreate picks a type; getMessageKey returns it to the base dialog.
     */
    private MessageCards.DialogType upsellType;

    @Override
    public MessageCards.DialogType getMessageKey() {
        return upsellType;
    }

    /**
     * onCreate() is called on every orientation change. Don't do anything super intensive in here.
     *
     * @param savedInstanceState Bundle passed by system.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no intent, the name stays null and neither equals() test matches, so the activity
        // finishes.
        String desiredDialogType = null;
        if (getIntent() != null) {
            desiredDialogType = getIntent().getStringExtra("EXTRA_DIALOG");
            LOG.debug("onCreate with intent EXTRA_DIALOG: " + desiredDialogType);
        }
        // The name must match an enum name exactly, and eligibility is checked again at creation.
        // Any other name, or an account that is no longer eligible, falls to the else branch.
        if (DialogType.SEARCH_UPSELL.name().equals(desiredDialogType) && isSearchUpsellEligible(getAccount().getAccountInfo())) {
            upsellType = DialogType.SEARCH_UPSELL;
        } else if (DialogType.QUOTA_UPSELL.name().equals(desiredDialogType) && isQuotaUpsellEligible(getAccount().getAccountInfo())) {
            upsellType = DialogType.QUOTA_UPSELL;
        } else {
            LOG.info("Not eligible for upsell, should not show dialog, finish activity.");
            // dismiss() and onUpsellDismissed never run on this path. Clearing the flag here keeps
            // a refused activity from blocking every later upsell.
            showingDialog = false;
            finish();
            return;
        }

        ServiceLevel upsellTier = resolveUpsellTier(getAccount().getAccountInfo(), upsellType == DialogType.SEARCH_UPSELL);

        // Search upsells always resolve to PREMIUM, so they always get the search background.
        // Quota upsells get it only at the PREMIUM tier.
        int backgroundColorResId = upsellTier == ServiceLevel.PREMIUM
                ? R.color.upsell_background_search_color : R.color.upsell_background_quota_color;
        int iconResId;
        int TitleResId;
        int MessageResId;
        // Default link text; only the quota PLUS branch switches it to the plain learn-more
        // string.
        int LinkTextResId = R.string.upsell_learn_more_plus;

        String discountPayWallText;
        String discountPromotionCode;
        String upgradeButtonTitle;
        trackingId = getAccount().getAccountInfo().getTrackingId();

        if (upsellType == DialogType.SEARCH_UPSELL) {
            iconResId = R.drawable.search_limit_lock;
            TitleResId = R.string.upsell_over_limit_search_title;
            MessageResId = R.string.upsell_over_limit_search_message;
            trackingAttachment = "ctxt_docsearch_dialog_attach";

            // Search and quota read separate discount entries, so each can carry its own button
            // text and promotion code.
            discountPayWallText = PayWallDiscountManager.INSTANCE.getPayWallText("paywall_discount_doc_search");
            discountPromotionCode = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_doc_search");
        } else {
            TitleResId = R.string.upsell_over_limit_basic_title;

            if (upsellTier == ServiceLevel.PREMIUM) {
                iconResId = R.drawable.sync_limit_lock_premium;
                MessageResId = R.string.upsell_over_limit_basic_message_see_pricing;
                trackingAttachment = "ctxt_nearquota_dialog_attach_premium";
            } else {
                iconResId = R.drawable.sync_limit_lock_plus;
                trackingAttachment = "ctxt_nearquota_dialog_attach_plus";
                LinkTextResId = R.string.upsell_learn_more;
                MessageResId = R.string.upsell_over_limit_basic_message_learn_more;
            }

            discountPayWallText = PayWallDiscountManager.INSTANCE.getPayWallText("paywall_discount_quota");
            discountPromotionCode = PayWallDiscountManager.INSTANCE.getPromotionCode("paywall_discount_quota");
        }
        // Null or empty paywall text falls back to the standard upgrade label. A non-empty
        // promotion code replaces the context attachment, so "saw_upsell", "accepted_upsell" and
        // "dismissed_upsell" all carry the code instead.
        upgradeButtonTitle = TextUtils.isEmpty(discountPayWallText) ? getString(R.string.upsell_upgrade_button) : discountPayWallText;
        trackingAttachment = TextUtils.isEmpty(discountPromotionCode) ? trackingAttachment : discountPromotionCode;

        // Set everything on the dialog
        setFrameBackground(getResources().getColor(backgroundColorResId));
        setSvgResource(iconResId);
        // Casts to MarginLayoutParams, so the image view's parent must use margin-capable params.
        // The view is then sized to fixed dimensions, with top and bottom margins set to zero.
        ViewGroup.MarginLayoutParams layoutParams =(ViewGroup.MarginLayoutParams) svgImageView.getLayoutParams();
        layoutParams.width = (int) getResources().getDimension(R.dimen.upsell_etalie_svg_size_width);
        layoutParams.height = (int) getResources().getDimension(R.dimen.upsell_etalie_svg_size_height);
        layoutParams.topMargin = 0;
        layoutParams.bottomMargin = 0;
        svgImageView.setLayoutParams(layoutParams);

        TextView titleView = setTitleRes(TitleResId);
        titleView.setTypeface(AppFont.ROBOTO_REGULAR.getTypeface(this));
        titleView.setTextAppearance(this, R.style.DialogTitle);

        // The message resource takes the tier's display name as a format argument; the link text
        // is styled with its own span.
        setFormattedMessage(getString(MessageResId, com.evernote.servicelevel.ServiceLevelNames.getName(upsellTier)),
                LinkTextResId,
                new TextAppearanceSpan2(this, R.style.DialogBodyMaterial),
                new TextAppearanceSpan2(this, R.style.DialogBodyLinkMaterial))
                .setTypeface(AppFont.ROBOTO_REGULAR.getTypeface(this));

        Tracker.trackUpsellEvent(trackingId, "saw_upsell", trackingAttachment);

        setNegativeButtonRes(R.string.cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Just dismiss the dialog.
                        dismiss();
                    }
                });
        // Captured as a final local so the anonymous listener can read it; it picks the feature
        // highlighted on the carousel.
        final boolean fromSearch = (upsellType == DialogType.SEARCH_UPSELL);
        setPositiveButton(upgradeButtonTitle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.trackUpsellEvent(trackingId, "accepted_upsell", trackingAttachment);
                String promo = fromSearch ? "SEARCH" : "QUOTA_LEVEL";
                Intent intent = NewTierCarouselActivity.newIntent(getAccount(), UpsellDialogActivity.this, true, upsellTier, trackingAttachment);
                NewTierCarouselActivity.putHighlightedFeature(intent, promo);
                UpsellDialogActivity.this.startActivity(intent);
                // Calls the superclass dismiss directly, skipping this class's override, so no
                // "dismissed_upsell" event follows "accepted_upsell". The shared flag is still
                // cleared by onUpsellDismissed(false).
                UpsellDialogActivity.super.dismiss();
                onUpsellDismissed(false);
            }
        });
    }

    @Override
    protected void dismiss() {
        // Cancel and any other caller of dismiss() go through here and are tracked as dismissed.
        super.dismiss();
        onUpsellDismissed(true);
    }


    /**
     * showDialog ignores the marker, starts the activity with the search name and always reports
     * true. wantToShow checks eligibility only; the flag, preference and cooldown checks live in
     * showSearchUpsellDialog.
     */
    public static class SearchUpsellDialogProducer implements CardTriggerHandler {

        @Override
        public boolean showDialog(Context context, @NonNull Account2 account, DialogType.DialogTypeMarker marker) {
            ActivityIntentBuilder.of(UpsellDialogActivity.class)
                    .putExtra("EXTRA_DIALOG", DialogType.SEARCH_UPSELL.name()).start(context);
            return true;
        }

        @Override
        public boolean wantToShow(Context context, @NonNull Account2 account, Trigger trigger) {
            return isSearchUpsellEligible(account.getAccountInfo());
        }

        @Override
        public void updateStatus(MessageManager manager, Account2 account, MessageCards.MessageDefinition defn, Context ctx) {}
    }

    /**
     * Mirrors the search producer for the quota name. Its wantToShow skips the shared-flag and
     * session-count checks that showQuotaUpsellDialog applies.
     */
    public static class QuotaUpsellDialogProducer implements CardTriggerHandler {

        @Override
        public boolean showDialog(Context context, @NonNull Account2 account, DialogType.DialogTypeMarker marker) {
            ActivityIntentBuilder.of(UpsellDialogActivity.class)
                    .putExtra("EXTRA_DIALOG", DialogType.QUOTA_UPSELL.name()).start(context);
            return true;
        }

        @Override
        public boolean wantToShow(Context context, @NonNull Account2 account, Trigger trigger) {
            return isQuotaUpsellEligible(account.getAccountInfo());
        }

        @Override
        public void updateStatus(MessageManager manager, Account2 account, MessageCards.MessageDefinition defn, Context ctx) {}
    }
}
