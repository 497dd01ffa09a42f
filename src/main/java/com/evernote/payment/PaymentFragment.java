/*
 * Runs a two-plan subscription checkout screen. onCreateView reads the offer code and ServiceLevel
 * from the arguments, wires the views and starts PaymentCashierLoader. When bindOrder is given
 * non-empty JSON, it builds the shared PaymentPricing order. From then on, the channel radios, the
 * auto-renew checkbox and the plan tabs each change that order and re-run refreshOrder so the
 * price and proration labels follow. submitPayment picks one of several PaymentManager calls from
 * the price, the checked radio and the checkbox, and shows a progress dialog. paymentCallback
 * removes that dialog and shows a result, a toast or a retry panel.
 */
package com.evernote.payment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.TextHelper;
import com.evernote.util.ToastUtils;

import org.json.JSONObject;

import account2.ServiceLevel;
import app.component.ComponentFinder;

public class PaymentFragment extends EvernoteFragment {

    /**
     * Read from the arguments in onCreateView and passed into PaymentPricing; PLUS and PREMIUM
     * also pick the tier colours and how the plan tabs mark the chosen plan.
     */
    private ServiceLevel serviceLevel;

    /**
     * submitPayment treats anything other than a checked Alipay radio as the WeChat path, so these
     * two radios act as the channel switch.
     */
    private RadioButton alipayRadio;
    private RadioButton wechatRadio;

    private TextView priceText;
    private TextView taxText;
    private TextView prorationText;
    private TextView quantityText;
    /**
     * Its checked state chooses between the recurring and one-time pay calls, and its text carries
     * the agreement message built by updateAgreementText.
     */
    private CheckBox autoRenewCheckBox;

    // membership orders
    private TextView discountLabel;
    private TextView discountNote;
    private TextView recurringNote;
    private TextView singleNote;
    private LinearLayout oneTimeLayout;
    private RelativeLayout autoRenewLayout;

    /**
     * Stays null until bindOrder receives JSON with at least one key; updateDiscountViews,
     * updateRecurringViews and updatePriceLabels do not check for null, so they may only run after
     * that.
     */
    PaymentPricing order;
    private Button submitButton;
    private RelativeLayout autoRenewSection;
    /**
     * Looked up in the host activity, not in rootView; once inflated, its parent becomes null, so
     * later error panels reuse contentView instead of inflating again.
     */
    private ViewStub contentStub;
    private TextView noteText;
    private View contentView;

    /**
     * Remembers whether auto-renew was on before a channel switch forced it off, so that switching
     * to a channel that supports recurring can turn it back on.
     */
    private boolean autoRenewWasChecked;

    private View recurringPanel;
    private View firstPlanTab;
    private View secondPlanTab;
    private View rootView;
    private PluralFormatter pluralFormatter;

    PaymentCashierLoader offerLoader;

    /**
     * String resource used as the start of the checkbox text; it is changed through
     * setDialogMessageId, which also redraws that text.
     */
    private int dialogMessageId = R.string.auto_recurring_awreement;

