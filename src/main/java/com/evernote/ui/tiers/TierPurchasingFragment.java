/*
 * Shared base for the subscription purchasing screens. Static factories pick a concrete subclass
 * and pack the tier, highlighted feature, offer code and mode flags into fragment arguments;
 * onCreate reads them back, or reads saved state, and onSaveInstanceState writes the same keys.
 * Subclasses supply applyPrices, onPriceMapInvalid, onPurchaseSelected and trackFragmentEvent, and
 * configurePrices calls applyPrices only when the fragment is attached and online.
 * showPeriodicitySelectionDialog reads the static prices map and hands the picked period to the
 * subclass's onPurchaseSelected. startPurchase turns a tier and period into a SKU string and sends
 * it to the host activity through OnPurchaseEventListener.
 */
package com.evernote.ui.tiers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ScreenUtil;
import com.evernote.util.SystemServices;

import java.util.List;
import java.util.Map;

import account2.ServiceLevel;

import api.rpc.Promotion;

import logging2.TagLogger;

import promotion.PromotionUtils;

/**
 * Abstract base class for Evernote subscriptions purchasing-related fragments. Handles basic setup and method structure.
 */
@SuppressWarnings("WeakerAccess")
public abstract class TierPurchasingFragment extends BetterFragment<BetterFragmentActivity> {

    /**
     * True in non-restricted builds. It gates the extra debug logging and the SKU map dump in
     * configurePrices.
     */
    protected static final  boolean      debugMode = !Evernote.isRestrictedBuild();
    protected static final  TagLogger    LOG       = TagLogger.forTag(TierPurchasingFragment.class.getSimpleName());
    /**
     * Static, so one map is shared by every instance. showPeriodicitySelectionDialog reads it by
     * SKU key and falls back to the plan-message dialog when Price.isValidMap rejects it.
     */
    protected static        Map<String, Price> prices;
    protected               LayoutInflater     inflater;
    /**
     * The tier and the fields after it are restored in onCreate and saved in onSaveInstanceState
     * under the EXTRA_ keys set by buildFragment.
     */
    protected               ServiceLevel       serviceLevel;
    protected               boolean            isLargeScreen;
    protected               String             highlightedFeature;
    protected               String             offerCode;
    protected               boolean            headlessMode;
    protected               boolean            singlePurchaseButton;
    protected               boolean            startedFromTsd;
    /**
     * Passed to promotionsShownAsync by logTierSelectionEvent. Both outcomes are only logged, so a
     * reporting failure does not change the purchase flow.
     */
    private PromotionUtils.PromotionsShownCallback promotionsShownListener =
            new PromotionUtils.PromotionsShownCallback() {
                @Override
                public void onSuccess(List<Promotion> promotionList) {
                    LOG.debug("mPromotionsShownInterface/promotionShownSucceeded - called");
                }

                @Override
                public void onFailure() {
                    LOG.error("mPromotionsShownInterface/errorReportingPromotionsShown - called");
                }
            };

    /**
     * All mode flags are false, so buildFragment always yields a TierExplanationFragment that is
     * not headless and does not ask for a single purchase button.
     */
    public static TierPurchasingFragment createFragment(Account2 currentAccount,
                                                        ServiceLevel serviceLevel, @Nullable String highlightedFeature, String offerCode) {

        return buildFragment(currentAccount, serviceLevel, highlightedFeature, offerCode, false, false, false, false);
    }


