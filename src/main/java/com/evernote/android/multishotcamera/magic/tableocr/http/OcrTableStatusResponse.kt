/*
 * Holds the status reply for a table OCR job and lets Android write it to a Parcel and rebuild it.
 * The nested common response is written after an int flag, 1 when present and 0 when null, so a
 * null value survives the round trip.
 */
package com.evernote.android.multishotcamera.magic.tableocr.http

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

@Keep
data class OcrTableStatusResponse(
  var ocrTableStatus: String? = null,
  var commonResponse: TableOcrCommonResponse? = null
) : Parcelable {
  constructor(parcel: Parcel) : this(
      parcel.readString(),
      if (parcel.readInt() == 0) {
        null
      } else {
        TableOcrCommonResponse.CREATOR.createFromParcel(parcel)
      })

  override fun describeContents(): Int = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(ocrTableStatus)
    commonResponse?.let {
      parcel.writeInt(1)
      it.writeToParcel(parcel, flags)
    } ?: parcel.writeInt(0)
  }

  companion object CREATOR : Parcelable.Creator<OcrTableStatusResponse> {
    override fun createFromParcel(parcel: Parcel): OcrTableStatusResponse {
      return OcrTableStatusResponse(parcel)
    }

    override fun newArray(size: Int): Array<OcrTableStatusResponse?> {
      return arrayOfNulls(size)
    }
  }
}
