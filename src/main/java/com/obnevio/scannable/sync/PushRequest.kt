/*
 * Bundles an app type with the file details to push and parcels them as a string followed by a
 * flagged, size-prefixed list, read back in that order.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PushRequest(
    var appType: String? = "",
    var fileDetails: ArrayList<FileDetail>? = null,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // appType is written with no presence flag; writeString itself records null, so readString
        // returns null for it.
        out.writeString(appType)
        if (fileDetails == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(fileDetails!!.size)
            for (fileDetail in fileDetails!!) {
                fileDetail.writeToParcel(out, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PushRequest> = PushRequestCreator()
    }

    private class PushRequestCreator : Parcelable.Creator<PushRequest> {
        override fun createFromParcel(source: Parcel): PushRequest {
            val appType = source.readString()
            // Flag 0 gives a null list; otherwise the next int is the count of FileDetail records
            // to read, so 3 reads three.
            val fileDetails = if (0 == source.readInt()) {
                null
            } else {
                val t = source.readInt()
                val result = ArrayList<FileDetail>(t)
                for (i in 0 until t) {
                    result.add(FileDetail.CREATOR.createFromParcel(source))
                }
                result
            }
            return PushRequest(appType, fileDetails)
        }

        override fun newArray(size: Int): Array<PushRequest?> {
            return arrayOfNulls(size)
        }
    }
}
