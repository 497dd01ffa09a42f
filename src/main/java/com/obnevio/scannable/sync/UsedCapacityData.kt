/*
 * Wraps the used-capacity number from the server and parcels it as a presence flag, followed by a
 * long when the value is set.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class UsedCapacityData(
    var CapacityUsed: Long? = 0
) : Parcelable {
    /**
     * A null value writes only flag 0, while 1024 writes 1 then 1024. The creator reads the long
     * only after a nonzero flag.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (CapacityUsed == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(CapacityUsed!!)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UsedCapacityData> = object : Parcelable.Creator<UsedCapacityData> {
            override fun createFromParcel(source: Parcel): UsedCapacityData {
                return UsedCapacityData(
                        if (source.readInt() == 0) null else source.readLong())
            }

            override fun newArray(size: Int): Array<UsedCapacityData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
