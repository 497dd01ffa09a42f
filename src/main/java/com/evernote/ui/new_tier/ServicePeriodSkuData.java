package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The SKU data of one service period (a month or a year, recurring or one-time): its code, its
 * display prices, the price really charged on each channel and the date it renews on (its
 * incentives are kept by ServiceLevelSkuData). creditAmount is null when the period gives no extra credit.
 */
@Keep
public class ServicePeriodSkuData implements Parcelable {

    public String skuCode;
    public String price;
    public String priceAsMonthly;
    public String renewalDate;
    public SkuRealPrice realPrice;
    public CreditAmount creditAmount;

    /**
     * Must read in the order writeToParcel writes.
     */
    protected ServicePeriodSkuData(Parcel in) {
        skuCode = in.readString();
        price = in.readString();
        priceAsMonthly = in.readString();
        renewalDate = in.readString();
        if (in.readInt() != 0) {
            realPrice = new SkuRealPrice();
            realPrice.alipay = in.readInt();
            realPrice.wxpay = in.readInt();
        }
        if (in.readInt() != 0) {
            creditAmount = new CreditAmount();
            creditAmount.alipay = in.readString();
            creditAmount.wxpay = in.readString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(skuCode);
        dest.writeString(price);
        dest.writeString(priceAsMonthly);
        dest.writeString(renewalDate);
        dest.writeInt(realPrice != null ? 1 : 0);
        if (realPrice != null) {
            dest.writeInt(realPrice.alipay);
            dest.writeInt(realPrice.wxpay);
        }
        dest.writeInt(creditAmount != null ? 1 : 0);
        if (creditAmount != null) {
            dest.writeString(creditAmount.alipay);
            dest.writeString(creditAmount.wxpay);
        }
    }

    public static final Creator<ServicePeriodSkuData> CREATOR = new Creator<ServicePeriodSkuData>() {
        @Override
        public ServicePeriodSkuData createFromParcel(Parcel in) {
            return new ServicePeriodSkuData(in);
        }

        @Override
        public ServicePeriodSkuData[] newArray(int size) {
            return new ServicePeriodSkuData[size];
        }
    };
}
