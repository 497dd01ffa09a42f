/*
 * Holds an image id and a list position, and carries both across a Parcel as two ints.
 */
package com.evernote.android.multishotcamera.magic.data

import android.os.Parcel
import android.os.Parcelable

class PendingDeletedImage(val imageId: Int, val position: Int) :
    Parcelable {
    /**
     * Reads imageId and then position, the same order writeToParcel writes them; swapping either
     * side would silently exchange the two values.
     */
    private constructor(source: Parcel) : this(
        source.readInt(),
        source.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(imageId)
        writeInt(position)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PendingDeletedImage> = object : Parcelable.Creator<PendingDeletedImage> {
            override fun createFromParcel(source: Parcel): PendingDeletedImage = PendingDeletedImage(source)

            override fun newArray(size: Int): Array<PendingDeletedImage?> = arrayOfNulls(size)
        }
    }
}
