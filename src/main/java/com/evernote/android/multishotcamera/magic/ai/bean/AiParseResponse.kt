/*
 * Wraps an optional parse result and an optional status and carries both through a Parcel. Each
 * nullable field is written as a presence int, 0 or 1, followed on 1 by the nested object's own
 * fields. createFromParcel reads in that same order and hands each nested part to that type's
 * CREATOR.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiParseResponse(
  val data: AiParseResult? = null,
  val status: CommonResponseStatus? = null,

  ) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    if (data == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      data.writeToParcel(parcel, flags)
    }
    if (status == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      status.writeToParcel(parcel, flags)
    }
  }

  override fun describeContents(): Int = 0

  companion object {
    @JvmField
    @Suppress("unused")
    val CREATOR: Parcelable.Creator<AiParseResponse> = object : Parcelable.Creator<AiParseResponse> {
      // data must be read before status to match the write order; for example, when data is absent
      // a single 0 is read and the next int is status's flag.
      override fun createFromParcel(parcel: Parcel) = AiParseResponse(
        data = if (parcel.readInt() == 0) null else AiParseResult.CREATOR.createFromParcel(parcel),
        status = if (parcel.readInt() == 0) null else CommonResponseStatus.CREATOR.createFromParcel(parcel),
      )

      override fun newArray(size: Int): Array<AiParseResponse?> = arrayOfNulls(size)
    }
  }
}
