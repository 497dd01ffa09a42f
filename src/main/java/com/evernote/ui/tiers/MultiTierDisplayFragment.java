/*
 * A purchasing fragment that shows one summary card per paid tier. onCreateView inflates the
 * layout, binds its views and builds the cards, and logs a page view only on first creation.
 * populateTiers adds a card for each level above BASIC, from PREMIUM down, with spacers around
 * them. It keeps the PLUS and PREMIUM cards in fields so it can wire their click listeners and
 * then apply any prices already loaded. Prices that arrive later come through applyPrices, which
 * adds each card's monthly price; onPriceMapInvalid instead shows the current plan on the cards.
 * onPurchaseSelected starts the purchase and logs the choice only if that start succeeds.
 */
package com.evernote.ui.tiers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.multishotcamera.R;
import com.evernote.billing.InternalSKUs;
import com.evernote.billing.prices.Price;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.EvernoteScrollView;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.ui.widget.MaxWidthLinearLayout;
import com.evernote.util.ScreenUtil;

import java.util.Map;

import account2.ServiceLevel;
import logging2.TagLogger;

public class MultiTierDisplayFragment extends TierPurchasingFragment {
    protected static final TagLogger LOG17 = TagLogger.forTag(MultiTierDisplayFragment.class.getSimpleName());
    /**
     * 15dp spacer width, placed before the first card and after each card.
     */
    private static final int sidePadding = AppHelper.dpToPx(15);
    private MaxWidthLinearLayout tiersContainer;
    private EvernoteTextView dismissButton;
    private TierSummaryListItem plusItem, premiumItem;
    private View rootView;
    private EvernoteScrollView scrollView;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (TierPurchasingFragment.debugMode) LOG17.debug("onCreateView - savedInstanceState is null = " + (savedInstanceState == null));
        rootView = inflater.inflate(R.layout.tier_layout_multi_tier, container, false);

        bindViews(rootView);
        populateTiers();

