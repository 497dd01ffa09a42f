/*
 * Pairs two nullable photo strings, one with and one without watermark, both defaulting to empty.
 * It parcels them as two strings in declaration order.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Data(
    var idPhotosWithWaterMark: String? = "",
    var idPhotosWithoutWaterMark: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(idPhotosWithWaterMark)
        parcel.writeString(idPhotosWithoutWaterMark)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Data> {
        override fun createFromParcel(parcel: Parcel): Data {
            // Reads idPhotosWithWaterMark, then idPhotosWithoutWaterMark, matching the write
            // order. Swapping either side would exchange the two values.
            return Data(
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<Data?> {
            return arrayOfNulls(size)
        }
    }

}
