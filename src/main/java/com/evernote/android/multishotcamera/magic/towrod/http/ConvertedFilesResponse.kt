/*
 * Carries an optional list of converted files, a pagination marker and a common response across
 * Android Parcels. writeToParcel and CREATOR.createFromParcel must mirror each other exactly. Each
 * nullable field is preceded by an int flag, 0 for null and 1 for present. The list also writes
 * its element count before its elements, and any change to the write order has to be repeated in
 * the read order.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class ConvertedFilesResponse(
    var convertedFile: ArrayList<ConvertedFile>? = null,
    var pagination: Pagination? = null,
    var commonResponse: CommonResponse? = null
) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    if (convertedFile == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      // The count comes before the elements, so a list of 3 writes 1, 3, then three ConvertedFile
      // records.
      dest.writeInt(convertedFile?.size ?: 0)
      convertedFile?.forEach {
        it.writeToParcel(dest, flags)
      }
    }

    if (pagination == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      pagination?.writeToParcel(dest, flags)
    }

    if(commonResponse == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      commonResponse?.writeToParcel(dest, flags)
    }

  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<ConvertedFilesResponse> {
      override fun createFromParcel(source: Parcel): ConvertedFilesResponse {
        // A flag of 0 gives null rather than an empty list, so null and empty lists stay distinct
        // after a round trip.
        val convertedFiles = if (source.readInt() == 0) null else kotlin.run {
          val readInt = source.readInt()
          val arrayList = ArrayList<ConvertedFile>(readInt)
          for (i in 0 until readInt) {
            arrayList.add(ConvertedFile.CREATOR.createFromParcel(source) )
          }
          arrayList
        }

        // These flags are read only after the whole list has been consumed, matching the order in
        // writeToParcel.
        val pagination = if (source.readInt() == 0) null else Pagination.CREATOR.createFromParcel(source)
        val commonResponse = if (source.readInt() == 0) null else CommonResponse.CREATOR.createFromParcel(source)
        return ConvertedFilesResponse(convertedFiles, pagination, commonResponse)
      }

      override fun newArray(size: Int): Array<ConvertedFilesResponse?> {
        return arrayOfNulls(size)
      }
    }
  }
}
