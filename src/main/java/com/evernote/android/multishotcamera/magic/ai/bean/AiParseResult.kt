/*
 * Holds a client id, summary text and an optional status, and writes them to a Parcel. The strings
 * are written directly. status gets a 0 or 1 presence flag before its own fields.
 */
package com.evernote.android.multishotcamera.magic.ai.bean

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class AiParseResult(
  val clientId: String? = "",
  val summary: String? = "",
  val status: CommonResponseStatus? = null,
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(clientId)
    parcel.writeString(summary)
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
    val CREATOR: Parcelable.Creator<AiParseResult> = object : Parcelable.Creator<AiParseResult> {
      // Reads mirror the write order exactly; clientId and summary can come back null even though
      // their defaults are empty strings.
      override fun createFromParcel(parcel: Parcel) = AiParseResult(
        clientId = parcel.readString(),
        summary = parcel.readString(),
        status = if (parcel.readInt() == 0) null else CommonResponseStatus.CREATOR.createFromParcel(parcel),
      )

      override fun newArray(size: Int): Array<AiParseResult?> = arrayOfNulls(size)
    }
  }
}
