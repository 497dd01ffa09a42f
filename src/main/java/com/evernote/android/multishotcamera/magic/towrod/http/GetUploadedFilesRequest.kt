/*
 * Request body asking for uploaded files of an optional type, one page at a time, that can also be
 * parcelled. type is flagged for null, and pagination is always written after it.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class GetUploadedFilesRequest(
        var type: Int? = 1,
        var pagination: Pagination = Pagination()
) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    // Copying to a local lets the null check smart-cast type to Int for writeInt.
    val type = this.type
    if (type == null) {
      dest.writeInt(0)
    } else {
      dest.writeInt(1)
      dest.writeInt(type)
    }
    // pagination is non-null, so it is written with no presence flag and read back directly.
    pagination.writeToParcel(dest, flags)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<GetUploadedFilesRequest> {
      override fun createFromParcel(source: Parcel):  GetUploadedFilesRequest {
        return GetUploadedFilesRequest(
          type =  if (source.readInt() == 0) null else source.readInt(),
          pagination =  Pagination.CREATOR.createFromParcel(source))
      }

      override fun newArray(size: Int): Array<GetUploadedFilesRequest?> {
        return arrayOfNulls(size)
      }
    }
  }
}
