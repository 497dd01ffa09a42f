/*
 * Carries a file's image list, guid and attributes, and flattens them into an Android Parcel by
 * hand. writeToParcel writes the fields in a fixed order, and the private creator reads them back
 * in exactly that order, so a change on one side must be mirrored on the other.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class MetaData(
    var images: ArrayList<ImageMetaData>? = null,
    var fileGuid: String? = "",
    var attributes: Attributes? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A 0/1 flag comes first so that a null list and an empty list stay distinct after the
        // round trip.
        if (images == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The size comes before the items so the reader knows how many records follow; two
            // images give 1, 2, then two records.
            out.writeInt(images!!.size)
            for (imageMetaData in images!!) {
                imageMetaData.writeToParcel(out, flags)
            }
        }
        out.writeString(fileGuid)
        if (attributes == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            attributes!!.writeToParcel(out, flags)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MetaData> = MetaDataCreator()
    }

    private class MetaDataCreator : Parcelable.Creator<MetaData> {
        override fun createFromParcel(source: Parcel): MetaData {
            val images = if (0 == source.readInt()) {
                null
            } else {
                val t = source.readInt()
                val result = ArrayList<ImageMetaData>(t)
                for (i in 0 until t) {
                    result.add(ImageMetaData.CREATOR.createFromParcel(source))
                }
                result
            }
            val fileGuid = source.readString()
            val attributes =
                if (0 == source.readInt()) {
                    null
                } else {
                    Attributes.CREATOR.createFromParcel(source)
                }
            return MetaData(images, fileGuid, attributes)
        }

        override fun newArray(size: Int): Array<MetaData?> {
            return arrayOfNulls(size)
        }
    }
}
