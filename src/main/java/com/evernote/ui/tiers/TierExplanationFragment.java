/*
 * Shows one subscription tier's page in the tier carousel: a title, a list of features, and a
 * purchase area whose buttons get prices once payment data and a price map arrive. onCreateView
 * inflates and binds the layout and picks the monthly and yearly SKU keys. It then calls
 * syncAndRefreshTierView, which may sync the account on a background thread before refreshTierView
 * rebuilds the title, the call-to-action buttons and the feature list. Payment info reaches
 * onPaymentInfoChanged either at once in onActivityCreated or later through the hosting activity's
 * listener. Price maps arrive through a subscription held between onStart and onStop and are
 * applied by applyPrices. Several A/B test flags (TiersVisualChangesTest, TiersPriceCtaTest and
 * others) choose between alternative layouts, button styles and list item types throughout.
 */
package com.evernote.ui.tiers;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.bun.miitmdid.R;
import com.evernote.PreferenceStore;
import com.evernote.android.font.AppFont;
import com.evernote.billing.BillingUtil;
import com.evernote.billing.prices.Price;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.payment.NewPaymentActivity;
import com.evernote.payment.PaymentActivity;
import com.evernote.tiers.Feature;
import com.evernote.tiers.ServiceLevelFeatures;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.new_tier.PaymentInfoModel;
import com.evernote.util.DrawableUtils;
import com.evernote.util.ViewUtils;

import io.reactivex.disposables.Disposable;

import account2.ServiceLevel;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import logging2.TagLogger;
import io.reactivex.android.schedulers.AndroidSchedulers;
import paymentflow.PaymentListener;
import io.reactivex.Completable;
import com.evernote.android.arch.rx.scheduler.Schedulers;
import tier.launch.TierCarouselLauncher;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fields such as serviceLevel, highlightedFeature, isLargeScreen, headlessMode, debugMode,
 * offerCode, prices, singlePurchaseButton, inflater and mActivity are inherited from
 * TierPurchasingFragment. The PaymentInfoListener interface lets the carousel activity push a
 * PaymentInfoModel into this page after it has been created.
 */
public class TierExplanationFragment extends TierPurchasingFragment implements PaymentInfoListenerHub.PaymentInfoListener {

    // <editor-fold defaultstate="collapsed" desc="Constants & Fields">

    protected static final TagLogger logger = TagLogger.forTag(TierExplanationFragment.class.getSimpleName());
    /**
     * Converted from dp to pixels once, when the class is initialized. Used as the height of the
     * spacer views placed above and below the feature rows.
     */
    private static final int smallPaddingPx = AppHelper.dpToPx(12.0F);
    /**
     * Fixed height given to the monthly and yearly buttons in createMonthlyYearlyButtons.
     */
    private static final int buttonHeightPx = AppHelper.dpToPx(52.0F);

    /**
     * featureClass keys of the features already in featureList. addFeatureListItem uses it to drop
     * duplicates across the several lists addFeatureItems may add. resetFeatureList clears it
     * together with the views, so both must always be cleared as a pair.
     */
    private Set<String> addedFeatureClasses = new HashSet<>();

    /**
     * The account's current level, re-read on every refreshTierView so it reflects any sync that
     * just finished.
     */
    private ServiceLevel userServiceLevel;
    /**
     * Price-event subscription. It is non-null only between onStart and onStop.
     */
    private Disposable disposable;

    /**
     * Keys into the SKU-to-price map, set in onCreateView for PLUS, PREMIUM and PRO. They stay
     * null for BASIC.
     */
    private String yearlySku;
    private String monthlySku;

    // Promotion badge and payment info
    private TextView promotionBadge;
    /**
     * Null until onPaymentInfoChanged runs. While it is null, the PLUS, PREMIUM and PRO
     * call-to-action methods hide the purchase area.
     */
    private PaymentInfoModel paymentInfo;

    //Inflated layout views
    private View contentView;
    private View backgroundView;
    private ScrollView scrollView;
    private LinearLayout featureList;
    private LinearLayout promotionContainer;
    private LinearLayout purchaseContainer;
    /**
     * Used only when singlePurchaseButton is set. Otherwise the monthlyButton and yearlyButton
     * pair is created instead. Which fields are non-null therefore depends on the mode.
     */
    private TierSelectionButtonView purchaseButton;
    private TierSelectionButtonView monthlyButton;
    private TierSelectionButtonView yearlyButton;

    /**
     * These header views come from bindViews and can be null when the inflated layout lacks them,
     * so most uses check them first.
     */
    private View headerView;
    private Toolbar toolbar;
    private TextView headerTitle;

    private TextView titleText;
    private TextView descriptionText;
    private View dividerView;

    //endregion

    // <editor-fold defaultstate="collapsed" desc="Private Methods">

