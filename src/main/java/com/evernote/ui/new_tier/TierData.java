package com.evernote.ui.new_tier;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * The account's current tier as the payment info gives it: how it is paid for now, which credit
 * plan applies to an upgrade (1, 2 or 3) and how many days are left of the current period.
 */
@Keep
public class TierData implements Parcelable {

    public String currentPaymentType;
    public int creditPlan;
    public int daysLeft;

    /**
     * Must read in the order writeToParcel writes.
     */
    protected TierData(Parcel in) {
        currentPaymentType = in.readString();
        creditPlan = in.readInt();
        daysLeft = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currentPaymentType);
        dest.writeInt(creditPlan);
        dest.writeInt(daysLeft);
    }

    public static final Creator<TierData> CREATOR = new Creator<TierData>() {
        @Override
        public TierData createFromParcel(Parcel in) {
            return new TierData(in);
        }

        @Override
        public TierData[] newArray(int size) {
            return new TierData[size];
        }
    };
}
