/*
 * Names a file whose conversion failed by its guid and file name, and is parcelable so it can be
 * handed between Android components.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ConvertFailedFile(
    var guid: String = "",
    var fileName: String = "") : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeString(fileName)
    }

    companion object {
        @Suppress("unused")
        @JvmField val CREATOR: Parcelable.Creator<ConvertFailedFile> = object : Parcelable.Creator<ConvertFailedFile> {
            // Reads guid, then fileName, matching writeToParcel. The !! throws
            // NullPointerException if a null string is read.
            override fun createFromParcel(source: Parcel): ConvertFailedFile = ConvertFailedFile(
                source.readString()!!,
                source.readString()!!)

            override fun newArray(size: Int): Array<ConvertFailedFile?> = arrayOfNulls(size)
        }
    }
}
