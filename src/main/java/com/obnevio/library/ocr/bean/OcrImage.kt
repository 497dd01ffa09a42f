/*
 * Adds recognised text, a guid and an integer status to the inherited file path, with status
 * starting at the value of OcrStatus.IDENTIFYING. Parcelling writes and reads filePath, text,
 * status and guid in one fixed order, and leaves isSelected and the thumbnail bitmap out. equals
 * and hashCode use the same four fields, so two instances with the same data are equal whatever
 * their selection or thumbnail.
 */
package com.obnevio.library.ocr.bean

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import status.OcrStatus

open class OcrImage() : ExportModel() {
    var text = ""
    var guid = ""
    var status = OcrStatus.IDENTIFYING.value
    @Transient
    var isSelected: Boolean = false
    /**
     * The read order must match writeToParcel below (filePath, text, status, guid), or fields are
     * read into the wrong properties.
     */
    private constructor(parcel: Parcel) : this() {
        filePath = parcel.readString().toString()
        text = parcel.readString().toString()
        status = parcel.readInt()
        guid = parcel.readString().toString()
    }

    @Transient
    var thumbnail : Bitmap? = null

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OcrImage> = object : Parcelable.Creator<OcrImage> {
            override fun createFromParcel(`in`: Parcel): OcrImage {
                return OcrImage(`in`)
            }

            override fun newArray(size: Int): Array<OcrImage?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other == null) {
            return false
        }
        if (this === other) {
            return true
        }
        if (other !is OcrImage) {
            return false
        }
        return filePath == other.filePath && text == other.text && status == other.status && guid == other.guid
    }

    override fun hashCode(): Int {
        var result = filePath.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + status
        result = 31 * result + guid.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(filePath)
        dest.writeString(text)
        dest.writeInt(status)
        dest.writeString(guid)
    }
    override fun describeContents(): Int {
        return 0
    }
}
