/*
 * Page request parameters, with a default page size of 20 and a starting pageBreak of 0. They are
 * parcelled as two ints, pageSize first.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class Pagination(var pageSize: Int = 20, var pageBreak: Int = 0) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(pageSize)
    dest.writeInt(pageBreak)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Pagination> {
      override fun createFromParcel(source: Parcel): Pagination {
        // The reads follow the write order, so the first int becomes pageSize and the second
        // becomes pageBreak.
        return Pagination(source.readInt(), source.readInt())
      }

      override fun newArray(size: Int): Array<Pagination?> {
        return arrayOfNulls(size)
      }
    }
  }
}
