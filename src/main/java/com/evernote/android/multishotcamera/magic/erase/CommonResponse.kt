/*
 * Status block of a server response, made of a numeric code plus an optional message and proto
 * status, and parcelable so it can travel inside EraseHandwritingResponse.
 */
package com.evernote.android.multishotcamera.magic.erase

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommonResponse(var code: Int = 0, var msg: String? = "", var protoStatus: String? = "") : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonResponse> = object : Parcelable.Creator<CommonResponse> {
            override fun createFromParcel(parcel: Parcel): CommonResponse {
                // Fields are read in the write order code, msg, protoStatus; readString returns
                // null for a string written as null, so a null msg survives the round trip.
                return CommonResponse(parcel.readInt(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<CommonResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.let {
            it.writeInt(code)
            it.writeString(msg)
            it.writeString(protoStatus)
        }
    }
}
