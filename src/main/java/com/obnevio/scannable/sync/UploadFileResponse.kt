/*
 * Holds the fields of an upload reply and flattens them to an Android Parcel and back. Nullable
 * numbers are written as a 0/1 presence flag, followed by the value only when it is present.
 * Strings go through writeString, which also carries null. The creator reads the same sequence in
 * the same order.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class UploadFileResponse(
        var code: Int? = 0,
        var ext: String? = null,
        var timeStamp: String? = null,
        var message: String? = null,
        var size: Long? = 0,
        var name: String? = null,
        var guid: String? = null,
        var source: Int? = 0,
        var type: Int? = 0,
        var contentType: String? = null,
        var hash: String? = null
) : Parcelable {
    /**
     * Field order here is the parcel layout and must match createFromParcel exactly. For example,
     * code = 200 writes 1 then 200, while code = null writes only 0, so the next read lands on
     * ext.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (code == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(code!!)
        }
        out.writeString(ext)
        out.writeString(timeStamp)
        out.writeString(message)
        if (size == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeLong(size!!)
        }
        out.writeString(name)
        out.writeString(guid)
        if (source == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(source!!)
        }
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(type!!)
        }
        out.writeString(contentType)
        out.writeString(hash)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UploadFileResponse> = object : Parcelable.Creator<UploadFileResponse> {
            override fun createFromParcel(source: Parcel): UploadFileResponse {
                // Constructor arguments are evaluated left to right, so each readInt flag is
                // consumed just before its value. Adding or reordering a field means changing both
                // this list and writeToParcel.
                return UploadFileResponse(
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readLong(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() == 0) null else source.readInt(),
                        if (source.readInt() == 0) null else source.readInt(),
                        source.readString(),
                        source.readString())
            }

            override fun newArray(size: Int): Array<UploadFileResponse?> {
                return arrayOfNulls(size)
            }
        }
    }
}
