/*
 * Holds one payment channel's incentive offer as public string fields plus a numeric period, and
 * carries them as a Parcelable. writeToParcel and the Parcel constructor handle the same thirteen
 * fields in the same order. periodAmount is written with writeInt and the rest with writeString,
 * so reordering either side shifts every later field. getBonusPeriodAmount joins the period number
 * and unit for display.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.evernote.util.LocaleUtil;

@Keep
public class IncentiveModel implements Parcelable {

    public String incentiveType;
    public String renewalDate;
    public String discountedValue;
    public String percentSaved;
    public String amountSaved;
    public String discountedPrice;
    public String discountedPriceAsMonthly;
    public String totalPrice;
    public String promotionName;

    public int periodAmount;
    public String periodUnit;   // May be null.

    public String bonus;
    public String bonusOriginalPrice;

    protected IncentiveModel(Parcel in) {
        incentiveType = in.readString();
        renewalDate = in.readString();
        discountedValue = in.readString();
        percentSaved = in.readString();
        amountSaved = in.readString();
        discountedPrice = in.readString();
        discountedPriceAsMonthly = in.readString();
        totalPrice = in.readString();
        promotionName = in.readString();
        periodAmount = in.readInt();
        periodUnit = in.readString();
        bonus = in.readString();
        bonusOriginalPrice = in.readString();
    }

    /**
     * Needs a non-zero periodAmount and a non-empty periodUnit, or it returns an empty string. For
     * example, 3 and "months" give "3 months", or "3months" with no space when
     * LocaleUtil.isChineseMainland() is true.
     */
    public String getBonusPeriodAmount() {
        String res = "";
        if (periodAmount != 0 && !TextUtils.isEmpty(periodUnit)) {
            res = periodAmount + (LocaleUtil.isChineseMainland() ? "" : " ") + periodUnit;
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(incentiveType);
        dest.writeString(renewalDate);
        dest.writeString(discountedValue);
        dest.writeString(percentSaved);
        dest.writeString(amountSaved);
        dest.writeString(discountedPrice);
        dest.writeString(discountedPriceAsMonthly);
        dest.writeString(totalPrice);
        dest.writeString(promotionName);
        dest.writeInt(periodAmount);
        dest.writeString(periodUnit);
        dest.writeString(bonus);
        dest.writeString(bonusOriginalPrice);
    }

    public static final Creator<IncentiveModel> CREATOR = new Creator<IncentiveModel>() {
        @Override
        public IncentiveModel createFromParcel(Parcel in) {
            return new IncentiveModel(in);
        }

        @Override
        public IncentiveModel[] newArray(int size) {
            return new IncentiveModel[size];
        }
    };
}
