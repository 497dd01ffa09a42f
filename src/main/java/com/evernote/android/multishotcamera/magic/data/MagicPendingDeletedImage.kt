/*
 * Carries an image guid and a position through a Parcel. writeToParcel writes the string and then
 * the int. The private constructor, which CREATOR calls, reads them back in the same order.
 */
package com.evernote.android.multishotcamera.magic.data

import android.os.Parcel
import android.os.Parcelable

class MagicPendingDeletedImage(
    val imageGuid: String,
    val position: Int
) : Parcelable {

    // A missing guid is read as the text "null"
    private constructor(source: Parcel) : this(source.readString().toString(), source.readInt())

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order here must match the reads in the private constructor, or the fields come back
     * swapped or corrupted.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(imageGuid)
        dest.writeInt(position)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MagicPendingDeletedImage> = object : Parcelable.Creator<MagicPendingDeletedImage> {
            override fun createFromParcel(source: Parcel): MagicPendingDeletedImage {
                return MagicPendingDeletedImage(source)
            }

            // Slots start as null and are filled by the caller.
            override fun newArray(size: Int): Array<MagicPendingDeletedImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
