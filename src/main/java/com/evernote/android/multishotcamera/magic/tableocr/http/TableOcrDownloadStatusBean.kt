/*
 * Parcels the result of an Excel download as a success flag followed by the job guid. The flag is
 * stored as 1 for true and 0 for false, and any non-zero value reads back as true.
 */
package com.evernote.android.multishotcamera.magic.tableocr.http

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class TableOcrDownloadStatusBean(var success: Boolean, var guid: String) : Parcelable {
  constructor(parcel: Parcel) : this(
      parcel.readInt() != 0,
      parcel.readString()!!) {
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeInt(if (success) 1 else 0)
    parcel.writeString(guid)
  }

  override fun describeContents(): Int = 0

  companion object CREATOR : Parcelable.Creator<TableOcrDownloadStatusBean> {
    override fun createFromParcel(parcel: Parcel): TableOcrDownloadStatusBean {
      return TableOcrDownloadStatusBean(parcel)
    }

    override fun newArray(size: Int): Array<TableOcrDownloadStatusBean?> {
      return arrayOfNulls(size)
    }
  }
}
