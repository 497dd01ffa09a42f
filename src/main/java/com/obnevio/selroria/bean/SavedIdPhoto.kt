/*
 * Holds a stored ID photo's id, URL, spec names, timestamp and pixel size, and writes them to a
 * Parcel by hand. The order is id, idPhotoUrl, specName, timestamp, widthPx, heightPx, specNameEn,
 * which differs from PaywallModal, so the reader and writer of each class must be kept in step
 * separately.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SavedIdPhoto(
    var id: String? = "",
    var idPhotoUrl: String? = "",
    var specName: String? = "",
    var timestamp: String? = "",
    var widthPx: Int? = 0,
    var heightPx: Int? = 0,
    var specNameEn: String? = ""
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<SavedIdPhoto> {
        // Nullable ints are stored as a presence flag followed by the value
        override fun createFromParcel(parcel: Parcel): SavedIdPhoto {
            // Reads follow writeToParcel's order; a width of 300 with a null height takes the ints
            // 1, 300, 0 before specNameEn is read.
            return SavedIdPhoto(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SavedIdPhoto?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(idPhotoUrl)
        parcel.writeString(specName)
        parcel.writeString(timestamp)
        // The local copy lets the mutable property smart-cast to Int after the null check.
        val widthPx = this.widthPx
        if (widthPx == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(widthPx)
        }
        val heightPx = this.heightPx
        if (heightPx == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(heightPx)
        }
        parcel.writeString(specNameEn)
    }

    override fun describeContents() = 0
}
