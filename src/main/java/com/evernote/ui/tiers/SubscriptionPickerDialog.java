/*
 * Shows a dialog for picking a monthly or yearly subscription at the given prices and reports the
 * choice through SubscriptionPickerListener. The constructor runs initialize, which checks the
 * inputs, inflates the layout and binds views into two PlanOptionHolder rows. It then styles them
 * for the service level and wires the Cancel and Next buttons; wasInitialized tells the caller
 * whether this worked. The title setters and readjustWidth do nothing when the views were never
 * bound, and showForActivity narrows the dialog on small screens before showing it.
 */
package com.evernote.ui.tiers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.R;
import com.evernote.billing.prices.Price;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ViewUtils;

import account2.ServiceLevel;
import logging2.TagLogger;

public class SubscriptionPickerDialog extends Dialog {

    protected static final TagLogger LOG = TagLogger.forTag(SubscriptionPickerDialog.class.getSimpleName());
    protected SubscriptionPickerListener pickerListener;
    /**
     * bindOptions sets this to false, and the Next handler uses it to swap which price goes with
     * which radio button; while it is false, each button reports its own price.
     */
    protected boolean isMonthlySelected;
    protected PlanOptionHolder monthlyOption;
    protected PlanOptionHolder yearlyOption;
    /**
     * Set only by initialize: true once every view is bound and styled, false when any argument is
     * null.
     */
    private boolean isInitialized;
    private View headerView;
    private View titleContainerView;
    private TextView titleTextView;
    private TextView cancelTextView;
    private TextView nextTextView;
    private View bottomView;

    public SubscriptionPickerDialog(Context context, ServiceLevel serviceLevel, Price monthlyPrice, Price yearlyPrice) {
        super(context);
        initialize(context, serviceLevel, monthlyPrice, yearlyPrice);
    }

    /**
     * Resolves views from the inflated subscription_picker layout, so it must run after
     * setContentView; only the monthly holder gets a badge view.
     */
    private void bindViews() {
        headerView = findViewById(R.id.header);
        titleContainerView = findViewById(R.id.subscription_title_container);
        titleTextView = findViewById(R.id.dialog_title);
        bottomView = findViewById(R.id.bottom_container);
        monthlyOption = new PlanOptionHolder();
        monthlyOption.radioButton = findViewById(R.id.radio_btn_monthly_subscription);
        monthlyOption.priceTextView = findViewById(R.id.monthly_price);
        monthlyOption.savingsTextView = findViewById(R.id.monthly_subscription_savings);
        monthlyOption.actionTextView = findViewById(R.id.monthly_subscription_action);
        monthlyOption.badgeView = findViewById(R.id.switch_badge_monthly);
        yearlyOption = new PlanOptionHolder();
        yearlyOption.radioButton = findViewById(R.id.radio_button_yearly_subscription);
        yearlyOption.priceTextView = findViewById(R.id.yearly_price);
        yearlyOption.savingsTextView = findViewById(R.id.yearly_subscription_savings);
        yearlyOption.actionTextView = findViewById(R.id.yearly_subscription_action);
        cancelTextView = findViewById(R.id.cancel_button);
        nextTextView = findViewById(R.id.next_button);
    }

    /**
     * The yearly row starts checked. Its price text is the yearly price spread per month, and its
     * savings text comes from Price.getYearlySavings against the monthly price; PLUS shows the
     * savings in blue and every other level in green.
     */
    private void bindYearlyOption(Context context, Price monthlyPrice, Price yearlyPrice, PlanOptionHolder yearlyOption, ServiceLevel serviceLevel) {
        yearlyOption.radioButton.setChecked(true);
        String yearlyTextPrice = context.getString(R.string.price_in_dollar_per_month, Price.getPerMonthPriceOfYearlyPrice(yearlyPrice));
        yearlyOption.priceTextView.setText(yearlyTextPrice);
        String yearlySavingsTextFull = context.getString(R.string.save_n, Price.getYearlySavings(monthlyPrice, yearlyPrice));
        yearlyOption.savingsTextView.setText(yearlySavingsTextFull);
        if (serviceLevel.equals(ServiceLevel.PLUS)) {
            yearlyOption.savingsTextView.setTextColor(context.getResources().getColor(R.color.EN_Blue));
        } else {
            yearlyOption.savingsTextView.setTextColor(context.getResources().getColor(R.color.EN_Green));
        }

        yearlyOption.actionTextView.setText(R.string.pay_yearly);
        yearlyOption.savingsTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The monthly row starts unchecked and shows its plain price with no savings line. The price
     * view's RelativeLayout params get an extra rule, and they must be set back on the view to
     * take effect.
     */
    private void bindMonthlyOption(Context context, Price monthlyPrice, PlanOptionHolder monthlyOption) {
        monthlyOption.radioButton.setChecked(false);
        String monthlyTextPrice = context.getString(R.string.price_in_dollar_per_month, monthlyPrice.getPriceString());
        monthlyOption.priceTextView.setText(monthlyTextPrice);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) monthlyOption.priceTextView.getLayoutParams();
        lp.addRule(15);
        monthlyOption.priceTextView.setLayoutParams(lp);
        monthlyOption.actionTextView.setText(R.string.pay_monthly);
        monthlyOption.savingsTextView.setVisibility(View.GONE);
    }

