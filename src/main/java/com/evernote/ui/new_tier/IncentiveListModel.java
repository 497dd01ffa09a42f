/*
 * Holds optional incentive offers for two payment channels, alipay and wxpay, and turns them into
 * display strings. Most getters return an empty string instead of null when a channel's model is
 * missing or a field is empty. getBestDiscountPair parses each channel's discountedValue as a
 * float and picks the smaller one. The object travels as a Parcelable, writing alipay and then
 * wxpay, and the constructor reads them back in that same order.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Keep;

import logging2.TagLogger;

@Keep
public class IncentiveListModel implements Parcelable {

    private static final TagLogger LOGGER = TagLogger.forClass(IncentiveListModel.class);

    private static final String INCENTIVE_TYPE_TRIAL = "TRIAL";
    private static final String INCENTIVE_TYPE_BONUS = "BONUS";
    private static final String INCENTIVE_TYPE_SAVINGS = "SAVINGS";

    public IncentiveModel alipay;
    public IncentiveModel wxpay;

    protected IncentiveListModel(Parcel in) {
        alipay = in.readParcelable(IncentiveModel.class.getClassLoader());
        wxpay = in.readParcelable(IncentiveModel.class.getClassLoader());
    }

    /**
     * Any parse failure, for example "abc", is logged and returns 10f instead of throwing, so one
     * bad value can't break getBestDiscountPair.
     */
    private Float parseFloatWrapper(String s) {
        Float res;
        try {
            res = Float.parseFloat(s);
        } catch (Exception e) {
            LOGGER.error("::parseFloatWrapper got an exception when parse " + s);
            res = 10f;
        }

        return res;
    }

    public String getAliPayDiscountedPriceAsMonthly() {
        if (null != alipay && !TextUtils.isEmpty(alipay.discountedPriceAsMonthly)) {
            return alipay.discountedPriceAsMonthly;
        }
        return "";
    }

    public String getAliPayDiscountedValue() {
        if (null != alipay && !TextUtils.isEmpty(alipay.discountedValue)) {
            return alipay.discountedValue;
        }
        return "";
    }

    public String getAliPayPromotionName() {
        if (null != alipay && !TextUtils.isEmpty(alipay.promotionName)) {
            return alipay.promotionName;
        }
        return "";
    }

    /**
     * A channel counts only when both its discountedValue and its promotionName are non-empty.
     * With both present the lower value wins: alipay "8.5" against wxpay "9" returns the alipay
     * pair. Equal values return the alipay pair, because compare must be strictly greater to pick
     * wxpay. With neither present the result is null.
     */
    public Pair<Float, String> getBestDiscountPair() {

        Pair<Float, String> pair1 = null;
        Pair<Float, String> pair2 = null;

        if (null != alipay && !TextUtils.isEmpty(alipay.discountedValue) && !TextUtils.isEmpty(alipay.promotionName)) {
            pair1 = new Pair<>(parseFloatWrapper(alipay.discountedValue), alipay.promotionName);
        }

        if (null != wxpay && !TextUtils.isEmpty(wxpay.discountedValue) && !TextUtils.isEmpty(wxpay.promotionName)) {
            pair2 = new Pair<>(parseFloatWrapper(wxpay.discountedValue), wxpay.promotionName);
        }

        if (null != pair1 && null != pair2) {
            return Float.compare(pair1.first, pair2.first) > 0 ? pair2 : pair1;
        } else if (null != pair1) {
            return pair1;
        } else {
            return pair2;
        }
    }

    /**
     * Picks the wxpay or alipay bonus by the flag and returns an empty string when that channel or
     * its bonus is missing.
     */
    public String getBonus(boolean isWxPay) {
        String res = "";
        if (isWxPay) {
            if (null != wxpay && !TextUtils.isEmpty(wxpay.bonus)) {
                res = wxpay.bonus;
            }
        } else {
            if (null != alipay && !TextUtils.isEmpty(alipay.bonus)) {
                res = alipay.bonus;
            }
        }
        return res;
    }

    /**
     * Returns a period text such as "3 months" only when the chosen channel's incentive type is
     * BONUS; otherwise it returns an empty string.
     */
    public String getBonusPeriodDesc(boolean isWxPay) {
        String res = "";
        if (!isIncentiveTypeBonus(isWxPay ? wxpay : alipay)) {
            return res;
        }

        if (isWxPay) {
            if (null != wxpay) {
                res = wxpay.getBonusPeriodAmount();
            }
        } else {
            if (null != alipay) {
                res = alipay.getBonusPeriodAmount();
            }
        }
        return res;
    }

    public String getDiscountedValue(boolean isWxPay) {
        if (isWxPay) {
            return getWxPayDiscountedValue();
        } else {
            return getAliPayDiscountedValue();
        }
    }

    public String getWxPayDiscountedPriceAsMonthly() {
        if (null != wxpay && !TextUtils.isEmpty(wxpay.discountedPriceAsMonthly)) {
            return wxpay.discountedPriceAsMonthly;
        }
        return "";
    }

    public String getWxPayDiscountedValue() {
        if (null != wxpay && !TextUtils.isEmpty(wxpay.discountedValue)) {
            return wxpay.discountedValue;
        }
        return "";
    }

    public String getWxPayPromotionName() {
        if (null != wxpay && !TextUtils.isEmpty(wxpay.promotionName)) {
            return wxpay.promotionName;
        }
        return "";
    }

    /**
     * m must be non-null because incentiveType is read from it; TextUtils.equals handles a null
     * type and returns false. The two methods below follow the same rule.
     */
    public boolean isIncentiveTypeBonus(IncentiveModel m) {
        return TextUtils.equals(m.incentiveType, INCENTIVE_TYPE_BONUS);
    }

    public boolean isIncentiveTypeSavings(IncentiveModel m) {
        return TextUtils.equals(m.incentiveType, INCENTIVE_TYPE_SAVINGS);
    }

    public boolean isIncentiveTypeTrial(IncentiveModel m) {
        return TextUtils.equals(m.incentiveType, INCENTIVE_TYPE_TRIAL);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the Parcel constructor: alipay first, then wxpay.
        dest.writeParcelable(alipay, flags);
        dest.writeParcelable(wxpay, flags);
    }

    public static final Creator<IncentiveListModel> CREATOR = new Creator<IncentiveListModel>() {
        @Override
        public IncentiveListModel createFromParcel(Parcel in) {
            return new IncentiveListModel(in);
        }

        @Override
        public IncentiveListModel[] newArray(int size) {
            return new IncentiveListModel[size];
        }
    };
}