    /**
     * The multi-tier display is chosen only when it is requested and BillingUtil.isAmazon() is
     * false; otherwise a TierExplanationFragment is built. For example, createProFragment asks for
     * the multi-tier display but still gets a TierExplanationFragment when isAmazon() is true.
     */
    private static TierPurchasingFragment buildFragment(Account2 currentAccount,
                                                        ServiceLevel serviceLevel,
                                                        @Nullable String highlightedFeature,
                                                        String offerCode,
                                                        boolean showMultiTierDisplay,
                                                        boolean headlessMode,
                                                        boolean singlePurchaseButton,
                                                        boolean fromTsd) {
        TierPurchasingFragment fragment;
        boolean includeAmazon = com.evernote.billing.BillingUtil.isAmazon();
        if (showMultiTierDisplay && !includeAmazon) {
            fragment = new MultiTierDisplayFragment();
        } else {
            fragment = new TierExplanationFragment();
        }
        Bundle args = new Bundle();
        // These key names must match the ones read in onCreate and written in onSaveInstanceState.
        // The tier is stored as its int value and turned back into a ServiceLevel with
        // findByValue.
        args.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        args.putString("EXTRA_HIGHLIGHTED_FEATURE", highlightedFeature);
        args.putString("EXTRA_COMMERCE_OFFER_CODE", offerCode);
        args.putBoolean("EXTRA_HEADLESS_MODE", headlessMode);
        args.putBoolean("EXTRA_STARTED_FROM_TSD", fromTsd);

        // When isAmazon() is true the single-button flag is forced to false, whatever the caller
        // asked for.
        if (includeAmazon) {
            args.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", false);
        } else {
            args.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", singlePurchaseButton);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as createFragment except that headlessMode is true.
     */
    public static TierPurchasingFragment createHeadlessFragment(Account2 currentAccount,
                                                                ServiceLevel serviceLevel, @Nullable String highlightedFeature, String offerCode) {
        return buildFragment(currentAccount, serviceLevel, highlightedFeature, offerCode, false, true, false, false);

    }

    /**
     * Asks for the single purchase button, which buildFragment drops when isAmazon() is true, and
     * records startedFromTsd in the arguments.
     */
    public static TierPurchasingFragment createSinglePurchaseFragment(Account2 currentAccount,
                                                                      ServiceLevel serviceLevel, @Nullable String
                                                                              highlightedFeature, String offerCode, boolean startedFromTsd) {
        return buildFragment(currentAccount, serviceLevel, highlightedFeature, offerCode, false, false, true, startedFromTsd);

    }

    /**
     * Fixes the tier at PRO and asks for the multi-tier display, which buildFragment grants only
     * when isAmazon() is false.
     */
    public static TierPurchasingFragment createProFragment(Account2 currentAccount,
                                                           @Nullable String highlightedFeature, String offerCode) {
        return buildFragment(currentAccount, ServiceLevel.PRO, highlightedFeature, offerCode, true, false, false, false);

    }

    /**
     * Entry point for delivering prices. It does nothing when detached, calls onPriceMapInvalid
     * without applying the map when the network is unreachable, and otherwise passes the map
     * unchanged to applyPrices. It does not store priceMap in the static prices field.
     */
    public void configurePrices(Map<String, Price> priceMap) {
        if (!isAttachedToActivity()) {
            LOG.warn("configurePrices - isAttachedToActivity() returned false; aborting!");
            return;
        }
        if (AppHelper.isNetworkUnreachable(mActivity)) {
            LOG.warn("configurePrices - isNetworkUnreachable() returned true; not online!");
            onPriceMapInvalid();
            return;
        }

        if (debugMode) {
            getAccount().getBillingUtil().printSkuMaps("configurePrices");
        }

        applyPrices(priceMap);
    }

    /**
     * Subclass hook that renders the prices. Within this class it is called only from
     * configurePrices, after the attachment and network checks.
     */
    abstract void applyPrices(Map<String, Price> priceMap);

    /**
     * Subclass hook for the offline case in configurePrices.
     */
    abstract void onPriceMapInvalid();

    /**
     * Called by the picker listener in showPeriodicitySelectionDialog; isMonthly false means the
     * yearly plan was picked.
     */
    abstract void onPurchaseSelected(ServiceLevel serviceLevel, boolean isMonthly);

    public void onFragmentVisible() {
        trackFragmentEvent("fragmentIsNowVisible");
    }

    abstract void trackFragmentEvent(String event);

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * LayoutParams take pixels, and the value is passed through with no conversion, so callers
     * must supply a pixel height.
     */
    protected View createSpacerView(int heightInDipFromResource) {
        View spacerView = new View(mActivity);
        LinearLayout.LayoutParams spacerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, heightInDipFromResource);
        spacerView.setLayoutParams(spacerLayoutParams);
        return spacerView;
    }

    /**
     * sourceCaller is only logged, and only in debug builds, where serviceLevel must be non-null
     * because its name is read. eventName is appended to the tier-selection promotion keys, and
     * the whole list is reported as shown asynchronously, with the result going to
     * promotionsShownListener.
     */
    protected void logTierSelectionEvent(String sourceCaller, String eventName) {
        if (debugMode) {
            LOG.debug("logTierSelectionEvent - called for mServiceLevel = " + serviceLevel.name() + "; sourceCaller = "
                    + sourceCaller);
        }

        List<String> tierSelectionPromoKeys = PromotionUtils.getTierSelectionKeys();
        tierSelectionPromoKeys.add(eventName);
        PromotionUtils.promotionsShownAsync(getAccount(), tierSelectionPromoKeys, promotionsShownListener);
    }

    /**
     * Launches the confirmation screen with the request code that onActivityResult checks for. It
     * forwards offerCode with a fixed BASIC tier and a null feature.
     */
    protected void showSuccessConfirmation() {
        Account2 currentAccount = getAccount();
        Intent intent = TierSuccessConfirmationActivity.createIntent(mActivity, currentAccount, ServiceLevel.BASIC, null,
                offerCode);
        startActivityForResult(intent, 34215);
    }

    /**
     * Does nothing unless the host is a NewTierCarouselActivity, since that activity owns the feature
     * list.
     */
    protected void showDetailedFeatureList(ServiceLevel serviceLevel) {
        if (serviceLevel == null) {
            LOG.warn("showDetailedFeatureList - serviceLevel is null; aborting!");
            return;
        }
        LOG.debug("showDetailedFeatureList - called for serviceLevel = " + serviceLevel.name());

        if (mActivity == null) {
            LOG.warn("showDetailedFeatureList - mActivity is null; aborting!");
            return;
        }
        if (!(mActivity instanceof NewTierCarouselActivity)) {
            LOG.error("showDetailedFeatureList - mActivity is not instance of NewTierCarouselActivity; not doing " +
                    "anything!");
            return;
        }
        ((NewTierCarouselActivity) mActivity).selectTierWithAnimation(serviceLevel);
    }

    /**
     * Uses the serviceLevel field. When a purchase was attempted it first logs the monthly
     * selection for PLUS or PREMIUM; other tiers log nothing. It then shows a one-button dialog:
     * the already-have-plan message if this tier equals the account's current tier, otherwise the
     * monthly-plan message.
     */
    protected void showPlanMessageDialog(boolean purchaseHasbeenAttempted) {
        if (purchaseHasbeenAttempted) {
            if (serviceLevel.equals(ServiceLevel.PLUS)) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
            } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
            }
        }

