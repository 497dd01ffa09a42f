/*
 * Describes one uploaded file by guid, creation time, name, size and hash. It round-trips through
 * a Parcel as string, long, string, long, string, in that order.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class UploadedFile(
    /** 文件 guid **/
    var guid: String = "",
    /** 创建时间 **/
    var created: Long = 0,
    /** 文件名 **/
    var fileName: String = "",
    /** 文件大小 **/
    var fileSize: Long = 0,
    /** 文件 hash **/
    var hash: String = ""
                        ) : Parcelable {
    /**
     * The reads mirror writeToParcel field by field, and swapping any two would misread the rest.
     * Each string is asserted non-null, so a parcel holding a null string throws here.
     */
    constructor(source : Parcel) : this(
        source.readString()!!,
        source.readLong(),
        source.readString()!!,
        source.readLong(),
        source.readString()!!
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeLong(created)
        dest.writeString(fileName)
        dest.writeLong(fileSize)
        dest.writeString(hash)
    }

    companion object {
        @JvmField val CREATOR : Parcelable.Creator<UploadedFile> = object :
            Parcelable.Creator<UploadedFile> {
            override fun createFromParcel(source : Parcel) : UploadedFile {
                return UploadedFile(source)
            }

            override fun newArray(size : Int) : Array<UploadedFile?> {
                return arrayOfNulls(size)
            }
        }
    }
}
