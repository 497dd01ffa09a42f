/*
 * Holds per-item sync results and a sync time. They are written to a Parcel as a flagged,
 * size-prefixed list followed by a flagged long, and the private creator reads them back in the
 * same order.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PushData(var syncResults: ArrayList<ItemSyncResult>? = null,
    var syncTime: Long? = 0L) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A lone 0 flag marks a null list; an empty list is written as 1, 0 and comes back as an
        // empty ArrayList.
        if (syncResults == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(syncResults!!.size)
            for (itemSyncResult in syncResults!!) {
                itemSyncResult.writeToParcel(out, flags)
            }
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
        val CREATOR: Parcelable.Creator<PushData> = PushDataCreator()
    }

    private class PushDataCreator : Parcelable.Creator<PushData> {
        override fun createFromParcel(source: Parcel): PushData {
            val syncResults = if (0 == source.readInt()) {
                null
            } else {
                val t = source.readInt()
                // The stored count sizes the list up front and sets how many ItemSyncResult
                // records are read.
                val result = ArrayList<ItemSyncResult>(t)
                for (i in 0 until t) {
                    result.add(ItemSyncResult.CREATOR.createFromParcel(source))
                }
                result
            }
            val syncTime = if (0 == source.readInt()) null else source.readLong()
            return PushData(syncResults, syncTime)
        }

        override fun newArray(size: Int): Array<PushData?> {
            return arrayOfNulls(size)
        }
    }
}
