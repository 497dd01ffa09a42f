package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The SKUs of one service level: a recurring (auto-renewing) and a one-time SKU for a month and
 * for a year. A SKU the level does not sell is null, and so is every value read from it.
 */
@Keep
public class ServiceLevelSkuData implements Parcelable {

    public boolean selectable;
    public String promotionName;
    public ServicePeriodSkuData recurringMonthSku;
    public ServicePeriodSkuData recurringYearSku;
    public ServicePeriodSkuData oneTimeMonthSku;
    public ServicePeriodSkuData oneTimeYearSku;
    public IncentiveListModel recurringMonthSkuIncentive;
    public IncentiveListModel recurringYearSkuIncentive;
    public IncentiveListModel oneTimeMonthSkuIncentive;
    public IncentiveListModel oneTimeYearSkuIncentive;

    /**
     * Must read in the order writeToParcel writes.
     */
    protected ServiceLevelSkuData(Parcel in) {
        selectable = in.readInt() != 0;
        promotionName = in.readString();
        recurringMonthSku = in.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        recurringYearSku = in.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        oneTimeMonthSku = in.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        oneTimeYearSku = in.readParcelable(ServicePeriodSkuData.class.getClassLoader());
        recurringMonthSkuIncentive = in.readParcelable(IncentiveListModel.class.getClassLoader());
        recurringYearSkuIncentive = in.readParcelable(IncentiveListModel.class.getClassLoader());
        oneTimeMonthSkuIncentive = in.readParcelable(IncentiveListModel.class.getClassLoader());
        oneTimeYearSkuIncentive = in.readParcelable(IncentiveListModel.class.getClassLoader());
    }

    /**
     * The recurring SKU when autoRenew, else the one-time SKU; the yearly one when annual.
     */
    public ServicePeriodSkuData getServicePeriodSku(boolean autoRenew, boolean annual) {
        if (autoRenew) {
            return annual ? recurringYearSku : recurringMonthSku;
        }
        return annual ? oneTimeYearSku : oneTimeMonthSku;
    }

    public String getSkuCode(boolean autoRenew, boolean annual) {
        ServicePeriodSkuData sku = getServicePeriodSku(autoRenew, annual);
        return sku != null ? sku.skuCode : null;
    }

    /**
     * The price charged on the chosen channel in hundredths, 0 when none is known.
     */
    public int getSkuRealPrice(boolean autoRenew, boolean annual, boolean forWeChatPay) {
        ServicePeriodSkuData sku = getServicePeriodSku(autoRenew, annual);
        if (sku == null || sku.realPrice == null) {
            return 0;
        }
        return forWeChatPay ? sku.realPrice.wxpay : sku.realPrice.alipay;
    }

    public IncentiveListModel getIncentiveData(boolean autoRenew, boolean forWeChatPay, boolean annual) {
        return incentiveOf(getServicePeriodSku(autoRenew, annual));
    }

    /**
     * The renewal date of the chosen channel's incentive when it has one, else the SKU's own.
     */
    public String getProperRenewalDate(ServicePeriodSkuData sku, boolean forWeChatPay) {
        if (sku == null) {
            return null;
        }
        IncentiveModel model = incentiveOf(sku, forWeChatPay);
        if (model != null && model.renewalDate != null && model.renewalDate.length() > 0) {
            return model.renewalDate;
        }
        return sku.renewalDate;
    }

    /**
     * Whether the chosen SKU has a savings incentive on the chosen channel.
     */
    public boolean isRecurringServicePeriodSkuDiscount(boolean autoRenew, boolean annual, boolean forWeChatPay) {
        IncentiveListModel incentive = getIncentiveData(autoRenew, forWeChatPay, annual);
        IncentiveModel model = incentiveOf(getServicePeriodSku(autoRenew, annual), forWeChatPay);
        return model != null && incentive.isIncentiveTypeSavings(model);
    }

    /**
     * The bonus periods the chosen SKU gives on the chosen channel, "" when none.
     */
    public String geSkuPeriodCount(boolean autoRenew, boolean forWeChatPay, boolean annual) {
        IncentiveListModel incentive = getIncentiveData(autoRenew, forWeChatPay, annual);
        return incentive != null ? incentive.getBonusPeriodDesc(forWeChatPay) : "";
    }

    public boolean isRecurringMonthSkuEnable() {
        return recurringMonthSku != null;
    }

    public boolean isRecurringYearSkuEnable() {
        return recurringYearSku != null;
    }

    public boolean isOneTimeMonthSkuEnable() {
        return oneTimeMonthSku != null;
    }

    public boolean isOneTimeYearSkuEnable() {
        return oneTimeYearSku != null;
    }

    public IncentiveListModel getRecurringMonthSkuIncentiveData() {
        return recurringMonthSkuIncentive;
    }

    public IncentiveListModel getRecurringYearSkuIncentiveData() {
        return recurringYearSkuIncentive;
    }

    public IncentiveListModel getOneTimeMonthSkuIncentiveData() {
        return oneTimeMonthSkuIncentive;
    }

