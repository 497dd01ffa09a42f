/*
 * Moves an optional integer status through a Parcel: writeToParcel writes a presence flag, 1
 * followed by the value or a lone 0 for null, and createFromParcel reads that flag first to decide
 * whether a second int follows.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class RegistrationResult(val status: Int? = 0) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (status == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(status)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RegistrationResult> {
        override fun createFromParcel(parcel: Parcel): RegistrationResult {
            // Status 5 is read back from the ints 1, 5, while a lone 0 yields null.
            return RegistrationResult(
                if (parcel.readInt() == 0) null else parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RegistrationResult?> {
            return arrayOfNulls(size)
        }
    }
}
