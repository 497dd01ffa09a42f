/*
 * Shows a checkout screen for buying a service level by the annual or monthly period, paid through
 * WeChat or Alipay, with an auto-renew choice, and then places the order. onCreateView reads the
 * plan level, SKU data and tier data from the arguments, binds views in initViews and then calls
 * refresh on a FragmentRefresher. The selected state of the two period options, the auto-renew box
 * and the two payment radios are the shared state that every price method reads. Each change to
 * them re-runs refreshPrices, which fills promotions, monthly prices and the real price, then the
 * credit note, then updatePriceText, in that order. submitPayment places the order, and
 * paymentCallback reports the outcome back into this screen.
 */
package com.evernote.payment;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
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

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.new_tier.CreditAmount;
import com.evernote.ui.new_tier.IncentiveListModel;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.ServicePeriodSkuData;
import com.evernote.ui.new_tier.SkuRealPrice;
import com.evernote.ui.new_tier.TierData;
import com.evernote.util.ToastUtils;

import account2.ServiceLevel;
import app.component.ComponentFinder;
import config.ConfigManager;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Also acts as the click listener for both period options, both footer buttons and the downgrade
 * notice, all routed through onClick by view id.
 */
public class NewPaymentFragment extends EvernoteFragment
{

    // layout
    private View rootView;
    // stub
    private ViewStub creditStub;
    // views
    private View creditView;
    /**
     * The selected state of this view, not a separate flag, records the chosen period. initViews
     * starts it selected, and every SKU, price and credit lookup reads annualOption.isSelected().
     */
    private View annualOption;
    /**
     * Selected exactly when annualOption is not, once selectAnnualPlan or selectMonthlyPlan has
     * run for one of the three handled plan levels.
     */
    private View monthlyOption;
    /**
     * Badges are shown or hidden by updatePeriodVisibility, according to whether the matching
     * recurring or one-time SKU is enabled.
     */
    private View annualBadge;
    private View monthlyBadge;
    /**
     * Shown together with trialPriceText when the real price line has text, and hidden in favour
     * of creditNoteText otherwise; the choice is made at the end of updatePriceText.
     */
    private View creditBanner;
    private TextView annualPromotionText;
    private TextView monthlyPromotionText;
    private TextView annualMonthlyPriceText;
    private TextView monthlyMonthlyPriceText;
    /**
     * setRealPrice writes the price of whichever period is selected into this view, monthly
     * included. Its visibility and text then decide which note area updatePriceText fills.
     */
    private TextView annualRealPriceText;
    /**
     * Filled by updateCreditNote for the annual period only; choosing monthly hides it.
     */
    private TextView creditText;
    private TextView footerText;
    /**
     * refreshUI checks one radio and unchecks the other. submitPayment and all price methods treat
     * any state where wechatRadio is unchecked as Alipay.
     */
    private RadioButton alipayRadio;
    private RadioButton wechatRadio;
    /**
     * Inside updatePriceText a local String of the same name shadows this field, so the field is
     * reached there as this.creditNoteText.
     */
    private TextView creditNoteText;
    private TextView trialPriceText;
    /**
     * Checked selects the recurring SKUs and unchecked selects the one-time SKUs. Every SKU code,
     * price and incentive lookup passes its checked state.
     */
    private CheckBox autoRenewCheckBox;
    // layouts
    private RelativeLayout autoRenewLayout;
    private RelativeLayout promoLayout;
    private LinearLayout footerLayout;
    // button
    private Button submitButton;

    /**
     * The target level read from the arguments. It drives option backgrounds, text colours,
     * tracker event names and credit eligibility, and it is compared by identity against the
     * ServiceLevel constants.
     */
    private ServiceLevel planLevel;
    /**
     * Must be non-null before initViews runs. onCreateView finishes the host activity instead when
     * either this or tierData is missing.
     */
    private ServiceLevelSkuData skuData;
    /**
     * Supplies creditPlan and daysLeft to the credit notes built in updateCreditNote and
     * updatePriceText.
     */
    private TierData tierData;

    private TextView annualPeriodText;
    private TextView monthlyPeriodText;

    /**
     * Created only after the views are bound; onCreateView then calls refresh() on it once.
     */
    FragmentRefresher paymentPresenter;
    private PluralFormatter pluralsSource ;

