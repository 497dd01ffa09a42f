/*
 * Describes one converted file with its guid, name, size, conversion time, type, status and a
 * download progress value. It is parcelable so it can travel in Intents or Bundles.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ConvertedFile(
    var guid: String = "",
    var convertedTime: Long = 0L,
    var fileName: String = "",
    var fileSize: Long = 0L,
    var convertedType: Int = 5,
    var status: Int = 0,
    var downloadProgress: Int = 0) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in declaration order. createFromParcel must read the same types in the
     * same order, or every later field is misread.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeLong(convertedTime)
        dest.writeString(fileName)
        dest.writeLong(fileSize)
        dest.writeInt(convertedType)
        dest.writeInt(status)
        dest.writeInt(downloadProgress)
    }

    companion object {
        @Suppress("unused")
        @JvmField val CREATOR: Parcelable.Creator<ConvertedFile> = object : Parcelable.Creator<ConvertedFile> {
            // Both strings use !!, so a parcel holding a null guid or fileName throws here instead
            // of producing an object.
            override fun createFromParcel(source: Parcel): ConvertedFile = ConvertedFile(
                source.readString()!!,
                source.readLong(),
                source.readString()!!,
                source.readLong(),
                source.readInt(),
                source.readInt(),
                source.readInt())

            override fun newArray(size: Int): Array<ConvertedFile?> = arrayOfNulls(size)
        }
    }
}
