/*
 * Carries the message, numeric status and protocol status shared by the table OCR replies, and
 * parcels them as a string, an int and a string. The Parcel constructor must read the fields in
 * the same order that writeToParcel writes them.
 */
package com.evernote.android.multishotcamera.magic.tableocr.http

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class TableOcrCommonResponse(
  var msg: String? = "",
  var status: Int = 0,
  var protoStatus: String? = ""
) : Parcelable {
  /**
   * Changing the order on either side would shift every field read after it.
   */
  constructor(parcel: Parcel) : this(
      parcel.readString(),
      parcel.readInt(),
      parcel.readString())

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(msg)
    parcel.writeInt(status)
    parcel.writeString(protoStatus)
  }

  override fun describeContents(): Int = 0

  companion object CREATOR : Parcelable.Creator<TableOcrCommonResponse> {
    override fun createFromParcel(parcel: Parcel): TableOcrCommonResponse {
      return TableOcrCommonResponse(parcel)
    }

    override fun newArray(size: Int): Array<TableOcrCommonResponse?> {
      return arrayOfNulls(size)
    }
  }
}