    private void animateFeatureListItems(boolean isSwipeEvent) {
        // Swipe callbacks can fire before onCreateView has bound the views, so an unbound list
        // means there is nothing to animate.
        if (featureList == null) {
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();

        // An interpolator set on the AnimatorSet applies to every child animation, so each fade
        // accelerates toward full opacity.
        animatorSet.setInterpolator(new AccelerateInterpolator());

        int count = featureList.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each row added by createSimplifiedListItem is a wrapper that holds the real item
            // under R.id.list_item. Spacers, upsell highlights and base list items have no
            // BaseFeatureListItemSimplified inside, so they are skipped.
            View child = featureList.getChildAt(i).findViewById(R.id.list_item);
            if (!(child instanceof BaseFeatureListItemSimplified)) {
                continue;
            }

            // The cast expects the item's tag to be a ServiceLevel. BASIC rows never animate.
            ServiceLevel childServiceLevel = (ServiceLevel) child.getTag();
            if (childServiceLevel == ServiceLevel.BASIC) {
                continue;
            }

            // Without a swipe, only rows of this page's own tier fade in, unless
            // TiersNoPlusTest.disablePlusTier() is on. Example: on the PREMIUM page with
            // isSwipeEvent false, a PLUS-tagged row is skipped. After a swipe, every non-BASIC row
            // fades.
            if (childServiceLevel != serviceLevel && !isSwipeEvent && !TiersNoPlusTest.disablePlusTier()) {
                continue;
            }

            // The alpha is dimmed right away, so the rows stay dim until the posted start runs.
            child.setAlpha(0.3f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(child, "alpha", 0.3f, 1.0f);
            alpha.setDuration(250);
            // Each playTogether call adds this animator to the set, so all the collected fades run
            // at once over 250 ms.
            animatorSet.playTogether(alpha);
        }

        if (purchaseButton != null) {
            // add more 'alpha' to the CTA element
            purchaseButton.setAlpha(0.4f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(purchaseButton, "alpha", 0.4f, 1.0f);
            alpha.setDuration(250);
            animatorSet.playTogether(alpha);
        }

        // Starting from a posted Runnable delays the animation until the list's pending layout
        // pass has run on the main thread.
        featureList.post(new Runnable() {
            @Override
            public void run() {
                animatorSet.start();
            }
        });
    }

    private void hidePurchaseView() {
        // GONE also frees the container's space, unlike INVISIBLE.
        purchaseContainer.setVisibility(View.GONE);
        logger.debug("hidePurchaseView - called");
    }

    /**
     * @return true if the hosting carousel activity reports the two-up group
     */
    private boolean isTwoUpGroup() {
        // Any host other than NewTierCarouselActivity counts as not two-up.
        BetterFragmentActivity activity = mActivity;
        if (activity instanceof NewTierCarouselActivity) {
            return ((NewTierCarouselActivity) activity).isTwoUpGroup();
        } else {
            return false;
        }
    }

    private void addFeatureItems() {
        // A fixed-height spacer opens the list. A matching one closes it below.
        featureList.addView(createSpacerView(smallPaddingPx));

        List<Feature> featuresForServiceLevel =
                ServiceLevelFeatures.getFeaturesForServiceLevel(serviceLevel, highlightedFeature);

        // The account's level, not the tier this page shows. It decides whether lower tiers'
        // features are appended.
        ServiceLevel userSelectedLevel = getAccount().getAccountInfo().getServiceLevel();

        // In the upsell test variants the full prioritized list for this page's tier is shown,
        // whatever the user's own level.
        if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            String upsellFeatureClass = highlightedFeature;

            List<Feature> allFeatures = ServiceLevelFeatures.getAllFeaturesPrioritized(serviceLevel,
                    upsellFeatureClass);
            addFeatures(allFeatures);
        } else {
            if (serviceLevel == ServiceLevel.BASIC) {
                addFeatures(featuresForServiceLevel);
            } else if (isLargeScreen && userSelectedLevel.getValue() < ServiceLevel.PRO.getValue()
                    || userSelectedLevel.getValue() < serviceLevel.getValue()) {
                addFeatures(featuresForServiceLevel);
            } else {
                addFeatures(featuresForServiceLevel);
                // Viewing one's own tier appends every lower tier's features, with duplicates
                // dropped by featureClass. Example: a PREMIUM user on the PREMIUM page on a phone
                // gets the PREMIUM list, then PLUS, then BASIC.
                if (userSelectedLevel == serviceLevel) {
                    if (serviceLevel == ServiceLevel.PRO) {
                        addFeatures(ServiceLevelFeatures.getPremiumFeatures());
                        addFeatures(ServiceLevelFeatures.getPlusFeatures());
                        addFeatures(ServiceLevelFeatures.getBasicFeatures());
                    } else if (serviceLevel == ServiceLevel.PREMIUM) {
                        addFeatures(ServiceLevelFeatures.getPlusFeatures());
                        addFeatures(ServiceLevelFeatures.getBasicFeatures());
                    } else if (serviceLevel == ServiceLevel.PLUS) {
                        addFeatures(ServiceLevelFeatures.getBasicFeatures());
                    }
                }
            }
        }

        featureList.addView(createSpacerView(smallPaddingPx));

        // The highlight row is inserted at the top after the list is built. DEVICE_COUNT is used
        // when no feature is highlighted and the device-highlight test is on.
        if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            if (highlightedFeature == null && TiersDeviceFeatureHighlightTest.showDeviceFeatureHighlight()) {
                addUpsellFeature("DEVICE_COUNT");
            } else {
                addUpsellFeature(highlightedFeature);
            }
        }
    }

    private void resetFeatureList() {
        // The views and the dedupe set are cleared together. If the set were kept,
        // addFeatureListItem would refuse every feature already seen and the rebuilt list would
        // come out empty.
        featureList.removeAllViews();
        addedFeatureClasses.clear();
        addFeatureItems();
    }

