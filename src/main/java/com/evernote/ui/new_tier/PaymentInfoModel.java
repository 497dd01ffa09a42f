/*
 * Pairs an account's tier data with per-level SKU data, answers payment-source and selectability
 * questions, and carries both as a Parcelable. tierData is written and read first, then skuData.
 * Each query tolerates a missing part by returning null or false.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import account2.ServiceLevel;

@Keep
public class PaymentInfoModel implements Parcelable {

    public TierData tierData;
    public ServiceLevelSkuListModel skuData;

    protected PaymentInfoModel(Parcel in) {
        tierData = in.readParcelable(TierData.class.getClassLoader());
        skuData = in.readParcelable(ServiceLevelSkuListModel.class.getClassLoader());
    }

    /**
     * Returns null when skuData is absent; otherwise the SKU list picks its entry for the level.
     */
    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel level) {
        return null != skuData ? skuData.getServiceLevelSkuData(level) : null;
    }

    public TierData getTierData() {
        return tierData;
    }

    /**
     * Compares the tier's current payment type exactly, so a null tierData or any other type
     * string gives false; isFromITunesMAC below works the same way.
     */
    public boolean isFromITunesIOS() {
        return null != tierData && TextUtils.equals(tierData.currentPaymentType, "ITUNES_IOS");
    }

    public boolean isFromITunesMAC() {
        return null != tierData && TextUtils.equals(tierData.currentPaymentType, "ITUNES_MAC");
    }

    /**
     * Any level other than PLUS, PRO or PREMIUM, or a missing entry for that level, gives false.
     * The level itself must be non-null, because a switch on a null enum throws.
     */
    public boolean isSelectableAccordingToLevel(ServiceLevel level) {
        if (null == skuData) return false;
        boolean res = false;

        switch (level) {
            case PLUS:
                res = null != skuData.plus && skuData.plus.selectable;
                break;
            case PRO:
                res = null != skuData.pro && skuData.pro.selectable;
                break;
            case PREMIUM:
                res = null != skuData.premium && skuData.premium.selectable;
                break;
            default:
                break;
        }
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tierData, flags);
        dest.writeParcelable(skuData, flags);
    }

    public static final Creator<PaymentInfoModel> CREATOR = new Creator<PaymentInfoModel>() {
        @Override
        public PaymentInfoModel createFromParcel(Parcel in) {
            return new PaymentInfoModel(in);
        }

        @Override
        public PaymentInfoModel[] newArray(int size) {
            return new PaymentInfoModel[size];
        }
    };
}
