/*
 * Describes one attachment of a note: its size, dimensions, file name and Base64 body hash. It is
 * sent in the upload JSON and can also be passed through a Parcel. Fields are written and read in
 * one fixed order, so any new field must go into both methods at the same position.
 */
package com.obnevio.scannable.note

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ScannerResource (
    var guid: String? = null,
    var mime: String? = null,
    var width: Short = 0,
    var height: Short = 0,
    var timestamp: Long = 0,
    var fileName: String? = null,
    var size: Int = 0,
    var bodyHashBase64: String? = null) : Parcelable {

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ScannerResource> {
            override fun createFromParcel(parcel: Parcel) = ScannerResource(
                guid = parcel.readString(),
                mime = parcel.readString(),
                width = parcel.readInt().toShort(),
                height = parcel.readInt().toShort(),
                timestamp = parcel.readLong(),
                fileName = parcel.readString(),
                size = parcel.readInt(),
                bodyHashBase64 = parcel.readString())

            override fun newArray(size: Int): Array<ScannerResource?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(guid)
        out.writeString(mime)
        // Each Short is written as a full int and narrowed back with toShort in createFromParcel,
        // so every Short value round-trips unchanged.
        out.writeInt(width.toInt())
        out.writeInt(height.toInt())
        out.writeLong(timestamp)
        out.writeString(fileName)
        out.writeInt(size)
        out.writeString(bodyHashBase64)
    }
}
