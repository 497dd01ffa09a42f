/*
 * Carries an optional list of failed conversions and a common response across Android Parcels.
 * Each nullable field is written behind an int flag, 0 for null and 1 for present. The list adds
 * its size before its elements. createFromParcel reads the same sequence back, so the two methods
 * must change together.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class GetConvertFailedFilesResponse(
    var convertFailedFile: ArrayList<ConvertFailedFile>? = null,
    var commonResponse: CommonResponse? = null
) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {

        if (convertFailedFile == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            // An empty list writes 1 then 0, while a null list writes only 0, so the two cases
            // survive unparcelling.
            dest.writeInt(convertFailedFile?.size ?: 0)
            convertFailedFile?.forEach {
                it.writeToParcel(dest, flags)
            }
        }
        if (commonResponse == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            commonResponse?.writeToParcel(dest, flags)
        }

    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GetConvertFailedFilesResponse> {
            override fun createFromParcel(source: Parcel): GetConvertFailedFilesResponse {
                val failedFiles = if (source.readInt() == 0) null else {
                    run {
                        val readInt = source.readInt()
                        val arrayList = ArrayList<ConvertFailedFile>(readInt)
                        for (i in 0 until readInt) {
                            arrayList.add(ConvertFailedFile.CREATOR.createFromParcel(source))
                        }
                        arrayList
                    }
                }
                // The commonResponse flag is read inside the constructor call, after failedFiles
                // has been fully read, which keeps it aligned with the write order.
                return GetConvertFailedFilesResponse(convertFailedFile = failedFiles,
                        commonResponse = if (source.readInt() == 0) null else CommonResponse.CREATOR.createFromParcel(source))
            }

            override fun newArray(size: Int): Array<GetConvertFailedFilesResponse?> {
                return arrayOfNulls(size)
            }

        }
    }

}
