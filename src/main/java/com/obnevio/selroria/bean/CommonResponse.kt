/*
 * Holds a status code, message and proto status, and flattens them into an Android Parcel so
 * instances can pass through Parcelable APIs. writeToParcel and createFromParcel must agree on
 * field order.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommonResponse(
    var status: Int?,
    var msg: String?,
    var protoStatus: String?
):Parcelable{

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            // nullable status: 0 marks null, otherwise 1 followed by the value
            if (status == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(status!!)
            }
            writeString(msg)
            writeString(protoStatus)
        }
    }

    companion object CREATOR : Parcelable.Creator<CommonResponse> {
        override fun createFromParcel(parcel: Parcel): CommonResponse {
            // Reads in write order: the marker, then the status int only when the marker is
            // nonzero, then msg and protoStatus. For example, status 7 is stored as 1, 7.
            return CommonResponse(
                if (parcel.readInt()==0) null
                else parcel.readInt(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<CommonResponse?> {
            return arrayOfNulls(size)
        }
    }
}
