/*
 * A Parcelable event with a single flag, true by default. The flag is written as int 1 or 0, and
 * any nonzero int reads back as true.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class DismissConvertingEvent(private val dismiss: Boolean = true) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (dismiss) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DismissConvertingEvent> =
            object : Parcelable.Creator<DismissConvertingEvent> {
                override fun createFromParcel(parcel: Parcel) =
                    DismissConvertingEvent(parcel.readInt() != 0)

                override fun newArray(size: Int) = arrayOfNulls<DismissConvertingEvent>(size)
            }
    }
}