        Account2 currentAccount = getAccount();
        int messageResId;
        if (serviceLevel == currentAccount.getAccountInfo().getServiceLevel()) {
            messageResId = R.string.already_have_plan_error_message;
        } else {
            messageResId = R.string.monthly_plan_png_message;
        }
        new ENAlertDialogBuilder(mActivity)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }


    /**
     * The parameter shadows the serviceLevel field, so the dialog, the tracking and the later
     * onPurchaseSelected call all use the tier passed in, not the fragment's own. A null tier or
     * BASIC returns before anything is shown.
     */
    protected void showPeriodicitySelectionDialog(ServiceLevel serviceLevel, boolean calledFromMultiTierFragment) {
        if (serviceLevel == null) {
            LOG.warn("showPeriodicitySelectionDialog - serviceLevel is null; aborting!");
            return;
        }

        if (serviceLevel.equals(ServiceLevel.BASIC)) {
            LOG.warn("showPeriodicitySelectionDialog - serviceLevel is BASIC. This should NOT happen. Aborting!");
            return;
        }

        LOG.debug("showPeriodicitySelectionDialog - called for serviceLevel = " + serviceLevel.name());

        // An invalid static price map and a missing network both lead to the plan-message dialog
        // instead of the picker, because the picker needs the monthly and yearly Price entries.
        boolean priceMapInvalid = !Price.isValidMap(prices);
        boolean isOnline = !AppHelper.isNetworkUnreachable(mActivity);

        if (priceMapInvalid || !isOnline) {
            LOG.warn("showPeriodicitySelectionDialog - price map is not valid; calledFromMultiTierFragment = " +
                    calledFromMultiTierFragment);

            // at least show the detailed feature list when called from the multi-tier fragment, then show the plan
            // message dialog
            if (calledFromMultiTierFragment) {
                showDetailedFeatureList(serviceLevel);
            }
            showPlanMessageDialog(true);
            return;
        }

        // Any tier that gets this far and is not PLUS, PRO included, reads the premium keys. These
        // are the same SKU strings that startPurchase builds.
        Price mtl;
        Price ytl;
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            mtl = prices.get("plus_1mon");
            ytl = prices.get("plus_1year");
        } else {
            mtl = prices.get("premium_1mon");
            ytl = prices.get("premium_1year");
        }
        final SubscriptionPickerDialog dialog = new SubscriptionPickerDialog(mActivity, serviceLevel, mtl, ytl);
        // A false result means the dialog could not be set up from these prices, so it returns
        // without tracking or showing anything.
        boolean dialogBuilt = dialog.wasInitialized();
        if (!dialogBuilt) {
            LOG.error("showPeriodicitySelectionDialog - error creating SubscriptionPickerDialog; aborting!");
            return;
        }
        dialog.setPickerListener(new SubscriptionPickerDialog.SubscriptionPickerListener() {
            @Override
            public void onPlanSelected(Price selectedPrice, boolean monthlyChecked) {
                LOG.debug("showPeriodicitySelectionDialog/nextSelected - called; serviceLevel = " + serviceLevel
                        .name() + "; isMonthly = " + monthlyChecked);
                dialog.dismiss();
                // The dialog is dismissed first, then only the tier and period go to the subclass;
                // selectedPrice is not passed on.
                onPurchaseSelected(serviceLevel, monthlyChecked);
            }

            @Override
            public void onCancel() {
                LOG.debug("showPeriodicitySelectionDialog/cancelSelected - called; dismissing dialog");
                dialog.dismiss();
            }
        });
        // Tracking happens only once the dialog is built and about to show. PLUS gets the plus
        // event and page; every other tier gets the premium ones.
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            trackSelection("selected_plus");
            Tracker.trackPageView("/tiers/billing/plus");
        } else {
            trackSelection("selected_premium");
            Tracker.trackPageView("/tiers/billing/premium");
        }
        dialog.showForActivity(mActivity);
    }


    /**
     * Returns true only after a SKU has been sent to the host. The SKU is the tier plus the
     * period; for example, PREMIUM with purchaseMonthly false gives premium_1year. Any other tier,
     * a null activity, or a host that does not implement OnPurchaseEventListener returns false and
     * sends nothing.
     */
    protected boolean startPurchase(ServiceLevel serviceLevel, boolean purchaseMonthly) {
        if (serviceLevel == null) {
            LOG.warn("startPurchase - serviceLevel is null; returning false");
            return false;
        }

        if (!serviceLevel.equals(ServiceLevel.PLUS) && !serviceLevel.equals(ServiceLevel.PREMIUM)) {
            LOG.warn("startPurchase - serviceLevel is not PLUS or PREMIUM; serviceLevel = " + serviceLevel.name() +
                    "; " +
                    "returning false");
            return false;
        }

        LOG.debug("startPurchase - called; serviceLevel = " + serviceLevel.name() + "; isMonthly = " +
                purchaseMonthly);

        String sku = null;
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            sku = purchaseMonthly ? "plus_1mon" : "plus_1year";
        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            sku = purchaseMonthly ? "premium_1mon" : "premium_1year";
        }

        if (mActivity == null) {
            LOG.error("startPurchase - mActivity is null!");
            return false;
        }

        if (!(mActivity instanceof OnPurchaseEventListener)) {
            LOG.error("startPurchase - mActivity is not instance of OnPurchaseEventListener!");
            return false;
        }

        if (TextUtils.isEmpty(sku)) {
            LOG.error("startPurchase - sku is empty!");
            return false;
        }

        ((OnPurchaseEventListener) mActivity).onPurchaseSku(sku);
        return true;
    }

    protected void trackSelection(String selection) {
        trackSelectionEvent(selection, true);
    }

    /**
     * standardCategory picks trackEvent over trackSecondaryEvent. Both receive the account's
     * tracking category, the selection and offerCode.
     */
    protected void trackSelectionEvent(String selection, boolean standardCategory) {
        if (standardCategory) {
            Tracker.trackEvent(getAccount().getAccountInfo().getTrackingCategory(), selection, offerCode);
        } else {
            Tracker.trackSecondaryEvent(getAccount().getAccountInfo().getTrackingCategory(), selection, offerCode);
        }
    }

    /**
     * Handles only the confirmation request started by showSuccessConfirmation. Either of its two
     * known result codes finishes the host activity; any other result code for it is only logged,
     * and other request codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOG.debug("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);

        if (requestCode == 34215) {
            if (resultCode == 34216) {
                LOG.debug("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_BACK_PRESSED received");
                finishActivity();
            } else if (resultCode == 34217) {
                LOG.debug("onActivityResult - TIER_SUCCESS_CONFIRMATION_RESULT_GET_STARTED_PRESSED received");
                finishActivity();
            } else {
                LOG.warn("onActivityResult - for TIER_SUCCESS_CONFIRMATION_REQUEST_CODE received unknown resultCode " +
                        "= " + resultCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recomputed on every creation rather than saved, so it follows the current screen.
        isLargeScreen = ScreenUtil.isTablet2();
        Bundle args;
        // Saved state is preferred over the arguments because onSaveInstanceState writes the same
        // keys, so a recreated fragment resumes with the latest field values. A missing tier falls
        // back to PREMIUM.
        if (savedInstanceState != null) {
            args = savedInstanceState;
        } else {
            args = getArguments();
        }
        serviceLevel = ServiceLevel.findByValue(
                args.getInt("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue()));
        highlightedFeature = args.getString("EXTRA_HIGHLIGHTED_FEATURE");
        offerCode = args.getString("EXTRA_COMMERCE_OFFER_CODE");
        headlessMode = args.getBoolean("EXTRA_HEADLESS_MODE");
        singlePurchaseButton = args.getBoolean("EXTRA_SINGLE_PURCHASE_BUTTON");
        startedFromTsd = args.getBoolean("EXTRA_STARTED_FROM_TSD", false);
        // The inflater comes from mActivity, so mActivity has to be set by the time onCreate runs.
        inflater = SystemServices.getLayoutInflater(mActivity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A null tier is saved as PREMIUM, the same default onCreate uses when the key is missing.
        if (serviceLevel != null) {
            outState.putInt("EXTRA_SERVICE_LEVEL", serviceLevel.getValue());
        } else {
            LOG.error("onSaveInstanceState - mServiceLevel is null; this should not happen");
            outState.putInt("EXTRA_SERVICE_LEVEL", ServiceLevel.PREMIUM.getValue());
        }
        outState.putString("EXTRA_HIGHLIGHTED_FEATURE", highlightedFeature);
        outState.putString("EXTRA_COMMERCE_OFFER_CODE", offerCode);
        outState.putBoolean("EXTRA_HEADLESS_MODE", headlessMode);
        outState.putBoolean("EXTRA_SINGLE_PURCHASE_BUTTON", singlePurchaseButton);
        outState.putBoolean("EXTRA_STARTED_FROM_TSD", startedFromTsd);
    }

    /**
     * Host activities must implement this for startPurchase to succeed. It receives SKU strings
     * such as plus_1mon or premium_1year.
     */
    public interface OnPurchaseEventListener {
        void onPurchaseSku(String sku);
    }
}
