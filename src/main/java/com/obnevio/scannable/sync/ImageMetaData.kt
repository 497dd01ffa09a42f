/*
 * Holds the guids linking an image to its origin image, plus optional Attributes. The fields are
 * flattened into a Parcel one by one and rebuilt by CREATOR in the same order.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ImageMetaData(
        var guid: String = "",
        var originImageGuid: String = "",
        var imageGuid: String? = "",
        var attributes: Attributes? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(guid)
        parcel.writeString(originImageGuid)
        parcel.writeString(imageGuid)
        // Attributes is preceded by a presence flag, 0 for null or 1 followed by its own fields,
        // matching the readInt check in createFromParcel.
        if (attributes == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            attributes!!.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageMetaData> {
        override fun createFromParcel(parcel: Parcel): ImageMetaData {
            // guid and originImageGuid are non-null fields, so their reads use !!.
            return ImageMetaData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else Attributes.CREATOR.createFromParcel(parcel))
        }

        override fun newArray(size: Int): Array<ImageMetaData?> {
            return arrayOfNulls(size)
        }
    }
}
