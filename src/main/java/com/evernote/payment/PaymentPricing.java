/*
 * Turns the cashier JSON into the prices, discount labels, renewal dates, payment-method flags and
 * summary text for the chosen upgrade tier. The constructor runs parseData, which picks the plus
 * or premium block, looks up four SKU objects (yearly and monthly, one-time and recurring), reads
 * the WeChat and Alipay flags, applies the recurring restrictions, picks the active incentive and
 * calls computePrices. Afterwards the fragment may change the recurring mode, the selected slot or
 * the incentive, and then call computePrices, computeDiscounts and buildSummary in that order.
 * Each step reads fields set by the one before, and the last two call back into the fragment to
 * refresh its views. Amounts are strings with a one-character currency prefix.
 */
package com.evernote.payment;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.util.ChinaNetworkUtils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import account2.ServiceLevel;
import app.component.ComponentFinder;
import logging2.TagLogger;

public class PaymentPricing {
    TagLogger logger = TagLogger.forClass(PaymentPricing.class);
    PaymentFragment fragment;
    /**
     * Final yearly-slot price as shown: the raw price less credit, or a realPrice or incentive
     * override chosen in computePrices.
     */
    String primaryPrice;
    String secondaryPrice;
    // Privileges passed in intended Tier
    ServiceLevel tierType;

    /**
     * The SKU "price" strings before any credit or override; buildSummary quotes these.
     */
    public String primaryRawPrice;
    public String secondRawPrice;
    /**
     * The "plusToPremiumCreditAmount" strings, currency-prefixed; an empty value counts as no
     * credit.
     */
    public String primaryCreditAmount;
    public String secondCreditAmount;

    public int incentivePriority;
    /**
     * Kept as the default unless the first character of the yearly price is a non-digit, in which
     * case that character replaces it.
     */
    private String currencySymbol = "¥";

    private String yearSku;

    private String monthSku;
    JSONObject paymentData;
    private JSONObject yearSkuData;
    private JSONObject monthSkuData;

    boolean alipayRecurring;

    // refers to the type of payment selected.
    private boolean recurring = true;
    /**
     * Both flags below are reset to true and then possibly cleared by applyRecurringRestrictions;
     * the WeChat one is the negation of "wxRecurringDisabled".
     */
    private boolean recurringEnabled = true;
    private boolean wechatRecurringEnabled = true;

    /**
     * Compared against "AL" and "WX"; optString makes it empty rather than null when absent.
     */
    private String recurringType;
    private String currentPaymentType;


    /**
     * Defaults to true when the recurring SKU has no "wxSupported" key.
     */
    private boolean yearWechatSupported = true;
    private boolean monthWechatSupported = true;
    public String summary;


    private JSONObject incentiveData;
    private JSONObject wechatIncentiveData;
    private JSONObject activeIncentive; //The current active incentive

    // which incentive data is in active use.
    private boolean usingWechatIncentive;

    // store display values for incentivizeable items.
    public String monthlyPrice;
    public String monthlySavingText;
    private boolean monthlyDiscounted;
    public String secondPrice;
    public String yearlySavingText;
    private boolean yearlyDiscounted;
    /**
     * These stay empty until computePrices runs with recurring set.
     */
    public String primaryRenewalDate = "";
    public String secondaryRenewalDate = "";

    /**
     * Slot 0 is the yearly SKU, which isPlusTier reports as plus; any other value selects the
     * monthly SKU.
     */
    private int selectedTier = 0;
    private String recurringYearSku;
    private String recurringMonthSku;
    private JSONObject recurringYearSkuData;
    private JSONObject recurringMonthSkuData;
    /**
     * Stays 0 unless a restriction branch sets a hint; it is never cleared back.
     */
    private int messageResId;
    private boolean alipayEnabled = true;
    /**
     * JSON objects keyed "cn" and "en", taken from the yearly and monthly SKU data respectively.
     */
    private JSONObject plusUnsupportedMsg;
    private JSONObject premiumUnsupportedMsg;
    /**
     * Fills named placeholders such as "N", "T", "M", "L" and "P" in the string resources used
     * below.
     */
    PluralFormatter formatter;

