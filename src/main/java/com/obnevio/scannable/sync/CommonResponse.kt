/*
 * Holds a numeric code, a message and a status string for a response, and flattens them into a
 * Parcel so they can pass between Android components.
 */
package com.obnevio.scannable.sync

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
data class CommonResponse(
  var code: Int = 0,
  var msg: String? = "",
  var protoStatus: String? = ""
) : Parcelable {
  companion object CREATOR : Parcelable.Creator<CommonResponse> {
    /**
     * The read order (int, string, string) must match the write order below, or values land in the
     * wrong fields.
     */
    override fun createFromParcel(parcel: Parcel): CommonResponse = CommonResponse(
      parcel.readInt(),
      parcel.readString(),
      parcel.readString()
    )

    override fun newArray(size: Int): Array<CommonResponse?> = arrayOfNulls(size)
  }

  override fun describeContents() = 0

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.apply {
      writeInt(code)
      writeString(msg)
      writeString(protoStatus)
    }
  }
}
