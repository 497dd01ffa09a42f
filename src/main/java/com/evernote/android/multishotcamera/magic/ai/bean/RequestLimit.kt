/*
 * Moves a nullable counter and limit through a Parcel, each written as a presence flag followed by
 * the value only when it is non-null, so the reader must consume the two pairs in the same order.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RequestLimit(val counter: Int? = 0, val limit: Int? = 0) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (counter == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(counter)
        }

        if (limit == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(limit)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestLimit> {
        override fun createFromParcel(parcel: Parcel): RequestLimit {
            // Arguments are evaluated left to right, so counter's flag and value are read before
            // limit's; for example, counter 3 with a null limit arrives as the ints 1, 3, 0.
            return RequestLimit(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RequestLimit?> {
            return arrayOfNulls(size)
        }
    }
}