    /**
     * Every branch ends by removing GNP_PAYMENT_DIALOG, the dialog that submitPayment shows before
     * calling PaymentManager.
     */
    PaymentListener paymentCallback = new PaymentListener() {

        @Override
        public void onSuccess(PaymentOrder paymentOrder) {
            ((PaymentActivity) mActivity).showPaymentResult(PaymentFragment.this.order.tierType, paymentOrder);
            mActivity.betterRemoveDialog(PaymentFragment.GNP_PAYMENT_DIALOG);
        }

        @Override
        public void onError(String code, String message) {
            // The code is compared with equals on the received value, so it must not be null;
            // codes that match no branch fall through to the failed_get_result toast.
            if (code.equals("1001")) {
                ToastUtils.show(R.string.weichat_not_isntalled, Toast.LENGTH_LONG);
                Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android");
            } else if (code.equals("1005")) {
                ToastUtils.show(R.string.weichat_payment_not_ready, Toast.LENGTH_SHORT);
            } else if (code.equals("6001")) {
                ToastUtils.show(R.string.pay_cancelled, Toast.LENGTH_LONG);
            } else if (code.equals("1006")) {
                // The panel is built inside runOnUiThread because this callback may arrive off the
                // main thread; with no host activity, nothing is shown.
                if (getHostActivity() != null) {
                    getHostActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Inflates only on the first failure; after that the stub is detached
                            // and contentView from the earlier inflate is shown again.
                            if (contentStub != null && contentStub.getParent() != null) {
                                contentView = contentStub.inflate();
                            }
                            if (contentView != null) {
                                contentView.setVisibility(View.VISIBLE);
                                contentView.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        getHostActivity().finish();

                                    }
                                });

                                contentView.findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        contentView.setVisibility(View.GONE);
                                        // Hides the panel and resubmits the same order, which
                                        // shows the progress dialog again.
                                        submitPayment();
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (code.equals("1007")) {
                // Shows the same panel, but its check button asks PaymentManager for the order
                // state, using queryOrderWithChannel when Alipay is checked and queryOrderZero
                // otherwise.
                if (getHostActivity() != null) {
                    getHostActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (contentStub != null && contentStub.getParent() != null) {
                                contentView = contentStub.inflate();
                            }
                            if (contentView != null) {
                                contentView.setVisibility(View.VISIBLE);
                                contentView.findViewById(R.id.later).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        getHostActivity().finish();

                                    }
                                });

                                contentView.findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        contentView.setVisibility(View.GONE);
                                        if (alipayRadio.isChecked()) {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderWithChannel();
                                        } else {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderZero();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            } else {
                ToastUtils.show(R.string.failed_get_result, Toast.LENGTH_LONG);
            }
            // Runs right away, even when a retry panel has only been posted to the UI thread.
            mActivity.betterRemoveDialog(PaymentFragment.GNP_PAYMENT_DIALOG);
        }

        @Override
        public void onCancelled() {
            ToastUtils.show(R.string.pay_cancelled, Toast.LENGTH_LONG);
            mActivity.betterRemoveDialog(PaymentFragment.GNP_PAYMENT_DIALOG);
        }
    };
    private static final int GNP_PAYMENT_DIALOG = 828;

    public static EvernoteFragment newInstance() {
        PaymentFragment fragment = new PaymentFragment();
        return fragment;
    }

    public boolean isAutoRenewChecked() {
        return autoRenewCheckBox.isChecked();
    }

    /**
     * Redraws only the auto-renew checkbox text, with order's unsupported message appended
     * whenever an order exists.
     */
    public void refreshTotalText() {
        updateAgreementText(false);
    }

    void updateDiscountViews() {
        // TextUtils.isEmpty treats null and "" alike, so a missing saving text hides its label
        // instead of showing empty text.
        if (TextUtils.isEmpty(order.monthlySavingText)) {
            discountLabel.setVisibility(View.GONE);
        } else {
            discountLabel.setVisibility(View.VISIBLE);
            discountLabel.setText(order.monthlySavingText);
        }
        if (TextUtils.isEmpty(order.yearlySavingText)) {
            discountNote.setVisibility(View.GONE);
        } else {
            discountNote.setVisibility(View.VISIBLE);
            discountNote.setText(order.yearlySavingText);
        }
    }

    void updateRecurringViews() {
        // With an empty summary, both panels keep their earlier state; a positive price shows the
        // recurring panel and submit_order, otherwise the single note and membership_submit_order.
        if (!TextUtils.isEmpty(order.summary)) {
            // toggle on the recurring billing section
            if (order.hasPositivePrice()) {
                recurringPanel.setVisibility(View.VISIBLE);
                singleNote.setVisibility(View.GONE);
                recurringNote.setText(order.summary);
                submitButton.setText(R.string.submit_order);
            } else {
                recurringPanel.setVisibility(View.GONE);
                singleNote.setVisibility(View.VISIBLE);
                singleNote.setText(order.summary);
                submitButton.setText(R.string.membership_submit_order);
            }
        }
    }

