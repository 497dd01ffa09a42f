/*
 * Parcelable type with no state. Every instance parcels to the same single int.
 */
package com.obnevio.ocr

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class SaveNoteSuccessBean() : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object CREATOR : Parcelable.Creator<SaveNoteSuccessBean> {
        override fun createFromParcel(parcel: Parcel): SaveNoteSuccessBean {
            // Reads and discards the int that writeToParcel wrote, so the parcel's read position
            // stays in step.
            parcel.readInt()
            return SaveNoteSuccessBean()
        }

        override fun newArray(size: Int): Array<SaveNoteSuccessBean?> {
            return arrayOfNulls(size)
        }
    }
}
