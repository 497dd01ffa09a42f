/*
 * Wraps a CommonResponse status and a PushData payload and parcels them in status-then-data order,
 * each behind its own 0/1 presence flag.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class PushResponse(var status: CommonResponse? = null, var data: PushData? = null) :
    Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null status writes only 0, so the creator skips CommonResponse and goes straight to
        // the data flag.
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
        val CREATOR: Parcelable.Creator<PushResponse> = PushResponseCreator()
    }

    private class PushResponseCreator : Parcelable.Creator<PushResponse> {
        override fun createFromParcel(source: Parcel): PushResponse {
            // Reads mirror the writer, with the status flag and body first and then the data flag
            // and body; the order cannot change on one side alone.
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
                    PushData.CREATOR.createFromParcel(source)
                }
            return PushResponse(status, data)
        }

        override fun newArray(size: Int): Array<PushResponse?> {
            return arrayOfNulls(size)
        }
    }
}
