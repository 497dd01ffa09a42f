/*
 * Holds a conversion status snapshot: status code, progress, file name, file size and an optional
 * common response, all moved through a Parcel. The four plain fields are written unconditionally
 * in a fixed order. Only commonResponse uses a 0 or 1 presence flag.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class GetConvertStatusResponse(var status: Int = 0,
                                    var percentage: Double = 0.0,
                                    var fileName: String? = "",
                                    var fileSize: Long = 0,
                                    var commonResponse: CommonResponse? = null
) : Parcelable {

  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(status)
    dest.writeDouble(percentage)
    // Parcel.writeString accepts null and readString returns it, so a null fileName needs no flag.
    dest.writeString(fileName)
    dest.writeLong(fileSize)
    if(commonResponse == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      commonResponse?.writeToParcel(dest, flags)
    }
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<GetConvertStatusResponse> {
      override fun createFromParcel(source: Parcel): GetConvertStatusResponse {
        // Kotlin evaluates arguments left to right, so these reads run in the same order as the
        // writes above.
        return GetConvertStatusResponse(
            source.readInt(), source.readDouble(), source.readString(), source.readLong(),
            if (source.readInt() == 0) null else CommonResponse.CREATOR.createFromParcel(source))
      }

      override fun newArray(size: Int): Array<GetConvertStatusResponse?> {
        return arrayOfNulls(size)
      }
    }
  }
}
