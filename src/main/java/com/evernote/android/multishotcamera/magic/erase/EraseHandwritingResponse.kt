/*
 * Wraps a CommonResponse status and a Data payload, both nullable, and parcels each one behind a
 * 0/1 presence flag followed by the nested object's own fields.
 */
package com.evernote.android.multishotcamera.magic.erase

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class EraseHandwritingResponse(var status: CommonResponse? = null,
                                   var data: Data? = null) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.let {
            if (status == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                // The nested writer appends its fields directly, so the reader has to consume them
                // right after this flag and before the next flag.
                status!!.writeToParcel(it, flags)
            }
            if (data == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                data!!.writeToParcel(it, flags)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EraseHandwritingResponse> = object : Parcelable.Creator<EraseHandwritingResponse> {
            override fun createFromParcel(parcel: Parcel): EraseHandwritingResponse {
                // Kotlin evaluates arguments left to right, so the status flag and fields are read
                // before the data flag, matching the write order.
                return EraseHandwritingResponse(if (parcel.readInt() == 0) null else CommonResponse.CREATOR.createFromParcel(parcel),
                    if (parcel.readInt() != 0) Data.CREATOR.createFromParcel(parcel) else null)
            }

            override fun newArray(size: Int): Array<EraseHandwritingResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
