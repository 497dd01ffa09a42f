/*
 * Describes a saved result by file, spec name and pixel size, and writes it to a Parcel in the
 * order file, specName, widthPx, heightPx, which createFromParcel reads back.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class SaveSuccessfulBean(
    var file: String? = "",
    var specName: String = "",
    var widthPx: Int? = 0,
    var heightPx: Int? = 0
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<SaveSuccessfulBean> {
        // Nullable ints are stored as a presence flag followed by the value
        override fun createFromParcel(parcel: Parcel): SaveSuccessfulBean {
            return SaveSuccessfulBean(
                parcel.readString(),
                parcel.readString()!!,
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<SaveSuccessfulBean?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(file)
        parcel.writeString(specName)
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
    }
}
