/*
 * Holds an upload result, made of a nullable code plus message and key strings, and moves it
 * through Parcels. The code goes first as a presence flag followed by its value, then the message
 * and the key, and the parcel constructor reads them in that order.
 */
package com.obnevio.selroria.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class UploadResponse(var code: Int? = 0, var message: String? = "", var key: String? = "") : Parcelable {
    /**
     * The flag comes first because a plain int cannot mark null. A 0 flag gives null without
     * reading a value, while the sequence 1, 200 gives code 200.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This must mirror the read order above. A missing flag would shift the message and key
        // reads.
        if (code == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(code!!)
        }
        dest.writeString(message)
        dest.writeString(key)
    }

    companion object CREATOR : Parcelable.Creator<UploadResponse> {
        override fun createFromParcel(parcel: Parcel): UploadResponse {
            return UploadResponse(parcel)
        }

        override fun newArray(size: Int): Array<UploadResponse?> {
            return arrayOfNulls(size)
        }
    }
}
