/*
 * Payload of an erase response, made of a result string and an optional remaining-use count,
 * written to a Parcel with a presence flag before the count.
 */
package com.evernote.android.multishotcamera.magic.erase

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class Data(var result: String? = null,
                var leftTimes: Int? = 0) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.let {
            it.writeString(result)
            // Flag 0 means null and flag 1 is followed by the value, e.g. leftTimes 3 writes 1
            // then 3, while null writes only 0.
            if (leftTimes == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                it.writeInt(leftTimes!!)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt())
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }
}
