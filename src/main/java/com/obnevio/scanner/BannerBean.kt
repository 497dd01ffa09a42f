/*
 * Holds one banner's image URL and background colour, and parcels them as two strings with the
 * image URL first.
 */
package com.obnevio.scanner

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class BannerBean(
    var imgUrl: String = "",
    var backgroundColor: String = ""
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BannerBean> = object : Parcelable.Creator<BannerBean> {
            override fun createFromParcel(parcel: Parcel): BannerBean {
                // Reads the two strings in the order writeToParcel wrote them. The !! throws if
                // either string comes back null, which cannot happen for parcels written from
                // these non-null properties.
                return BannerBean(
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<BannerBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(imgUrl)
        parcel.writeString(backgroundColor)
    }

    override fun describeContents(): Int {
        return 0
    }
}
