/*
 * Wraps one product code and parcels it as a single string. SkuOrder calls writeToParcel and
 * createFromParcel directly to nest these beans inside its own parcel.
 */
package com.obnevio.scanner.model

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class SkuOrderBean(
    var productCode: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(productCode)
    }

    companion object CREATOR : Parcelable.Creator<SkuOrderBean> {
        override fun createFromParcel(parcel: Parcel): SkuOrderBean {
            // A null string read from the parcel throws here.
            return SkuOrderBean(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SkuOrderBean?> {
            return arrayOfNulls(size)
        }
    }
}
