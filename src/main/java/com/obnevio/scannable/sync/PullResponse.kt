/*
 * Wraps a CommonResponse status and a PullData payload and parcels both in status-then-data order,
 * each behind its own presence flag.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PullResponse(var status: CommonResponse? = null, var data: PullData? = null) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Each nested object is written only when it is non-null; its 1 flag tells the creator to
        // hand off to that type's CREATOR.
        if (status == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            status!!.writeToParcel(out, flags)
        }
        if (data == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            data!!.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PullResponse> = PullResponseCreator()
    }

    private class PullResponseCreator : Parcelable.Creator<PullResponse> {
        override fun createFromParcel(source: Parcel): PullResponse {
            // Status must be read before data because writeToParcel wrote them in that order;
            // swapping them would hand PullData's bytes to CommonResponse.
            val status =
                if (0 == source.readInt()) {
                    null
                } else {
                    CommonResponse.CREATOR.createFromParcel(source)
                }
            val data =
                if (0 == source.readInt()) {
                    null
                } else {
                    PullData.CREATOR.createFromParcel(source)
                }
            return PullResponse(status, data)
        }

        override fun newArray(size: Int): Array<PullResponse?> {
            return arrayOfNulls(size)
        }
    }
}