    /**
     * paymentData must contain "tierData" with the tier's block and "skuData" with both recurring
     * SKUs, because parseData dereferences them without null checks.
     */
    public PaymentPricing(PaymentFragment fragment, ServiceLevel type, JSONObject paymentData){
        formatter = ComponentFinder.INSTANCE.getFromContext(Evernote.getAppContext(), PluralFormatterProvider.class).getFormatter();
        this.fragment=fragment;
        this.tierType=type;
        this.paymentData=paymentData;
        parseData();
    }


    /**
     * Looks only at the credit of the currently selected slot.
     */
    private boolean hasNoCredit(){
        String creditAmount = getCreditAmount();
        //zero credit
        if (isZeroAmount(creditAmount))
            return true;
        else
            return false;

    }

    /**
     * Drops the first character as the currency sign and parses the rest; "¥0.00" gives true and
     * "¥12.5" gives false, and an empty string counts as zero.
     */
    private boolean isZeroAmount(String amount) {
        if (TextUtils.isEmpty(amount))
            return true;
        return (Float.parseFloat(amount.substring(1)) == 0);
    }


    /**
     * Clears nothing unless the tier says Alipay recurring is disabled; then the current payment
     * type decides whether Alipay, recurring or both are switched off. An unlisted type leaves
     * both enabled.
     */
    private void applyRecurringRestrictions(JSONObject tierData) {
        setRecurringEnabled(true);
        setAlipayEnabled(true);

        if (!tierData.has("isAlipayRecurringDisabled"))
            return;

        if (tierData.optBoolean("isAlipayRecurringDisabled")) {
            switch (currentPaymentType) {
                case "WXPAY_R":
                case "ALIPAY_R":
                case "ALIPAY_D":
                case "OTHERS":
                    setMessageResId(R.string.auto_renewal_and_ali_pay_is_not_available_hint_when_you_re_on_a_monthly_payment_plan);
                    setAlipayEnabled(false);
                    setRecurringEnabled(false);
                    break;

                case "ALIPAY_P":
                case "WXPAY":
                case "ALIPAY":
                    setAlipayEnabled(false);
                    break;

                case "ITUNES":
                    setMessageResId(R.string.auto_renewal_hint_for_itunes_user);

                    setAlipayEnabled(false);
                    setRecurringEnabled(false);
                    break;
            }

        }
    }



    /**
     * For example "$9.99" sets "$", while "9.99" keeps the previous symbol; the string must be
     * non-empty.
     */
    private void setCurrencySymbol(String priceString){
        // set the currency symbol.
        char charAt = priceString.charAt(0);
        if (!Character.isDigit(charAt))
            currencySymbol = "" + charAt;
    }

    private void setAlipayEnabled(boolean alipayEnabled) {
        this.alipayEnabled = alipayEnabled;

    }

    private void setRecurringEnabled(boolean recurringEnabled) {
        this.recurringEnabled = recurringEnabled;
    }

    private void setMessageResId(int messageResId) {
        this.messageResId = messageResId;

    }

    private String getRawPrice() {
        return selectedTier == 0 ? primaryRawPrice : secondRawPrice;
    }

    boolean isAlipayEnabled() {
        return alipayEnabled;
    }

    private String getCreditAmount() {
        return selectedTier == 0 ? primaryCreditAmount : secondCreditAmount;
    }


    /**
     * Requires both Alipay and WeChat recurring, whereas isAnyRecurringAvailable needs either one.
     */
    boolean usesAlipayRecurring() {
        return (alipayEnabled && isRecurringAvailable());
    }

    boolean isRecurringEnabled() {
        return recurringEnabled;
    }

    boolean isAnyRecurringAvailable() {
        return (alipayEnabled || isRecurringAvailable());
    }

    // Chinese locales show the discount as the share paid, in tenths.
    private String formatPercent(int savedPercent) {
        // For example, 20 percent saved gives "8.0" in a Chinese locale and "20%" otherwise.
        if (ChinaNetworkUtils.isChineseLocale(fragment.getResources().getConfiguration().locale)) {
            return "" + (100 - savedPercent) / 10f;
        } else{
            return savedPercent + "%";
        }
    }


    public boolean isAlipayRecurringType(){
        return TextUtils.equals(recurringType,"AL");
    }

    public boolean isWechatRecurringType() {
        return TextUtils.equals(recurringType,"WX");
    }

    /**
     * Checks the yearly recurring SKU's WeChat support for slot 0 and the monthly one otherwise,
     * and only when WeChat recurring is not disabled for the tier.
     */
    boolean isRecurringAvailable() {
      return (wechatRecurringEnabled && (isPlusTier() ? isYearWechatSupported() : isMonthWechatSupported()));

    }

