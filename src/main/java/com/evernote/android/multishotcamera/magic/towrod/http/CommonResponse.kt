/*
 * Carries a message, an integer status and a protocol status string, and can be passed through an
 * Android Parcel. writeToParcel and CREATOR must handle the three fields in the same order.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommonResponse(
    var msg: String? = "",
    var status: Int = 0,
    var protoStatus: String? = "") : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(msg)
        dest.writeInt(status)
        dest.writeString(protoStatus)
    }

    companion object {
        @Suppress("unused")
        @JvmField val CREATOR: Parcelable.Creator<CommonResponse> = object : Parcelable.Creator<CommonResponse> {
            // Reads msg, status and protoStatus in the order writeToParcel wrote them. Both
            // strings stay nullable, so a null that was written comes back as null.
            override fun createFromParcel(source: Parcel) = CommonResponse(
                source.readString(),
                source.readInt(),
                source.readString())

            override fun newArray(size: Int): Array<CommonResponse?> = arrayOfNulls(size)
        }
    }
}
