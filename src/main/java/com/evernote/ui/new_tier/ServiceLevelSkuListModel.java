/*
 * Maps the PLUS, PREMIUM and PRO service levels to their SKU entries, held in three public fields.
 * A lookup switches on the level and returns the matching field.
 */
package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import account2.ServiceLevel;

@Keep
public class ServiceLevelSkuListModel implements Parcelable {

    public ServiceLevelSkuData plus;
    public ServiceLevelSkuData premium;
    public ServiceLevelSkuData pro;

    protected ServiceLevelSkuListModel(Parcel in) {
    }

    /**
     * Levels outside the three cases return null, as does a field that was never set. The level
     * must be non-null, because the switch throws on null.
     */
    public ServiceLevelSkuData getServiceLevelSkuData(ServiceLevel level) {
        ServiceLevelSkuData res = null;

        switch (level) {
            case PLUS:
                res = plus;
                break;
            case PRO:
                res = pro;
                break;
            case PREMIUM:
                res = premium;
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
    }

    public static final Creator<ServiceLevelSkuListModel> CREATOR = new Creator<ServiceLevelSkuListModel>() {
        @Override
        public ServiceLevelSkuListModel createFromParcel(Parcel in) {
            return new ServiceLevelSkuListModel(in);
        }

        @Override
        public ServiceLevelSkuListModel[] newArray(int size) {
            return new ServiceLevelSkuListModel[size];
        }
    };
}