    public boolean isMonthWechatSupported() {
        return monthWechatSupported;
    }

    public boolean isYearWechatSupported() {
        return yearWechatSupported;
    }

    boolean isPlusTier(){
        return (selectedTier == 0);
    }



    /**
     * Both amounts must start with the current currency symbol. "¥100" minus "¥30" gives "¥70.0",
     * with the float default formatting. An empty credit returns the price unchanged, and a prefix
     * mismatch logs an error and returns an empty string.
     */
    private String subtractPrices(String numToTake, String numToSubtract){

        if (TextUtils.isEmpty(numToSubtract))
            return numToTake;
        String subtractionResult = "";
        if (numToTake.startsWith(currencySymbol) && numToSubtract.startsWith(currencySymbol)) {
            float num1 = Float.parseFloat(numToTake.substring(1));
            float num2 = Float.parseFloat(numToSubtract.substring(1));
            subtractionResult = currencySymbol+(num1 - num2) ;
        } else {
            logger.error("price has no RMB prefix");
        }

        return subtractionResult;

    }

    /**
     * Whole days are truncated and then one is added, so 36 hours left gives "2" and 36 hours past
     * expiry gives "0"; no expiration at all gives "0".
     */
    private String getDaysRemaining() {
        String daysRemaining = "0";
        long premiumExp = fragment.getAccount().getAccountInfo().getPremiumExpiration();
        long now = System.currentTimeMillis();

        if (premiumExp != 0) {
            long timediff = premiumExp - now;
            daysRemaining = timediff/ (24 * 60 * 60 * 1000)+1+"";
        }

        return daysRemaining;
    }

    /**
     * Reads the tier block, SKU keys and flags in order, because applyRecurringRestrictions and
     * the incentive choice need the flags and computePrices needs the SKU objects.
     */
    private void parseData(){
        JSONObject paymentData = this.paymentData;
        JSONObject tierData = paymentData.optJSONObject("tierData");
        JSONObject skuData = paymentData.optJSONObject("skuData");
        incentiveData = paymentData.optJSONObject("incentiveData");
        wechatIncentiveData = paymentData.optJSONObject("wechatIncentiveData");


        JSONObject tier;
        //check privilege to see tier that is intended to be purchased
        if (tierType == ServiceLevel.PLUS) {
            tier = tierData.optJSONObject("plus");
        } else {
            tier = tierData.optJSONObject("premium");
        }
        yearSku = tier.optString("yearSku");
        monthSku = tier.optString("monthSku");
        recurringYearSku = tier.optString("recurringYearSku");
        recurringMonthSku = tier.optString("recurringMonthSku");



        // optJSONObject yields null for an unknown key, and computePrices then returns early when
        // either SKU of the chosen pair is null.
        yearSkuData = skuData.optJSONObject(yearSku);
        monthSkuData = skuData.optJSONObject(monthSku);
        recurringYearSkuData = skuData.optJSONObject(recurringYearSku);
        recurringMonthSkuData = skuData.optJSONObject(recurringMonthSku);

        yearWechatSupported = recurringYearSkuData.optBoolean("wxSupported",true);
        monthWechatSupported = recurringMonthSkuData.optBoolean("wxSupported",true);
        incentivePriority = tierData.optInt("incentivePriority");
        alipayRecurring = tierData.optBoolean("isAlipayRecurring");
        wechatRecurringEnabled = !tierData.optBoolean("wxRecurringDisabled");

        recurringType = tierData.optString("recurringType");
        currentPaymentType = tierData.optString("currentPaymentType");


        // determine whether alipay recurring is available on current tier.
        applyRecurringRestrictions(tierData);

        // The Alipay incentive is used when Alipay recurring is off or the recurring type is "AL"
        // with such data. Otherwise the WeChat data is used if present, and activeIncentive stays
        // null if neither exists. usingWechatIncentive stays false here, and only
        // useWechatIncentive sets it.
        if (!usesAlipayRecurring() || (isAlipayRecurringType() && incentiveData != null )) {
            activeIncentive = incentiveData;
        } else if (wechatIncentiveData != null) {
            activeIncentive = wechatIncentiveData;
        }


       computePrices();

    }

