/*
 * A LinearLayout that turns itself into one of several tier purchase buttons. Each setup method
 * binds the child title and subtitle TextViews by id, fills them in and sets the background. Price
 * buttons go through setupSharedLayout, which wraps the localized price in a per-month or per-year
 * string and styles it with two text appearance spans. The variants differ only in colours,
 * styles, backgrounds and whether a subtitle shows. The children must exist in the inflated layout
 * before any setup call. setFromItunesTips and setTextColor do not bind the views, so a setup
 * method must run before either.
 */
package com.evernote.ui.tiers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import account2.ServiceLevel;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.TextAppearanceSpan2;
import com.evernote.util.TextHelper;
import com.evernote.util.ViewUtils;

import logging2.TagLogger;

/**
 * Contains layout logic for "choose a plan" buttons used in Evernote subscriptions.
 */
public class TierSelectionButtonView extends LinearLayout {

    protected static final TagLogger LOG = TagLogger.forTag(TierSelectionButtonView.class.getSimpleName());
    /**
     * Found by id in bindViews and null until a setup method or setPriceText has run.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private TextView titleView, subtitleView;

    public TierSelectionButtonView(Context context) {
        super(context);
    }

    public TierSelectionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierSelectionButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs at the start of every setup method and setPriceText, so each call finds the children
     * again, makes both VISIBLE and resets the title to 20sp. A setup that wants the subtitle
     * hidden must hide it after this call.
     */
    private void bindViews() {
        titleView = (TextView) findViewById(R.id.button_title);
        subtitleView = (TextView) findViewById(R.id.savings_blurb);

        updateTextSize(); // ensure TextSize is properly showing on Titles...

        titleView.setVisibility(VISIBLE);
        subtitleView.setVisibility(VISIBLE);
    }

    /**
     * Passes null styles, which setupSharedLayout replaces with the Plus highlighted appearances.
     */
    private void setupPriceButton(Context context, String localizedPrice, int planDurationId,
                                  String subtitle) {
        setupSharedLayout(context, localizedPrice, planDurationId, subtitle, null, null);
    }

    /**
     * A null price becomes an empty string so the format call still works. A null subtitle hides
     * the subtitle view; otherwise its text is set. Both children get match-parent width and
     * wrap-content height.
     */
    private void setupSharedLayout(Context context, String localizedPrice, int planDurationId,
                                   String subtitle,
                                   Integer primaryStyle,
                                   Integer secondaryStyle) {
        bindViews();

        if (localizedPrice == null) {
            LOG.warn("doPlusAndPremiumSharedSetup - price is null; setting it to empty string");
            localizedPrice = "";
        }

        if (subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setText(subtitle);
        }

        titleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        subtitleView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Resources resources = context.getResources();
        String pricePerInterval;
        // planDurationId 0 means per-month text; any other value means per-year.
        if (planDurationId == 0) {
            pricePerInterval = resources.getString(R.string.plus_premium_per_month, localizedPrice);
        } else {
            pricePerInterval = resources.getString(R.string.plus_premium_per_year, localizedPrice);
        }

        // The null fallbacks give setupPriceButton and setupSecondaryUpsellButton the Plus
        // highlighted appearances.
        if (primaryStyle == null) {
            primaryStyle = R.style.PlusHighlightedPriceTextAppearance;
        }

        if (secondaryStyle == null) {
            secondaryStyle = R.style.PlusHighlightedSecondaryPriceTextAppearance;
        }

        TextAppearanceSpan2 primarySpan =
                new TextAppearanceSpan2(getContext(), primaryStyle);

        TextAppearanceSpan2 secondarySpan =
                new TextAppearanceSpan2(getContext(), secondaryStyle);

        // The formatted interval string contains localizedPrice, which is passed as the part to
        // highlight together with both spans. How the spans are placed is decided by
        // TextHelper.setHighlightedText.
        TextHelper.setHighlightedText(titleView, pricePerInterval, localizedPrice, secondarySpan, primarySpan);
    }


