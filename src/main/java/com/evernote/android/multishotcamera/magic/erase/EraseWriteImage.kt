/*
 * Writing-erase work item: an Image together with its processing status and which version is
 * displayed, starting as LOADING and ERASED. The Parcelable code writes image, status and showType
 * in that order, and createFromParcel reads them back in the same order.
 */
package com.evernote.android.multishotcamera.magic.erase

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.evernote.android.multishotcamera.database.Image

/**
 * 清除笔迹所用到的 image 结构
 */
@Keep
data class EraseWriteImage(
        var image: Image,
        var status: EraseStatus = EraseStatus.LOADING,
        var showType: EraseShowType = EraseShowType.ERASED
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<EraseWriteImage> {
        override fun createFromParcel(parcel: Parcel): EraseWriteImage {
            return EraseWriteImage(
                    parcel.readParcelable<Image>(EraseWriteImage::class.java.classLoader)!!,
                    EraseStatus.valueOf(parcel.readString()!!),
                    EraseShowType.valueOf(parcel.readString()!!),
            )
        }

        override fun newArray(size: Int): Array<EraseWriteImage?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(image, flags)
        out.writeString(status.name)
        out.writeString(showType.name)
    }

    override fun describeContents(): Int {
        return 0
    }
}