    /**
     * Every branch of every callback removes dialog 828, the dialog that submitPayment shows
     * before placing an order.
     */
    PaymentListener paymentCallback = new PaymentListener()
    {
        @Override
        public void onCancelled()
        {
            ToastUtils.show(R.string.toast_wxpay_error, 1);
            mActivity.betterRemoveDialog(828);
        }

        @Override
        public void onError(String code, String msg)
        {
            // Each listed error code gets its own response. Only 1001 also sends a tracker event.
            // Any code not listed falls to the final branch and shows the Alipay error toast,
            // whichever channel was used.
            if (code.equals("1001"))
            {
                ToastUtils.show(R.string.toast_wechat_notexist, 1);
                Tracker.trackEvent("payment", "pay_fail_wechatNotExist", "android");
            }
            else if (code.equals("1005"))
            {
                // Only this branch uses the long toast duration.
                ToastUtils.showLong(R.string.payment_growing_msg_ali_status_pending);
            }
            else if (code.equals("6001"))
            {
                ToastUtils.show(R.string.toast_wxpay_error, 1);
            }
            else if (code.equals("1006"))
            {
                // Codes 1006 and 1007 both reveal the same error panel with cancel and retry
                // buttons; they differ only in what retry does. The panel is built inside a
                // runnable posted to the UI thread because it touches views.
                if (getHostActivity() != null)
                {
                    getHostActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // ViewStub.inflate can run once only: afterwards the stub is detached
                            // and getParent() returns null. Later errors then reuse the creditView
                            // kept from the first inflation. Calling inflate a second time would
                            // throw.
                            if (creditStub != null && creditStub.getParent() != null)
                            {
                                creditView = creditStub.inflate();
                            }
                            if (creditView != null)
                            {
                                creditView.setVisibility(View.VISIBLE);
                                creditView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Cancel leaves the payment screen entirely by finishing
                                        // the host activity.
                                        getHostActivity().finish();
                                    }
                                });
                                creditView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Retry on 1006 hides the panel and places a new order
                                        // with the same period, channel and auto-renew choices,
                                        // which shows dialog 828 again.
                                        creditView.setVisibility(View.GONE);
                                        submitPayment();
                                    }
                                });
                            }
                        }
                    });
                }
            }
            else if (code.equals("1007"))
            {
                if (getHostActivity() != null)
                {
                    getHostActivity().runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (creditStub != null && creditStub.getParent() != null)
                            {
                                creditView = creditStub.inflate();
                            }
                            if (creditView != null)
                            {
                                creditView.setVisibility(View.VISIBLE);
                                creditView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        getHostActivity().finish();
                                    }
                                });
                                creditView.findViewById(R.id.retry).setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        creditView.setVisibility(View.GONE);
                                        // Retry on 1007 places no new order. It asks
                                        // PaymentManager to query the existing order: the channel
                                        // query when WeChat is checked, queryOrderZero otherwise.
                                        if (wechatRadio.isChecked())
                                        {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderWithChannel();
                                        }
                                        else
                                        {
                                            PaymentManager.getInstance(getAccount().getAccountInfo()).queryOrderZero();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
            else
            {
                ToastUtils.show(R.string.toast_alipay_error, 1);
            }

            // Runs straight away for every error code, before any posted error panel appears.
            mActivity.betterRemoveDialog(828);
        }

        // Passes the plan level and the returned order to the activity to show the result. The
        // cast requires the host activity to be a NewPaymentActivity.
        @Override
        public void onSuccess(PaymentOrder order)
        {
            ((NewPaymentActivity) mActivity).showPaymentResult(planLevel, order);
            mActivity.betterRemoveDialog(828);
        }
    };

    /**
     * Shows dialog 828, then makes one of four PaymentManager calls chosen by channel and
     * auto-renew state. Each call gets the SKU code from skuData for the current auto-renew and
     * period choice, and reports to paymentCallback. The plan's tracker event is sent right after
     * the call is made, not after it succeeds.
     */
    private void submitPayment()
    {
        mActivity.betterShowDialog(828);
        if (wechatRadio.isChecked())
        {
            if (autoRenewCheckBox.isChecked())
            {
                // The WeChat contract order's flag is true only when the real price is zero: a
                // real price of 0 passes true, and 12800 passes false. The other three calls
                // always pass true.
                int realPrice = skuData.getSkuRealPrice(autoRenewCheckBox.isChecked(), annualOption.isSelected() ? true : false, wechatRadio.isChecked());
                PaymentManager.getInstance(getAccount().getAccountInfo()).placeWeChatContractOrder(mActivity, skuData.getSkuCode(autoRenewCheckBox.isChecked(), annualOption.isSelected()), realPrice != 0 ? false : true, paymentCallback);
            }
            else
            {
                PaymentManager.getInstance(getAccount().getAccountInfo()).placeWeChatOrder(mActivity, skuData.getSkuCode(autoRenewCheckBox.isChecked(), annualOption.isSelected()), true, paymentCallback);
            }
        }
        else
        {
            if (autoRenewCheckBox.isChecked())
            {
                PaymentManager.getInstance(getAccount().getAccountInfo()).payAlipaySubscribe(mActivity, skuData.getSkuCode(autoRenewCheckBox.isChecked(), annualOption.isSelected()), true, paymentCallback);
            }
            else
            {
                PaymentManager.getInstance(getAccount().getAccountInfo()).payAlipay(mActivity, skuData.getSkuCode(autoRenewCheckBox.isChecked(), annualOption.isSelected()), true, paymentCallback);
            }
        }
        if (planLevel == ServiceLevel.PLUS)
        {
            Tracker.trackEvent("TSD", "click_pay_plus", "android");
        }
        else if (planLevel == ServiceLevel.PREMIUM)
        {
            Tracker.trackEvent("TSD", "click_pay_premium", "android");
        }
        else if (planLevel == ServiceLevel.PRO)
        {
            Tracker.trackEvent("TSD", "click_pay_professional", "android");
        }
    }

    private void onPlanChanged()
    {
    }

    /**
     * Sets no arguments. onCreateView reads getArguments without a null check, so a caller must
     * attach a Bundle holding servicelevel, paymentData and tierData before the fragment is shown.
     */
    public static EvernoteFragment newInstance()
    {
        NewPaymentFragment fragment = new NewPaymentFragment();
        return fragment;
    }

    @Override
    public int getDialogId()
    {
        return 0;
    }

    @Override
    protected String getFragmentName()
    {
        return null;
    }

    /**
     * The label that refreshAutoRenewLabel restores. It is the same resource refreshPrices uses
     * for Alipay, so checking Alipay sets the same text twice.
     */
    private int autoRenewLabelRes = R.string.new_payment_autorenew_label;

    /**
     * Fills the named placeholders in the credit and pricing strings that updatePriceText builds.
     */
    PluralFormatter pluralFormatter;

    /**
     * The lookup goes through the application context, because the fragment has no context
     * attached while its constructor runs.
     */
    public NewPaymentFragment()
    {
        PluralFormatterProvider pluralFormatterProvider =
                ComponentFinder.INSTANCE.getFromContext(Evernote.getAppContext(), PluralFormatterProvider.class);
        pluralFormatter = pluralFormatterProvider.getFormatter();
    }

    /**
     * Binds views and listeners and applies the plan colours. It needs rootView, planLevel and
     * skuData set first, which onCreateView does. The error stub is looked up in the host
     * activity's hierarchy, not in rootView.
     */
    private void initViews()
    {

        creditStub = getHostActivity().findViewById(R.id.error_layout_root);
        annualOption = rootView.findViewById(R.id.annual_option);
        annualBadge = rootView.findViewById(R.id.annual_badge);
        creditBanner = rootView.findViewById(R.id.credit_banner);
        // Annual is selected before any listener is attached; selectAnnualPlan at the end repeats
        // this and also deselects monthly.
        annualOption.setSelected(true);
        monthlyOption = rootView.findViewById(R.id.monthly_option);
        monthlyBadge = rootView.findViewById(R.id.monthly_badge);

        annualOption.setOnClickListener(this);
        monthlyOption.setOnClickListener(this);

        // Both options get the same plan-specific background. A level other than these three keeps
        // the layout's default.
        if (planLevel == ServiceLevel.PLUS)
        {
            monthlyOption.setBackgroundResource(R.drawable.payment_option_plus);
            annualOption.setBackgroundResource(R.drawable.payment_option_plus);
        }
        else if (planLevel == ServiceLevel.PREMIUM)
        {
            monthlyOption.setBackgroundResource(R.drawable.payment_option_premium);
            annualOption.setBackgroundResource(R.drawable.payment_option_premium);
        }
        else if (planLevel == ServiceLevel.PRO)
        {
            monthlyOption.setBackgroundResource(R.drawable.payment_option_professinal);
            annualOption.setBackgroundResource(R.drawable.payment_option_professinal);
        }

        annualMonthlyPriceText = (TextView) rootView.findViewById(R.id.annual_monthly_price);
        annualPeriodText = (TextView) rootView.findViewById(R.id.annual_period);
        monthlyMonthlyPriceText = (TextView) rootView.findViewById(R.id.monthly_monthly_price);
        monthlyPeriodText = (TextView) rootView.findViewById(R.id.monthly_period);
        annualRealPriceText = (TextView) rootView.findViewById(R.id.annual_real_price);
        creditText = (TextView) rootView.findViewById(R.id.credits);
        submitButton = (Button) rootView.findViewById(R.id.footer_btn);
        // The top footer button places the order through onClick.
        submitButton.setOnClickListener(this);

        annualPromotionText = (TextView) rootView.findViewById(R.id.annual_promotion);
        monthlyPromotionText = (TextView) rootView.findViewById(R.id.monthly_promotion);
        trialPriceText = (TextView) rootView.findViewById(R.id.trial_price);
        creditNoteText = (TextView) rootView.findViewById(R.id.credit_note);
        autoRenewCheckBox = (CheckBox) rootView.findViewById(R.id.auto_reload_checkbox);
        // Switching between recurring and one-time SKUs changes every price shown, so prices and
        // period counts are rebuilt before the agree or disagree event is tracked.
        autoRenewCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                refreshPrices();
                updatePeriodCounts();
                if (isChecked)
                {
                    Tracker.trackEvent("payment", "agree_autorenew_agreement", "android");
                }
                else
                {
                    Tracker.trackEvent("payment", "disagree_autorenew_agreement", "android");
                }
            }
        });

        autoRenewLayout = (RelativeLayout) rootView.findViewById(R.id.auto_reload_container);
        promoLayout = (RelativeLayout) rootView.findViewById(R.id.promo_code_container);
        footerLayout = (LinearLayout) rootView.findViewById(R.id.footer_container);
        // Kept local; through onClick its only effect is to finish the activity.
        Button footerBtn = (Button) rootView.findViewById(R.id.footer_btn_bottom);
        footerBtn.setOnClickListener(this);
        footerText = (TextView) rootView.findViewById(R.id.footer_content);

        // PRO colours most texts red, but its real price and credit texts take the same green as
        // PREMIUM. PRO is also the only level that sets the submit button's text colour.
        if (planLevel == ServiceLevel.PLUS)
        {
            annualMonthlyPriceText.setTextColor(mActivity.getResources().getColor(R.color.blue_1));
            annualPeriodText.setTextColor(mActivity.getResources().getColor(R.color.blue_1));
            monthlyMonthlyPriceText.setTextColor(mActivity.getResources().getColor(R.color.blue_1));
            monthlyPeriodText.setTextColor(mActivity.getResources().getColor(R.color.blue_1));
            annualRealPriceText.setTextColor(mActivity.getResources().getColor(R.color.blue_1));
            creditText.setTextColor(mActivity.getResources().getColor(R.color.blue_1));
            submitButton.setBackgroundColor(mActivity.getResources().getColor(R.color.blue_btn));
            footerBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.blue_btn));
        }
        else if (planLevel == ServiceLevel.PREMIUM)
        {
            annualMonthlyPriceText.setTextColor(mActivity.getResources().getColor(R.color.green_1));
            annualPeriodText.setTextColor(mActivity.getResources().getColor(R.color.green_1));
            monthlyMonthlyPriceText.setTextColor(mActivity.getResources().getColor(R.color.green_1));
            monthlyPeriodText.setTextColor(mActivity.getResources().getColor(R.color.green_1));
            annualRealPriceText.setTextColor(mActivity.getResources().getColor(R.color.green_1));
            creditText.setTextColor(mActivity.getResources().getColor(R.color.green_1));
            submitButton.setBackgroundColor(mActivity.getResources().getColor(R.color.green_btn));
            footerBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.green_btn));
        }
        else if (planLevel == ServiceLevel.PRO)
        {
            annualMonthlyPriceText.setTextColor(mActivity.getResources().getColor(R.color.red_1));
            monthlyPeriodText.setTextColor(mActivity.getResources().getColor(R.color.red_1));
            annualPeriodText.setTextColor(mActivity.getResources().getColor(R.color.red_1));
            monthlyMonthlyPriceText.setTextColor(mActivity.getResources().getColor(R.color.red_1));
            annualRealPriceText.setTextColor(mActivity.getResources().getColor(R.color.green_1));
            creditText.setTextColor(mActivity.getResources().getColor(R.color.green_1));
            submitButton.setTextColor(mActivity.getResources().getColor(R.color.white));
            submitButton.setBackgroundColor(mActivity.getResources().getColor(R.color.red_1));
            footerBtn.setBackgroundColor(mActivity.getResources().getColor(R.color.red_1));
        }

        // Opens the commercial terms page through onClick.
        rootView.findViewById(R.id.downgrade_notice).setOnClickListener(this);

        alipayRadio = (RadioButton) rootView.findViewById(R.id.alipay_radio);
        // Fires on both check and uncheck, so prices also refresh when leaving Alipay. The label
        // reset and the choose_alipay event happen only on checking, and only once skuData exists.
        alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                refreshPrices();
                updatePeriodCounts();
                if (isChecked && skuData != null)
                {
                    refreshAutoRenewLabel();
                    Tracker.trackEvent("payment", "choose_alipay", "android");
                }
            }
        });

        wechatRadio = (RadioButton) rootView.findViewById(R.id.wechat_radio);
        // Refreshes without tracking. When refreshUI swaps the channel, both radios change state,
        // so both listeners run a price refresh.
        wechatRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                refreshPrices();
                updatePeriodCounts();
            }
        });
        // Runs the first full price refresh, so every view that refreshPrices and updatePriceText
        // touch must be bound above this line. It also sends the annual tracker event at creation.
        selectAnnualPlan();
    }

    public void refreshAutoRenewLabel()
    {
        setAutoRenewLabel(false);
    }

    /**
     * Period clicks change the selection and refresh prices through selectMonthlyPlan or
     * selectAnnualPlan. The top footer button places the order, while the bottom one only finishes
     * the activity.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.footer_btn)
        {
            submitPayment();
        }
        else if (v.getId() == R.id.monthly_option)
        {
            selectMonthlyPlan();
            onSelectionChanged();
        }
        else if (v.getId() == R.id.annual_option)
        {
            selectAnnualPlan();
            onSelectionChanged();
        }
        else if (v.getId() == R.id.footer_btn_bottom)
        {
            finishActivity();
        }
        else if (v.getId() == R.id.downgrade_notice)
        {
            // Hands the terms page to whichever app handles ACTION_VIEW for that address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.notes.example/legal/commercial_terms.php")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.new_payment_fragment, container, false);

        // The fragment must be created with arguments; a null Bundle would fail on the next line.
        Bundle args = getArguments();
        args.getString("paymentOfferCode");
        // servicelevel must hold a ServiceLevel; any other serializable value fails the cast.
        planLevel = (ServiceLevel) args.getSerializable("servicelevel");
        skuData = args.getParcelable("paymentData");
        tierData = args.getParcelable("tierData");

        // Without SKU or tier data there is nothing to price, so the screen closes instead of
        // binding views. rootView is still returned.
        if (skuData != null && tierData != null)
        {
            initViews();
            paymentPresenter = new FragmentRefresher(this);
            pluralsSource = ComponentFinder.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();

            // Runs last, after views are bound and both data objects are known to be non-null.
            paymentPresenter.refresh();
        }
        else
        {
            if (getHostActivity() != null)
            {
                getHostActivity().finish();
            }
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Resets the screen to defaults drawn from skuData: the auto-renew state, the preferred
     * channel from config, and then the period named in the arguments. Each setChecked that
     * changes a state runs its listener and so a price refresh. The final select call runs one
     * more, so the last refresh sees the settled state.
     */
    void refreshUI()
    {
        autoRenewCheckBox.setEnabled(true);
        // Auto-renew is preselected whenever a recurring SKU exists, and locked on when there is
        // no one-time SKU to switch to. For example, a recurring month SKU with both one-time SKUs
        // disabled leaves the box checked and disabled.
        if (skuData.isRecurringMonthSkuEnable() || skuData.isRecurringYearSkuEnable())
        {
            autoRenewCheckBox.setChecked(true);
            if (!skuData.isOneTimeMonthSkuEnable() && !skuData.isOneTimeYearSkuEnable())
            {
                autoRenewCheckBox.setEnabled(false);
            }
        }
        else
        {
            // Reaching here means neither recurring SKU is enabled, so the inner test always holds
            // and the box ends unchecked and disabled.
            autoRenewCheckBox.setChecked(false);
            if (!skuData.isRecurringMonthSkuEnable() && !skuData.isRecurringYearSkuEnable())
            {
                autoRenewCheckBox.setEnabled(false);
            }
        }
        // A config value of 2 preselects WeChat; the default of 1, or any other value, preselects
        // Alipay.
        if (ConfigManager.getInstance().getValue("prefer_payment_method", Integer.valueOf(1)).intValue() == 2)
        {
            wechatRadio.setChecked(true);
            alipayRadio.setChecked(false);
        }
        else
        {
            wechatRadio.setChecked(false);
            alipayRadio.setChecked(true);
        }
        onPaymentMethodChanged();
        onPlanChanged();
        Bundle args = getArguments();
        // Only the exact value paymentIntentExtraMontyly, spelled as written here, opens on the
        // monthly period. A missing, empty or different value opens on annual.
        if (args != null && !TextUtils.isEmpty(args.getString("paymentMethod")) && "paymentIntentExtraMontyly".equals(args.getString("paymentMethod")))
        {
            selectMonthlyPlan();
        }
        else
        {
            selectAnnualPlan();
        }
        onSelectionChanged();
    }

    private void setAutoRenewLabel(boolean longView)
    {
        String autoRenewTitle = getResources().getString(autoRenewLabelRes);
        autoRenewCheckBox.setText(autoRenewTitle);
    }

    /**
     * True only for a Premium account buying Pro annually whose tier uses credit plan 1.
     * setMonthlyPrice uses it to suppress the annual discounted monthly price, and setRealPrice
     * uses it to drop the period suffix.
     */
    private boolean isProUpgradeCreditEligible()
    {
        return getAccount().getAccountInfo().getServiceLevel() == ServiceLevel.PREMIUM && planLevel == ServiceLevel.PRO && annualOption.isSelected() && tierData != null && tierData.creditPlan == 1;
    }

    /**
     * Writes creditText for the annual period only. The credit plan picks the form of the note:
     * plan 1 shows the trial text with an optional discount, plan 2 shows the price times the
     * discount, and plan 3 shows the credit amount times the bonus period. refreshPrices passes
     * the yearly price per month as monthlyCreditAmount and the yearly credit amount as
     * periodCreditNote.
     */
    private void updateCreditNote(IncentiveListModel model, String price, boolean forWeChatPay, String monthlyCreditAmount, String incentiveCreditAmount, String periodCreditNote, boolean isAnnual)
    {
        if (isAnnual)
        {
            // Without an incentive model the discount is null, so plan 1 adds no discount and plan
            // 2 hides the note.
            String discountValue = model != null ? model.getDiscountedValue(forWeChatPay) : null;
            // only a Premium account buying Pro annually uses the tier's credit plan
            int creditPlan = (getAccount().getAccountInfo().getServiceLevel() == ServiceLevel.PREMIUM && planLevel == ServiceLevel.PRO && annualOption.isSelected() ? tierData.creditPlan : 3);

            switch (creditPlan)
            {
                case 1:
                    creditText.setTextColor(Color.parseColor("#E76D00"));

                    // A discount value below 10 is multiplied by 10 and appended as a percentage.
                    // For example, "8.5" gives 85.0, so the text reads trial * 85%. A value of 10
                    // or more appends nothing.
                    String content = getString(R.string.payment_credit_key_trial, tierData.daysLeft);
                    if (!TextUtils.isEmpty(discountValue))
                    {
                        if (Float.parseFloat(discountValue) < 10)
                        {
                            // Going through String.valueOf keeps the float's printed digits, and
                            // stripTrailingZeros with toPlainString drops the trailing ".0", so
                            // 85.0 prints as 85.
                            BigDecimal discount = new BigDecimal(String.valueOf(Float.parseFloat(discountValue) * 10)).stripTrailingZeros();
                            content = content.concat(" * ").concat(discount.toPlainString()).concat("%");
                        }
                    }
                    creditText.setText(content);
                    creditText.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    StringBuilder creditsNoteSb = new StringBuilder();
                    // Only a discount strictly between 0 and 10 shows the note. A value of 0, a
                    // value of 10 or more, or an empty value all hide creditText.
                    float discount = 0;
                    if (!TextUtils.isEmpty(discountValue))
                    {
                        try
                        {
                            discount = Float.parseFloat(discountValue);
                        }
                        catch (NumberFormatException e)
                        {
                            // A discount that cannot be parsed leaves creditText exactly as the
                            // previous refresh left it.
                            break;
                        }
                        if (0 < discount && discount < 10)
                        {
                            creditsNoteSb.append("(");
                            creditsNoteSb.append(price);
                            creditsNoteSb.append(" * ");
                            // Example: price 698 and discount "8" give 80.0, whose stripped form
                            // is 8E+1. toPlainString still prints 80, so the note reads (698 *
                            // 80%).
                            BigDecimal discountPercent = new BigDecimal(String.valueOf(discount * 10)).stripTrailingZeros();
                            creditsNoteSb.append(discountPercent.toPlainString());
                            creditsNoteSb.append("%");
                            creditsNoteSb.append(")");
                            creditText.setText(creditsNoteSb.toString());
                            creditText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            creditText.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        creditText.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    String amount;
                    // The incentive amount wins over the plain amount. With neither, creditText
                    // keeps its old text and visibility.
                    if (!TextUtils.isEmpty(incentiveCreditAmount))
                    {
                        amount = incentiveCreditAmount;
                    }
                    else
                    {
                        amount = monthlyCreditAmount;
                    }
                    if (TextUtils.isEmpty(amount))
                    {
                        break;
                    }
                    creditText.setVisibility(View.VISIBLE);
                    String bonusPeriod = model != null ? model.getBonusPeriodDesc(wechatRadio.isChecked()) : null;
                    // Without a bonus period description, the presents string takes its place.
                    // Example: amount 58, no bonus period and no period note give （58 *
                    // presents-text).
                    String note = "（" + amount + " * " + (TextUtils.isEmpty(bonusPeriod) ? getString(R.string.payment_bonus_content_presents) : bonusPeriod);
                    if (!TextUtils.isEmpty(periodCreditNote))
                    {
                        // The period note goes after "- " and before the closing parenthesis.
                        note = note.concat("- ").concat(periodCreditNote);
                    }
                    note = note.concat(")");
                    creditText.setText(note);
                    break;
                default:
                    break;
            }
        }
        else
        {
            // The monthly period never shows a credit note.
            creditText.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the HTML note shown under the prices and chooses where it goes. Its text depends on
     * the same credit plan rule as updateCreditNote, plus the auto-renew state, the period and the
     * channel. It must run after setRealPrice, because the final placement step reads
     * annualRealPriceText's visibility and text.
     */
    private void updatePriceText()
    {
        String creditNoteText = "";
        // With no tier data the note stays empty, but the placement step below still runs and
        // clears the note shown before.
        if (tierData != null)
        {
            ServicePeriodSkuData skuInfo = skuData.getServicePeriodSku(autoRenewCheckBox.isChecked(), annualOption.isSelected());
            // Returns before the placement step when no SKU matches the current choices, or when
            // no incentive exists. The note and button text from the last refresh then stay as
            // they were.
            if (skuInfo == null)
            {
                return;
            }
            String paymentMethodName = getResources().getString(wechatRadio.isChecked() ? R.string.wechat_payment_method : R.string.autorenew_payment_method);
            String price = skuData.getServicePeriodSku(autoRenewCheckBox.isChecked(), annualOption.isSelected()).price;
            // Plans 1 and 2 apply only to a Premium account buying Pro annually; everyone else
            // uses plan 3.
            int creditPlan = (getAccount().getAccountInfo().getServiceLevel() == ServiceLevel.PREMIUM && planLevel == ServiceLevel.PRO && annualOption.isSelected() ? tierData.creditPlan : 3);

            IncentiveListModel incentive = skuData.getIncentiveData(autoRenewCheckBox.isChecked(), wechatRadio.isChecked(), annualOption.isSelected());
            if (incentive == null)
            {
                return;
            }

            // A bonus-type incentive on the current channel highlights the renewal date by
            // wrapping it in a font tag, which Html.fromHtml renders further down.
            boolean notFreeReward = incentive.isIncentiveTypeBonus(wechatRadio.isChecked() ? incentive.wxpay : incentive.alipay);

            String properRenewalDate = skuData.getProperRenewalDate(skuInfo, wechatRadio.isChecked());
            if (notFreeReward)
            {
                properRenewalDate = "<font color='#2DBE60'>" + properRenewalDate + "</font>";
            }
            int resId;
            switch (creditPlan)
            {
                case 1:
                    trialPriceText.setTextColor(Color.parseColor("#E76D00"));
                    this.creditNoteText.setTextColor(Color.parseColor("#E76D00"));
                    // Plan 1 starts with a credit-trial sentence naming the current level, the
                    // days left and the target level, but only when the two levels differ. Buying
                    // the current level starts from an empty string.
                    if (getAccount().getAccountInfo().getServiceLevel() != planLevel)
                    {
                        creditNoteText = pluralFormatter.format(R.string.payment_credit_trial, "L", getPlanName(getAccount().getAccountInfo().getServiceLevel()), "M", String.valueOf(tierData.daysLeft), "T", getPlanName(planLevel));
                    }
                    // With auto-renew on, this appends the renewal pricing: discount or original
                    // wording, annual or monthly, with N the price, T the renewal date and P the
                    // channel name. One-time purchases append a fixed keynote instead.
                    if (autoRenewCheckBox.isChecked())
                    {
                        String originalPrice;
                        if (annualOption.isSelected())
                        {
                            if (skuData.isRecurringServicePeriodSkuDiscount(autoRenewCheckBox.isChecked(), true, wechatRadio.isChecked()))
                            {
                                resId = R.string.payment_key_autorenew_discount_pricing;
                            }
                            else
                            {
                                resId = R.string.payment_key_autorenew_original_pricing;
                            }
                        }
                        else
                        {
                            if (skuData.isRecurringServicePeriodSkuDiscount(autoRenewCheckBox.isChecked(), false, wechatRadio.isChecked()))
                            {
                                resId = R.string.payment_key_autorenew_discount_pricing_monthly;
                            }
                            else
                            {
                                resId = R.string.payment_key_autorenew_original_pricing_monthly;
                            }
                        }
                        originalPrice = pluralFormatter.format(resId, "N", price, "T", properRenewalDate, "P", paymentMethodName);
                        creditNoteText += originalPrice;
                    }
                    else
                    {
                        String onetime = getString(R.string.payment_key_onetime_keynote);
                        creditNoteText += onetime;
                    }
                    break;
                case 2:
                    // Plan 2 is built the same way as plan 1, with the prorated wording in place
                    // of the trial wording.
                    if (getAccount().getAccountInfo().getServiceLevel() != planLevel)
                    {
                        creditNoteText = pluralFormatter.format(R.string.payment_credit_prorated, "L", getPlanName(getAccount().getAccountInfo().getServiceLevel()), "M", String.valueOf(tierData.daysLeft), "T", getPlanName(planLevel));
                    }
                    if (autoRenewCheckBox.isChecked())
                    {
                        String originalPrice;
                        if (annualOption.isSelected())
                        {
                            if (skuData.isRecurringServicePeriodSkuDiscount(autoRenewCheckBox.isChecked(), true, wechatRadio.isChecked()))
                            {
                                resId = R.string.payment_key_autorenew_discount_pricing;
                            }
                            else
                            {
                                resId = R.string.payment_key_autorenew_original_pricing;
                            }
                        }
                        else
                        {
                            if (skuData.isRecurringServicePeriodSkuDiscount(autoRenewCheckBox.isChecked(), false, wechatRadio.isChecked()))
                            {
                                resId = R.string.payment_key_autorenew_discount_pricing_monthly;
                            }
                            else
                            {
                                resId = R.string.payment_key_autorenew_original_pricing_monthly;
                            }
                        }
                        originalPrice = pluralFormatter.format(resId, "N", price, "T", properRenewalDate, "P", paymentMethodName);
                        creditNoteText += originalPrice;
                    }
                    else
                    {
                        String onetime = getString(R.string.payment_key_onetime_keynote);
                        creditNoteText += onetime;
                    }
                    break;
                case 3:
                    // Plan 3 branches on whether this SKU grants extra credit on the current
                    // channel.
                    String creditAmount = "";
                    CreditAmount extraCredit = skuInfo.creditAmount;
                    if (extraCredit != null && extraCredit.isCredited(wechatRadio.isChecked()))
                    {
                        creditAmount = extraCredit.getCreadit(wechatRadio.isChecked());
                    }
                    // With no credit, the note is just the pricing text or the one-time keynote,
                    // assigned rather than appended.
                    if (TextUtils.isEmpty(creditAmount))
                    {
                        if (autoRenewCheckBox.isChecked())
                        {
                            String originalPrice;
                            if (annualOption.isSelected())
                            {
                                if (skuData.isRecurringServicePeriodSkuDiscount(autoRenewCheckBox.isChecked(), true, wechatRadio.isChecked()))
                                {
                                    resId = R.string.payment_key_autorenew_discount_pricing;
                                }
                                else
                                {
                                    resId = R.string.payment_key_autorenew_original_pricing;
                                }
                            }
                            else
                            {
                                if (skuData.isRecurringServicePeriodSkuDiscount(autoRenewCheckBox.isChecked(), false, wechatRadio.isChecked()))
                                {
                                    resId = R.string.payment_key_autorenew_discount_pricing_monthly;
                                }
                                else
                                {
                                    resId = R.string.payment_key_autorenew_original_pricing_monthly;
                                }
                            }
                            originalPrice = pluralFormatter.format(resId, "N", price, "T", properRenewalDate, "P", paymentMethodName);
                            creditNoteText = originalPrice;
                        }
                        else
                        {
                            creditNoteText = getString(R.string.payment_key_onetime_keynote);
                        }
                    }
                    else
                    {
                        // With credit, the lead sentence uses the upgrade wording when the
                        // selected real price is above zero or unknown, and the plus wording when
                        // it is zero.
                        if (hasPositivePrice())
                        {
                            creditNoteText = pluralFormatter.format(R.string.payment_credit_trial_upgrade_to_pro, "M", String.valueOf(tierData.daysLeft), "N", creditAmount, "L", getPlanName(getAccount().getAccountInfo().getServiceLevel()), "T", getPlanName(planLevel));
                        }
                        else
                        {
                            creditNoteText = pluralFormatter.format(R.string.payment_credit_trial_plus, "M", String.valueOf(tierData.daysLeft), "N", creditAmount, "L", getPlanName(getAccount().getAccountInfo().getServiceLevel()), "T", getPlanName(planLevel));
                        }
                        // With auto-renew on, the after-trial pricing strings are appended. A
                        // one-time purchase adds nothing after the credit sentence.
                        if (autoRenewCheckBox.isChecked())
                        {
                            if (annualOption.isSelected())
                            {
                                if (skuData.isRecurringServicePeriodSkuDiscount(autoRenewCheckBox.isChecked(), true, wechatRadio.isChecked()))
                                {
                                    resId = R.string.payment_key_autorenew_discount_pricing_after_trial;
                                }
                                else
                                {
                                    resId = R.string.payment_key_autorenew_original_pricing_after_trial;
                                }
                            }
                            else
                            {
                                if (skuData.isRecurringServicePeriodSkuDiscount(autoRenewCheckBox.isChecked(), false, wechatRadio.isChecked()))
                                {
                                    resId = R.string.payment_key_autorenew_discount_pricing_monthly_after_trial;
                                }
                                else
                                {
                                    resId = R.string.payment_key_autorenew_original_pricing_monthly_after_trial;
                                }
                            }
                            String originalPrice = pluralFormatter.format(resId, "N", price, "T", properRenewalDate, "P", paymentMethodName);
                            creditNoteText += originalPrice;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // A visible, non-empty real price sends the note to trialPriceText inside the banner and
        // relabels the button. Otherwise the note shows in creditNoteText with the pay-now label.
        if (annualRealPriceText.getVisibility() != View.GONE && !TextUtils.isEmpty(annualRealPriceText.getText()))
        {
            creditBanner.setVisibility(View.VISIBLE);
            this.creditNoteText.setVisibility(View.GONE);
            trialPriceText.setText(Html.fromHtml(creditNoteText));
            submitButton.setText(R.string.button_show_ways);
        }
        else
        {
            creditBanner.setVisibility(View.GONE);
            this.creditNoteText.setVisibility(View.VISIBLE);
            this.creditNoteText.setText(Html.fromHtml(creditNoteText));
            submitButton.setText(R.string.new_payment_button_pay_now);
        }
    }

    /**
     * The badges follow the SKUs that match the auto-renew state. For example, with auto-renew on
     * and only a recurring year SKU enabled, only the annual badge shows.
     */
    private void updatePeriodVisibility()
    {
        if (autoRenewCheckBox.isChecked())
        {
            monthlyBadge.setVisibility(skuData.isRecurringMonthSkuEnable() ? View.VISIBLE : View.GONE);
            annualBadge.setVisibility(skuData.isRecurringYearSkuEnable() ? View.VISIBLE : View.GONE);
        }
        else
        {
            monthlyBadge.setVisibility(skuData.isOneTimeMonthSkuEnable() ? View.VISIBLE : View.GONE);
            annualBadge.setVisibility(skuData.isOneTimeYearSkuEnable() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The central refresh. It picks recurring or one-time SKU data by the auto-renew box, fills
     * both columns for the checked channel, and then runs the credit note and updatePriceText.
     * Both columns are always refreshed, but only the selected period's real price is shown.
     */
    private void refreshPrices()
    {
        // WeChat has its own auto-renew label. When Alipay is checked, its radio listener then
        // resets the label to the same non-WeChat text.
        autoRenewCheckBox.setText(wechatRadio.isChecked() ? R.string.new_payment_autorenew_wx_label : R.string.new_payment_autorenew_label);
        updatePeriodVisibility();

        if (autoRenewCheckBox.isChecked())
        {
            IncentiveListModel yearSkuIncentive = skuData.getRecurringYearSkuIncentiveData();
            IncentiveListModel monthSkuIncentive = skuData.getRecurringMonthSkuIncentiveData();
            SkuRealPrice yearSkuRealPrice = skuData.getRecurringYearSkuRealPrice();
            SkuRealPrice monthSkuRealPrice = skuData.getRecurringMonthSkuRealPrice();
            String yearSkuPriceInYear = skuData.getRecurringYearSkuPrice();
            String yearSkuPriceInMonth = skuData.getRecurringYearSkuPriceAsMonthly();
            String monthSkuPriceInMonth = skuData.getRecurringMonthSkuPrice();

            if (wechatRadio.isChecked())
            {
                // Only this recurring WeChat branch checks option visibility before writing
                // promotions; the other three branches always write both.
                if (annualOption.getVisibility() == View.VISIBLE)
                {
                    setPromotionText(yearSkuIncentive, true, annualPromotionText);
                }
                if (monthlyOption.getVisibility() == View.VISIBLE)
                {
                    setPromotionText(monthSkuIncentive, true, monthlyPromotionText);
                }
                setMonthlyPrice(yearSkuIncentive, yearSkuPriceInMonth, true, annualMonthlyPriceText, true);
                setMonthlyPrice(monthSkuIncentive, monthSkuPriceInMonth, true, monthlyMonthlyPriceText, false);
                // annualRealPriceText receives the selected period's real price, monthly included.
                setRealPrice(annualOption.isSelected() ? yearSkuRealPrice : monthSkuRealPrice, true, annualRealPriceText);
            }
            else
            {
                setPromotionText(yearSkuIncentive, false, annualPromotionText);
                setPromotionText(monthSkuIncentive, false, monthlyPromotionText);
                setMonthlyPrice(yearSkuIncentive, yearSkuPriceInMonth, false, annualMonthlyPriceText, true);
                setMonthlyPrice(monthSkuIncentive, monthSkuPriceInMonth, false, monthlyMonthlyPriceText, false);
                setRealPrice(annualOption.isSelected() ? yearSkuRealPrice : monthSkuRealPrice, false, annualRealPriceText);
            }
            // The credit amounts passed here are always the yearly ones; updateCreditNote ignores
            // them when monthly is selected.
            updateCreditNote(annualOption.isSelected() ? yearSkuIncentive : monthSkuIncentive,
                    annualOption.isSelected() ? yearSkuPriceInYear : monthSkuPriceInMonth,
                    wechatRadio.isChecked(), yearSkuPriceInMonth,
                    skuData.getRecurringYearSkuIncentivePriceAsMonthly(wechatRadio.isChecked()),
                    skuData.getRecurringYearCreditAmount(wechatRadio.isChecked()), annualOption.isSelected());
        }
        else
        {
            IncentiveListModel yearSkuIncentive = skuData.getOneTimeYearSkuIncentiveData();
            IncentiveListModel monthSkuIncentive = skuData.getOneTimeMonthSkuIncentiveData();
            SkuRealPrice yearSkuRealPrice = skuData.getOneTimeYearSkuRealPrice();
            SkuRealPrice monthSkuRealPrice = skuData.getOneTimeMonthSkuRealPrice();
            String yearSkuPriceInYear = skuData.getOneTimeYearSkuPrice();
            String yearSkuPriceInMonth = skuData.getOneTimeYearSkuPriceAsMonthly();
            String monthSkuPriceInMonth = skuData.getOneTimeMonthSkuPrice();

            if (wechatRadio.isChecked())
            {
                setPromotionText(yearSkuIncentive, true, annualPromotionText);
                setPromotionText(monthSkuIncentive, true, monthlyPromotionText);
                setMonthlyPrice(yearSkuIncentive, yearSkuPriceInMonth, true, annualMonthlyPriceText, true);
                setMonthlyPrice(monthSkuIncentive, monthSkuPriceInMonth, true, monthlyMonthlyPriceText, false);
                setRealPrice(annualOption.isSelected() ? yearSkuRealPrice : monthSkuRealPrice, true, annualRealPriceText);
            }
            else
            {
                setPromotionText(yearSkuIncentive, false, annualPromotionText);
                setPromotionText(monthSkuIncentive, false, monthlyPromotionText);
                setMonthlyPrice(yearSkuIncentive, yearSkuPriceInMonth, false, annualMonthlyPriceText, true);
                setMonthlyPrice(monthSkuIncentive, monthSkuPriceInMonth, false, monthlyMonthlyPriceText, false);
                setRealPrice(annualOption.isSelected() ? yearSkuRealPrice : monthSkuRealPrice, false, annualRealPriceText);
            }
            updateCreditNote(annualOption.isSelected() ? yearSkuIncentive : monthSkuIncentive,
                    annualOption.isSelected() ? yearSkuPriceInYear : monthSkuPriceInMonth,
                    wechatRadio.isChecked(), yearSkuPriceInMonth,
                    skuData.getOneTimeYearSkuIncentivePriceAsMonthly(wechatRadio.isChecked()),
                    skuData.getOneTimeYearCreditAmount(wechatRadio.isChecked()), annualOption.isSelected());
        }
        // Runs last, so it sees the real price visibility that setRealPrice just set.
        updatePriceText();
    }

    /**
     * Prefers the channel's discounted monthly price from the incentive, except in the annual
     * column when the Pro-upgrade credit applies, and otherwise falls back to the plain price. A
     * discounted "38" shows 38 plus the monthly suffix; an empty discount with price "45" shows 45
     * plus the suffix. If an incentive exists but both values are empty, the text is cleared; if
     * the incentive is null and the price is empty, the old text stays.
     */
    private void setMonthlyPrice(IncentiveListModel incentiveList, String price, boolean isWeChat, TextView textView, boolean forAnnual)
    {
        String finalPrice = null;
        if (incentiveList != null && !(forAnnual && isProUpgradeCreditEligible()))
        {
            if (isWeChat)
            {
                finalPrice = incentiveList.getWxPayDiscountedPriceAsMonthly();
            }
            else
            {
                finalPrice = incentiveList.getAliPayDiscountedPriceAsMonthly();
            }
            if (!TextUtils.isEmpty(finalPrice))
            {
                textView.setText(finalPrice + getString(R.string.monthly));
            }
            else
            {
                textView.setText("");
            }
        }
        if (!TextUtils.isEmpty(price) && TextUtils.isEmpty(finalPrice))
        {
            textView.setText(price + getString(R.string.monthly));
        }
    }

    /**
     * Shows an amount stored in hundredths with two decimals: wxpay 12800 becomes 128.0 and then
     * "￥128.00". The year or monthly suffix follows, chosen by the selected period, unless isYear
     * is set.
     */
    private void setRealPrice(SkuRealPrice realPrice, boolean isWeChat, TextView textView)
    {
        IncentiveListModel incentive = skuData.getIncentiveData(autoRenewCheckBox.isChecked(), isWeChat, annualOption.isSelected());
        // With no incentive for the current choices the method returns, leaving the view's
        // visibility and text from the last refresh.
        if (incentive == null)
        {
            return;
        }

        boolean notFreeReward = incentive.isIncentiveTypeBonus(isWeChat ? incentive.wxpay : incentive.alipay);
        // isYear only suppresses the suffix; it is true for the Pro-upgrade credit case or for a
        // bonus-type incentive.
        boolean isYear = isProUpgradeCreditEligible() || notFreeReward;

        // A null price, or a zero for the checked channel, hides the view, which also makes
        // updatePriceText place its note in creditNoteText.
        if (realPrice != null && (isWeChat ? realPrice.wxpay : realPrice.alipay) != 0)
        {
            textView.setVisibility(View.VISIBLE);
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            String finalText = "￥" + decimalFormat.format((isWeChat ? realPrice.wxpay * 1.0f : realPrice.alipay * 1.0f) / 100).toString() + (isYear ? "" : getString(annualOption.isSelected() ? R.string.year : R.string.monthly));
            textView.setText(finalText);
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the channel's promotion name; a null incentive or an empty name hides the view.
     */
    private void setPromotionText(IncentiveListModel incentiveList, boolean isWeChat, TextView textView)
    {
        String text = null;
        if (incentiveList != null)
        {
            if (isWeChat)
            {
                text = incentiveList.getWxPayPromotionName();
            }
            else
            {
                text = incentiveList.getAliPayPromotionName();
            }
            if (!TextUtils.isEmpty(text))
            {
                textView.setVisibility(View.VISIBLE);
                textView.setText(text);
            }
            else
            {
                textView.setVisibility(View.GONE);
            }
        }
        else
        {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Period labels come from skuData as HTML. An empty annual label falls back to the presents
     * string, and an empty monthly label to the none string.
     */
    private void updatePeriodCounts()
    {
        // The last argument picks the annual count when true and the monthly count when false.
        String annualPeriodStr = skuData.geSkuPeriodCount(autoRenewCheckBox.isChecked(), wechatRadio.isChecked(), true);
        if (!TextUtils.isEmpty(annualPeriodStr))
        {
            annualPeriodText.setText(Html.fromHtml(annualPeriodStr));
        }
        else
        {
            annualPeriodText.setText(getString(R.string.payment_bonus_content_presents));
        }

        String monthlyPeriodStr = skuData.geSkuPeriodCount(autoRenewCheckBox.isChecked(), wechatRadio.isChecked(), false);
        if (!TextUtils.isEmpty(monthlyPeriodStr))
        {
            monthlyPeriodText.setText(Html.fromHtml(monthlyPeriodStr));
        }
        else
        {
            monthlyPeriodText.setText(getString(R.string.payment_bonus_content_none));
        }
    }

    private void onPaymentMethodChanged()
    {
    }

    private void onSelectionChanged()
    {
    }

    /**
     * Marks annual selected and monthly unselected; Premium also clears the activated state on
     * both. For a level other than these three the selection is left unchanged, prices still
     * refresh, and no event is sent because eventName stays empty.
     */
    private void selectAnnualPlan()
    {
        if (planLevel == ServiceLevel.PREMIUM)
        {
            annualOption.setSelected(true);
            annualOption.setActivated(false);
            monthlyOption.setSelected(false);
            monthlyOption.setActivated(false);

        }
        else if (planLevel == ServiceLevel.PLUS)
        {
            annualOption.setSelected(true);
            monthlyOption.setSelected(false);
        }
        else if (planLevel == ServiceLevel.PRO)
        {
            annualOption.setSelected(true);
            monthlyOption.setSelected(false);
        }

        // The refresh comes after the selection change because every price method reads
        // annualOption.isSelected().
        refreshPrices();
        // tracker
        String eventName = "";
        switch (planLevel)
        {
            case PLUS:
                eventName = "click_pay_plus_annually";
                break;
            case PREMIUM:
                eventName = "click_pay_premium_annually";
                break;
            case PRO:
                eventName = "click_pay_professional_annually";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(eventName))
        {
            Tracker.trackEvent("cashier", eventName, "android");
        }
    }

    /**
     * Picks the real price for the selected period and auto-renew state, then checks the amount
     * for the checked channel. A missing SkuRealPrice counts as positive. For example, an alipay
     * amount of 0 gives false and 100 gives true.
     */
    boolean hasPositivePrice()
    {
        SkuRealPrice skuRealPrice = null;
        if (annualOption.isSelected())
        {
            if (autoRenewCheckBox.isChecked())
            {
                skuRealPrice = skuData.getRecurringYearSkuRealPrice();
            }
            else
            {
                skuRealPrice = skuData.getOneTimeYearSkuRealPrice();
            }
        }
        else
        {
            if (autoRenewCheckBox.isChecked())
            {
                skuRealPrice = skuData.getRecurringMonthSkuRealPrice();
            }
            else
            {
                skuRealPrice = skuData.getOneTimeMonthSkuRealPrice();
            }
        }
        if (skuRealPrice == null)
        {
            return true;
        }
        int realPrice = wechatRadio.isChecked() ? skuRealPrice.wxpay : skuRealPrice.alipay;
        return realPrice > 0;
    }

    /**
     * Maps a level to its display name; null or any other level falls back to the Plus name.
     * Calling equals on the constant keeps a null argument from throwing.
     */
    private String getPlanName(ServiceLevel serviceLevel)
    {
        if (ServiceLevel.PLUS.equals(serviceLevel))
        {
            return getString(R.string.levelplus);
        }
        else if (ServiceLevel.PREMIUM.equals(serviceLevel))
        {
            return getString(R.string.levelpremium);
        }
        else if (ServiceLevel.PRO.equals(serviceLevel))
        {
            return getString(R.string.levelprofessional);
        }
        return getString(R.string.levelplus);
    }

    /**
     * Mirrors selectAnnualPlan for the monthly period: it swaps which option is selected,
     * refreshes prices, and sends the monthly tracker event for the plan level.
     */
    private void selectMonthlyPlan()
    {
        if (planLevel == ServiceLevel.PREMIUM)
        {
            monthlyOption.setSelected(true);
            monthlyOption.setActivated(false);
            annualOption.setSelected(false);
            annualOption.setActivated(false);
        }
        else if (planLevel == ServiceLevel.PLUS)
        {
            monthlyOption.setSelected(true);
            annualOption.setSelected(false);
        }
        else if (planLevel == ServiceLevel.PRO)
        {
            monthlyOption.setSelected(true);
            annualOption.setSelected(false);
        }

        refreshPrices();
        // tracker
        String eventName = "";
        switch (planLevel)
        {
            case PLUS:
                eventName = "click_pay_plus_monthly";
                break;
            case PREMIUM:
                eventName = "click_pay_premium_monthly";
                break;
            case PRO:
                eventName = "click_pay_professional_monthly";
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(eventName))
        {
            Tracker.trackEvent("cashier", eventName, "android");
        }
    }

}