    /**
     * Must run after rootView is inflated; it ends with selectFirstPlan, which at this point only
     * sets tab states, because order is still null.
     */
    private void initViews() {
        contentStub = (ViewStub) getHostActivity().findViewById(R.id.content_stub);

        firstPlanTab = rootView.findViewById(R.id.membership_order_plus);
        recurringPanel = rootView.findViewById(R.id.recurring_panel);
        firstPlanTab.setSelected(true);
        secondPlanTab = rootView.findViewById(R.id.membership_order_premium);
        // The tabs, both submit buttons and the terms link all route to this fragment's onClick,
        // which dispatches on the view id.
        firstPlanTab.setOnClickListener(this);
        secondPlanTab.setOnClickListener(this);

        priceText = (TextView) rootView.findViewById(R.id.order_price);
        TextView orderPriceText = (TextView) rootView.findViewById(R.id.membership_order_price);
        taxText = (TextView) rootView.findViewById(R.id.order_tax);
        TextView orderTaxText = (TextView) rootView.findViewById(R.id.membership_order_tax);

        prorationText = (TextView) rootView.findViewById(R.id.proration_text_view);
        quantityText = (TextView) rootView.findViewById(R.id.quantity_text_view);

        submitButton = (Button) rootView.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);

        // membership
        discountLabel = (TextView) rootView.findViewById(R.id.discount_label);
        discountNote = (TextView) rootView.findViewById(R.id.discount_note);
        recurringNote = (TextView) rootView.findViewById(R.id.recurring_note);
        singleNote = (TextView) rootView.findViewById(R.id.single_note);