        // A restored instance skips the page view, so recreating the fragment, for example on
        // rotation, does not count the visit twice.
        if (savedInstanceState == null) {
            final String suri = "/tiers/all";
            Tracker.trackPageView(suri);
        }
        return rootView;
    }

    private void bindViews(View view) {
        // On phones, the dummy view gets a white background.
        if (!ScreenUtil.isTablet2()) {
            view.findViewById(R.id.dummy).setBackgroundColor(mActivity.getResources().getColor(R.color.white));
        }
        scrollView = view.findViewById(R.id.tier_selection_scroll_view);
        tiersContainer = view.findViewById(R.id.tiers_container);
        dismissButton = view.findViewById(R.id.dismiss_button);
    }

    private void populateTiers() {
        // Clearing the container first means repeated calls rebuild the cards instead of adding
        // duplicates.
        tiersContainer.removeAllViews();
        View spacer = createSpacerView(sidePadding);
        tiersContainer.addView(spacer);

        // Walks values downward from PREMIUM and stops before BASIC's value, so cards appear
        // highest tier first and BASIC gets no card.
        for (int i = ServiceLevel.PREMIUM.getValue(); i > ServiceLevel.BASIC.getValue(); i--) {
            final ServiceLevel serviceLevel = ServiceLevel.findByValue(i);

            TierSummaryListItem listItem = null;
            // If inflation or preparation throws, the error is logged and that level is skipped,
            // with no card and no spacer added.
            try {
                listItem = (TierSummaryListItem) inflater.inflate(R.layout.tier_summary_list_item, tiersContainer, false);
                listItem.prepareForServiceLevel(mActivity, serviceLevel);
            }
            catch (Exception e) {
                LOG17.error("refreshTierView - exception thrown: ", e);
                listItem = null;
            }

            if (listItem != null) {
                // Only the PLUS and PREMIUM cards are kept, because they are the only ones that
                // get listeners and prices.
                if (serviceLevel.equals(ServiceLevel.PLUS)) {
                    plusItem = listItem;
                } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
                    premiumItem= listItem;
                }
                tiersContainer.addView(listItem);
                View spacer2 = createSpacerView(sidePadding);
                tiersContainer.addView(spacer2);
            }
        }
        // Listeners and prices are applied after the loop, when the cards exist.
        setClickListeners();
        // apply the price map already loaded
        configurePrices(TierPurchasingFragment.prices);
    }

    private void setClickListeners() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG17.debug("setOnClickListeners/mDismissButtonTextView - dismiss button clicked");
                finishActivity();
            }
        });
        // Tapping a card body opens that tier's detailed feature list, while its purchase button
        // opens the periodicity dialog for that tier.
        plusItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG17.debug("mPlusTierSummaryListItem - onClick called");
                showDetailedFeatureList(ServiceLevel.PLUS);
            }
        });
        plusItem.setOnPurchaseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG17.debug("mPlusTierSummaryListItem - purchase button clicked");
                showPeriodicitySelectionDialog(ServiceLevel.PLUS, true);
            }
        });
        premiumItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG17.debug("mPremiumTierSummaryListItem - onClick called");
                showDetailedFeatureList(ServiceLevel.PREMIUM);
            }
        });
        premiumItem.setOnPurchaseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               LOG17.debug("mPremiumTierSummaryListItem - purchase button clicked");
                showPeriodicitySelectionDialog(ServiceLevel.PREMIUM, true);
            }
        });
    }

    @Override
    protected String getFragmentName() {
        return MultiTierDisplayFragment.class.getSimpleName();
    }

    @Override
    protected void onPriceMapInvalid() {
        LOG17.debug("addNotOnlineViewIfNeeded - called");
        if (plusItem != null) plusItem.showCurrentPlan(mActivity);
        if (premiumItem != null)  premiumItem.showCurrentPlan(mActivity);
    }

    @Override
    protected void applyPrices(final Map<String, Price> newMap) {
        LOG17.debug("pricesReceived - called");

        // A map that is not valid for every SKU is rejected, and the stored prices stay as they
        // were.
        if (!Price.isValidMap(newMap, InternalSKUs.ALL_SKUS)) {
            LOG17.warn("pricesReceived - isValidMap returned false; aborting");
            return;
        }

        // The unqualified name resolves to the static field that populateTiers reads as
        // TierPurchasingFragment.prices, so this map is also applied to cards built later.
        prices = newMap;

        // Only the one-month prices are shown. A missing key leaves that card without a price.
        final Price plusPrice = prices.get("plus_1mon");
        final Price premiumPrice = prices.get("premium_1mon");

        LOG17.debug("pricesReceived");

        if (plusItem != null && plusPrice != null) {
            plusItem.addMonthlyPrice(mActivity, plusPrice);
        }

        if (premiumItem != null && premiumPrice != null) {
            premiumItem.addMonthlyPrice(mActivity, premiumPrice);
        }
    }

    @Override
    protected void onPurchaseSelected(final ServiceLevel serviceLevel, final boolean monthly) {
        // When startPurchase reports failure, nothing is logged or tracked.
        if (!startPurchase(serviceLevel, monthly)) {
            LOG17.warn("startPurchase - something went wrong in startPurchase; aborting");
            return;
        }

        // Each of the four level and periodicity pairs maps to its own event name and selection
        // label. Any other level is not logged.
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            if (monthly) {
                logTierSelectionEvent("buy_plus_monthly", "selected_plus_mo");
                trackSelection("selected_plus_mo");
            } else {
                logTierSelectionEvent("buy_plus_yearly", "selected_plus_yr");
                trackSelection("selected_plus_yr");
            }
        } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
            if (monthly) {
                logTierSelectionEvent("buy_premium_monthly", "selected_premium_mo");
                trackSelection("selected_premium_mo");
            } else {
                logTierSelectionEvent("buy_premium_yearly", "selected_premium_yr");
                trackSelection("selected_premium_yr");
            }
        }
    }

    /**
     * This override does nothing.
     */
    @Override
    void trackFragmentEvent(String action){}
}
