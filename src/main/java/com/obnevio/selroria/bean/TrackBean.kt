/*
 * Holds a category, action and label string triple and moves it through Parcels. writeToParcel
 * writes the three strings in that order, and the parcel constructor reads them back in the same
 * order, so reordering either side swaps the fields.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class TrackBean(
    val category: String? = "",
    val action: String? = "",
    val label: String? = ""
) : Parcelable {
    /**
     * Null strings come back as null, not as the empty-string defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category)
        parcel.writeString(action)
        parcel.writeString(label)
    }

    companion object CREATOR : Parcelable.Creator<TrackBean> {
        override fun createFromParcel(parcel: Parcel): TrackBean {
            return TrackBean(parcel)
        }

        override fun newArray(size: Int): Array<TrackBean?> {
            return arrayOfNulls(size)
        }
    }
}
