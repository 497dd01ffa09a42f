/*
 * Parcelable holder for a status code and two optional strings, defaulting to 0 and empty strings;
 * writeToParcel and createFromParcel must keep the same order (status, msg, protoStatus).
 */
package com.obnevio.scannable.indicator

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class CommonResponse(var status:Int = 0, var msg:String? = "", var protoStatus:String? = "") : Parcelable{

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(status)
        out.writeString(msg)
        out.writeString(protoStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonResponse>{
        override fun createFromParcel(parcel: Parcel): CommonResponse {
            // Reads in write order; swapping the two readString calls would silently exchange msg
            // and protoStatus.
            return CommonResponse(parcel.readInt(), parcel.readString(),parcel.readString())
        }

        override fun newArray(size: Int): Array<CommonResponse?> {
            return arrayOfNulls(size)
        }

    }

}