    /**
     * Binds monthly before yearly so that yearly ends up the only checked row, then resets
     * isMonthlySelected to false so the Next handler maps each button to its own price.
     */
    private void bindOptions(Context context, Price monthlyPrice, Price yearlyPrice, ServiceLevel serviceLevel) {
        bindMonthlyOption(context, monthlyPrice, monthlyOption);
        bindYearlyOption(context, monthlyPrice, yearlyPrice, yearlyOption, serviceLevel);
        isMonthlySelected = false;
        monthlyOption.actionTextView.setVisibility(View.VISIBLE);
        yearlyOption.actionTextView.setVisibility(View.VISIBLE);
        // Keeps the two radio buttons mutually exclusive.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each button is compared with the clicked view: tapping monthly gives
                // setChecked(true) on monthly and setChecked(false) on yearly.
                monthlyOption.radioButton.setChecked(view == monthlyOption.radioButton);
                yearlyOption.radioButton.setChecked(view == yearlyOption.radioButton);
            }
        };
        monthlyOption.radioButton.setOnClickListener(onClickListener);
        yearlyOption.radioButton.setOnClickListener(onClickListener);
    }

    private void hideMonthlyBadge() {
        monthlyOption.badgeView.setVisibility(View.GONE);
    }

    /**
     * Checks the arguments in order: context, service level, then both prices. The first null logs
     * an error, leaves the dialog without content and sets isInitialized to false.
     */
    public void initialize(final Context context, final ServiceLevel serviceLevel, final Price monthlyPrice, final Price yearlyPrice) {
        if (context == null) {
            LOG.error("init - context is null; aborting and setting mInitializationSuccessful to false");
            isInitialized = false;
        } else if (serviceLevel == null) {
            LOG.error("init - feature is null; aborting and setting mInitializationSuccessful to false");
            isInitialized = false;
        } else if (monthlyPrice != null && yearlyPrice != null) {
            // Dialog requires requestWindowFeature before setContentView, and bindViews then needs
            // the inflated layout.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.subscription_picker);
            bindViews();
            Resources resources = context.getResources();
            // Only PLUS and PREMIUM get a title and a tinted rounded header; any other level keeps
            // the layout's own title and header.
            switch (serviceLevel) {
                case PLUS:
                    titleTextView.setText(resources.getString(R.string.evernote_plus));
                    ViewUtils.setTopRoundedCorners(titleContainerView, resources.getColor(R.color.plus), AppHelper.dpToPx(4.0F));
                    break;
                case PREMIUM:
                    titleTextView.setText(resources.getString(R.string.evernote_premium));
                    ViewUtils.setTopRoundedCorners(titleContainerView, resources.getColor(R.color.premium), AppHelper.dpToPx(4.0F));
            }

            bindOptions(context, monthlyPrice, yearlyPrice, serviceLevel);
            ViewUtils.setBottomRoundedCorners(bottomView, resources.getColor(R.color.white), AppHelper.dpToPx(4.0F));
            // A ColorDrawable of color 0 is fully transparent in ARGB, so only the rounded header
            // and bottom views paint a background.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            setCanceledOnTouchOutside(true);
            cancelTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel does not dismiss the dialog here; it only forwards to the listener,
                    // or logs a warning when none has been set.
                    if (SubscriptionPickerDialog.this.pickerListener == null) {
                        LOG.warn("init/mCancelButtonTextView - mSubscriptionPickerListener is null; aborting!");
                    } else {
                        SubscriptionPickerDialog.this.pickerListener.onCancel();
                    }
                }
            });
            nextTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SubscriptionPickerDialog.this.pickerListener == null) {
                        LOG.warn("init/mNextButtonTextView - mSubscriptionPickerListener is null; aborting!");
                    } else {
                        Price selectedPrice;
                        boolean isMonthlySubscription;
                        // Maps the checked button to a price and a flag, swapped when
                        // isMonthlySelected is true. With it false, as bindOptions leaves it,
                        // monthly checked gives monthlyPrice and true, and anything else gives
                        // yearlyPrice and false, so a state with neither button checked also
                        // reports yearly.
                        if (monthlyOption.radioButton.isChecked()) {
                            selectedPrice = isMonthlySelected ? yearlyPrice : monthlyPrice;
                            isMonthlySubscription = !isMonthlySelected;
                        } else {
                            selectedPrice = isMonthlySelected ? monthlyPrice : yearlyPrice;
                            isMonthlySubscription = isMonthlySelected;
                        }

                        LOG.debug("init/mNextButtonTextView - selectedPrice = " + selectedPrice + "; isMonthlySubscription = " + isMonthlySubscription);
                        SubscriptionPickerDialog.this.pickerListener.onPlanSelected(selectedPrice, isMonthlySubscription);
                    }

                }
            });
            if (serviceLevel.equals(ServiceLevel.PLUS)) {
                cancelTextView.setTextColor(context.getResources().getColor(R.color.EN_Blue));
                nextTextView.setTextColor(context.getResources().getColor(R.color.EN_Blue));
            } else {
                cancelTextView.setTextColor(context.getResources().getColor(R.color.EN_Green));
                nextTextView.setTextColor(context.getResources().getColor(R.color.EN_Green));
            }

            hideMonthlyBadge();
            // Reached only after every view is bound and styled, so a true wasInitialized means
            // the title setters and readjustWidth will act.
            isInitialized = true;
        } else {
            LOG.error("init - monthlyPrice and/or yearlyPrice is null; aborting and setting mInitializationSuccessful to false");
            isInitialized = false;
        }
    }

    /**
     * Gives the title container and bottom view a new width through a single LinearLayout params
     * object shared by both; if initialize never bound them, it only logs a warning.
     */
    public void readjustWidth(int newWidth) {
        if (titleContainerView != null && bottomView != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(newWidth, -2);
            titleContainerView.setLayoutParams(layoutParams);
            bottomView.setLayoutParams(layoutParams);
        } else {
            LOG.warn("readjustWidth - mSubscriptionTitleView and/or mBottomView is null; aborting!");
        }

    }

    public void setTitleResource(@StringRes int titleResource) {
        if (titleTextView != null) {
            titleTextView.setText(titleResource);
        }

    }

    public void setTitleText(String text) {
        if (titleTextView != null) {
            titleTextView.setText(text);
        }

    }

    public void setPickerListener(SubscriptionPickerListener listener) {
        pickerListener = listener;
    }

    /**
     * Narrows the dialog only when the display width is at most the subscription_picker_width
     * dimension, and then to 96% of the display width. For example, a 400 px screen against a 420
     * px dimension gives readjustWidth(384). Wider screens keep the layout's own width.
     */
    public void showForActivity(Activity currentActivity) {
        int screenWidth = (int) AppHelper.getDisplayWidth();
        float threshold = currentActivity.getResources().getDimension(R.dimen.subscription_picker_width);
        if ((float) screenWidth <= threshold) {
            readjustWidth((int) ((double) screenWidth * 0.96D));
        }

        show();
    }

    public boolean wasInitialized() {
        return isInitialized;
    }

    /**
     * onPlanSelected receives the price of the checked row and whether it is the monthly plan;
     * both callbacks come only from the button handlers set up in initialize.
     */
    public interface SubscriptionPickerListener {
        void onCancel();

        void onPlanSelected(Price price, boolean isMonthlySubscription);
    }

    /**
     * Groups one plan row's views so that bindMonthlyOption and bindYearlyOption work on either
     * row through the same fields.
     */
    private class PlanOptionHolder {
        RadioButton radioButton;
        TextView priceTextView;
        TextView savingsTextView;
        TextView actionTextView;
        TextView badgeView;

        public PlanOptionHolder() {
        }
    }
}