    /**
     * spToPx has already converted 20sp to pixels, so the size is set in COMPLEX_UNIT_PX to avoid
     * scaling it twice.
     */
    private void updateTextSize() {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppHelper.spToPx(20));
    }

    /**
     * The padding is in raw pixels: 4 on the left and right, none on the top and bottom.
     */
    private void setBackgroundColorAndPadding(Context context, int colorResourceId) {
        ViewUtils.setRoundedBackgroundDefault(this, context.getResources().getColor(colorResourceId));
        setPadding(4, 0, 4, 0);
    }

    /**
     * addBasicText picks the service_basic title instead of the free title. The subtitle is hidden
     * in both cases.
     */
    public void setupFreeTier(Context context, boolean addBasicText) {
        bindViews();
        Resources resources = context.getResources();
        if (addBasicText) {
            titleView.setText(resources.getString(R.string.service_basic));
        } else {
            titleView.setText(resources.getString(R.string.free));
        }

        subtitleView.setVisibility(GONE);
        setBackgroundColorAndPadding(context, R.color.basic_purchase_button);
    }

    public void setupPriceButtonWithoutSubtitle(Context context, String localizedPrice, int planDurationId) {
        setupPriceButtonWithSubtitle(context, localizedPrice, planDurationId, null);
    }

    /**
     * planDurationId 0 (per month) gets shade 2; any other value gets shade 1.
     */
    @SuppressLint("ResourceAsColor")
    public void setupPriceButtonWithSubtitle(Context context, String localizedPrice, int planDurationId,
                                             String subtitle) {
        setupPriceButton(context, localizedPrice, planDurationId, subtitle);

        if (planDurationId == 0) {
            setBackgroundColorAndPadding(context, R.color.plus_col_shade_2);
        } else {
            setBackgroundColorAndPadding(context, R.color.plus_col_shade_1);
        }
    }

    /**
     * Always priced per month, because planDurationId is fixed at 0. The subtitle colour depends on
     * TiersVisualChangesTest.
     */
    public void setupUpsellButton(Context context, String localizedPrice,
                                  String subtitle) {
        setupPriceButton(context, localizedPrice, 0, subtitle);

        setBackgroundColorAndPadding(context, R.color.plus_col_shade_1);
        boolean showUpsellNoTracks = TiersVisualChangesTest.showUpsellsNoTracks();
        if (showUpsellNoTracks) {
            subtitleView.setTextColor(getResources().getColor(R.color.evernote_green));
        } else {
            subtitleView.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Null is passed for the subtitle, so setupSharedLayout hides it, but its colour is still set.
     * A drawable replaces the rounded colour background.
     */
    public void setupPremiumHighlight(Context context, String localizedPrice, int planDurationId) {
        setupSharedLayout(context, localizedPrice, planDurationId, null,
                R.style.PremiumHighlightedPriceTextAppearance,
                R.style.PremiumHighlightedSecondaryPriceTextAppearance);

        setBackground(getResources().getDrawable(R.drawable.tiers_premium_button_background));

        if (subtitleView != null) {
            subtitleView.setTextColor(getResources().getColor(R.color.tier_purchasing_premium_text));
        }
    }

    public void setupSecondaryPriceButton(Context context, String localizedPrice, int planDurationId) {
        setupSecondaryPriceButtonWithSubtitle(context, localizedPrice, planDurationId, null);
    }

    /**
     * Same month and year split as setupPriceButtonWithSubtitle, using shades 4 and 5.
     */
    @SuppressLint("ResourceAsColor")
    public void setupSecondaryPriceButtonWithSubtitle(Context context, String localizedPrice, int planDurationId,
                                                      String subtitle) {
        setupPriceButton(context, localizedPrice, planDurationId, subtitle);

        if (planDurationId == 0) {
            setBackgroundColorAndPadding(context, R.color.plus_col_shade_4);
        } else {
            setBackgroundColorAndPadding(context, R.color.plus_col_shade_5);
        }
    }

    public void setupSecondaryUpsellButton(Context context, String localizedPrice,
                                           String subtitle) {
        // Same as setupPriceButton: per-month price and default Plus styles, with a fixed
        // background and a white subtitle.
        setupSharedLayout(context, localizedPrice, 0, subtitle, null, null);

        setBackgroundColorAndPadding(context, R.color.plus_col_shade_5);
        subtitleView.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Uses the no-tracks price styles, a drawable background and a green subtitle; a null subtitle
     * is hidden.
     */
    public void setupHighlightedButton(Context context, String localizedPrice, int planDurationId,
                                       String subtitle) {
        setupSharedLayout(context, localizedPrice, planDurationId, subtitle,
                R.style.premium_tier_selection_button_price_no_tracks_style,
                R.style.premium_tier_selection_button_price_period_no_tracks_style);

        setBackground(getResources().getDrawable(R.drawable.plus_button_background));

        if (subtitleView != null) {
            subtitleView.setTextColor(getResources().getColor(R.color.evernote_green));
        }
    }

    public void setupTertiaryPriceButton(Context context, String localizedPrice, int planDurationId) {
        setupTertiaryPriceButtonWithSubtitle(context, localizedPrice, planDurationId, null);
    }

    /**
     * Same month and year split as the other price buttons, using shades 7 and 8.
     */
    @SuppressLint("ResourceAsColor")
    public void setupTertiaryPriceButtonWithSubtitle(Context context, String localizedPrice, int planDurationId,
                                                     String subtitle) {
        setupPriceButton(context, localizedPrice, planDurationId, subtitle);

        if (planDurationId == 0) {
            setBackgroundColorAndPadding(context, R.color.plus_col_shade_7);
        } else {
            setBackgroundColorAndPadding(context, R.color.plus_col_shade_8);
        }
    }

    /**
     * Same styles as setupHighlightedButton, but with its own background drawable and subtitle
     * colour.
     */
    public void setupTertiaryHighlight(Context context, String localizedPrice, int planDurationId,
                                       String subtitle) {
        setupSharedLayout(context, localizedPrice, planDurationId, subtitle,
                R.style.premium_tier_selection_button_price_no_tracks_style,
                R.style.premium_tier_selection_button_price_period_no_tracks_style);

        setBackground(getResources().getDrawable(R.drawable.tiers_secondary_highlighted_button_background));

        if (subtitleView != null) {
            subtitleView.setTextColor(getResources().getColor(R.color.tier_secondary_highlighted_button_subtitle));
        }
    }

    /**
     * Unlike setupFreeTier, this keeps the subtitle visible and shows the basic subtext in upper
     * case, converted with the default locale.
     */
    @SuppressLint("ResourceAsColor")
    public void setupFreeButton(Context context) {
        bindViews();
        Resources resources = context.getResources();
        titleView.setText(resources.getString(R.string.service_basic));
        subtitleView.setText(resources.getString(R.string.subscription_tiers_basic_free_subtext).toUpperCase());
        setBackgroundColorAndPadding(context, R.color.basic_purchase_button);
    }

    /**
     * PLUS or PREMIUM picks the already-subscribed text; every other level, null included, gets
     * the update text.
     */
    public void setupPlusOrPremiumButton(Context context, ServiceLevel serviceLevel) {
        bindViews();
        boolean isSubscriber = false;
        if ((serviceLevel == ServiceLevel.PLUS) || (serviceLevel == ServiceLevel.PREMIUM)) {
            isSubscriber = true;
        }
        String buttonText = context.getResources()
                .getString(isSubscriber ? R.string.you_are_plus_premium : R.string.update_instead);
        titleView.setText(buttonText);
        subtitleView.setVisibility(View.GONE);
        setBackgroundColorAndPadding(context, R.color.plus_col_shade_1);
    }

    /**
     * Only PREMIUM counts as subscribed here, so PLUS gets the update-to-premium text.
     */
    public void setupPremiumButton(Context context, ServiceLevel serviceLevel) {
        bindViews();
        boolean isSubscriber = false;
        if (serviceLevel == ServiceLevel.PREMIUM) {
            isSubscriber = true;
        }
        String buttonText = context.getResources()
                .getString(isSubscriber ? R.string.you_are_plus_premium : R.string.update_to_premium_instead);
        titleView.setText(buttonText);
        subtitleView.setVisibility(View.GONE);
        setBackgroundColorAndPadding(context, R.color.plus_col_shade_5);
    }

    /**
     * Only PRO counts as subscribed here; every other level gets the update-to-pro text.
     */
    public void setupProButton(Context context, ServiceLevel serviceLevel) {
        bindViews();
        boolean isSubscriber = false;
        if (serviceLevel == ServiceLevel.PRO) {
            isSubscriber = true;
        }
        String buttonText = context.getResources()
                .getString(isSubscriber ? R.string.you_are_plus_premium : R.string.update_to_pro_instead);
        titleView.setText(buttonText);
        subtitleView.setVisibility(View.GONE);
        setBackgroundColorAndPadding(context, R.color.plus_col_shade_8);
    }

    /**
     * Hides the title and shows only the subtitle on a white background. The subtitle text wraps
     * either the complete-subscription save text (forYear) or the plain save text.
     */
    public void setFromItunesTips(boolean forYear) {
        setBackgroundColorAndPadding(getContext(), R.color.com_evernote_white);
        titleView.setVisibility(GONE);
        subtitleView.setVisibility(VISIBLE);
        String saveText;
        if (forYear) {
            saveText = getResources().getString(R.string.save_media_with_a_complete_subscription);
        } else {
            saveText = getResources().getString(R.string.save_media);
        }
        subtitleView.setText(getResources().getString(R.string.save_all_app_media, saveText));
    }

    /**
     * Replaces the title with the bare price, without the interval text or spans, after bindViews
     * makes both children visible again.
     */
    public void setPriceText(String localizedPrice) {
        bindViews();
        titleView.setText(localizedPrice);
    }

    /**
     * Takes a colour resource id, not a colour value, and applies it to both children, which a
     * setup call must already have bound.
     */
    public void setTextColor(@ColorRes int color) {
        titleView.setTextColor(getResources().getColor(color));
        subtitleView.setTextColor(getResources().getColor(color));
    }
}
