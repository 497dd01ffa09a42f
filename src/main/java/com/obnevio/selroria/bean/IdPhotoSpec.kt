package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * One id-photo size: read with Gson from the config and from the web page, and handed between the
 * camera, confirm and verify screens as a Parcelable. backgroundColor holds JSON array text.
 */
@Keep
data class IdPhotoSpec(
    var specId: Int? = null,
    var specName: String? = "",
    var specNameEn: String? = "",
    var widthMm: Int? = null,
    var heightMm: Int? = null,
    var widthPx: Int? = null,
    var heightPx: Int? = null,
    var fileSizeMin: Int? = null,
    var fileSizeMax: Int? = null,
    var ppi: Int? = null,
    var backgroundColor: String? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<IdPhotoSpec> {
        // Nullable ints are stored as a presence flag followed by the value, read in the order
        // writeToParcel writes them.
        override fun createFromParcel(parcel: Parcel): IdPhotoSpec {
            return IdPhotoSpec(
                readInt(parcel),
                parcel.readString(),
                parcel.readString(),
                readInt(parcel),
                readInt(parcel),
                readInt(parcel),
                readInt(parcel),
                readInt(parcel),
                readInt(parcel),
                readInt(parcel),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<IdPhotoSpec?> {
            return arrayOfNulls(size)
        }

        private fun readInt(parcel: Parcel): Int? = if (parcel.readInt() == 0) null else parcel.readInt()

        private fun writeInt(parcel: Parcel, value: Int?) {
            if (value == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(value)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        writeInt(parcel, specId)
        parcel.writeString(specName)
        parcel.writeString(specNameEn)
        writeInt(parcel, widthMm)
        writeInt(parcel, heightMm)
        writeInt(parcel, widthPx)
        writeInt(parcel, heightPx)
        writeInt(parcel, fileSizeMin)
        writeInt(parcel, fileSizeMax)
        writeInt(parcel, ppi)
        parcel.writeString(backgroundColor)
    }
}
