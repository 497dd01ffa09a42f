/*
 * Carries a progress string between components as a Parcelable. writeToParcel writes the one
 * string, and CREATOR reads it back in the same order.
 */
package com.evernote.android.multishotcamera.magic.puzzle.bean

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
class PuzzleProgressBean(var progress: String = "") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(progress)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PuzzleProgressBean> {
        override fun createFromParcel(parcel: Parcel): PuzzleProgressBean {
            // progress is a non-null String, so a parcel written by writeToParcel never holds a
            // null here for the !! to reject.
            return PuzzleProgressBean(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<PuzzleProgressBean?> {
            return arrayOfNulls(size)
        }
    }
}
