/*
 * Holds a list of uploaded files, pagination data and a common response block, and writes them
 * into a Parcel so the object can be passed between Android components. Each nullable field is
 * written as an int marker, 0 for null and 1 for present, followed by its content. The creator
 * reads the same markers in the same order to rebuild the object.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class UploadedFilesResponse(

    var uploadedFile: ArrayList<UploadedFile>? = null,

    var pagination: Pagination? = null,

    var commonResponse: CommonResponse? = null

) : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (uploadedFile == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // The list length follows the marker so the reader knows how many elements to read;
            // two files give 1, then 2, then both files' data.
            out.writeInt(uploadedFile!!.size)
            for (uploadedFiles in uploadedFile!!) {
                uploadedFiles.writeToParcel(out, flags)
            }
        }
        if (pagination == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            pagination!!.writeToParcel(out, flags)
        }
        if (commonResponse == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            commonResponse!!.writeToParcel(out, flags)
        }

    }

    companion object CREATOR : Parcelable.Creator<UploadedFilesResponse> {
        override fun createFromParcel(parcel: Parcel): UploadedFilesResponse {
            val uploadedFile = if (parcel.readInt() == 0) null else ArrayList<UploadedFile>().apply {
                // The range bound is read once, so the count int is consumed before any element is
                // read.
                for (i in 0 until parcel.readInt()) {
                    add(UploadedFile.CREATOR.createFromParcel(parcel))
                }
            }
            val pagination = if (parcel.readInt() == 0) null else Pagination.CREATOR.createFromParcel(parcel)
            val commonResponse = if (parcel.readInt() == 0) null else CommonResponse.CREATOR.createFromParcel(parcel)
            return UploadedFilesResponse(uploadedFile, pagination, commonResponse)
        }

        override fun newArray(size: Int): Array<UploadedFilesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