    public IncentiveListModel getOneTimeYearSkuIncentiveData() {
        return oneTimeYearSkuIncentive;
    }

    public SkuRealPrice getRecurringMonthSkuRealPrice() {
        return recurringMonthSku != null ? recurringMonthSku.realPrice : null;
    }

    public SkuRealPrice getRecurringYearSkuRealPrice() {
        return recurringYearSku != null ? recurringYearSku.realPrice : null;
    }

    public SkuRealPrice getOneTimeMonthSkuRealPrice() {
        return oneTimeMonthSku != null ? oneTimeMonthSku.realPrice : null;
    }

    public SkuRealPrice getOneTimeYearSkuRealPrice() {
        return oneTimeYearSku != null ? oneTimeYearSku.realPrice : null;
    }

    public String getRecurringMonthSkuPrice() {
        return recurringMonthSku != null ? recurringMonthSku.price : null;
    }

    public String getRecurringYearSkuPrice() {
        return recurringYearSku != null ? recurringYearSku.price : null;
    }

    public String getOneTimeMonthSkuPrice() {
        return oneTimeMonthSku != null ? oneTimeMonthSku.price : null;
    }

    public String getOneTimeYearSkuPrice() {
        return oneTimeYearSku != null ? oneTimeYearSku.price : null;
    }

    public String getRecurringYearSkuPriceAsMonthly() {
        return recurringYearSku != null ? recurringYearSku.priceAsMonthly : null;
    }

    public String getOneTimeYearSkuPriceAsMonthly() {
        return oneTimeYearSku != null ? oneTimeYearSku.priceAsMonthly : null;
    }

    /**
     * The yearly SKU's discounted price per month on the chosen channel, "" when it has none.
     */
    public String getRecurringYearSkuIncentivePriceAsMonthly(boolean forWeChatPay) {
        return incentivePriceAsMonthly(recurringYearSku, forWeChatPay);
    }

    public String getOneTimeYearSkuIncentivePriceAsMonthly(boolean forWeChatPay) {
        return incentivePriceAsMonthly(oneTimeYearSku, forWeChatPay);
    }

    /**
     * The extra credit text of the yearly SKU on the chosen channel, null when it gives none.
     */
    public String getRecurringYearCreditAmount(boolean forWeChatPay) {
        return recurringYearSku != null && recurringYearSku.creditAmount != null
                ? recurringYearSku.creditAmount.getCreadit(forWeChatPay) : null;
    }

    public String getOneTimeYearCreditAmount(boolean forWeChatPay) {
        return oneTimeYearSku != null && oneTimeYearSku.creditAmount != null
                ? oneTimeYearSku.creditAmount.getCreadit(forWeChatPay) : null;
    }

    /**
     * The incentives of one of this level's SKUs, null for a SKU that is not one of them.
     */
    private IncentiveListModel incentiveOf(ServicePeriodSkuData sku) {
        if (sku == null) {
            return null;
        } else if (sku == recurringMonthSku) {
            return recurringMonthSkuIncentive;
        } else if (sku == recurringYearSku) {
            return recurringYearSkuIncentive;
        } else if (sku == oneTimeMonthSku) {
            return oneTimeMonthSkuIncentive;
        } else if (sku == oneTimeYearSku) {
            return oneTimeYearSkuIncentive;
        }
        return null;
    }

    private IncentiveModel incentiveOf(ServicePeriodSkuData sku, boolean forWeChatPay) {
        IncentiveListModel incentive = incentiveOf(sku);
        if (incentive == null) {
            return null;
        }
        return forWeChatPay ? incentive.wxpay : incentive.alipay;
    }

    private String incentivePriceAsMonthly(ServicePeriodSkuData sku, boolean forWeChatPay) {
        IncentiveListModel incentive = incentiveOf(sku);
        if (incentive == null) {
            return "";
        }
        return forWeChatPay ? incentive.getWxPayDiscountedPriceAsMonthly()
                : incentive.getAliPayDiscountedPriceAsMonthly();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(selectable ? 1 : 0);
        dest.writeString(promotionName);
        dest.writeParcelable(recurringMonthSku, flags);
        dest.writeParcelable(recurringYearSku, flags);
        dest.writeParcelable(oneTimeMonthSku, flags);
        dest.writeParcelable(oneTimeYearSku, flags);
        dest.writeParcelable(recurringMonthSkuIncentive, flags);
        dest.writeParcelable(recurringYearSkuIncentive, flags);
        dest.writeParcelable(oneTimeMonthSkuIncentive, flags);
        dest.writeParcelable(oneTimeYearSkuIncentive, flags);
    }

    public static final Creator<ServiceLevelSkuData> CREATOR = new Creator<ServiceLevelSkuData>() {
        @Override
        public ServiceLevelSkuData createFromParcel(Parcel in) {
            return new ServiceLevelSkuData(in);
        }

        @Override
        public ServiceLevelSkuData[] newArray(int size) {
            return new ServiceLevelSkuData[size];
        }
    };
}