        // auto-renew related
        autoRenewCheckBox = (CheckBox) rootView.findViewById(R.id.auto_renew_check_box);
        autoRenewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                onAutoRenewChanged(isChecked);
                if (isChecked) {
                    Tracker.trackEvent("payment", "agree_autorenew_agreement", "android");
                } else {
                    Tracker.trackEvent("payment", "disagree_autorenew_agreement", "android");
                }
            }
        });
        autoRenewSection = (RelativeLayout) rootView.findViewById(R.id.auto_renew_section);
        autoRenewLayout = (RelativeLayout) rootView.findViewById(R.id.auto_renew_layout);
        oneTimeLayout = (LinearLayout) rootView.findViewById(R.id.one_time_layout);
        Button noteTextButton = (Button) rootView.findViewById(R.id.submit_oneTime);
        noteTextButton.setOnClickListener(this);
        noteText = (TextView) rootView.findViewById(R.id.one_time_note);

        // Levels other than PLUS and PREMIUM keep the colours from the layout.
        if (serviceLevel == ServiceLevel.PLUS) {
            priceText.setTextColor(mActivity.getResources().getColor(R.color.plus_recurring_tier));
            orderPriceText.setTextColor(mActivity.getResources().getColor(R.color.plus_recurring_tier));
            taxText.setTextColor(mActivity.getResources().getColor(R.color.plus_recurring_tier));
            orderTaxText.setTextColor(mActivity.getResources().getColor(R.color.plus_recurring_tier));
            prorationText.setTextColor(mActivity.getResources().getColor(R.color.plus_recurring_tier));
            quantityText.setTextColor(mActivity.getResources().getColor(R.color.plus_recurring_tier));
            submitButton.setBackgroundColor(mActivity.getResources().getColor(R.color.plus_recurring));
            noteTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.plus_recurring));
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            priceText.setTextColor(mActivity.getResources().getColor(R.color.premium_recurring_tier));
            orderPriceText.setTextColor(mActivity.getResources().getColor(R.color.premium_recurring_tier));
            taxText.setTextColor(mActivity.getResources().getColor(R.color.premium_recurring_tier));
            orderTaxText.setTextColor(mActivity.getResources().getColor(R.color.premium_recurring_tier));
            prorationText.setTextColor(mActivity.getResources().getColor(R.color.premium_recurring_tier));
            quantityText.setTextColor(mActivity.getResources().getColor(R.color.premium_recurring_tier));
            submitButton.setBackgroundColor(mActivity.getResources().getColor(R.color.premium_recurring));
            noteTextButton.setBackgroundColor(mActivity.getResources().getColor(R.color.premium_recurring));
        }

        View viewPaymentTermsText = rootView.findViewById(R.id.view_payment_terms);
        viewPaymentTermsText.setOnClickListener(this);

        alipayRadio = (RadioButton) rootView.findViewById(R.id.radio_button_alipay);
        // Example: auto-renew is on and the user picks Alipay while isAlipayEnabled is false.
        // setChecked(false) fires the checkbox listener, which calls refreshOrder(false), and
        // autoRenewWasChecked becomes true. Picking a channel with recurring later turns the box
        // back on.
        alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && order != null) {
                    order.useIncentive();
                    // When the box is already off, no listener fires, so the else branch has to
                    // call refreshOrder(false) itself.
                    if (!order.isAlipayEnabled()) {
                        if (autoRenewCheckBox.isChecked()) {
                            autoRenewCheckBox.setChecked(false);
                            autoRenewWasChecked = true;
                        } else {
                            autoRenewWasChecked = false;
                            PaymentFragment.this.refreshOrder(false);
                        }
                        if (order.isRecurringAvailable()) {
                            setDialogMessageId(R.string.auto_recurring_monthly_awreement);
                        }
                    } else {
                        if (autoRenewWasChecked) {
                            autoRenewCheckBox.setChecked(true);
                        }
                        setDialogMessageId(R.string.auto_recurring_awreement);
                        // Re-checking the box above fires its listener first; this call then
                        // prices the order with whatever state the box ends in.
                        PaymentFragment.this.refreshOrder(PaymentFragment.this.autoRenewCheckBox.isChecked());
                    }
                    refreshTotalText();
                    Tracker.trackEvent("payment", "choose_alipay", "android");
                }
            }
        });
        wechatRadio = (RadioButton) rootView.findViewById(R.id.radio_button_wechatpay);
        // Mirrors the Alipay listener, but uses isRecurringAvailable as WeChat's recurring test
        // and the monthly agreement text.
        wechatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && order != null) {
                    order.useWechatIncentive();
                    if (!order.isRecurringAvailable()) {
                        if (autoRenewCheckBox.isChecked()) {
                            autoRenewCheckBox.setChecked(false);
                            autoRenewWasChecked = true;
                        } else {
                            autoRenewWasChecked = false;
                            PaymentFragment.this.refreshOrder(false);
                        }
                        if (order.isAlipayEnabled()) {
                            setDialogMessageId(R.string.auto_recurring_awreement);
                        }
                    } else {
                        if (autoRenewWasChecked) {
                            autoRenewCheckBox.setChecked(true);
                        }
                        setDialogMessageId(R.string.auto_recurring_monthly_awreement);
                        PaymentFragment.this.refreshOrder(PaymentFragment.this.autoRenewCheckBox.isChecked());
                    }
                    refreshTotalText();
                    Tracker.trackEvent("payment", "choose_wechatpay", "android");
                }
            }
        });
        // Applies the default plan with the tier-specific tab styling.
        selectFirstPlan();
    }

    /**
     * Selects tier 0. When WeChat is checked and WeChat lacks either the monthly or the yearly
     * plan, auto-renew is decided again from what the order supports. PREMIUM marks the chosen tab
     * with selected and PLUS with activated, so each tier can be styled differently.
     */
    private void selectFirstPlan() {
        if (order != null) {
            order.setSelectedTier(0);
            if (wechatRadio.isChecked() && (!order.isMonthWechatSupported() || !order.isYearWechatSupported())) {
                if (order.isRecurringAvailable()) {
                    autoRenewCheckBox.setChecked(true);
                    setDialogMessageId(R.string.auto_recurring_monthly_awreement);
                } else if (order.isAlipayEnabled()) {
                    autoRenewCheckBox.setChecked(false);
                    setDialogMessageId(R.string.auto_recurring_awreement);
                } else {
                    refreshOrder(false);
                }
            }
            refreshTotalText();
        }
        if (serviceLevel == ServiceLevel.PREMIUM) {
            firstPlanTab.setSelected(true);
            firstPlanTab.setActivated(false);
            secondPlanTab.setSelected(false);
            secondPlanTab.setActivated(false);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            firstPlanTab.setSelected(false);
            firstPlanTab.setActivated(true);
            secondPlanTab.setSelected(false);
            secondPlanTab.setActivated(false);
        }
    }

    /**
     * Same as selectFirstPlan but for tier 1, with the roles of the two tabs swapped.
     */
    private void selectSecondPlan() {
        if (order != null) {
            order.setSelectedTier(1);
            if (wechatRadio.isChecked() && (!order.isMonthWechatSupported() || !order.isYearWechatSupported())) {
                if (order.isRecurringAvailable()) {
                    autoRenewCheckBox.setChecked(true);
                    setDialogMessageId(R.string.auto_recurring_monthly_awreement);
                } else if (order.isAlipayEnabled()) {
                    autoRenewCheckBox.setChecked(false);
                    setDialogMessageId(R.string.auto_recurring_awreement);
                } else {
                    refreshOrder(false);
                }
            }
            refreshTotalText();
        }
        if (serviceLevel == ServiceLevel.PREMIUM) {
            secondPlanTab.setSelected(true);
            secondPlanTab.setActivated(false);
            firstPlanTab.setSelected(false);
            firstPlanTab.setActivated(false);
        } else if (serviceLevel == ServiceLevel.PLUS) {
            secondPlanTab.setSelected(false);
            secondPlanTab.setActivated(true);
            firstPlanTab.setSelected(false);
            firstPlanTab.setActivated(false);
        }
    }

    /**
     * When checked with only WeChat recurring available and WeChat unchecked, it switches the
     * radio, and that listener does the refresh; Alipay is handled the same way. Otherwise it
     * refreshes with recurring on. An unchecked box, or a missing order, refreshes as one-time.
     */
    private void onAutoRenewChanged(boolean isChecked) {
        if (isChecked) {
            if (order != null) {
                if (order.isRecurringAvailable() && !order.isAlipayEnabled() && !wechatRadio.isChecked()) {
                    wechatRadio.setChecked(true);
                } else if (!order.isRecurringAvailable() && order.isAlipayEnabled() && !alipayRadio.isChecked()) {
                    alipayRadio.setChecked(true);
                } else {
                    refreshOrder(true);
                }
            } else {
                refreshOrder(false);
            }
        } else {
            refreshOrder(false);
        }
        // Passing !isChecked means the unsupported message is appended only while the box is
        // checked.
        this.updateAgreementText(!isChecked);
    }

    /**
     * Example: showUnsupported false with an order gives the dialogMessageId text followed by
     * getUnsupportedMessage(); showUnsupported true, or a null order, gives the base text alone.
     */
    private void updateAgreementText(boolean showUnsupported) {
        String message = getResources().getString(dialogMessageId);
        if (!showUnsupported && order != null) {
            message = message.concat(order.getUnsupportedMessage());
        }
        autoRenewCheckBox.setText(message);
    }

    /**
     * Redraws the checkbox text at once, so callers never show a stale agreement message.
     */
    private void setDialogMessageId(int msgId) {
        dialogMessageId = msgId;
        refreshTotalText();
    }

    /**
     * The plus tier uses first_subscribe_success and shows a quantity line. Example: monthlyPrice
     * "12" gives "(12*" + the months_in_year text + ")". Other tiers use subscribe_success and
     * hide that line. An empty price leaves the old proration text.
     */
    private void updateProrationText() {
        if (order == null) {
            return;
        }
        int type = order.isPlusTier() ? R.string.first_subscribe_success : R.string.subscribe_success;
        if (!TextHelper.isEmpty(order.getPrice())) {
            prorationText.setText(pluralFormatter.format(type, "N", order.getPrice()));
        }
        if (order.isPlusTier()) {
            quantityText.setVisibility(View.VISIBLE);
            String quantity = "(" + order.monthlyPrice + "*" + getString(R.string.months_in_year) + ")";
            quantityText.setText(quantity);
        } else {
            quantityText.setVisibility(View.GONE);
        }
    }

    private void updatePriceLabels() {
        // Empty prices are skipped, so the labels keep whatever text they had before.
        if (!TextHelper.isEmpty(order.monthlyPrice)) {
            priceText.setText(pluralFormatter.format(R.string.subscribe_success, "N", order.monthlyPrice));
        }
        if (!TextHelper.isEmpty(order.secondPrice)) {
            taxText.setText(pluralFormatter.format(R.string.subscribe_success, "N", order.secondPrice));
        }
    }

    /**
     * With no recurring option at all, the box is cleared and disabled. onAutoRenewChanged(false)
     * is called directly because setChecked(false) fires no listener when the box is already off.
     * isRecurringEnabled then decides whether the auto-renew layout or the one-time layout with
     * its message is shown.
     */
    private void updateAutoRenewVisibility() {
        if (order == null) {
            return;
        }
        if (order.isAnyRecurringAvailable()) {
            autoRenewSection.setVisibility(View.VISIBLE);
        } else {
            autoRenewCheckBox.setChecked(false);
            autoRenewCheckBox.setEnabled(false);
            onAutoRenewChanged(false);
            autoRenewSection.setVisibility(View.GONE);
        }
        if (order.isRecurringEnabled()) {
            autoRenewLayout.setVisibility(View.VISIBLE);
            oneTimeLayout.setVisibility(View.GONE);
        } else {
            autoRenewLayout.setVisibility(View.GONE);
            oneTimeLayout.setVisibility(View.VISIBLE);
            noteText.setText(order.getMessageResId());
        }
    }

    /**
     * Runs the order's pricing steps in this fixed sequence and then pushes the price and
     * proration labels; discount and recurring views are not touched here.
     */
    private void refreshOrder(boolean withAlipayRecurring) {
        if (order == null) {
            return;
        }
        order.setRecurring(withAlipayRecurring);
        order.computePrices();
        order.computeDiscounts();
        order.buildSummary();

        updatePriceLabels();

        updateProrationText();
    }

    /**
     * A null or key-less JSON object keeps the previous order and views. Otherwise a new
     * PaymentPricing replaces the old one and is pushed into every view.
     */
    void bindOrder(JSONObject job) {
        if (job == null) {
            return;
        }
        if (job.keys().hasNext()) {
            order = new PaymentPricing(this, serviceLevel, job);

            // The box is disabled when the loaded order already has alipayRecurring set.
            autoRenewCheckBox.setEnabled(!order.alipayRecurring);
            // Only when both channels support recurring is a default radio chosen, from
            // isWechatRecurringType; checking it fires that radio's listener, which changes the
            // new order.
            if (order.isRecurringAvailable() && order.isAlipayEnabled()) {
                if (order.isWechatRecurringType()) {
                    wechatRadio.setChecked(true);
                } else {
                    alipayRadio.setChecked(true);
                }
            }

            refreshOrder(order.alipayRecurring);
            // With incentivePriority 0 and the checked channel supporting recurring, auto-renew
            // starts checked, and its listener reprices the order as recurring.
            if (order.incentivePriority == 0 && ((alipayRadio.isChecked() && order.isAlipayEnabled())
                    || (wechatRadio.isChecked() && order.isRecurringAvailable()))) {
                autoRenewCheckBox.setChecked(true);
            }
            updatePriceLabels();
            // apply view visibility after refresh
            updateAutoRenewVisibility();

            Bundle bundle = getArguments();
            // An argument paymentMethod equal to "paymentIntentExtraMontyly" opens on the second
            // plan; any other value, or none, opens on the first.
            if (bundle != null && !TextUtils.isEmpty(bundle.getString("paymentMethod"))
                    && "paymentIntentExtraMontyly".equals(bundle.getString("paymentMethod"))) {
                selectSecondPlan();
            } else {
                selectFirstPlan();
            }
            updateProrationText();
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    /**
     * Requires arguments holding "paymentOfferCode" and "servicelevel"; getArguments() returning
     * null would throw here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.payment_fragment, container, false);
        Bundle args = this.getArguments();
        String offerCode = args.getString("paymentOfferCode");
        serviceLevel = (ServiceLevel) args.getSerializable("servicelevel");
        initViews();
        offerLoader = new PaymentCashierLoader(this, offerCode);
        // Set before loading starts, because updatePriceLabels and updateProrationText use it once
        // an order exists; initViews runs earlier without touching it.
        pluralFormatter = ComponentFinder.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();
        offerLoader.loadCashierData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // Tab clicks re-select the tier and redraw proration. The terms link opens in a browser
        // through ACTION_VIEW, and the one-time button closes the screen.
        switch (view.getId()) {
            case R.id.membership_order_plus:
                selectFirstPlan();
                updateProrationText();
                break;
            case R.id.membership_order_premium:
                selectSecondPlan();
                updateProrationText();
                break;
            case R.id.submit:
                submitPayment();
                break;
            case R.id.view_payment_terms:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.vendor.example/legal/commercial_terms.php")));
                break;
            case R.id.submit_oneTime:
                this.finishActivity();
                break;
            default:
                break;
        }
        // Rebuilds the order summary after every click that reaches here, whatever the view was.
        if (order != null) {
            order.buildSummary();
        }
    }

    /**
     * Does nothing without an order. With a positive price, Alipay uses payWithChannelTwo when
     * auto-renew is on and payWithChannelOne when it is off, and WeChat uses payWeChatSubscribe or
     * payWeChat. With a zero price, auto-renew uses payWithChannelTwo whatever the radio, and
     * otherwise payWithChannelOneDirect.
     */
    private void submitPayment() {
        if (order == null) {
            return;
        }
        // The dialog is shown before any pay call, so paymentCallback always has a dialog to
        // remove.
        mActivity.betterShowDialog(GNP_PAYMENT_DIALOG);
        // The SKU key comes from whichever incentive the last radio selection applied to the
        // order.
        String skuKey = order.getIncentiveSkuKey();
        if (order.hasPositivePrice()) {
            // pick the proper payment channel
            if (alipayRadio.isChecked()) {
                if (autoRenewCheckBox.isChecked()) {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payWithChannelTwo(mActivity, skuKey, true,
                            paymentCallback);
                } else {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payWithChannelOne(mActivity, skuKey, true,
                            paymentCallback);
                }
            } else {
                if (autoRenewCheckBox.isChecked()) {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payWeChatSubscribe(mActivity, skuKey, true,
                            paymentCallback);
                } else {
                    PaymentManager.getInstance(getAccount().getAccountInfo()).payWeChat(mActivity, skuKey, true, paymentCallback);
                }
            }
            Tracker.trackEvent("payment", "click_confirm_payment", "android");
        } else {
            if (autoRenewCheckBox.isChecked()) {
                PaymentManager.getInstance(getAccount().getAccountInfo()).payWithChannelTwo(mActivity, skuKey, true,
                        paymentCallback);
            } else {
                PaymentManager.getInstance(getAccount().getAccountInfo()).payWithChannelOneDirect(mActivity, skuKey, paymentCallback);
            }
            Tracker.trackEvent("payment", "click_confirm_order", "android");
        }
    }

}
