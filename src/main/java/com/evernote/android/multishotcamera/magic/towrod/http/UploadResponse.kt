/*
 * Carries an upload result: the file guid plus a status code and message. They are flattened to a
 * Parcel in the field order guid, code, message.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class UploadResponse(
    //文件guid
    val guid : String = "",
    var code : Int = 0,
    var message : String? = ""
) : Parcelable {
    /**
     * guid must be non-null in the parcel or the !! throws; message may come back null.
     */
    constructor(source : Parcel) : this(
        source.readString()!!,
        source.readInt(),
        source.readString()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(guid)
        dest.writeInt(code)
        dest.writeString(message)
    }

    companion object {
        @JvmField val CREATOR : Parcelable.Creator<UploadResponse> = object :
            Parcelable.Creator<UploadResponse> {
            override fun createFromParcel(source : Parcel) : UploadResponse {
                return UploadResponse(source)
            }

            override fun newArray(size : Int) : Array<UploadResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