    /**
     * Does nothing when no Alipay incentive was sent, keeping the current choice.
     */
    void useIncentive () {
        if (incentiveData == null)
            return;
        activeIncentive = incentiveData;
        usingWechatIncentive = false;
    }

    /**
     * Takes effect only on the next computePrices, computeDiscounts and buildSummary calls.
     */
    void setRecurring(boolean recurring){
        this.recurring = recurring;
    }

    void setSelectedTier(int selectedIndex) {
        this.selectedTier = selectedIndex;
    }

    /**
     * Also enables the "wxRealPrice" override in computePrices when recurring is set.
     */
    void useWechatIncentive() {
        if (wechatIncentiveData == null)
            return;
        activeIncentive = wechatIncentiveData;
        usingWechatIncentive = true;
    }

    // step to compute prices.
    void computePrices(){
        // Picks the recurring or one-time SKU pair; if either is missing the method returns and
        // all previously computed values are kept.
        JSONObject skuYearData = recurring ? recurringYearSkuData : yearSkuData;
        JSONObject skuMonthData = recurring ? recurringMonthSkuData : monthSkuData;
        if (skuYearData == null || skuMonthData == null)
            return;

        // A baseline value that computeDiscounts may replace with the discounted monthly figure.
        monthlyPrice = skuYearData.optString("priceAsMonthlyAmount");

        primaryRawPrice = skuYearData.optString("price");
        setCurrencySymbol(primaryRawPrice);
        primaryCreditAmount = skuYearData.optString("plusToPremiumCreditAmount");
        // secondPrice starts as the monthly list price here, and computeDiscounts may overwrite it
        // with the discounted price.
        secondRawPrice = secondPrice = skuMonthData.optString("price");
        secondCreditAmount = skuMonthData.optString("plusToPremiumCreditAmount");


        // compute prices.
        primaryPrice = subtractPrices(primaryRawPrice, primaryCreditAmount);
        secondaryPrice = subtractPrices(secondRawPrice, secondCreditAmount);

        // The first match wins: "wxRealPrice" only for a recurring WeChat incentive, then
        // "realPrice", then the incentive's "totalPrice". Both real prices are integers in
        // hundredths, so 12800 becomes "¥128.00"; with no match, the credit-adjusted value stays.
        if (skuYearData.has("wxRealPrice") && usingWechatIncentive && recurring) {
            primaryPrice = currencySymbol + new DecimalFormat("0.00").format(skuYearData.optInt("wxRealPrice") / 100.0f);
        } else if (skuYearData.has("realPrice")) {
            primaryPrice = currencySymbol + new DecimalFormat("0.00").format(skuYearData.optInt("realPrice") / 100.0f);
        } else if (activeIncentive != null && activeIncentive.has(recurring ? recurringYearSku : yearSku)) {
            primaryPrice = activeIncentive.optJSONObject(recurring ? recurringYearSku : yearSku).optString("totalPrice");

        }

        // Same precedence as the yearly slot, applied to the monthly SKU.
        if (skuMonthData.has("wxRealPrice") && usingWechatIncentive && recurring) {
            secondaryPrice = currencySymbol + new DecimalFormat("0.00").format(skuMonthData.optInt("wxRealPrice") / 100.0f);
        } else if (skuMonthData.has("realPrice")) {
            secondaryPrice = currencySymbol + new DecimalFormat("0.00").format(skuMonthData.optInt("realPrice") / 100.0f);
        } else if (activeIncentive != null && activeIncentive.has(recurring ? recurringMonthSku : monthSku)) {
            secondaryPrice = activeIncentive.optJSONObject(recurring ? recurringMonthSku : monthSku).optString("totalPrice");
        }

        // Renewal dates are parsed in the English short date style and then reformatted.
        if (recurring) {
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.ENGLISH);
            Date primaryDate = new Date();
            Date secondaryDate = new Date();
            // If the first parse fails, the second is skipped, so both dates remain the current
            // time. The formatting below then replaces the empty strings set in the catch.
            try {
                primaryDate = dateFormat.parse(skuYearData.optString("renewalDate"));
                secondaryDate = dateFormat.parse(skuMonthData.optString("renewalDate"));
            } catch (ParseException e) {
                primaryRenewalDate = "";
                secondaryRenewalDate = "";
                logger.error(e);
            }


            // Chinese locales get year, month and day markers; other locales get a dashed
            // year-month-day form.
            SimpleDateFormat simpleDateFormat = ChinaNetworkUtils.isChineseLocale(fragment.getResources().getConfiguration().locale)
                    ? new SimpleDateFormat("yyyy年MM月dd日") :
                    new SimpleDateFormat("yyyy-MM-dd");
            primaryRenewalDate = simpleDateFormat.format(primaryDate);
            secondaryRenewalDate = simpleDateFormat.format(secondaryDate);

        }

