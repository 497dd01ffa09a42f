/*
 * Carries the same three fields as CommonResponse, defaulting to empty strings and status 0, but
 * parcels them in another order: msg, then status, then protoStatus. The two layouts are therefore
 * not interchangeable.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommonResponseBean(
    var msg: String? = "",
    var status: Int? = 0,
    var protoStatus: String? = ""
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(msg)
        // nullable status: 0 marks null, otherwise 1 followed by the value
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status!!)
        }
        parcel.writeString(protoStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CommonResponseBean> {
        override fun createFromParcel(parcel: Parcel): CommonResponseBean {
            // Mirrors the write order: msg, the status marker and value, then protoStatus. A null
            // status takes one int and a set status takes two.
            return CommonResponseBean(
                parcel.readString(),
                if (parcel.readInt()==0) null else parcel.readInt(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<CommonResponseBean?> {
            return arrayOfNulls(size)
        }
    }

}
