/*
 * Holds one page of pulled file details, a flag for whether more pages follow, and a sync time. It
 * writes them to a Parcel in a fixed order that the private creator reads back the same way.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PullData(
    var fileDetails: ArrayList<FileDetail>? = null,
    var hasNext: Boolean? = false,
    var syncTime: Long? = 0L,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (fileDetails == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(fileDetails!!.size)
            for (fileDetail in fileDetails!!) {
                fileDetail.writeToParcel(out, flags)
            }
        }
        // A nullable Boolean takes a presence flag and then 1 or 0, so true is written as 1, 1 and
        // null as a single 0.
        if (hasNext == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (hasNext!!) 1 else 0)
        }
        if (syncTime == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(syncTime!!)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PullData> = PullDataCreator()
    }

    private class PullDataCreator : Parcelable.Creator<PullData> {
        override fun createFromParcel(source: Parcel): PullData {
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
            val hasNext =
                if (0 == source.readInt()) null else if (0 == source.readInt()) false else true
            // A null syncTime takes a single int; otherwise the flag is followed by the long.
            val syncTime = if (0 == source.readInt()) null else source.readLong()
            return PullData(fileDetails, hasNext, syncTime)
        }

        override fun newArray(size: Int): Array<PullData?> {
            return arrayOfNulls(size)
        }
    }
}