    /**
     * Syncs the account in the background when needed, then refreshes the tier view.
     */
    private void syncAndRefreshTierView() {
        // The sync runs only for accounts with no paid level and no paid entitlement. Other
        // accounts refresh at once.
        if (shouldSyncAccount()) {
            //Run asynchronously
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    SyncService.syncAccount(getAccount());
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            refreshTierView();
                        }
                    });
        } else {
            refreshTierView();
        }
    }

    private void refreshTierView() {
        // Read again here, after any sync, rather than relying on the previous value.
        userServiceLevel = getAccount().getAccountInfo().getServiceLevel();

        // A detached fragment has no usable activity resources. Every later step dereferences
        // mActivity and both levels, so they are checked up front.
        if (serviceLevel == null || userServiceLevel == null || !isAttachedToActivity()) {
            logger.warn("refreshTierView - sanity check failed; aborting");
            return;
        }

        if (debugMode) {
            logger.debug("refreshTierView - viewing service level = "
                    + serviceLevel.name()
                    + "; user service level = "
                    + userServiceLevel.name()
                    + "; mCommerceOfferCode = "
                    + offerCode);
        }

        // swipe event listener
        if (TiersSingleViewTransitionTest.doTransitionAnimation()
                && mActivity instanceof NewTierCarouselActivity) {
            ((NewTierCarouselActivity)mActivity).addPageSwipeListener(new NewTierCarouselActivity.PageSwipeListener() {
                // Each page swipe reported by the carousel replays the fade-in and passes along
                // whether it was a real swipe.
                @Override
                public void onPageSwiped(boolean isSwipe) {
                    animateFeatureListItems(isSwipe);
                }
            });
        }

        // Hides the title and description on short displays. Later steps decide their final state:
        // for example, setTitleAndDescriptionForServiceLevel in non-headless mode sets both
        // visible again.
        if (AppHelper.getDisplayHeight() <= NewTierCarouselActivity.SMALL_SCREEN_MAX_HEIGHT) {
            titleText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
        }

        if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            // A title-only header is shown on large screens in the clean variant, or for the
            // two-up group. Otherwise, in the upsell variants, both texts are hidden.
            if ((isLargeScreen && !TiersVisualChangesTest.showUpsellsNoTracks()) || isTwoUpGroup()) {
                setTitleAndDescriptionForServiceLevel();
                titleText.setTextColor(mActivity.getResources().getColor(R.color.black));
                titleText.setTypeface(AppFont.ROBOTO_REGULAR.getTypeface(getContext()));
                descriptionText.setVisibility(View.GONE);

                // The header is recolored only in the no-tracks variant, and only when the layout
                // has a header.
                if (headerView != null && headerTitle != null && TiersVisualChangesTest.showUpsellsNoTracks()) {
                    headerView.setBackgroundColor(mActivity.getResources()
                            .getColor(com.evernote.android.multishotcamera.R.color.white));
                    headerTitle.setTextColor(mActivity.getResources().getColor(R.color.black));
                }
            } else {
                titleText.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
            }
        } else {
            setTitleAndDescriptionForServiceLevel();
        }

        //Configure button views
        switch (serviceLevel) {
            // Each configure method first removes every view from purchaseContainer, so a refresh
            // never stacks a second set of buttons.
            case BASIC:
                configureBasicCallToAction();
                break;
            case PLUS:
                configurePlusCallToAction();
                break;
            case PREMIUM:
                configurePremiumCallToAction();
                break;
            case PRO:
                configureProCallToAction();
                break;
        }

        // Buttons rebuilt just above start hidden. The map last kept in prices by applyPrices is
        // handed back to configurePrices so they can show prices again.
        configurePrices(prices);

        // On large screens PRO users don't see the content of lower tiers
        if (isLargeScreen && userServiceLevel == ServiceLevel.PRO) {
            // INVISIBLE keeps the page's space while hiding it. Example: a PRO user on a tablet
            // sees the PREMIUM page blank, but the PRO page visible.
            if (serviceLevel.getValue() < userServiceLevel.getValue()) {
                contentView.setVisibility(View.INVISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
            }
        }

        // PRO users don't see the title or the divider
        if (userServiceLevel == ServiceLevel.PRO) {
            titleText.setVisibility(View.GONE);
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        }

        // The no-tracks variant puts a white background behind the promotion badge area.
        if (TiersVisualChangesTest.showUpsellsNoTracks()) {
            promotionContainer.setBackgroundColor(mActivity.getResources()
                    .getColor(com.evernote.android.multishotcamera.R.color.white));
        }

        // The feature list is rebuilt last, from scratch, on every refresh.
        resetFeatureList();
    }

    private void setTitleAndDescriptionForServiceLevel() {
        Resources resources = mActivity.getResources();

        // In headless mode the tier name moves into the colored toolbar header, and the body title
        // and description are hidden. Any level other than BASIC, PLUS or PRO falls through to the
        // PREMIUM title and color.
        if (headlessMode) {
            titleText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            String title;
            int colorResId;
            if (serviceLevel.equals(ServiceLevel.BASIC)) {
                title = resources.getString(R.string.tier_explanation_basic_title);
                colorResId = R.color.basic_tier_gray;
            } else if (serviceLevel.equals(ServiceLevel.PLUS)) {
                title = resources.getString(R.string.tier_explanation_plus_title);
                colorResId = R.color.plus_tier_blue;
            } else if (serviceLevel.equals(ServiceLevel.PRO)) {
                title = resources.getString(R.string.tier_explanation_pro_title);
                colorResId = R.color.pro_tier_ship_gray;
            } else {
                title = resources.getString(R.string.tier_explanation_premium_title);
                colorResId = R.color.premium_tier_green;
            }

            if (headerView != null) {
                headerView.setBackgroundColor(resources.getColor(colorResId));
                headerView.setVisibility(View.VISIBLE);

                if (headerTitle != null) {
                    headerTitle.setText(title);
                }
            }

            // A tinted back arrow is set, and the toolbar's navigation click is routed to the
            // activity's back handling.
            applyNavigationIcon(resources);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment may have been detached by the time the click arrives, so the
                    // back press is only logged then.
                    if (mActivity != null) {
                        mActivity.onBackPressed();
                    } else {
                        logger.error("setTitleAndDescriptionForServiceLevel/onClick - back press unhandled!");
                    }
                }
            });

        } else {
            titleText.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            // Large screens use separate title strings. The descriptions are the same on all
            // sizes.
            if (serviceLevel == ServiceLevel.BASIC) {
                if (isLargeScreen) {
                    titleText.setText(resources.getString(R.string.basic));
                } else {
                    titleText.setText(resources.getString(R.string.tier_explanation_basic_title));
                }
                descriptionText.setText(resources.getString(R.string.basic_description));
            } else if (serviceLevel == ServiceLevel.PLUS) {
                if (isLargeScreen) {
                    titleText.setText(resources.getString(R.string.tier_explanation_plus_title_large));
                } else {
                    titleText.setText(resources.getString(R.string.tier_explanation_plus_title));
                }
                descriptionText.setText(resources.getString(R.string.tier_explanation_plus_description));
            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (isLargeScreen) {
                    titleText.setText(resources.getString(R.string.tier_explanation_premium_title_large));
                } else {
                    titleText.setText(resources.getString(R.string.tier_explanation_premium_title));
                }
                descriptionText.setText(resources.getString(R.string.tier_explanation_premium_description));
            } else if (serviceLevel == ServiceLevel.PRO) {
                if (isLargeScreen) {
                    titleText.setText(resources.getString(R.string.tier_explanation_pro_title_large));
                } else {
                    titleText.setText(resources.getString(R.string.tier_explanation_pro_title));
                }
                descriptionText.setText(resources.getString(R.string.tier_explanation_pro_description));
            } else {
                logger.warn("setTitleAndDescriptionForServiceLevel - mServiceLevel is set to some unknown value");
            }
        }
    }

    /**
     * Returns true only when the account is neither PRO nor PREMIUM and has no PRO, PREMIUM or
     * PLUS entitlement. Example: a BASIC account with a PLUS entitlement returns false, so no sync
     * runs.
     */
    private boolean shouldSyncAccount() {
        return getAccount().getAccountInfo().getServiceLevel() != ServiceLevel.PRO &&
                !getAccount().getAccountInfo().hasProEntitlement() &&
                getAccount().getAccountInfo().getServiceLevel() != ServiceLevel.PREMIUM &&
                !getAccount().getAccountInfo().hasPremiumEntitlement() &&
                !getAccount().getAccountInfo().hasPlusEntitlement();
    }

    /**
     * The parameter shadows the field of the same name, so callers can pass a default such as
     * DEVICE_COUNT. Nothing is added when it is null or when the tier has no feature with that
     * class.
     */
    private void addUpsellFeature(String highlightedFeature) {
        if (highlightedFeature == null) {
            return;
        }

        Feature feature = ServiceLevelFeatures.getFeatureForServiceLevel(serviceLevel, highlightedFeature);
        if (feature == null) {
            return;
        }

        View view = View.inflate(mActivity, R.layout.feature_highlight_layout, null);
        TextView title = (TextView) view.findViewById(androidx.media.R.id.title);
        TextView subtitle = (TextView) view.findViewById(R.id.subtitle);

        // QUOTA_LEVEL strings are format strings that take the tier's upload limit text as an
        // argument. The other features use their resources as they are.
        if (feature.featureClass.equals("QUOTA_LEVEL")) {
            title.setText(getString(feature.titleRes, PreferenceStore.AccountLimitsCache.getUploadLimitText(serviceLevel)));
            subtitle.setText(getString(feature.subtitleRes, PreferenceStore.AccountLimitsCache.getUploadLimitText(serviceLevel)));
        } else {
            title.setText(feature.titleRes);
            subtitle.setText(feature.subtitleRes);
        }

        TextView icon = (TextView) view.findViewById(androidx.media.R.id.icon);
        // The icon is a TextView, and its text comes from the feature's descriptionRes.
        icon.setText(feature.descriptionRes);

        // Index 0 puts the highlight above the leading spacer, at the very top of the list.
        featureList.addView(view, 0);
    }

    /*
    * Applies price [per unit]/mo
    *
    * */
    private void applyPerMonthPriceCta(Price price, String secondaryCallToAction) {
        // Shows the yearly price as a per-month amount on the single purchase button. BASIC has no
        // case, so its button is left unchanged.
        switch (serviceLevel) {
            case PLUS:
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    purchaseButton.setupHighlightedButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(price), 0, secondaryCallToAction);
                } else {
                    purchaseButton.setupUpsellButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(price), secondaryCallToAction);
                }

                break;
            case PREMIUM:
                purchaseButton.setupSecondaryUpsellButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(price), secondaryCallToAction);
                break;
            case PRO:
                purchaseButton.setupSecondaryUpsellButton(mActivity, Price.getPerMonthPriceOfYearlyPrice(price), secondaryCallToAction);
                break;
        }
    }

    /**
     * The first pass removes, from the given list itself, features whose class is already shown,
     * so the list must support removal. Duplicates inside the same list are still caught by
     * addFeatureListItem, which records each class as it is added.
     */
    private void addFeatures(List<Feature> features) {
        for (Iterator<Feature> iterator = features.iterator(); iterator.hasNext(); ) {
            Feature feature = iterator.next();
            if (addedFeatureClasses.contains(feature.featureClass)) {
                iterator.remove();
            }
        }

        for (int i = 0; i < features.size(); i++) {
            Feature feature = features.get(i);
            addFeatureListItem(feature);
        }
    }

    private void createMonthlyYearlyButtons() {
        // Inflated without attaching, so the buttons can be added in a set order with their own
        // weights.
        monthlyButton = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseContainer, false);
        monthlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchaseSelected(serviceLevel, true);
            }
        });
        // Empty view that leaves a gap between the two buttons.
        View spacer = new View(mActivity);

        yearlyButton = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseContainer, false);
        yearlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPurchaseSelected(serviceLevel, false);
            }
        });
        purchaseContainer.addView(monthlyButton);
        purchaseContainer.addView(spacer);
        purchaseContainer.addView(yearlyButton);
        // The widths are 0 with weights 1, 0.1 and 1, so the row splits in a 1 : 0.1 : 1 ratio.
        // Example: 420 px of free width gives each button 200 px and the gap 20 px.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
        monthlyButton.setLayoutParams(new LinearLayout.LayoutParams(0, buttonHeightPx, 1.0f));
        yearlyButton.setLayoutParams(new LinearLayout.LayoutParams(0, buttonHeightPx, 1.0f));
        // The buttons stay hidden until applyPrices, onPaymentInfoChanged or applyFallbackPrices
        // fills them in and shows them.
        monthlyButton.setVisibility(View.GONE);
        yearlyButton.setVisibility(View.GONE);
    }

    private void addSinglePurchaseButton() {
        // The button is styled for this page's tier and is also given the account's current level.
        purchaseButton = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseContainer, false);
        switch (serviceLevel) {
            case PLUS:
                purchaseButton.setupPlusOrPremiumButton(mActivity, getAccount().getAccountInfo().getServiceLevel());
                break;
            case PREMIUM:
                purchaseButton.setupPremiumButton(mActivity, getAccount().getAccountInfo().getServiceLevel());
                break;
            case PRO:
                purchaseButton.setupProButton(mActivity, getAccount().getAccountInfo().getServiceLevel());
                break;
        }

        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the carousel's default tier is PRO, the click goes straight to the yearly
                // purchase. Nothing happens if payment info has not arrived yet.
                if (TierCarouselLauncher.getDefaultTier() == ServiceLevel.PRO) {
                    if (paymentInfo != null) {
                        NewPaymentActivity.startYearly(new WeakReference<>(mActivity), serviceLevel, offerCode, getAccount().getAccountInfo(),
                                paymentInfo.getServiceLevelSkuData(serviceLevel),
                                paymentInfo.getTierData());
                    }
                } else {
                    // Otherwise PaymentActivity.start chooses between the two flows through the
                    // PaymentListener callbacks.
                    PaymentActivity.start(new WeakReference<>(mActivity), serviceLevel, offerCode, getAccount().getAccountInfo(), new PaymentListener() {
                        @Override
                        public void newPayment() {
                            // The new payment flow takes over, so the carousel activity is closed.
                            mActivity.finish();
                        }

                        @Override
                        public void oldPayment() {
                            if (serviceLevel == null) {
                                logger.debug("addSinglePurchaseButton/onClick - mServiceLevel is null; aborting!");
                                return;
                            }

                            logger.debug("addSinglePurchaseButton/onClick - single purchase button clicked for mServiceLevel = "
                                    + serviceLevel.name());

                            // The older flow asks the user to choose monthly or yearly in a
                            // dialog.
                            showPeriodicitySelectionDialog(serviceLevel, false);
                        }
                    });
                }
                // The click is tracked in either path, whether or not a purchase screen opened.
                if (serviceLevel == ServiceLevel.PRO) {
                    Tracker.trackEvent("payment", "click_upgrade_pro", "android");
                } else if (serviceLevel == ServiceLevel.PLUS) {
                    Tracker.trackEvent("payment", "click_upgrade_plus", "android");
                } else if (serviceLevel == ServiceLevel.PREMIUM) {
                    Tracker.trackEvent("payment", "click_upgrade_premium", "android");
                }
            }
        });

        // This reads paymentInfo without a null check. The call-to-action methods that call this
        // method only do so after checking it is non-null.
        String promotionBadgeText = null;
        if (paymentInfo.getServiceLevelSkuData(serviceLevel) != null) {
            promotionBadgeText = paymentInfo.getServiceLevelSkuData(serviceLevel).promotionName;
        }

        // The badge is created only once and only for a non-empty promotion name. It lives in
        // promotionContainer, which the call-to-action methods do not clear, so later refreshes do
        // not add a second badge.
        if (!TextUtils.isEmpty(promotionBadgeText) && promotionBadge == null) {
            promotionBadge = new TextView(getContext());
            promotionBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0F);
            promotionBadge.setTextColor(Color.parseColor("#E76D00"));
            promotionBadge.setGravity(Gravity.CENTER);
            promotionBadge.setBackgroundResource(R.drawable.new_tier_promotion_bg);
            promotionBadge.setText(promotionBadgeText);
            // A fixed 180 by 26 dp pill, centered, with a 10 dp top margin, placed first in the
            // container.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppHelper.dpToPx(180.0F), AppHelper.dpToPx(26.0F));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.topMargin = AppHelper.dpToPx(10.0F);
            promotionContainer.addView(promotionBadge, 0, lp);
        }
        purchaseContainer.addView(purchaseButton);
        purchaseContainer.setVisibility(View.VISIBLE);
    }

    /**
     * findViewById returns null for ids the chosen layout does not contain. The divider and header
     * views are null-checked where they are used.
     */
    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.title_text);
        descriptionText = (TextView) view.findViewById(R.id.description_text);
        backgroundView = view.findViewById(R.id.root_view);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        featureList = (LinearLayout) view.findViewById(R.id.feature_list);
        promotionContainer = (LinearLayout) view.findViewById(R.id.promotion_container);
        purchaseContainer = (LinearLayout) view.findViewById(R.id.purchase_container);
        dividerView = view.findViewById(R.id.divider_view);

        headerView = view.findViewById(R.id.header);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        headerTitle = (TextView) view.findViewById(R.id.header_title);
    }

    /**
     * Only LinearLayout params carry gravity, so any other parent type leaves the view untouched.
     * The width comes from the tier_list_width_without_tracks dimension.
     */
    private void setCenteredLayoutParams(@NonNull View view) {
        if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
            params.width = (int) mActivity.getResources().getDimension(R.dimen.tier_list_width_without_tracks);
            params.gravity = Gravity.CENTER;
        }
    }

    /**
     * Only a BASIC user gets a button on the BASIC page. For everyone else the purchase area is
     * hidden.
     */
    private void configureBasicCallToAction() {
        purchaseContainer.removeAllViews();

        if (userServiceLevel == ServiceLevel.BASIC) {
            TierSelectionButtonView call2ActionButton = (TierSelectionButtonView) inflater.inflate(R.layout.tier_selection_button_view, purchaseContainer, false);
            // The price-CTA test variants use the free-button style. Otherwise the free-tier style
            // is used.
            if (TiersPriceCtaTest.showPerMonthCta() || TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                call2ActionButton.setupFreeButton(mActivity);
            } else {
                call2ActionButton.setupFreeTier(mActivity, true);
            }

            if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                call2ActionButton.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
                call2ActionButton.setTextColor(R.color.premium_tier_green);

                if (isLargeScreen) {
                    setCenteredLayoutParams(purchaseContainer);
                }
            }

            call2ActionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    logger.debug("configureCallToActionButtons - Select Basic button clicked");
                    // The selection is tracked and logged before the confirmation is shown.
                    trackSelection("selected_basic_expanded");
                    logTierSelectionEvent("select_basic", "selected_basic");
                    showSuccessConfirmation();
                }
            });

            purchaseContainer.addView(call2ActionButton);
            purchaseContainer.setVisibility(View.VISIBLE);
        } else {
            hidePurchaseView();
        }
    }

    /**
     * The purchase area is hidden until payment info exists. Then singlePurchaseButton decides
     * between one button and a monthly/yearly pair.
     */
    private void configurePlusCallToAction() {
        purchaseContainer.removeAllViews();

        if (paymentInfo == null) {
            hidePurchaseView();

        } else {
            if (debugMode) {
                logger.debug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePlus() returned true");
            }

            if (singlePurchaseButton) {
                addSinglePurchaseButton();
            } else {
                createMonthlyYearlyButtons();
            }

            // For subscriptions billed through another store, the button shows a tip and is made
            // non-clickable. Otherwise PLUS must be selectable for the user's level, or the area
            // is hidden.
            if (paymentInfo.isFromITunesIOS() || paymentInfo.isFromITunesMAC()) {
                purchaseContainer.setVisibility(View.VISIBLE);
                purchaseButton.setFromItunesTips(paymentInfo.isFromITunesIOS());
                purchaseButton.setClickable(false);
            } else {
                if (paymentInfo.isSelectableAccordingToLevel(ServiceLevel.PLUS)) {
                    purchaseContainer.setVisibility(View.VISIBLE);
                } else {
                    hidePurchaseView();
                }
            }
        }
    }

    /**
     * Same flow as the PLUS variant, with selectability checked against PREMIUM.
     */
    private void configurePremiumCallToAction() {
        purchaseContainer.removeAllViews();

        if (paymentInfo == null) {
            hidePurchaseView();

        } else {
            if (debugMode) {
                logger.debug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePremium() returned true");
            }

            if (singlePurchaseButton) {
                addSinglePurchaseButton();
            } else {
                createMonthlyYearlyButtons();
            }

            if (paymentInfo.isFromITunesIOS() || paymentInfo.isFromITunesMAC()) {
                purchaseContainer.setVisibility(View.VISIBLE);
                purchaseButton.setFromItunesTips(paymentInfo.isFromITunesIOS());
                purchaseButton.setClickable(false);
            } else {
                if (paymentInfo.isSelectableAccordingToLevel(ServiceLevel.PREMIUM)) {
                    // user can purchase this service level
                    purchaseContainer.setVisibility(View.VISIBLE);
                } else {
                    // user cannot purchase this service level
                    hidePurchaseView();
                }
            }
        }
    }

    /**
     * Same flow again, with selectability checked against PRO.
     */
    private void configureProCallToAction() {
        purchaseContainer.removeAllViews();

        if (paymentInfo == null) {
            hidePurchaseView();

        } else {
            if (debugMode) {
                logger.debug("configureCallToActionsForPremiumFragment - isEligibleToPurchasePro() returned true");
            }

            if (singlePurchaseButton) {
                addSinglePurchaseButton();
            } else {
                createMonthlyYearlyButtons();
            }

            if (paymentInfo.isFromITunesIOS() || paymentInfo.isFromITunesMAC()) {
                purchaseContainer.setVisibility(View.VISIBLE);
                purchaseButton.setFromItunesTips(paymentInfo.isFromITunesIOS());
                purchaseButton.setClickable(false);
            } else {
                if (paymentInfo.isSelectableAccordingToLevel(ServiceLevel.PRO)) {
                    // user can purchase this service level
                    purchaseContainer.setVisibility(View.VISIBLE);
                } else {
                    // user cannot purchase this service level
                    hidePurchaseView();
                }
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Protected & Helper Methods">

    private void addFeatureListItem(Feature feature) {
        // A null feature is logged and skipped.
        if (feature == null) {
            logger.error("createListItemAndAddToScrollView - feature and/or serviceLevel is null; aborting!");
            return;
        }

        // A class already in addedFeatureClasses is skipped. This catches duplicates that the
        // pre-filter in addFeatures does not see.
        if (addedFeatureClasses.contains(feature.featureClass)) {
            logger.debug("createListItemAndAddToScrollView - already added a feature with class = "
                    + feature.featureClass
                    + "; aborting!");
            return;
        }

        View itemView;
        // The upsell variants use the simplified item inside a wrapper. Otherwise the base list
        // item is used.
        if (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks()) {
            itemView = createSimplifiedListItem(feature);
        } else {
            itemView = createBaseListItem(feature);
        }

        if (itemView != null) {
            // Centers the list at a fixed width on large screens in the no-tracks variant.
            if (TiersVisualChangesTest.showUpsellsNoTracks() && isLargeScreen) {
                setCenteredLayoutParams(featureList);
            }
            featureList.addView(itemView);
        }

        // Recorded even when no view was made, so the same class is not tried again.
        addedFeatureClasses.add(feature.featureClass);
    }

    /**
     * Used when no valid price map is available. The buttons get empty price strings, with generic
     * monthly and yearly labels in place of amounts.
     */
    private void applyFallbackPrices() {
        // In single-button mode the pair was never created, so only purchaseButton is shown below.
        if (monthlyButton == null || yearlyButton == null) {
            logger.warn("pricesReceived - skuToPriceMap is empty and buttons are null!");
        } else {
            // A map-less fallback has no saving to compute, so the yearly subtitle is always the
            // generic best-value string.
            String yearlySavings = mActivity.getResources().getString(R.string.best_value);

            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setupHighlightedButton(mActivity, "", 0, null);
                } else {
                    monthlyButton.setupPriceButtonWithoutSubtitle(mActivity, "", 0);
                }
                yearlyButton.setupPriceButtonWithSubtitle(mActivity, "", 1, yearlySavings);
            } else {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setupHighlightedButton(mActivity, "", 0, null);
                } else {
                    monthlyButton.setupPriceButtonWithoutSubtitle(mActivity, "", 0);
                }
                yearlyButton.setupSecondaryPriceButtonWithSubtitle(mActivity, "", 1, yearlySavings);
            }
            monthlyButton.setPriceText(mActivity.getResources().getString(R.string.billing_pay_monthly_label));
            monthlyButton.setVisibility(View.VISIBLE);
            yearlyButton.setPriceText(mActivity.getResources().getString(R.string.price_button_yearly));
            yearlyButton.setVisibility(View.VISIBLE);
        }

        // The single button keeps its tier setup and is just made visible.
        if (purchaseButton != null) {
            purchaseButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called when the PaymentInfoModel has been updated; updates the purchase buttons and refreshes the tier view.
     */
    @Override
    public void onPaymentInfoChanged(PaymentInfoModel paymentInfo) {
        // Stored first, so the refresh at the end lets the call-to-action methods see it.
        this.paymentInfo = paymentInfo;
        if (monthlyButton != null) {
            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    // Prices come from the per-tier SKU data inside the payment model rather than
                    // from a price map.
                    monthlyButton.setupHighlightedButton(mActivity, paymentInfo.skuData.plus.oneTimeMonthSku.price, 0, null);
                } else {
                    monthlyButton.setupPriceButtonWithoutSubtitle(mActivity, paymentInfo.skuData.plus.oneTimeMonthSku.price, 0);
                }

            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setupHighlightedButton(mActivity, paymentInfo.skuData.premium.oneTimeMonthSku.price, 0, null);
                } else {
                    monthlyButton.setupSecondaryPriceButton(mActivity, paymentInfo.skuData.premium.oneTimeMonthSku.price, 0);
                }

            } else if (serviceLevel == ServiceLevel.PRO) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setupTertiaryHighlight(mActivity, paymentInfo.skuData.pro.oneTimeMonthSku.price, 0, null);
                } else {
                    monthlyButton.setupTertiaryPriceButton(mActivity, paymentInfo.skuData.pro.oneTimeMonthSku.price, 0);
                }
            }
        }

        if (yearlyButton != null) {
            // The savings text comes from the plus SKU data for every tier. An empty amount falls
            // back to the best-value string. Otherwise it is formatted into the yearly savings
            // message.
            String savings = paymentInfo.skuData.plus.oneTimeMonthSkuIncentive.alipay.amountSaved;
            String yearlySavings;
            if (TextUtils.isEmpty(savings)) {
                yearlySavings = mActivity.getResources().getString(R.string.best_value);
            } else {
                yearlySavings = mActivity.getResources().getString(R.string.tier_yearly_savings_amount, savings);
            }

            if (serviceLevel == ServiceLevel.PLUS) {
                yearlyButton.setupPriceButtonWithSubtitle(mActivity, paymentInfo.skuData.plus.oneTimeYearSku.price, 1, yearlySavings);

            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                yearlyButton.setupSecondaryPriceButtonWithSubtitle(mActivity, paymentInfo.skuData.premium.oneTimeYearSku.price, 1, yearlySavings);

            } else if (serviceLevel == ServiceLevel.PRO) {
                yearlyButton.setupTertiaryPriceButtonWithSubtitle(mActivity, paymentInfo.skuData.pro.oneTimeYearSku.price, 1, yearlySavings);
            }
        }

        // The buttons are shown only after both have been set up.
        if (monthlyButton != null) {
            monthlyButton.setVisibility(View.VISIBLE);
        }

        if (yearlyButton != null) {
            yearlyButton.setVisibility(View.VISIBLE);
        }

        // In the no-tracks variant the PLUS button gets a green border and green text, and on
        // large screens the container is centered. The method ends by syncing and refreshing,
        // which rebuilds the call-to-action from the stored paymentInfo.
        if (purchaseButton != null) {
            purchaseButton.setVisibility(View.VISIBLE);

            if (TiersVisualChangesTest.showUpsellsNoTracks() && serviceLevel == ServiceLevel.PLUS) {
                purchaseButton.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
                purchaseButton.setTextColor(R.color.premium_tier_green);
            }

            if (TiersVisualChangesTest.showUpsellsNoTracks() && isLargeScreen) {
                setCenteredLayoutParams(purchaseContainer);
            }
        }

        // now that we've updated the UI, let's reflect any changes
        syncAndRefreshTierView();
    }

    protected void applyNavigationIcon(Resources resources) {
        // The same back arrow resource is used for every tier and recolored: white on the PRO
        // page, a translucent black elsewhere.
        Drawable backArrowDrawable = resources.getDrawable(R.drawable.ic_back_green);

        DrawableUtils.setColorFilter2(backArrowDrawable, resources.getColor(serviceLevel == ServiceLevel.PRO
                ? com.evernote.android.multishotcamera.R.color.white : R.color.black_54_alpha));
        if (toolbar != null) {
            toolbar.setNavigationIcon(backArrowDrawable);
        }
    }

    /**
     * Called when the price map is invalid; the placeholder prices are shown.
     */
    @Override
    protected void onPriceMapInvalid() {
        applyFallbackPrices();
    }

    /**
     * Price.isValidMap checks the map against both SKU keys. If it fails, only billing where
     * BillingUtil.isAmazon() is true gets placeholders; otherwise the method returns and the
     * buttons keep their current state.
     */
    @Override
    protected void applyPrices(Map<String, Price> skuToPriceMap) {
        //Validate price map first
        if (!Price.isValidMap(skuToPriceMap, monthlySku, yearlySku)) {
            if (BillingUtil.isAmazon()) {
                logger.debug("pricesReceived - skuToPriceMap is empty and provider is Amazon; using hard-coded strings");
                applyFallbackPrices();
            } else {
                logger.warn("pricesReceived - skuToPriceMap is NOT valid and we are NOT using Amazon billing");
            }
            return;
        }

        //If we're here, validation has already passed
        Price planMonthlyPrice = skuToPriceMap.get(monthlySku);
        // Both lookups succeed here, because the validation above covered both keys.
        Price planYearlyPrice = skuToPriceMap.get(yearlySku);

        // Kept so that refreshTierView can hand the same map back after rebuilding the buttons.
        prices = skuToPriceMap;

        if (monthlyButton != null) {
            if (serviceLevel == ServiceLevel.PLUS) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setupHighlightedButton(mActivity, planMonthlyPrice.getPriceString(), 0, null);
                } else {
                    monthlyButton.setupPriceButtonWithoutSubtitle(mActivity, planMonthlyPrice.getPriceString(), 0);
                }

            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setupHighlightedButton(mActivity, planMonthlyPrice.getPriceString(), 0, null);
                } else {
                    monthlyButton.setupSecondaryPriceButton(mActivity, planMonthlyPrice.getPriceString(), 0);
                }

            } else if (serviceLevel == ServiceLevel.PRO) {
                if (TiersVisualChangesTest.showUpsellsNoTracks()) {
                    monthlyButton.setupTertiaryHighlight(mActivity, planMonthlyPrice.getPriceString(), 0, null);
                } else {
                    monthlyButton.setupTertiaryPriceButton(mActivity, planMonthlyPrice.getPriceString(), 0);
                }
            }
        }

        if (yearlyButton != null) {
            // Price.getYearlySavings compares the two prices. An empty result shows the best-value
            // text instead of an amount.
            String savings = Price.getYearlySavings(planMonthlyPrice, planYearlyPrice);
            String yearlySavings;
            if (TextUtils.isEmpty(savings)) {
                yearlySavings = mActivity.getResources().getString(R.string.best_value);
            } else {
                yearlySavings = mActivity.getResources().getString(R.string.tier_yearly_savings_amount, savings);
            }

            if (serviceLevel == ServiceLevel.PLUS) {
                yearlyButton.setupPriceButtonWithSubtitle(mActivity, planYearlyPrice.getPriceString(), 1, yearlySavings);

            } else if (serviceLevel == ServiceLevel.PREMIUM) {
                yearlyButton.setupSecondaryPriceButtonWithSubtitle(mActivity, planYearlyPrice.getPriceString(), 1, yearlySavings);

            } else if (serviceLevel == ServiceLevel.PRO) {
                yearlyButton.setupTertiaryPriceButtonWithSubtitle(mActivity, planYearlyPrice.getPriceString(), 1, yearlySavings);
            }
        }

        if (monthlyButton != null) {
            monthlyButton.setVisibility(View.VISIBLE);
        }

        if (yearlyButton != null) {
            yearlyButton.setVisibility(View.VISIBLE);
        }

        if (purchaseButton != null) {
            purchaseButton.setVisibility(View.VISIBLE);

            // In the per-month test variants the single button shows the yearly price as a monthly
            // amount. The second variant adds a billed-annually subtitle.
            if (TiersPriceCtaTest.showPerMonthCta()) {
                applyPerMonthPriceCta(planYearlyPrice, null);
            } else if (TiersPriceCtaTest.showMonthlyBilledAnnuallyCta()) {
                applyPerMonthPriceCta(planYearlyPrice, getString(R.string.billed_annually));
            }

            if (TiersVisualChangesTest.showUpsellsNoTracks() && serviceLevel == ServiceLevel.PLUS) {
                purchaseButton.setBackground(mActivity.getResources().getDrawable(R.drawable.green_border_background));
                purchaseButton.setTextColor(R.color.premium_tier_green);
            }

            if (TiersVisualChangesTest.showUpsellsNoTracks() && isLargeScreen) {
                setCenteredLayoutParams(purchaseContainer);
            }
        }
    }

    /**
     * Starts the purchase for the provided service level and monthly/yearly combination and logs the selection.
     *
     * @param serviceLevel    the service level the user has selected to purchase
     * @param selectedMonthly true if the user selected Monthly; false otherwise
     */
    @Override
    protected void onPurchaseSelected(ServiceLevel serviceLevel, boolean selectedMonthly) {
        // startPurchase reports whether the purchase screen could be opened.
        boolean successfullyRedirected = startPurchase(serviceLevel, selectedMonthly);

        // A failed start is only logged. Selection events below are still recorded, but the
        // tracked selection is sent only on success.
        if (!successfullyRedirected) {
            logger.warn("startPurchase - something went wrong in startPurchase; aborting");
        }

        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            if (selectedMonthly) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
                if (successfullyRedirected) {
                    trackSelection("selected_plus_mo_expanded");
                }
            } else {
                logTierSelectionEvent("buy_plus_yearly", "selected_plus_yr");
                if (successfullyRedirected) {
                    trackSelection("selected_plus_yr_expanded");
                }
            }

        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            if (selectedMonthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
                if (successfullyRedirected) {
                    trackSelection("selected_premium_mo_expanded");
                }
            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                if (successfullyRedirected) {
                    trackSelection("selected_premium_yr_expanded");
                }
            }
        } else if (serviceLevel.equals(ServiceLevel.PRO)) {
            if (selectedMonthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
                if (successfullyRedirected) {
                    trackSelection("selected_premium_mo_expanded");
                }
            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                if (successfullyRedirected) {
                    trackSelection("selected_premium_yr_expanded");
                }
            }
        }
    }

    @Override
    protected void trackFragmentEvent(String callerInfo) {
        // Without a tier there is no screen to name, so the event is skipped with a warning.
        if (serviceLevel == null) {
            logger.warn("trackScreenName - called from "
                    + callerInfo
                    + " and mServiceLevel is null; aborting!");
            return;
        }

        String screenName = null;
        ServiceLevel account = getAccount().getAccountInfo().getServiceLevel();

        if (debugMode) {
            logger.debug("trackScreenName - mServiceLevel = "
                    + serviceLevel.name()
                    + "; userServiceLevel = "
                    + account.name());
        }

        // The screen name depends on both the page's tier and the account's level. Example: a
        // BASIC account on the PLUS page gives /tiers/plus/features. A PREMIUM account on the PLUS
        // page gets no screen name and a warning.
        switch (serviceLevel) {
            case BASIC:
                if (account == ServiceLevel.BASIC) {
                    screenName = "/tiers/basic/features";
                } else {
                    logger.warn("trackScreenName - called from "
                            + callerInfo
                            + " with bad case in BASIC case statement");
                }
                // The detail-shown event is sent whether or not a screen name was set.
                Tracker.trackEvent("payment", "show_basic_detail", "android");
                break;
            case PLUS:
                if (account == ServiceLevel.PLUS) {
                    // the user purchased this tier
                    screenName = "/tiers/plus/current";
                } else if (account == ServiceLevel.BASIC) {
                    // the user is a BASIC tier and is seeing the features
                    screenName = "/tiers/plus/features";
                } else {
                    logger.warn("trackScreenName - called from "
                            + callerInfo
                            + " with bad case in PLUS case statement");
                }
                Tracker.trackEvent("payment", "show_plus_detail", "android");
                break;
            case PREMIUM:
                if (account == ServiceLevel.PREMIUM) {
                    // the user purchased this tier
                    screenName = "/tiers/premium/current";
                } else {
                    // the user is going to see details
                    screenName = "/tiers/premium/features";
                }
                Tracker.trackEvent("payment", "show_premium_detail", "android");
                break;
            case PRO:
                if (account == ServiceLevel.PRO) {
                    // the user purchased this tier
                    screenName = "/tiers/pro/current";
                } else {
                    // the user is going to see details
                    screenName = "/tiers/pro/features";
                }
                Tracker.trackEvent("payment", "show_pro_detail", "android");
                break;
        }

        // A screen is tracked only when one of the cases above named it.
        if (screenName != null) {
            if (debugMode) {
                logger.debug("trackScreenName - called from "
                        + callerInfo
                        + ", tracking screenName = "
                        + screenName);
            }

            Tracker.trackScreen(screenName);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the carousel already holds payment info, it is applied at once. Otherwise this
        // fragment registers for it and is removed again in onDestroy.
        if (mActivity instanceof NewTierCarouselActivity) {
            NewTierCarouselActivity activity = (NewTierCarouselActivity) mActivity;

            if (activity.getPaymentInfo() != null) {
                onPaymentInfoChanged(activity.getPaymentInfo());
            } else {
                activity.addPurchaseListener(this);
            }
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Lifecycle Methods">

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (debugMode) {
            logger.debug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null));
        }

        // Each paid tier gets its own pair of keys. For BASIC both stay null.
        if (serviceLevel == ServiceLevel.PLUS) {
            yearlySku = "plus_1year";
            monthlySku = "plus_1mon";
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            yearlySku = "premium_1year";
            monthlySku = "premium_1mon";
        } else if (serviceLevel == ServiceLevel.PRO) {
            yearlySku = "pro_one_1year";
            monthlySku = "pro_one_1mon";
        }

        // The tablet layout is used only on large screens outside headless mode.
        if (isLargeScreen && !headlessMode) {
            contentView = inflater.inflate(R.layout.tier_explanation_fragment_tablet, container, false);
        } else {
            contentView = inflater.inflate(R.layout.tier_explanation_fragment, container, false);
        }

        // Must run before anything below touches a view field.
        bindViews(contentView);

        if (backgroundView != null) {
            backgroundView.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }

        if (isLargeScreen) {
            // On large screens the title takes the color of the account's own level.
            titleText.setTextColor(mActivity.getResources().getColor(getAccount().getAccountInfo().getServiceLevelColorRes()));
        }

        ViewUtils.setRoundedBackgroundDefault(featureList, Color.WHITE);

        // Sync the account if needed, then refresh the view
        syncAndRefreshTierView();

        // The view is returned even if the background sync is still running. refreshTierView then
        // runs later on the main thread, after the sync completes.
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener that onActivityCreated may have added.
        if (mActivity instanceof NewTierCarouselActivity) {
            ((NewTierCarouselActivity) mActivity).removePurchaseListener(this);
        }
    }

    @Override
    public void onResume() {
        // onResume also refreshes, so a newly created page syncs and refreshes twice: once from
        // onCreateView and once here.
        super.onResume();

        // Refresh view when coming back into focus
        syncAndRefreshTierView();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mActivity instanceof NewTierCarouselActivity) {
            // Prices are observed on the main thread because configurePrices updates views. The
            // subscription is disposed in onStop.
            disposable = ((NewTierCarouselActivity)mActivity).getPriceEvents()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Map<String, Price>>() {
                        @Override
                        public void accept(Map<String, Price> skuPriceMap) throws Exception {
                            configurePrices(skuPriceMap);
                        }
                    });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing stops price updates while the page is not started. The field is reset so the
        // next onStart creates a new subscription.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Nullable
    protected View createBaseListItem(Feature feature) {
        // Inflated against featureList for its layout params but not attached. addFeatureListItem
        // adds it.
        BaseFeatureListItem listItem = (BaseFeatureListItem)inflater.inflate(R.layout.tier_feature_new_list_item, featureList, false);
        listItem.bind(serviceLevel, feature, highlightedFeature);
        return listItem;
    }

    @Nullable
    protected View createSimplifiedListItem(Feature feature) {
        // Returns the wrapper, not the inner item. This is why animateFeatureListItems looks up
        // R.id.list_item inside each child.
        LinearLayout listItem = (LinearLayout)inflater.inflate(R.layout.tier_list_item_upsells_clean, featureList, false);
        BaseFeatureListItemSimplified root = listItem.findViewById(R.id.list_item);
        // The caller only reaches here under an upsell variant, so in practice highlightedFeature
        // decides the choice. With a highlighted feature, bind is used; with none, updateTier also
        // gets the two-up flag.
        if (highlightedFeature != null && (TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks())) {
            root.bind(serviceLevel, feature);
        } else {
            root.updateTier(serviceLevel, feature, highlightedFeature, isTwoUpGroup());
        }
        return listItem;
    }

    @Override
    protected String getFragmentName() {
        // A fixed name, unaffected by class renaming.
        return "TierExplanationFragment";
    }

    // </editor-fold>
}
