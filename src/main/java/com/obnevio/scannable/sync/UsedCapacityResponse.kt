/*
 * Pairs a status object with the capacity data and parcels both by nesting. Each field is written
 * as a presence flag, then, if present, the nested object's own writeToParcel output.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class UsedCapacityResponse(
        var status: CommonResponse? = null,
        var data: UsedCapacityData? = null
) : Parcelable {
    /**
     * Each nested object's bytes sit directly after its flag, so the data flag is reached only
     * once the status bytes have been consumed.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (status == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            status?.writeToParcel(out,flags)
        }
        if (data == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            data?.writeToParcel(out,flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UsedCapacityResponse> = object : Parcelable.Creator<UsedCapacityResponse> {
            override fun createFromParcel(source: Parcel): UsedCapacityResponse {
                // The first flag decides whether CommonResponse.CREATOR reads status. Only after
                // that is the second flag read for the data.
                return UsedCapacityResponse(
                        if (source.readInt() == 0) null else CommonResponse.CREATOR.createFromParcel(source),
                        if (source.readInt() == 0) null else UsedCapacityData.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<UsedCapacityResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
