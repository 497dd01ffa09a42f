/*
 * Renders one paid tier as a card with icon, title, description, price and a purchase button.
 * prepareForServiceLevel must run first: it binds the child views, fills them for PLUS or PREMIUM,
 * tints them and hides the price, button and status text. The caller then reveals them with
 * addMonthlyPrice for a purchasable tier or with showCurrentPlan for the plan the user already
 * has.
 */
package com.evernote.ui.tiers;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evernote.android.multishotcamera.R;
import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.ViewUtils;

import account2.ServiceLevel;
import logging2.TagLogger;

public class TierSummaryListItem extends LinearLayout {

    protected static final TagLogger LOG = TagLogger.forTag(TierSummaryListItem.class.getSimpleName());

    private SvgImageView tierIconView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView priceView;
    private View purchaseButton;
    private TextView statusTextView;

    public TierSummaryListItem(Context context) {
        super(context);
    }

    public TierSummaryListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TierSummaryListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Looks up children of this view, so the item's layout must already be inflated into it when
     * prepareForServiceLevel calls this.
     */
    private void bindViews() {
        tierIconView = findViewById(R.id.icon_tier);
        titleView = findViewById(R.id.title_tier);
        subtitleView = findViewById(R.id.description_tier);
        priceView = findViewById(R.id.price_per_month_tier);
        purchaseButton = findViewById(R.id.action_tier);
        statusTextView = findViewById(R.id.textview_status_plus);
    }

    /**
     * Shows the price together with the purchase button and the status text that
     * prepareForServiceLevel hid; the status keeps the text set there, such as the subscribe label
     * for PLUS.
     */
    private void setPriceText(Context context, String priceText) {
        priceView.setText(priceText);
        priceView.setVisibility(VISIBLE);
        purchaseButton.setVisibility(VISIBLE);
        statusTextView.setVisibility(VISIBLE);
    }

    public void addMonthlyPrice(Context context, Price monthlyPlusPrice) {
        // A null argument leaves the card as prepareForServiceLevel left it, with the price and
        // button still hidden.
        if (context == null || monthlyPlusPrice == null) {
            LOG.warn("addMonthlyPrice - context and/or monthlyPlusPrice is null; aborting!");
            return;
        }

        setPriceText(context, context.getString(R.string.price_in_dollar_per_month_tier, monthlyPlusPrice.getPriceString()));
    }

    public void prepareForServiceLevel(Context context, ServiceLevel serviceLevel) throws Exception {
        // BASIC is rejected with a RuntimeException; a null level passes this check and then makes
        // the switch throw a NullPointerException.
        if (ServiceLevel.BASIC.equals(serviceLevel)) {
            throw new RuntimeException("prepareForServiceLevel does not support ServiceLevel.BASIC");
        }

        bindViews();
        Resources res = context.getResources();
        int tintColorId;
        // Every level other than PLUS gets the premium texts, icon and green tint.
        switch (serviceLevel) {
            case PLUS:
                titleView.setText(context.getString(R.string.plus));
                subtitleView.setText(res.getString(R.string.plus_description));
                statusTextView.setText(context.getString(R.string.subscribe));
                tierIconView.setRawResourceId(R.raw.tier_plus);
                tintColorId = R.color.EN_Blue;
                break;
            default:
                titleView.setText(context.getString(R.string.premium));
                subtitleView.setText(res.getString(R.string.premium_description));
                statusTextView.setText(context.getString(R.string.premium_coming_soon));
                tierIconView.setRawResourceId(R.raw.tier_premium);
                tintColorId = R.color.EN_Green;
                break;
        }

        titleView.setTextColor(res.getColor(tintColorId));
        ViewUtils.setRoundedBackgroundDefault(purchaseButton, res.getColor(tintColorId));
        priceView.setTextColor(res.getColor(tintColorId));
        // The icon gets the tint color with rounded corners chosen by the four flags, and the
        // whole card gets a white rounded background, both with a 3 dp radius.
        ViewUtils.setRoundedCorners(tierIconView, res.getColor(tintColorId), AppHelper.dpToPx(3.0F), true, false, false, true);
        ViewUtils.setRoundedBackground(this, res.getColor(R.color.white), AppHelper.dpToPx(3.0F));
        priceView.setVisibility(View.GONE);
        purchaseButton.setVisibility(View.GONE);
        statusTextView.setVisibility(View.GONE);
    }

    /**
     * Hides the price and shows the button with the current-tier status text; like
     * setOnPurchaseClickListener, it needs prepareForServiceLevel to have bound the views first.
     */
    public void showCurrentPlan(Context context) {
        priceView.setVisibility(View.GONE);
        statusTextView.setText(context.getString(R.string.current_tier));
        purchaseButton.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.VISIBLE);
    }

    public void setOnPurchaseClickListener(OnClickListener onClickListener) {
        purchaseButton.setOnClickListener(onClickListener);
    }

}
