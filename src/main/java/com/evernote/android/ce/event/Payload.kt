/*
 * A Moshi-mappable command name paired with a Value that is also Parcelable. writeToParcel writes
 * execCommand and then Value's own fields inline, and CREATOR reads them back in that same order.
 */
package com.evernote.android.ce.event

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Payload(
    val execCommand: String,
    val value: Value
) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(execCommand)
    value.writeToParcel(out, flags)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<Payload> = object : Parcelable.Creator<Payload> {
      override fun createFromParcel(parcel: Parcel): Payload {
        // Reads in the order writeToParcel wrote; a null string in the parcel throws at the !!
        // instead of building a Payload.
        return Payload(parcel.readString()!!, Value.CREATOR.createFromParcel(parcel))
      }

      override fun newArray(size: Int): Array<Payload?> {
        return arrayOfNulls(size)
      }
    }
  }
}