        // A missing key nulls the message, so a message from an earlier SKU pair does not carry
        // over.
        if (skuYearData.has("unsupportedMsg"))
            plusUnsupportedMsg = skuYearData.optJSONObject("unsupportedMsg");
        else
            plusUnsupportedMsg = null;

        if (skuMonthData.has("unsupportedMsg"))
            premiumUnsupportedMsg = skuMonthData.optJSONObject("unsupportedMsg");
        else
            premiumUnsupportedMsg = null;


    }

    /**
     * Must follow computePrices, which resets monthlyPrice and secondPrice before this method may
     * override them.
     */
    void computeDiscounts () {
	    // The recurring branch reads "percentSaved" as an int, resets both discounted flags, and
	    // only a positive value sets the flag, the saving text and the discounted price.
	    if (recurring) {
		    yearlyDiscounted = false;
		    monthlyDiscounted = false;
		    if (activeIncentive != null && activeIncentive.has(recurringYearSku)) {
			    int savedPercent = activeIncentive.optJSONObject(recurringYearSku).optInt("percentSaved");
			    if (savedPercent > 0) {
				    yearlyDiscounted = true;
				    yearlySavingText = formatter.format(R.string.save_n_percent_upper, "N",formatPercent(savedPercent));
				    monthlyPrice = activeIncentive.optJSONObject(recurringYearSku).optString(
						    "discountedPriceAsMonthly");
			    } else {
				    yearlySavingText = null;

			    }
		    } else {
			    yearlySavingText = null;

		    }
		    if (activeIncentive != null && activeIncentive.has(recurringMonthSku)) {
			    int savedPercent = activeIncentive.optJSONObject(recurringMonthSku).optInt("percentSaved");
			    if (savedPercent > 0) {
				    monthlyDiscounted = true;
				    monthlySavingText = formatter.format(R.string.save_n_percent, "N",formatPercent(savedPercent));
				    secondPrice = activeIncentive.optJSONObject(recurringMonthSku).optString("discountedPrice");
			    } else {
				    monthlySavingText = null;

			    }
		    } else {

			    monthlySavingText = null;
		    }
	    } else {
		    // The one-time branch takes "percentSaved" as text and treats any non-empty value,
		    // including "0", as a discount, passing it through unformatted. It leaves
		    // yearlyDiscounted and monthlyDiscounted at their previous values.
		    if (activeIncentive != null && activeIncentive.has(yearSku)) {
			    String savedPercent = activeIncentive.optJSONObject(yearSku).optString("percentSaved");
			    if (!TextUtils.isEmpty(savedPercent)) {
				    yearlySavingText = formatter.format(R.string.payment_incentive_save_percent, "N",savedPercent);
				    monthlyPrice = activeIncentive.optJSONObject(yearSku).optString("discountedPriceAsMonthly");
			    } else {
				    yearlySavingText = null;

			    }
		    } else {
			    yearlySavingText = null;

		    }
		    if (activeIncentive != null && activeIncentive.has(monthSku)) {
			    String savedPercent = activeIncentive.optJSONObject(monthSku).optString("percentSaved");
			    if (!TextUtils.isEmpty(savedPercent)) {
				    monthlySavingText = formatter.format(R.string.payment_incentive_save_percent, "N",savedPercent);
				    secondPrice = activeIncentive.optJSONObject(monthSku).optString("discountedPrice");
			    } else {
				    monthlySavingText = null;

			    }
		    } else {
			    monthlySavingText = null;

		    }
	    }

	    // Views refresh only after every saving text and price field has been assigned.
	    fragment.updateDiscountViews();
    }


	/**
	 * Relies on the discounted flags from computeDiscounts and the renewal dates from
	 * computePrices. Without credit it shows a recurring offer or a pay-the-balance line. With
	 * credit it states the days left and the credit, then appends the recurring terms when
	 * recurring is on.
	 */
	void buildSummary(){
		if (hasNoCredit()) {

			if (recurring) {
				int id;
				if (isPlusTier()) {
					id = (yearlyDiscounted ? R.string.unlock_premium_now_discounted_recurring :
							R.string.unlock_premium_now_normal_recurring);
				} else {
					id = (monthlyDiscounted ? R.string.unlock_premium_now_discounted_recurring_premium :
							R.string.unlock_premium_now_normal_recurring_premium);
				}
				// "N" is the raw list price of the slot rather than the discounted one; "T" is
				// that slot's renewal date and "P" is the WeChat hint text.
				summary = formatter.format(id, "N", getRawPrice(),
						"T",isPlusTier() ? primaryRenewalDate : secondaryRenewalDate,
						"P", getWechatHint());
			} else {
				summary = fragment.getString(R.string.upgrade_to_premium_by_paying_for_the_remaining_balance);
			}
		} else {
			if (hasPositivePrice()) {
				summary = formatter.format(R.string.it_will_cost_you_1_when_you_upgrade_your_account_today, "M",getDaysRemaining(),
						"N",getPlanCredit(), "L",fragment.getString(R.string.app_name), "T",fragment.getString(R.string.premium));
			} else {
				summary = formatter.format(R.string.your_current_plus_plan_credit_of_1_is_more_than_enough, "M",getDaysRemaining(),
						"N",getPlanCredit(), "L",fragment.getString(R.string.app_name), "T",fragment.getString(R.string.premium));
				// When credit covers the whole price, the total is refreshed only if auto-renew is
				// ticked.
				if (fragment.isAutoRenewChecked())
					fragment.refreshTotalText();
			}

			if(recurring) {
				int id;
				if (isPlusTier()) {
					id = (yearlyDiscounted ?
							R.string.cash_out_today_then_subscribe_now_at_wechat_incentive_price : R.string.cash_out_today_then_subscribe_now_at_normal_price);
				} else {
					id = (monthlyDiscounted ? R.string.monthly_charge_subscribe_today_at_discounted_price : R.string.monthly_charge_subscribe_today_at_normal_price);
				}

				String recurText = formatter.format(id, "N",getRawPrice(), "T",isPlusTier() ? primaryRenewalDate : secondaryRenewalDate,
						"P", getWechatHint());
				summary+=recurText;

			}
		}

		fragment.updateRecurringViews();
    }


    String getPlanCredit () {
        return (isPlusTier() ? primaryCreditAmount : secondCreditAmount);
    }


    String getPrice() {
        return (isPlusTier() ? primaryPrice : secondaryPrice);
    }


    /**
     * Chooses the WeChat incentive wording whenever the WeChat incentive is active, regardless of
     * the recurring mode.
     */
    String getWechatHint() {
        return fragment.getResources().getString(usingWechatIncentive ? R.string.subscribe_for_n_each_monthly_through_wechat_incentive : R.string.subscribe_for_n_each_monthly);
    }


    int getMessageResId() {
        return messageResId;
    }

    /**
     * Returns the key used to look up the selected slot's entry in the incentive data.
     */
    String getIncentiveSkuKey() {
        if (isPlusTier()) {
            return (recurring ? recurringYearSku : yearSku);
        } else {
            return (recurring ? recurringMonthSku : monthSku);
        }
    }

    /**
     * Non-empty only when there is credit, the credit covers the price and auto-renew is ticked;
     * then the slot's message text is returned in Chinese or English, or an empty string if no
     * message was sent.
     */
    public String getUnsupportedMessage() {

        if (hasNoCredit() || hasPositivePrice() || !fragment.isAutoRenewChecked())
            return "";
        if (isPlusTier()){
            if (plusUnsupportedMsg == null)
                return "";
            return plusUnsupportedMsg.optString(ChinaNetworkUtils.isChineseLocale(fragment.getResources().getConfiguration().locale)? "cn" : "en");
        } else {
            if (premiumUnsupportedMsg == null)
                return "";
            return premiumUnsupportedMsg.optString(ChinaNetworkUtils.isChineseLocale(fragment.getResources().getConfiguration().locale)? "cn" : "en");
        }
    }

    /**
     * Drops the currency sign before parsing, so "¥-20.0" and "¥0.00" both give false, and an
     * empty price also gives false.
     */
    boolean hasPositivePrice() {
        String price = (isPlusTier() ? primaryPrice : secondaryPrice);
        if (TextUtils.isEmpty(price))
            return false;
        else
            return Float.parseFloat(price.substring(1)) > 0;
    }
}
